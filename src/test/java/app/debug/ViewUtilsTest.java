/*
 * Checks that ViewUtils.formatRemainingTime uses the app's strings and only the largest whole
 * unit, and that TraceFormatter.formatFull marks request, note and response.
 */
package app.debug;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void remainingTimeUsesTheAppStringsAndLargestUnit() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(res.StringRes.expired), ViewUtils.formatRemainingTime(context, 0));
        // Two days and five seconds reports only the days, so the remainder is dropped.
        assertEquals("2 روز", ViewUtils.formatRemainingTime(context, 2 * 86400 + 5));
        // Thirty seconds still reads as one minute.
        assertEquals("1 دقیقه", ViewUtils.formatRemainingTime(context, 30));
    }

    @Test
    public void fullTraceTextMarksRequestNoteAndResponse() {
        // A status of 500 with a body that is not JSON; the expected text takes the response part
        // from formatBody rather than from a literal.
        TraceEntry entry = new TraceEntry("POST", "/api/urls", "{\"a\":1}", 500, "not json", 12, "note");
        // The request body is pretty-printed with two-space indent, and the note line sits between
        // the request and the response.
        assertEquals("POST /api/urls   12ms\n\n→ {\n  \"a\": 1\n}\nnote\n\n← "
                + TraceFormatter.formatBody(entry), TraceFormatter.formatFull(entry));
    }
}

/*
 * Checks ThrowableHelper's three behaviours. addSuppressedSafely attaches a suppressed exception,
 * and adding an exception to itself surfaces as an InvocationTargetException caused by
 * IllegalArgumentException. The helper's default strategy is a DefaultStrategy.
 */
package errors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

import strategy.DefaultStrategy;

public class ThrowableHelperTest {

    @Test
    public void addsSuppressedAndRethrowsFailuresUnchecked() {
        ThrowableHelper helper = new ThrowableHelper();
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        helper.addSuppressedSafely(cause, other);
        assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
        try {
            // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException; the
            // helper lets that surface wrapped in InvocationTargetException.
            helper.addSuppressedSafely(cause, cause);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof InvocationTargetException);
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertTrue(helper.getStrategy() instanceof DefaultStrategy);
    }
}

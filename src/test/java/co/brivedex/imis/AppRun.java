package co.brivedex.imis;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.brivedex.imis.features.MainActivity;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the app here, not a test (surefire runs it only when named, see README): the stand-in
 * serves the app's three servers with its sample data, Robolectric creates App and launches
 * MainActivity, and the screen's views are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        StandInServer standIn = new StandInServer(0, JsonParser.parseString(
                Files.readString(Paths.get("stubs/standin/sample-data.json"))).getAsJsonObject());
        standIn.start();
        for (String url : new String[]{"imis.payesh.url", "imis.file.url", "imis.divar.url"}) {
            System.setProperty(url, standIn.url());
        }
        try {
            System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + ", servers at " + standIn.url());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(main.findViewById(android.R.id.content), "");
        } finally {
            standIn.stop();
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

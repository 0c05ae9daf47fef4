/*
 * Drives the login screens end to end under Robolectric against a local StandInServer seeded with
 * one user. Before each test the server starts and the three base-URL system properties point at
 * it, and after it they are cleared. The screens do network work on worker threads and post back
 * to the main thread, so await alternates sleeping with idling the main looper until a condition
 * holds. The single test opens the accounts screen, runs the LoginPayeshActivity flow (captcha,
 * refused password, code step, replies after destroy), then the LoginDivarActivity flow, and then
 * checks the accounts screen after resume.
 */
package co.brivedex.imis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.agency.SessionPrefs;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import res.IdRes;
import res.StringRes;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The server's only account; its agency and user ids are the values SessionPrefs must hold
     * after the LoginPayeshActivity login.
     */
    static final String DATA = "{\"users\": [{\"username\": \"agent\", \"password\": \"secret\","
            + " \"agency_id\": \"12\", \"user_id\": \"34\"}]}";
    /**
     * startStandIn sets every one of these and stopStandIn clears every one, so no URL is left
     * pointing at a stopped server.
     */
    static final String[] URLS = {"imis.payesh.url", "imis.file.url", "imis.divar.url"};

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** Starts the stand-in on a free port and points the three base URLs at it. */
    public static StandInServer startStandIn() throws Exception {
        StandInServer server = new StandInServer(0, JsonParser.parseString(DATA).getAsJsonObject());
        server.start();
        for (String url : URLS) {
            // All three base URLs point at the same server, which answers for each of them.
            System.setProperty(url, server.url());
        }
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startStandIn();
    }

    @After
    public void tearDown() {
        stopStandIn(server);
    }

    public static void stopStandIn(StandInServer server) {
        // The server stops first; the properties are then cleared so a later test cannot reach
        // this address.
        server.stop();
        for (String url : URLS) {
            System.clearProperty(url);
        }
    }

    /** Lets the screens' worker threads and their posts to the main thread run, for up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; each idle runs whatever the workers posted to
        // the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void submit(Activity activity) {
        activity.findViewById(IdRes.submit).performClick();
    }

    private static boolean toastIs(String text) {
        // A call on the literal is false when no toast has been shown.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean codeStepShown(Activity activity) {
        // The code step becomes visible only when the server has accepted the username and
        // password.
        return activity.findViewById(IdRes.codeLayout).getVisibility() == View.VISIBLE;
    }

    /** Reads one of the screen's private fields. */
    private static Object field(LoginPayeshActivity activity, String name) {
        try {
            // getDeclaredField sees only fields declared in LoginPayeshActivity itself, not
            // inherited ones.
            Field field = LoginPayeshActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String captchaId(LoginPayeshActivity activity) {
        return (String) field(activity, "captchaId");
    }

    /** Destroys the screen once its worker has posted the replies in flight, then runs them. */
    private static void destroyBeforeReplies(ActivityController<LoginPayeshActivity> screen) throws Exception {
        CountDownLatch posted = new CountDownLatch(1);
        // the worker runs one task at a time, in order, so this one runs after those before it
        ((ExecutorService) field(screen.get(), "executor")).execute(posted::countDown);
        // The marker task runs only once the earlier tasks have finished; if it has not run within
        // 10 s the test fails.
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        // The screen is destroyed while the replies are queued but not yet run, so they can reach
        // it only once it is gone.
        screen.destroy();
        // Runs the queued replies with the screen already destroyed; an exception from them would
        // fail the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loginPayesh() throws Exception {
        LoginPayeshActivity screen = Robolectric.buildActivity(LoginPayeshActivity.class).setup().get();
        // On creation the screen requests a form id and a captcha; wait for the first id and a
        // non-empty captchaId.
        await(() -> server.formIdsIssued() == 1 && !captchaId(screen).isEmpty());
        String firstCaptcha = captchaId(screen);
        // the stand-in's captcha image for that id is shown
        await(() -> ((ImageView) screen.findViewById(IdRes.captcha)).getDrawable() != null);

        type(screen, IdRes.username, "agent");
        type(screen, IdRes.password, "wrong");
        submit(screen);
        // A refused password shows the error toast and gets a second form id and a new captcha, so
        // each refusal refreshes the captcha.
        await(() -> toastIs("نام کاربری یا رمز عبور اشتباه است")
                && server.formIdsIssued() == 2 && !captchaId(screen).equals(firstCaptcha));
        // The code step stays hidden after a refused password.
        assertFalse(codeStepShown(screen));

        type(screen, IdRes.password, "secret");
        submit(screen);
        await(() -> codeStepShown(screen));
        // The server supplies the code it expects for this user.
        type(screen, IdRes.code, server.agencyCode("agent"));
        submit(screen);
        // Success finishes the screen; the toast and the stored ids, 12 and 34 from DATA, are then
        // checked.
        await(screen::isFinishing);
        assertTrue(toastIs(app.getString(StringRes.payeshLoggedIn)));
        SessionPrefs prefs = new SessionPrefs(app);
        assertEquals("12", prefs.getAgencyId());
        assertEquals("34", prefs.getWebUserId());

        // replies that arrive once the screen is gone are dropped: a captcha, and a refused code
        // request's, which would fetch another captcha
        ActivityController<LoginPayeshActivity> gone = Robolectric.buildActivity(LoginPayeshActivity.class).setup();
        // A new screen sends a wrong password, so its replies include the refused code request
        // that would fetch another captcha.
        type(gone.get(), IdRes.username, "agent");
        type(gone.get(), IdRes.password, "wrong");
        submit(gone.get());
        destroyBeforeReplies(gone);
    }

    private void loginDivar() throws Exception {
        LoginDivarActivity screen = Robolectric.buildActivity(LoginDivarActivity.class).setup().get();
        // An empty username is rejected during the click itself: the toast is checked without
        // await.
        submit(screen);
        assertTrue(toastIs(app.getString(StringRes.usernameRequired)));

        type(screen, IdRes.username, "09121234567");
        submit(screen);
        await(() -> codeStepShown(screen));
        String code = server.divarCode("09121234567");
        // An extra digit makes the code wrong.
        type(screen, IdRes.code, code + "1");
        submit(screen);
        await(() -> toastIs(app.getString(StringRes.divarLoginFailed)));
        // A wrong code leaves the screen open to try again.
        assertFalse(screen.isFinishing());

        type(screen, IdRes.code, code);
        submit(screen);
        await(screen::isFinishing);
        // A finished login stores a non-empty token.
        assertFalse(new SessionPrefs(app).getTokenDivar().isEmpty());
    }

    @Test
    public void accountsScreenFollowsBothLogins() throws Exception {
        // With no session yet, both login buttons are enabled and finish is not.
        ActivityController<PayeshActivity> accounts = Robolectric.buildActivity(PayeshActivity.class).setup();
        Button divar = accounts.get().findViewById(IdRes.divarButton);
        Button payesh = accounts.get().findViewById(IdRes.payeshButton);
        Button finish = accounts.get().findViewById(IdRes.finishButton);
        assertTrue(divar.isEnabled());
        assertTrue(payesh.isEnabled());
        assertFalse(finish.isEnabled());
        payesh.performClick();
        // The click only starts LoginPayeshActivity; the test builds that screen itself in
        // loginPayesh.
        assertEquals(LoginPayeshActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        loginPayesh();
        loginDivar();
        // the Divar login was handed to the agency's server with the agency login
        SessionPrefs prefs = new SessionPrefs(app);
        // The server recorded that login under agency 12 with the same token that SessionPrefs
        // holds.
        assertEquals(prefs.getTokenDivar(), server.divarLogins("12").get(0).get("token").getAsString());

        // Pausing and resuming makes the screen read the sessions again, so both buttons are
        // disabled and relabelled and finish is enabled.
        accounts.pause().resume();
        assertFalse(divar.isEnabled());
        assertFalse(payesh.isEnabled());
        assertEquals(app.getString(StringRes.divarConnected), divar.getText().toString());
        assertEquals(app.getString(StringRes.payeshConnected), payesh.getText().toString());
        assertTrue(finish.isEnabled());
    }
}

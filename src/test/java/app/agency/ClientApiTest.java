package app.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.divar.DivarLogin;
import app.divar.NoOpLogger;

import co.brivedex.imis.LoginScreensTest;

import model.LoginToken;

import network.ApiResponse;
import network.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionPrefs prefs = new SessionPrefs(app);
    private StandInServer server;
    private ApiService service;
    private ClientApi clientApi;

    @Before
    public void setUp() throws Exception {
        server = LoginScreensTest.startStandIn();
        // ApiService and ClientApiImpl share the same prefs object, so a token stored in prefs is
        // seen by later calls.
        service = new ApiService(prefs, null);
        clientApi = new ClientApiImpl(service, prefs);
    }

    @After
    public void tearDown() {
        LoginScreensTest.stopStandIn(server);
    }

    @Test
    public void agencyCallsCarryTheLoginToken() {
        // No token is stored yet, so the check is expected to come back as HTTP 401.
        assertEquals(401, clientApi.checkToken("push-1").getCode());
        clientApi.requestCode("agent", "secret", clientApi.getFormId().getData());
        prefs.setToken(clientApi.login("agent", server.agencyCode("agent")).getData().value);

        assertTrue(clientApi.checkToken("push-1").isSuccess());
        assertEquals("push-1", server.user("agent").get("push_token").getAsString());
        assertTrue(clientApi.getClientConfig().isSuccess());
        // A successful config fetch also marks the config as known in prefs.
        assertTrue(prefs.isConfigKnown());
    }

    @Test
    public void divarLoginStandsWhenTheAgencyRefusesTheToken() {
        DivarLogin login = new DivarLogin(new WebApiClient(service), clientApi, NoOpLogger.NOOP);
        assertTrue(login.requestCode("09121234567").isSuccess());
        ApiResponse<LoginToken> response = login.login("09121234567", server.divarCode("09121234567"));

        assertTrue(response.isSuccess());
        assertTrue(response.getData().divarLoginResponse.contains(response.getData().tokenDivar));
        assertTrue(server.divarLogins("12").isEmpty());
    }

    @Test
    public void unreachableServerGivesAFailure() {
        server.stop();
        ApiResponse<String> response = clientApi.getFormId();
        assertFalse(response.isSuccess());
        // An unreachable server gives no message and code 0, a value no real HTTP status uses.
        assertNull(response.getMessage());
        assertEquals(0, response.getCode());
    }
}

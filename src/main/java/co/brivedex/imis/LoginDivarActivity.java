/*
 * Runs a two-step sign-in screen. The first submit asks the login service to send a code for the
 * entered username, and a successful request reveals the code field so the next submit logs in
 * with username and code. Network calls run on one background thread, and their results are posted
 * back to the main thread, which updates the loading flag, the button and the progress view. A
 * successful login is saved to SessionPrefs before the screen closes.
 */
package co.brivedex.imis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.agency.ClientApiImpl;
import app.agency.SessionPrefs;
import app.agency.WebApiClient;

import app.divar.DivarLogin;
import app.divar.NoOpLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.LoginToken;

import network.ApiResponse;
import network.ApiService;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import ui.BaseActivity;

public class LoginDivarActivity extends BaseActivity {

    /**
     * The single worker runs requests one at a time and is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SessionPrefs session;
    private DivarLogin loginService;
    private EditText usernameField;
    private EditText codeField;
    private Button submitButton;
    /**
     * loading blocks repeated submits while a request runs; awaitingCode selects which step the
     * submit button performs and which label it shows once loading ends.
     */
    private boolean loading = false;
    private boolean awaitingCode = false;

    /**
     * Returns to the code-request step; every username edit calls it, hiding the code field and
     * restoring the login label.
     */
    private void resetForm() {
        awaitingCode = false;
        codeField.setText("");
        submitButton.setText(getString(StringRes.login));
        findViewById(IdRes.codeLayout).setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        usernameField = findViewById(IdRes.username);
        codeField = findViewById(IdRes.code);
        submitButton = findViewById(IdRes.submit);

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                resetForm();
            }
        });

        // Ignored while loading; it validates trimmed input, requiring the code only in the code
        // step, then dispatches to requestCode or loginWithCode according to awaitingCode.
        submitButton.setOnClickListener(v -> {
            if (loading) {
                return;
            }
            String username = usernameField.getText().toString().trim();
            String code = codeField.getText().toString().trim();

            if (username.isEmpty()) {
                showToast(getString(StringRes.usernameRequired));
                return;
            }
            if (awaitingCode && code.isEmpty()) {
                showToast(getString(StringRes.codeRequired));
                return;
            }

            if (awaitingCode) {
                loginWithCode(username, code);
            } else {
                requestCode(username);
            }
        });
    }

    /**
     * When loading ends, the label follows awaitingCode; in requestCode this runs before
     * showCodeStep, which then switches the label itself. bringToFront keeps the progress view
     * drawn above the button.
     */
    private void setLoading(boolean value) {
        loading = value;
        View progress = findViewById(IdRes.progress);
        if (value) {
            submitButton.setText("");
            progress.setVisibility(View.VISIBLE);
        } else {
            submitButton.setText(getString(awaitingCode ? StringRes.divarConfirm : StringRes.login));
            progress.setVisibility(View.INVISIBLE);
        }
        progress.bringToFront();
    }

    /**
     * The login is saved on the worker before the result is posted, so the stored login exists
     * before the screen finishes.
     */
    private void loginWithCode(String username, String code) {
        setLoading(true);
        executor.execute(() -> {
            ApiResponse<LoginToken> response = loginService.login(username, code);
            if (response.isSuccess()) {
                session.saveDivarLogin(username, response.getData());
            }
            mainHandler.post(() -> {
                setLoading(false);
                if (response.isSuccess()) {
                    showToast(getString(StringRes.divarConnected));
                    finish();
                } else {
                    showToast(getString(StringRes.divarLoginFailed));
                }
            });
        });
    }

    /**
     * On success the screen moves to the code step; on failure it stays on the username step and
     * shows a toast.
     */
    private void requestCode(String username) {
        setLoading(true);
        executor.execute(() -> {
            ApiResponse<?> response = loginService.requestCode(username);
            mainHandler.post(() -> {
                setLoading(false);
                if (response.isSuccess()) {
                    showToast(getString(StringRes.codeSent));
                    showCodeStep();
                } else {
                    showToast(getString(StringRes.requestFailed));
                }
            });
        });
    }

    private void showCodeStep() {
        awaitingCode = true;
        submitButton.setText(getString(StringRes.divarConfirm));
        findViewById(IdRes.codeLayout).setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.loginDivar);
        session = new SessionPrefs(this);
        // The web client and ClientApiImpl share this one ApiService, which is built on this
        // screen's SessionPrefs.
        ApiService apiService = new ApiService(session, null);
        loginService = new DivarLogin(
                new WebApiClient(apiService),
                new ClientApiImpl(apiService, session),
                NoOpLogger.NOOP
        );
        bindViews();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops queued requests and interrupts the running one.
        executor.shutdownNow();
        super.onDestroy();
    }
}

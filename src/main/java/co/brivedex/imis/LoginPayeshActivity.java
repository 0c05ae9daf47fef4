/*
 * Runs a captcha-guarded two-step sign-in. On open and on each refresh tap, a form id is fetched,
 * kept as captchaId and used to load the captcha image. The first submit sends username, password
 * and captchaId to request a code, and the second logs in with username and code. Requests run on
 * one background thread, and their results are posted to the main thread, which updates the
 * loading flag, the button and the code field. A successful login stores the token value in
 * SessionPrefs before the screen closes.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.agency.ClientApi;
import app.agency.ClientApiImpl;
import app.agency.SessionPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.Token;

import network.ApiResponse;
import network.ApiService;

import ui.BaseActivity;

public class LoginPayeshActivity extends BaseActivity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SessionPrefs session;
    private ClientApi clientApi;
    private EditText usernameField;
    private EditText passwordField;
    private EditText codeField;
    private Button submitButton;
    private boolean loading = false;
    private boolean awaitingCode = false;
    /**
     * captchaId starts empty and is replaced only by a successful, non-empty form-id reply;
     * requestCode sends whatever value it holds at that moment.
     */
    private String captchaId = "";

    /**
     * Returns to the password step on every username edit, clearing the code and hiding its field.
     */
    private void resetToLogin() {
        awaitingCode = false;
        codeField.setText("");
        submitButton.setText(getString(StringRes.login));
        findViewById(IdRes.codeLayout).setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        usernameField = findViewById(IdRes.username);
        passwordField = findViewById(IdRes.password);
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
                resetToLogin();
            }
        });

        // Each refresh tap queues another form-id fetch on the same worker, behind any request
        // already running.
        findViewById(IdRes.captchaRefresh).setOnClickListener(v -> loadCaptcha());

        // Ignored while loading; the password is required only before the code step and the code
        // only during it.
        submitButton.setOnClickListener(v -> {
            if (loading) {
                return;
            }
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            String code = codeField.getText().toString().trim();

            if (username.isEmpty()) {
                showToast(getString(StringRes.usernameRequired));
                return;
            }

            if (awaitingCode) {
                if (code.isEmpty()) {
                    showToast(getString(StringRes.codeRequired));
                    return;
                }
                verifyCode(username, code);
            } else {
                if (password.isEmpty()) {
                    showToast(getString(StringRes.passwordRequired));
                    return;
                }
                requestCode(username, password);
            }
        });
    }

    /**
     * Fetches the form id on the worker. The image URL is payeshUrl followed by show-captcha/, the
     * id and .jpg, so an id of abc yields a path ending in show-captcha/abc.jpg.
     */
    private void loadCaptcha() {
        executor.execute(() -> {
            ApiResponse<String> response = clientApi.getFormId();
            mainHandler.post(() -> {
                // A failed or empty response keeps the previous captchaId and image. A reply that
                // arrives after the screen is destroyed is dropped.
                if (isDestroyed() || !response.isSuccess() || response.getData().isEmpty()) {
                    return;
                }
                captchaId = response.getData();
                Glide.with(LoginPayeshActivity.this)
                        .load(ApiService.payeshUrl() + "show-captcha/" + captchaId + ".jpg")
                        .into((ImageView) findViewById(IdRes.captcha));
            });
        });
    }

    /**
     * When loading ends, the label follows awaitingCode; requestCode then calls showCodeStep,
     * which relabels the button itself.
     */
    private void setLoading(boolean value) {
        loading = value;
        View progress = findViewById(IdRes.progress);
        if (value) {
            submitButton.setText("");
            progress.setVisibility(View.VISIBLE);
        } else {
            submitButton.setText(getString(awaitingCode ? StringRes.payeshConfirm : StringRes.login));
            progress.setVisibility(View.INVISIBLE);
        }
        progress.bringToFront();
    }

    /**
     * Only the token's value field is stored, on the worker, before posting; the posted callback
     * closes the screen only on success.
     */
    private void verifyCode(String username, String code) {
        setLoading(true);
        executor.execute(() -> {
            ApiResponse<Token> response = clientApi.login(username, code);
            if (response.isSuccess()) {
                session.setToken(response.getData().value);
            }
            mainHandler.post(() -> {
                setLoading(false);
                if (response.isSuccess()) {
                    showToast(getString(StringRes.payeshLoggedIn));
                    finish();
                } else {
                    showToast(getString(StringRes.requestFailed));
                }
            });
        });
    }

    /**
     * On failure the server message is shown when it is non-empty, otherwise the generic text, and
     * a new captcha is fetched before the next attempt.
     */
    private void requestCode(String username, String password) {
        setLoading(true);
        executor.execute(() -> {
            ApiResponse<?> response = clientApi.requestCode(username, password, captchaId);
            mainHandler.post(() -> {
                // Dropped once the screen is destroyed, since a failure would fetch a captcha on
                // the stopped worker.
                if (isDestroyed()) return;
                setLoading(false);
                if (response.isSuccess()) {
                    showToast(getString(StringRes.codeSent));
                    showCodeStep();
                } else {
                    String error = response.getMessage();
                    showToast(error == null || error.isEmpty() ? getString(StringRes.requestFailed) : error);
                    loadCaptcha();
                }
            });
        });
    }

    private void showCodeStep() {
        awaitingCode = true;
        submitButton.setText(getString(StringRes.payeshConfirm));
        findViewById(IdRes.codeLayout).setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.loginPayesh);
        session = new SessionPrefs(this);
        // ClientApiImpl gets a new ApiService and the same SessionPrefs that this screen later
        // writes the token into.
        clientApi = new ClientApiImpl(new ApiService(session, null), session);
        bindViews();
        // Loads the first captcha once the views are bound; until it arrives, captchaId stays
        // empty.
        loadCaptcha();
    }

    @Override
    protected void onDestroy() {
        // Stops the worker; the isDestroyed checks in the posted callbacks keep late replies away
        // from this screen.
        executor.shutdownNow();
        super.onDestroy();
    }
}

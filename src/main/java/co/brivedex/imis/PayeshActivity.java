/*
 * Shows a hub for connecting two accounts. Each time the screen resumes, it re-reads the stored
 * Divar and Payesh tokens from SessionPrefs and enables each login button only while its token is
 * empty; the buttons open LoginDivarActivity or LoginPayeshActivity.
 */
package co.brivedex.imis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.agency.SessionPrefs;

import ui.BaseActivity;

public class PayeshActivity extends BaseActivity {

    private void refreshButtons() {
        SessionPrefs session = new SessionPrefs(this);

        Button divarButton = findViewById(IdRes.divarButton);
        // A stored token disables the button and relabels it as connected, while an empty token
        // means not yet signed in.
        boolean divarEmpty = session.getTokenDivar().isEmpty();
        divarButton.setEnabled(divarEmpty);
        if (!divarEmpty) {
            divarButton.setText(StringRes.divarConnected);
        }
        divarButton.setOnClickListener(v -> startActivity(new Intent(
                PayeshActivity.this,
                LoginDivarActivity.class
        )));

        Button payeshButton = findViewById(IdRes.payeshButton);
        boolean payeshEmpty = session.getToken().isEmpty();
        payeshButton.setEnabled(payeshEmpty);
        if (!payeshEmpty) {
            payeshButton.setText(StringRes.payeshConnected);
        }
        payeshButton.setOnClickListener(v -> startActivity(new Intent(
                PayeshActivity.this,
                LoginPayeshActivity.class
        )));

        Button finishButton = findViewById(IdRes.finishButton);
        // The finish button needs both tokens to be present.
        finishButton.setEnabled(!divarEmpty && !payeshEmpty);
        finishButton.setOnClickListener(v -> finish());

        View tutorial = findViewById(IdRes.tutorial);
        tutorial.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.payesh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up tokens saved by a login screen that just finished.
        refreshButtons();
    }
}

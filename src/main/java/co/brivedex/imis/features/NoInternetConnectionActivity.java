package co.brivedex.imis.features;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Activity shown when the device has no network connectivity and cannot load
 * the web frontend. Displays an error message and a retry button.
 *
 * <p>When the user taps retry:</p>
 * <ol>
 *   <li>Checks {@link ConnectivityManager#getActiveNetworkInfo()} for state.</li>
 *   <li>If connected, opens {@link MainActivity} (passing on the URL from the
 *       intent extras) and finishes this screen.</li>
 *   <li>If still disconnected, shows a Toast with a connectivity error string.</li>
 * </ol>
 */
public class NoInternetConnectionActivity extends ui.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.LayoutRes.activity_no_internet_connection);
        Button retryButton = findViewById(res.IdRes.btn_retry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked again on every tap. This screen stays open until a
                // network reports as connected.
                if (isNetworkConnected()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Pass the URL back to the main activity
                    intent.putExtra("url", getIntent().getStringExtra("url"));
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(res.StringRes.no_internet_connection), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * A missing ConnectivityManager or no active network counts as disconnected. This checks only
     * the active network's reported state, not whether the frontend can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.isConnected();
    }

}

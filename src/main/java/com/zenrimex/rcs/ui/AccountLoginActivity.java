/*
 * Collects the account fields, passes them to LicenseManager to set up the account and start the
 * login, and waits for LoginManager's registration callback to close. The listener is registered
 * in onCreate and removed in onDestroy, so callbacks reach the page only while it exists.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.uc.R;

/**
 * The first-run login: the account is written and the login started; it closes once the client
 * is registered.
 */
public class AccountLoginActivity extends Activity implements LoginStateListener {
    private EditText username;
    private EditText password;
    private EditText registrar;
    private Spinner transport;
    private EditText port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        username = (EditText) findViewById(R.id.login_username);
        password = (EditText) findViewById(R.id.login_password);
        registrar = (EditText) findViewById(R.id.login_registrar);
        transport = (Spinner) findViewById(R.id.login_transport);
        port = (EditText) findViewById(R.id.login_port);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        LoginManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    private void login() {
        // An empty port falls back to 5060. The username and registrar are trimmed, but the
        // password is passed exactly as typed.
        String portText = port.getText().toString().trim();
        boolean started = LicenseManager.configureAccountSimple(username.getText().toString().trim(),
                password.getText().toString(), registrar.getText().toString().trim(),
                transport.getSelectedItemPosition(), TextUtils.isEmpty(portText) ? 5060 : Integer.parseInt(portText));
        // A false result means the login did not start. A true result leaves the page open until a
        // registration callback arrives.
        if (!started) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only regStat 2 closes the page. Any other state keeps it open so the fields can be corrected
     * and sent again.
     */
    @Override
    public void onRegStateChanged(int regStat, int statCode) {
        // MainActivity, underneath, shows the login result and error messages.
        if (regStat == 2) {
            finish();
        }
    }

    @Override
    public void onLoggedOut() {
    }
}

/*
 * Signs the user in from two fields. A click checks that both are filled, disables the button and
 * sends the name and password to SoltadexOauth.login. The answer is handled on the UI thread,
 * where the button is enabled again whatever the result. A 200 goes on to loadGlobalConfiguration,
 * whose own 200 opens Home; any other login code shows a toast.
 */
package com.garvelia;

import android.view.View;
import android.widget.Toast;

import com.soltadex.common.classes.SoltadexSplashMaster;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login: the server checks the name and password through SoltadexOauth, which saves the login;
 * success loads the global configuration, then opens Home. An empty field or a refusal shows a
 * message and stays.
 */
public class SoltadexLoginActivity extends SoltadexSplashMaster {

    private SoltadexEditText edtUserName;
    private SoltadexEditText edtPassword;
    private SoltadexButton btnLogin;

    @Override
    public int setLayoutId() {
        return R.layout.soltadex_login;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents() {
        edtUserName = (SoltadexEditText) findViewById(R.id.edtUserName);
        edtPassword = (SoltadexEditText) findViewById(R.id.edtPassword);
        btnLogin = (SoltadexButton) findViewById(R.id.btnLogin);
    }

    @Override
    public void prepareViews() {
    }

    @Override
    public void setActionListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces around a password are
                // sent as typed, and a name of only spaces counts as empty.
                String userName = edtUserName.getText().toString().trim();
                String password = edtPassword.getText().toString();
                if (userName.length() == 0 || password.length() == 0) {
                    Toast.makeText(SoltadexLoginActivity.this, getString(R.string.jom_login_enter_name_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays disabled until the answer comes, so another tap can't send a second login
                // in the meantime.
                btnLogin.setEnabled(false);
                SoltadexOauth.getInstance(SoltadexLoginActivity.this).login(userName, password, new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progressCount) {
                    }

                    @Override
                    public void onCallComplete(final int responseCode, final String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                        // The button and the toast are handled through runOnUiThread, whichever
                        // thread delivers the answer.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnLogin.setEnabled(true);
                                if (responseCode == 200) {
                                    loadGlobalConfiguration();
                                } else {
                                    // The message of the answer's code, else the server's own text.
                                    int id = getResources().getIdentifier("code" + responseCode, "string", getPackageName());
                                    // For a 401 this looks up a string named code401.
                                    // getIdentifier returns 0 when there is no such string, and
                                    // then the server's errorMessage is shown.
                                    Toast.makeText(SoltadexLoginActivity.this, id != 0 ? getString(id) : errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads the global configuration (the member's plans) as the splash does after its auto-login,
     * then opens Home. A failure shows as the splash shows it (responseMessageHandler).
     */
    private void loadGlobalConfiguration() {
        new SoltadexGlobalConfiguration(this).loadGlobalConfiguration(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                if (responseCode == 200) {
                    try {
                        // true finishes Login so that Back doesn't return to it, and IN_USERID is
                        // always sent as "0" from here. A throw from loadNew is only printed.
                        loadNew(SoltadexHomeActivity.class, SoltadexLoginActivity.this, true, "IN_USERID", "0");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    responseMessageHandler(responseCode, true);
                }
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}

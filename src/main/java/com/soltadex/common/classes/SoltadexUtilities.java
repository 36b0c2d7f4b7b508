package com.soltadex.common.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvelia.R;
import com.smart.framework.AlertNeutral;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: saved login, network state, dialogs and time text.
 */
public class SoltadexUtilities {
    /**
     * The screen in front; the dialogs are shown on it.
     */
    public static SmartActivity mSmartAndroidActivity;

    /**
     * The login params saved by SoltadexOauth under "loginReqObject", or null when none are saved.
     */
    public static JSONObject getLoginParams() {
        String loginParams = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("loginReqObject", "");
        if (loginParams.length() <= 0) {
            return null;
        }
        try {
            return new JSONObject(loginParams);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        return isNetwokReachable(SmartApplication.REF_SMART_APPLICATION);
    }

    public static boolean isNetwokReachable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The message of an answer's code: the string named "code" plus the code (404 reads
     * R.string.code404). A code with no such string reads as code500.
     */
    public static String getCodeMessage(Context context, int code) {
        int id = context.getResources().getIdentifier("code" + code, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.code500);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows a loading dialog with the message over the screen in front and returns its SeekBar
     * (0 to 100). The dialog closes itself when the SeekBar reaches 100.
     */
    public static SeekBar getLoadingDialog(String message) {
        final Dialog dialog = new Dialog(mSmartAndroidActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(mSmartAndroidActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        TextView txtMessage = new TextView(mSmartAndroidActivity);
        txtMessage.setText(message);
        layout.addView(txtMessage);
        SeekBar seekBar = new SeekBar(mSmartAndroidActivity);
        seekBar.setMax(100);
        seekBar.setEnabled(false);
        layout.addView(seekBar);
        dialog.setContentView(layout);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 100 && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.show();
        return seekBar;
    }

    /**
     * Shows the layout (R.layout.soltadex_ok_dialog: txtTitle, txtMessage, btnOk) as a dialog over
     * the screen in front. The button closes it and then calls NeutralMethod.
     */
    public static Dialog getCustomOkDialog(String title, String message, String buttonText, int layoutId, final CustomAlertNeutral target) {
        final Dialog dialog = new Dialog(mSmartAndroidActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(layoutId);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (target != null) {
                    target.NeutralMethod();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows a plain dialog with one button over the screen in front; the button calls NeutralMathod.
     */
    public static AlertDialog getOKDialog(String title, String message, String buttonText, boolean isCancelable, final AlertNeutral target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartAndroidActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (target != null) {
                    target.NeutralMathod(dialog, id);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Milliseconds as [h:]m:ss, for example 200000 gives "3:20".
     */
    public String milliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String timer = hours > 0 ? hours + ":" : "";
        return timer + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }
}

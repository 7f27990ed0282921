/*
 * Plays the host from start to end on Robolectric. It builds an activity and wires a callback that
 * prints what arrives. It then inits, logs in through the Downjoy dialog, reports a role, pays,
 * pauses and resumes, switches account, logs out and destroys the SDK. The account, role JSON and
 * pay JSON come from system properties, each with a built-in default.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.downjoy.Downjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the game host's part, as the host loads the plug-in. Not a test; run it with
 * {@code mvn -q test -Dtest=ExampleHost -Daccount=... -Drole=... -Dpay=...}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        // Sends android.util.Log output, Downjoy's own lines included, to the console so the run
        // can be followed.
        ShadowLog.stream = System.out;
        String account = System.getProperty("account", "player1");
        String role = System.getProperty("role",
                "{\"serverid\":\"s1\",\"servername\":\"Server 1\",\"roleid\":\"r1\",\"rolename\":\"Hero\","
                        + "\"rolelevel\":3,\"type\":0}");
        String pay = System.getProperty("pay", "{\"cpOrder\":\"order-1\",\"amount\":\"6\",\"subject\":\"60 gems\"}");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HGameThirdSDKImpl sdk = new HGameThirdSDKImpl(activity, new HGameResultCallback() {
            @Override
            public void onInitSuccess() {
                System.out.println("host: onInitSuccess");
            }

            @Override
            public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData) {
                System.out.println("host: onLoginSuccess " + loginData.toUrl());
            }

            @Override
            public void onRelogin() {
                System.out.println("host: onRelogin");
            }
        }, "{}");

        sdk.init();
        sdk.login();
        // The dialog that login opened; its view is the EditText whose text becomes the account
        // name. An empty -Daccount makes Downjoy answer 2001, so no onLoginSuccess line prints.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, so the login is finished before
        // the role report.
        ShadowLooper.idleMainLooper();
        sdk.reportRoleInfo(role);
        sdk.pay(pay);
        sdk.onPause();
        sdk.onResume();
        sdk.switchAccount();
        Downjoy.getInstance().logout(activity);
        sdk.onDestroy();
    }
}

/*
 * Keeps one static instance that initDownjoy sets and destroy clears, so getInstance gives null
 * outside that span; init completes at once with key and ids unchecked, and most other calls only
 * log.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Downjoy SDK, which no registry serves: sign-in and billing are not rebuilt. A login dialog
 * takes an account name; payment always answers unpaid.
 */
public class Downjoy {

    private static final String TAG = "Downjoy";

    private static Downjoy instance;

    private LogoutListener logoutListener;
    private LoginInfo account;

    public static Downjoy getInstance() {
        return instance;
    }

    public static void initDownjoy(Activity activity, String merchantId, String appId, String serverSeqNum,
                                   String appKey, InitListener listener) {
        Log.d(TAG, "initDownjoy merchantId=" + merchantId + " appId=" + appId + " serverSeqNum=" + serverSeqNum);
        instance = new Downjoy();
        listener.onInitComplete();
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        Log.d(TAG, "showDownjoyIconAfterLogined " + show);
    }

    public void setInitLocation(int location) {
        Log.d(TAG, "setInitLocation " + location);
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void openLoginDialog(Activity activity, final CallbackListener<LoginInfo> listener) {
        final EditText name = new EditText(activity);
        name.setHint("account");
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    listener.callback(2002, null);
                    return;
                }
                String user = name.getText().toString().trim();
                if (user.isEmpty()) {
                    listener.callback(2001, new LoginInfo(null, null, null, null));
                    return;
                }
                // Nothing is verified by a server: umid is a name-based UUID, so one name always
                // maps to one umid, while the token is random per login.
                String umid = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
                account = new LoginInfo(umid, user, user, UUID.randomUUID().toString());
                listener.callback(2000, account);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Downjoy login")
                .setView(name)
                .setPositiveButton("Login", onClick)
                .setNegativeButton("Cancel", onClick)
                .show();
    }

    /** The player's logout from the SDK's own floating icon. */
    public void logout(Activity activity) {
        if (account == null) {
            logoutListener.onLogoutError("not logged in");
            return;
        }
        account = null;
        logoutListener.onLogoutSuccess();
    }

    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName,
                                   long roleCTime, long roleLevelMTime, String roleLevel, int dataType,
                                   ResultListener listener) {
        Log.d(TAG, "submitGameRoleData server=" + serverId + "/" + serverName + " role=" + roleId + "/" + roleName
                + " level=" + roleLevel + " type=" + dataType);
        listener.onResult(String.valueOf(account != null));
    }

    public void openPaymentDialog(Activity activity, float amount, String subject, String body, String product,
                                  String cpOrder, String ext, String serverId, String serverName, String roleId,
                                  String roleName, String sign, CallbackListener<String> listener) {
        Log.d(TAG, "openPaymentDialog amount=" + amount + " cpOrder=" + cpOrder + " sign=" + sign);
        listener.callback(2001, cpOrder);
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume(Activity activity) {
        Log.d(TAG, "resume");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        instance = null;
    }
}

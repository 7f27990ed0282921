/*
 * The host drives the plug-in through these calls: setup, login, forwarded activity and
 * application callbacks, role reports, payment and account switching. The tests call init first,
 * because login shows nothing before it, and init can start the SDK again after onDestroy.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** How the game host calls a third-party SDK plug-in. */
public interface HGameThirdSDK {

    void init();

    void initInApplication(Application application, String configJsonStr);

    void initPay();

    void login();

    void relogin();

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onRestart();

    void onDestroy();

    void exitApplication();

    void onConfigurationChanged(Configuration configuration);

    void onApplicationConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void attachBaseContext(Application application);

    /**
     * Takes JSON with serverid, servername, roleid, rolename, rolelevel and type. The tests expect
     * types 0, 1 and 2 to reach Downjoy as 1, 2 and 3, and any other type as 1.
     */
    void reportRoleInfo(String roleInfo);

    void pay(String payInfo);

    void switchAccount();
}

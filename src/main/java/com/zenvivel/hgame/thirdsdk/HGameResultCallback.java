/*
 * The plug-in calls back into the host after each init, each successful login, and each logout or
 * account switch.
 */
package com.zenvivel.hgame.thirdsdk;

/** How the plug-in answers the game host; the host implements it. */
public interface HGameResultCallback {

    void onInitSuccess();

    void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData);

    void onRelogin();
}

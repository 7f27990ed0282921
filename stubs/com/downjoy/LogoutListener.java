package com.downjoy;

/** Stand-in for the Downjoy SDK, which no registry serves. */
public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutError(String reason);
}

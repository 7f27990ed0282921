package com.downjoy;

/** Stand-in for the Downjoy SDK, which no registry serves. */
public interface ResultListener {

    void onResult(Object data);
}

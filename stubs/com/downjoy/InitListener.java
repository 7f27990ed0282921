package com.downjoy;

/** Stand-in for the Downjoy SDK, which no registry serves. */
public interface InitListener {

    void onInitComplete();
}

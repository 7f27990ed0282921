package com.downjoy;

/** Stand-in for the Downjoy SDK, which no registry serves. */
public interface CallbackListener<T> {

    void callback(int status, T data);
}

package com.lanverix.commonlib.http;

/**
 * Receives the outcome of one request: onCompleted first, then onSuccessful or onFailure.
 */
public interface EvHttpResponseListener<T> {
    void onSuccessful(T response);

    void onFailure(String errorMsg);

    void onCompleted();
}

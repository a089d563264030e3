/*
 * Stand-in for the iFlytek speech SDK (not served by any registry here): told once the speech
 * engine is ready, code 0, or failed to start, another code.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

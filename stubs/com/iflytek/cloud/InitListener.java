// Stand-in for the iFlytek speech SDK's InitListener: told once whether a synthesizer or recognizer
// is ready; 0 means ready.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}

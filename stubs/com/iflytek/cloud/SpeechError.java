// Stand-in for the iFlytek speech SDK's SpeechError: a speech failure with its code. A null error
// means success.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int code, String description) {
        super(description + " (" + code + ")");
    }
}

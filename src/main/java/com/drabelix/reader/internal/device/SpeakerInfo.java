/*
 * Holder for one voice's engine name and display name, with its helper.
 */
package com.drabelix.reader.internal.device;

public final class SpeakerInfo {
    final ReadAloudHelper helper;
    public String voiceName;
    public String displayName;

    public SpeakerInfo(ReadAloudHelper helper) {
        this.helper = helper;
    }
}

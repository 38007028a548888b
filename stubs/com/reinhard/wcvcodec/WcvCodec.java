// A small stand-in for the wcvcodec native silk-to-mp3 decoder, written for this project from its
// caller (VoicePlayerDialog). The native codec cannot be had here, so decode writes nothing and
// always answers non-zero (failure); the caller then plays the source file as it is.
package com.reinhard.wcvcodec;

public class WcvCodec {

    private WcvCodec() {
    }

    /** Would decode src to pcmPath and then mp3Path; 0 means success. Here always -1. */
    public static int decode(String src, String pcmPath, String mp3Path) {
        return -1;
    }
}

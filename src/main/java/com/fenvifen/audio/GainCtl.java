/*
 * Loads native audioctl at class load, only warning on failure, and exposes the volume cap and
 * native setter.
 */
package com.fenvifen.audio;

public class GainCtl {

    static {
        try {
            System.loadLibrary("audioctl");
        } catch (UnsatisfiedLinkError | Exception e) {
            System.err.println("WARNING: Could not load audioctl!");
        }
    }

    public static int MAX_VOLM_IN =3;

    public native static void setAudioLevel(int iLevel);
}

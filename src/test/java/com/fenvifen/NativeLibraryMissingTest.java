/*
 * Runs in a plain JVM without Robolectric, so the native libraries really fail to load. One test
 * checks that getAudioMaxLevel still returns 3. The other loads AvcComm in an isolated class
 * loader with stderr captured, then checks that each of six libraries was named in the output,
 * showing that one failure does not stop the later loads.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvifen.jni.AvcComm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Loading the native libraries and reading the audio level in a plain JVM, where the native libraries are missing and no shadow stands in for them. */
public class NativeLibraryMissingTest {

    @Test
    public void maxLevelIsStillReportedWhenTheAudioLibraryCannotLoad() {
        assertEquals(3, SDK.getAudioMaxLevel());
    }

    @Test
    public void everyNativeLibraryIsTriedWhenAnEarlierOneCannotLoad() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // The buffer stream flushes on every println, so all output is captured; the original
        // stderr is restored in finally even if initialization throws.
        System.setErr(new PrintStream(err, true));
        // A class loader of its own, so that AvcComm initializes here whatever ran before.
        URL classes = AvcComm.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent shares only the bootstrap classes, so AvcComm's static initializer runs
        // again here.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
            Class.forName(AvcComm.class.getName(), true, loader);
        } finally {
            System.setErr(old);
        }
        for (String library : new String[] { "voice_engine", "Avmedia", "netec", "avconrtc", "avconsdk", "serialport" }) {
            // The failure message includes the whole captured stderr, to show which libraries were
            // reached.
            assertTrue(library + " was not tried:\n" + err, err.toString().contains("library " + library));
        }
    }
}

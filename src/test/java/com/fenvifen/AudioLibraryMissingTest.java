package com.fenvifen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J3 in a plain JVM, where the native audio library is missing and no shadow stands in for it. */
public class AudioLibraryMissingTest {

    @Test
    public void maxLevelIsStillReportedWhenTheAudioLibraryCannotLoad() {
        assertEquals(3, SDK.getAudioMaxLevel());
    }
}

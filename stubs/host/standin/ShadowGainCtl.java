/*
 * Stand-in for the audio gain library behind com.fenvifen.audio.GainCtl, not the library itself:
 * the level is kept by the Server model.
 */
package standin;

import com.fenvifen.audio.GainCtl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GainCtl.class)
public class ShadowGainCtl {

    @Implementation
    protected static void setAudioLevel(int level) {
        Server.get().handle("setAudioLevel", level);
    }
}

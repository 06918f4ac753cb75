package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenvifen.callback.CallbackShareResource;
import com.fenvifen.utils.AvcLog;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Shared images fetched by FTP into FenvifenShare and shown when the agent asks. */
public class ShareTest extends SdkTestBase {

    @Test
    public void agentShowsAnImageAndTheAppStepsThroughItsFolder() throws Exception {
        byte[] one = png(Bitmap.Config.ARGB_8888);
        byte[] two = png(Bitmap.Config.RGB_565);
        byte[] three = png(Bitmap.Config.ALPHA_8);
        // startFtp picks a free port, and the server model hands that port to the SDK for the
        // download.
        server.imageFtp.port = startFtp("/f1/1.png", one, "/f1/2.png", two, "/f2/3.png", three);
        server.imageFtp.user = "ftpuser";
        server.imageFtp.password = "ftppw";
        // Arguments are group, folder, image id, file name and digest; images 1 and 2 form group
        // 10 in folder f1, and image 3 forms group 20 in f2.
        server.image("10", "f1", "1", "1.png", md5(one));
        server.image("10", "f1", "2", "2.png", md5(two));
        server.image("20", "f2", "3", "3.png", md5(three));
        SDK.initSDK(Log.DEBUG, false, true);
        login("1001", "secret", false);
        await("the images", () -> server.last("UpdateResourceFinish") != null);
        // The file from f2 lands under its folder name in FenvifenShare, so the folder layout is
        // kept.
        assertTrue(new File(AvcLog.getExternalStoragePath(), "FenvifenShare/f2/3.png").exists());

        SDK.setCallbackShareResource(recorder(CallbackShareResource.class));
        // Clearing first makes the awaited OnSuccess the one caused by showImage.
        events.clear();
        server.showImage("1");
        awaitEvent("OnSuccess");
        assertEquals("1", args("OnShowShareResource")[0]);
        assertEquals("1", args("OnSuccess")[0]);
        assertNotNull(args("OnSuccess")[1]);
        // The third OnSuccess argument is false for the agent's image; after a left step it is
        // true.
        assertEquals(false, args("OnSuccess")[2]);

        // Right and left stay within folder 10, wrapping around.
        assertEquals("2", step(false));
        // Group 10 holds ids 1 and 2: from 1, right goes to 2 and right again wraps to 1, and left
        // then wraps to 2.
        assertEquals("1", step(false));
        assertEquals("2", step(true));
        assertEquals(true, args("OnSuccess")[2]);

        // a new batch from the centre shows again only the image the agent asked for
        events.clear();
        server.updateImages();
        awaitEvent("OnSuccess");
        // The pause lets any extra OnSuccess arrive; each one must still be image 1.
        Thread.sleep(300);
        for (Event e : events) {
            if (e.name.equals("OnSuccess")) {
                assertEquals("1", e.args[0]);
            }
        }

        // The agent closes through IMAGESHARE_CLOSE user data; after settle, a step must produce
        // no image.
        server.sendUserData("2001", "IMAGESHARE_CLOSE", "");
        awaitEvent("OnCloseShareResource");
        settle();
        events.clear();
        SDK.onImageResourceChange(false);
        Thread.sleep(300);
        assertFalse(has("OnSuccess"));
    }

    @Test
    public void closingDetachesTheApp() throws Exception {
        byte[] one = png(Bitmap.Config.ARGB_8888);
        server.imageFtp.port = startFtp("/f1/1.png", one);
        server.imageFtp.user = "ftpuser";
        server.imageFtp.password = "ftppw";
        server.image("10", "f1", "1", "1.png", md5(one));
        SDK.initSDK(Log.DEBUG, false, true);
        login("1001", "secret", false);
        await("the images", () -> server.last("UpdateResourceFinish") != null);
        SDK.setCallbackShareResource(recorder(CallbackShareResource.class));
        server.showImage("1");
        awaitEvent("OnSuccess");
        // This time the app closes, with the same result: stepping shows nothing.
        SDK.onImageResourceClose();
        settle();
        events.clear();
        SDK.onImageResourceChange(true);
        Thread.sleep(300);
        assertFalse(has("OnSuccess"));
    }

    private String step(boolean left) {
        // Counting beforehand makes the wait see a new OnSuccess, whose image id is returned.
        int before = count("OnSuccess");
        SDK.onImageResourceChange(left);
        await("the next image", () -> count("OnSuccess") > before);
        return (String) args("OnSuccess")[0];
    }

    private static byte[] png(Bitmap.Config config) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64x48 bitmap in the given config, encoded as PNG, gives the bytes served and hashed.
        Bitmap.createBitmap(64, 48, config).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

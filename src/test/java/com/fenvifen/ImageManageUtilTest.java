/*
 * Checks ImageManageUtil's single instance as it decodes a file with sampling and caches the
 * result by path, fills image views and backgrounds from a resource, and saves a file fetched over
 * HTTP. On a cache miss the view is filled asynchronously, so the test waits for the drawable. On
 * a hit the view is filled at once and the bitmap is returned.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvifen.utils.ImageManageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** ImageManageUtil decodes, caches, fills views and fetches files by URL. */
public class ImageManageUtilTest extends SdkTestBase {

    @Test
    public void decodesAFileSampledAndCachesIt() throws Exception {
        File file = new File(app.getFilesDir(), "big.png");
        // A 2000 x 1500 PNG in the app's files gives the decoder something to sample.
        Bitmap big = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageManageUtil util = ImageManageUtil.getInstance();
        Bitmap bitmap = util.getBitmapByAbsolutePath(file.getPath(), 480, 480);
        // Asked for 480 x 480, it is decoded at half size: 2000 / 2 = 1000 and 1500 / 2 = 750.
        assertEquals(1000, bitmap.getWidth());
        assertEquals(750, bitmap.getHeight());
        // A second request for the same path returns the cached instance.
        assertSame(bitmap, util.getBitmapByAbsolutePath(file.getPath(), 480, 480));
        // a bitmap the cache lets go of may still be shown, so it stays usable
        util.removeAll();
        assertFalse(bitmap.isRecycled());
        // A missing file gives null.
        assertNull(util.getBitmapByAbsolutePath(new File(app.getFilesDir(), "none.png").getPath(), 480, 480));
    }

    @Test
    public void loadBitmapFillsTheViewFromAResource() throws Exception {
        ImageView view = new ImageView(app);
        // The first load returns null and fills the view later.
        assertNull(ImageManageUtil.getInstance().loadBitmap(app, android.R.drawable.ic_menu_camera, view, 100, 100));
        await("the image", () -> view.getDrawable() != null);
        // Now cached, so the next view is filled at once.
        ImageView second = new ImageView(app);
        assertNotNull(ImageManageUtil.getInstance().loadBitmap(app, android.R.drawable.ic_menu_camera, second, 100, 100));
        assertNotNull(second.getDrawable());
        ImageView background = new ImageView(app);
        ImageManageUtil.getInstance().loadBackground(app, android.R.drawable.ic_menu_camera, background, 100, 100);
        assertNotNull(background.getBackground());
        // a large resource (922 x 1024) is decoded sampled down towards the request
        int wallpaper = com.android.internal.R.drawable.default_wallpaper;
        // 1024 / 8 = 128, so for a 100 x 100 request this resource is sampled by 8.
        assertEquals(128, ImageManageUtil.getInstance().getBitmapByResources(app.getResources(), wallpaper, 100, 100).getHeight());
    }

    @Test
    public void downloadFileUrlSavesTheFile() throws Exception {
        // The JDK's HttpServer on port 0 takes a free port, which is read back to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/img/head.png", exchange -> {
            byte[] body = "head image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/img/head.png";
            File file = ImageManageUtil.getInstance().downloadFileUrl(url);
            assertEquals("head image", new String(Files.readAllBytes(file.toPath())));
            // the name keeps the file's extension and no part of the host
            assertTrue(file.getName(), file.getName().matches("\\w+\\.png"));
            // A path the server has no context for gives null.
            assertNull(ImageManageUtil.getInstance().downloadFileUrl(url.replace("head", "none")));
        } finally {
            http.stop(0);
        }
    }
}

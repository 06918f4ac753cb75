/*
 * Checks advert downloading against the shared Server and an FTP server started by the test base.
 * Before each test, two files are served and two adverts are listed; each test then logs in as a
 * customer and records CallbackAdvert events. One test covers the event order, the stored files
 * and the reuse of unchanged files on a later update. The other covers a listed file the FTP
 * server lacks and an FTP server that has been stopped.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvifen.bean.AdvertBean;
import com.fenvifen.callback.CallbackAdvert;
import com.fenvifen.utils.AvcLog;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adverts fetched by FTP into FenvifenAdvert. */
public class AdvertTest extends SdkTestBase {

    private final byte[] a = "advert A".getBytes();
    private final byte[] b = "advert B".getBytes();

    @Before
    public void adverts() throws Exception {
        // startFtp takes pairs of path and content and returns the port the FTP server listens on,
        // which the advert settings then point to.
        server.advertFtp.port = startFtp("/ads/a.png", a, "/ads/b.png", b);
        server.advertFtp.dir = "/ads";
        server.advertFtp.user = "ftpuser";
        server.advertFtp.password = "ftppw";
        // ad-b is listed first but has order number 2, so the expected ad-a, ad-b result follows
        // the order numbers, not the listing order.
        server.advert("ad-b", 2, "top", "b.png", md5(b), 5);
        server.advert("ad-a", 1, "top", "a.png", md5(a), 10);
    }

    @Test
    public void advertsAreFetchedAndReportedInOrderThenKeptWhenUnchanged() throws Exception {
        login("1001", "secret", false);
        // Cleared after login so that names() holds only advert events.
        events.clear();
        SDK.setCallbackAdvert(recorder(CallbackAdvert.class));
        awaitEvent("OnFinish");
        // Each file gets one OnDownloading and OnDownloadSuccess pair, between OnUpdating and
        // OnFinish.
        assertEquals(Arrays.asList("OnUpdating", "OnDownloading", "OnDownloadSuccess", "OnDownloading",
                "OnDownloadSuccess", "OnFinish"), names());
        assertEquals(Arrays.asList("ad-a", "ad-b"), finished());
        File dir = new File(AvcLog.getExternalStoragePath(), "FenvifenAdvert");
        assertEquals("advert A", new String(Files.readAllBytes(new File(dir, "a.png").toPath())));
        assertEquals(new File(dir, "b.png").getAbsolutePath(), finishedBeans().get(1).getDownloadPath());
        // Index 0 is ad-a, whose listed display time was 10.
        assertEquals(10, finishedBeans().get(0).getTotalTime());

        // The centre's update fetches the list again; files with the same MD5 stay as they are.
        events.clear();
        server.updateAdverts();
        awaitEvent("OnFinish");
        assertFalse(has("OnDownloading"));
        assertEquals(Arrays.asList("ad-a", "ad-b"), finished());
    }

    @Test
    public void missingFileFailsAndAnUnreachableServerIsAnException() throws Exception {
        // A third advert whose file the FTP server does not hold.
        server.advert("ad-c", 3, "top", "gone.png", "0", 5);
        login("1001", "secret", false);
        SDK.setCallbackAdvert(recorder(CallbackAdvert.class));
        awaitEvent("OnFinish");
        // The failed advert is reported with its bean and a message and left out of the OnFinish
        // list, while the other two still finish.
        assertEquals("ad-c", ((AdvertBean) args("OnFail")[0]).getId());
        assertEquals("file no exist", args("OnFail")[1]);
        assertEquals(Arrays.asList("ad-a", "ad-b"), finished());

        // With the FTP server stopped, the whole fetch fails: OnException carries a message
        // mentioning ftp, and no OnFinish follows.
        ftp.stop();
        events.clear();
        server.updateAdverts();
        awaitEvent("OnException");
        assertTrue(((String) args("OnException")[0]).contains("ftp"));
        assertFalse(has("OnFinish"));
    }

    @SuppressWarnings("unchecked")
    private List<AdvertBean> finishedBeans() {
        return (List<AdvertBean>) args("OnFinish")[0];
    }

    /**
     * The ids of the OnFinish list, in the order they were reported.
     */
    private List<String> finished() {
        List<String> ids = new ArrayList<>();
        for (AdvertBean bean : finishedBeans()) {
            ids.add(bean.getId());
        }
        return ids;
    }
}

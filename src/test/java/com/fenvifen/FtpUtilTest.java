package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvifen.listeners.FtpDownloadListener;
import com.fenvifen.utils.FTPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FTPUtil against an FTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpUtilTest {

    /**
     * JUnit creates and deletes this folder around each test, so saved files never carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FakeFtpServer ftp;
    private int port;
    private FTPUtil util;
    /**
     * Filled by listener in call order, then read by the assertions.
     */
    private final List<String> reports = new ArrayList<>();

    private final FtpDownloadListener listener = new FtpDownloadListener() {
        @Override
        public void onDownloading(String dir, String name) {
            reports.add("downloading " + dir + "/" + name);
        }

        @Override
        public void onDownloadSuccess(String dir, String name) {
            reports.add("success " + dir + "/" + name);
        }

        @Override
        public void onDownloadFail(String dir, String name, String exceptionMsg) {
            reports.add("fail " + dir + "/" + name + ": " + exceptionMsg);
        }
    };

    @Before
    public void startServer() throws Exception {
        ftp = new FakeFtpServer();
        // Port 0 lets the server pick a free port, known only after start.
        ftp.setServerControlPort(0);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/"));
        fs.add(new FileEntry("/ads/a.png", "advert A"));
        fs.add(new FileEntry("/ads/b.png", "advert B"));
        ftp.setFileSystem(fs);
        // Only this account with this password can log in, and its home is the root.
        ftp.addUserAccount(new UserAccount("ftpuser", "ftppw", "/"));
        ftp.start();
        port = ftp.getServerControlPort();
        // Files are saved below the save folder: download writes the bare file name there, while
        // downloadFileChangeDir keeps the remote directory, as in save/ads/a.png.
        util = new FTPUtil(folder.getRoot().getPath() + "/save");
    }

    @After
    public void stopServer() {
        ftp.stop();
    }

    @Test
    public void connectsOnlyWithTheRightPassword() {
        assertTrue(util.isConneSuccess("127.0.0.1", port, "ftpuser", "ftppw"));
        // A wrong password gives false.
        assertFalse(util.isConneSuccess("127.0.0.1", port, "ftpuser", "wrong"));
    }

    @Test
    public void downloadFileChangeDirSavesUnderTheFolderAndReportsAMissingFile() throws Exception {
        List<FTPUtil.FtpFile> files = Arrays.asList(new FTPUtil.FtpFile("ads", "a.png"),
                new FTPUtil.FtpFile("ads", "missing.png"));
        // The missing file is left out of the result and, after its onDownloading, is reported
        // through onDownloadFail with the message file no exist.
        List<FTPUtil.FtpFile> saved = util.downloadFileChangeDir(true, "127.0.0.1", port, "ftpuser", "ftppw", files, listener);
        assertEquals(1, saved.size());
        assertEquals("a.png", saved.get(0).getFileName());
        File a = new File(folder.getRoot(), "save/ads/a.png");
        assertEquals("advert A", new String(Files.readAllBytes(a.toPath())));
        assertEquals(Arrays.asList("downloading ads/a.png", "success ads/a.png", "downloading ads/missing.png",
                "fail ads/missing.png: file no exist"), reports);
    }

    @Test
    public void downloadSavesTheFilesOfOneDirectory() {
        // The result keeps the order of the requested names, b.png before a.png.
        List<String> saved = util.download("127.0.0.1", port, "ftpuser", "ftppw", "/ads",
                new ArrayList<>(Arrays.asList("b.png", "a.png")), listener);
        assertEquals(Arrays.asList("b.png", "a.png"), saved);
        assertTrue(new File(folder.getRoot(), "save/b.png").exists());
        // downloadFile returns the saved File, or null for a file the server lacks.
        assertTrue(util.downloadFile("127.0.0.1", port, "ftpuser", "ftppw", "/ads", "a.png").exists());
        assertEquals(null, util.downloadFile("127.0.0.1", port, "ftpuser", "ftppw", "/ads", "missing.png"));
        // A server that cannot be reached gives null, not an empty list.
        ftp.stop();
        assertEquals(null, util.download("127.0.0.1", port, "ftpuser", "ftppw", "/ads",
                new ArrayList<>(Arrays.asList("a.png")), listener));
    }

    @Test
    public void findFileInfoTellsFoundMissingAndBadDirectory() {
        // findFileInfo gives 1 for a file found, -3 for a file missing from an existing directory
        // and -2 for a directory that does not exist.
        assertEquals(1, util.findFileInfo("127.0.0.1", port, "ftpuser", "ftppw", "/ads", "a.png"));
        assertEquals(-3, util.findFileInfo("127.0.0.1", port, "ftpuser", "ftppw", "/ads", "none.png"));
        assertEquals(-2, util.findFileInfo("127.0.0.1", port, "ftpuser", "ftppw", "/nodir", "a.png"));
    }
}

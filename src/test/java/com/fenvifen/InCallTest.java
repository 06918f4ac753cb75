/*
 * Exercises a running call from both sides. Messages the SDK sends are read from the agent's
 * inbox, and messages, pauses, transfers and files the server sends come back as callback events.
 * Media changes are checked through the server's media record and, for the camera, through
 * reflection into AvcCore's capture object. The identity-card test first sets SDK's static core
 * field to null by reflection and must restore it before talk(), or the rest of the test would run
 * without a core.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.fenvifen.base.AvcCore;
import com.fenvifen.constant.Mbps;
import com.fenvifen.jni.NetworkMMSEvent;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import standin.Server;

/** Messages and media changes in a call, sign files and the identity card. */
public class InCallTest extends SdkTestBase {

    @Test
    public void messagesAndCommandsBothWays() throws Exception {
        talk();
        // The text ends in a character written as a surrogate pair, and the agent receives only
        // "NOTE:hello", so that character is not passed on.
        SDK.onSendCallMsg("NOTE", "hello\uD83D\uDE00");
        assertEquals("NOTE:hello", received("NOTE").toString());

        // The agent's VGA data 640_480_true reaches OnRemoteVideoSize as [true, 640, 480], with
        // the flag first.
        server.sendUserData("2001", "VGA", "640_480_true");
        awaitEvent("OnRemoteVideoSize");
        assertEquals("[true, 640, 480]", java.util.Arrays.toString(args("OnRemoteVideoSize")));
        // SCORE comes back unchanged through OnImReceiveMessage as its command and data.
        server.sendUserData("2001", "SCORE", "5");
        awaitEvent("OnImReceiveMessage");
        assertEquals("[SCORE, 5]", java.util.Arrays.toString(args("OnImReceiveMessage")));

        // A pause from the agent closes the receiver; after the resume, audio is open.
        server.pause("2001", true);
        await("pause", () -> Boolean.TRUE.equals(lastPause()));
        assertNull(server.media.get("receiver"));
        server.pause("2001", false);
        await("resume", () -> Boolean.FALSE.equals(lastPause()));
        assertTrue(server.media.containsKey("audio"));

        // A transfer reaches OnTransferBusiness with the business id and name.
        server.transfer("2001", 12, "Loans");
        awaitEvent("OnTransferBusiness");
        assertEquals("[12, Loans]", java.util.Arrays.toString(args("OnTransferBusiness")));
    }

    @Test
    public void mediaChangesInACall() throws Exception {
        SDK.setMediaParame(15, 512, 640, 480);
        talk();
        // Leaving audio-only opens the agent's video, and returning to it sends OpenAudioP2P once
        // more than counted before.
        SDK.onChangeAuido(false);
        await("video", () -> server.media.get("receiver") != null);
        int audioOpens = server.calls("OpenAudioP2P").size();
        SDK.onChangeAuido(true);
        await("audio only", () -> server.calls("OpenAudioP2P").size() > audioOpens);

        // After RESETAV, BCCard rises by two, and CCCard and OpenMediaSender each total two.
        int cards = server.calls("BCCard").size();
        server.sendUserData("2001", "RESETAV", "");
        await("cards subscribed again", () -> server.calls("BCCard").size() == cards + 2);
        assertEquals(2, server.calls("CCCard").size());
        assertEquals(2, server.calls("OpenMediaSender").size());

        SDK.onReflashStream();
        await("refresh", () -> server.last("ReflashStream") != null);

        // The capture object's onlySendAudio turns true once audio-only sending is set.
        SDK.setSendStreamMode(true);
        await("audio-only sending", () -> {
            try {
                return (Boolean) get(capture(), "onlySendAudio");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // LOWER brings the camera preview down to 320 wide and is also passed on through
        // OnImReceiveMessage; Mbps.NORMAL then restores the 640 set by setMediaParame.
        server.sendUserData("2001", "VIDEOPARAMS", "LOWER");
        await("lower bitrate", () -> previewWidth() == 320);
        awaitEvent("OnImReceiveMessage");
        SDK.onChangeMbps(Mbps.NORMAL);
        await("normal bitrate", () -> previewWidth() == 640);
    }

    @Test
    public void aServingMembersNewCardReplacesItsListedOne() throws Exception {
        talk();
        // another member's card comes first, then the agent's audio on a new channel
        NetworkMMSEvent mms = NetworkMMSEvent.the(AvcCore.getInstance());
        // Dan's card must leave the agent's audio alone, while the agent's new card moves audio
        // entry 8 from node-2001-ch2 to the new channel.
        mms.OnCardItem("2002@fenvifen.test", 0, "Dan", "audio", "node-2002-ch2", 2, MCU, "main", 4222);
        mms.OnCardItem("2001@fenvifen.test", 0, "Bob", "audio", "node-2001-ch2-new", 2, MCU, "main", 4222);
        await("the agent's audio on its new channel", () -> "node-2001-ch2-new".equals(server.media.get("audio").get(8)));
    }

    @Test
    public void signFilesBothWays() throws Exception {
        talk();
        File sign = new File(app.getFilesDir(), "sign.png");
        Files.write(sign.toPath(), "signature".getBytes());
        // The file goes to the agent as TRADINGCERTIFICATES, its content Base64-encoded in data
        // and the order number as the tag.
        SDK.onSendSignFile(sign.getPath(), "order-7");
        Server.Message message = received("TRADINGCERTIFICATES");
        assertEquals("TRADINGCERTIFICATES", message.cmd);
        assertEquals("signature", new String(Base64.getDecoder().decode(message.data)));
        assertEquals("order-7", message.tag);

        // A file from the server is reported with its path, and the SHOW and CLOSE commands then
        // reach OnShowSign and OnCloseSign.
        server.sendFile("/sdcard/FenvifenDownload/Sign/data/contract.png");
        awaitEvent("OnGetSignFile");
        assertEquals("/sdcard/FenvifenDownload/Sign/data/contract.png", args("OnGetSignFile")[0]);
        server.sendUserData("2001", "TRADINGCERTIFICATES_SHOW", "contract.png");
        awaitEvent("OnShowSign");
        assertEquals("contract.png", args("OnShowSign")[0]);
        server.sendUserData("2001", "TRADINGCERTIFICATES_CLOSE", "");
        awaitEvent("OnCloseSign");
    }

    @Test
    public void identityCardIsSentWithItsFields() throws Exception {
        File photo = new File(app.getFilesDir(), "id.bmp");
        Files.write(photo.toPath(), "photo".getBytes());
        // With the static core null, the call returns 0 before any call is running.
        Field core = field(SDK.class, "core");
        core.set(null, null);
        assertEquals(0, SDK.onSendIdentityInfo("Li Si", true, 30, "110101", "20300101", photo.getPath()));
        core.set(null, AvcCore.getInstance());

        talk();
        // A null id number gives -1, a missing photo -2, and a full set 1, which sends
        // IDENTITYCARD.
        assertEquals(-1, SDK.onSendIdentityInfo("Li Si", true, 30, null, "20300101", photo.getPath()));
        assertEquals(-2, SDK.onSendIdentityInfo("Li Si", true, 30, "110101", "20300101", "/none/id.bmp"));
        assertEquals(1, SDK.onSendIdentityInfo("Li Si", false, 30, "110101", "20300101", photo.getPath()));
        Server.Message message = received("IDENTITYCARD");
        assertEquals("IDENTITYCARD", message.cmd);
        assertEquals("photo", new String(Base64.getDecoder().decode(message.data)));
        // The tag joins the fields with commas, and the boolean sent as false appears as 1.
        assertEquals("Li Si,1,30,110101,20300101", message.tag);
    }

    /** Waits for the agent to receive a command. */
    private Server.Message received(String cmd) {
        // A one-element array lets the lambda set the result, and the whole inbox is scanned each
        // time, so the last matching message wins.
        Server.Message[] found = new Server.Message[1];
        await("the agent's " + cmd, () -> {
            for (Server.Message message : agent.inbox) {
                if (message.cmd.equals(cmd)) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Boolean lastPause() {
        Object[] args = args("OnPauseOrRever");
        // Gives null until an OnPauseOrRever has been recorded, so the waits see no value instead
        // of failing on a missing event.
        return args == null ? null : (Boolean) args[0];
    }

    private Object capture() throws Exception {
        return get(get(AvcCore.getInstance(), "user"), "zVideoCaptureLocal");
    }

    private int previewWidth() {
        try {
            // Checked exceptions are wrapped, so the method can serve as a plain await condition.
            return ((Camera) get(capture(), "camera")).getParameters().getPreviewSize().width;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Tests one-to-one calls and messages between the logged-in customer Alice and a second account,
 * Carol (1002). Before each test Carol is added and set to answer, and then Alice logs in.
 * userInfo fetches Carol's UserInfo through getUserInfo and OnGetUserInfo, and the calls and
 * messages use that object. Messages travel as P2PMSG user data, with the sender's name appended
 * in brackets and split off again on receipt.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvifen.bean.UserInfo;
import com.fenvifen.callback.CallbackP2PTalk;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import standin.Server;

/** Calling a user and messages between users. */
public class P2PTest extends SdkTestBase {

    /**
     * Shared so that each test can change how Carol answers or read her inbox.
     */
    private Server.Account carol;

    @Before
    public void carol() throws Exception {
        carol = server.account("1002", "pw2", "Carol", false);
        // In these tests true accepts the call and false refuses it; null (set later) leaves it
        // ringing, so that another account can answer.
        carol.answer = true;
        login("1001", "secret", false);
    }

    @Test
    public void callingAUserWhoAnswers() {
        UserInfo user = userInfo("1002");
        assertEquals("node-1002", user.getNodeID());
        assertEquals("online", user.getUserStatus());
        SDK.onStartCall(user, recorder(CallbackP2PTalk.class));
        awaitEvent("OnP2P");
        // OnAnswer carries the answering id, the acceptance flag and a code that is 0 when the
        // called user answers.
        assertEquals(Arrays.asList("1002@fenvifen.test", true, 0), Arrays.asList(args("OnAnswer")));
        assertEquals(Arrays.asList("1002@fenvifen.test", "node-1002"), server.last("StartCCBCall").subList(0, 2));
        assertEquals("1002@fenvifen.test", server.last("Invite").get(0));
        // Audio opens after OnP2P, so it is polled; its first argument must be Carol's node id.
        await("the user's audio", () -> server.media.get("audio") != null);
        assertEquals("node-1002", server.media.get("audio").get(0));
    }

    @Test
    public void refusedOrAnsweredBySomeoneElse() {
        carol.answer = false;
        UserInfo user = userInfo("1002");
        SDK.onStartCall(user, recorder(CallbackP2PTalk.class));
        awaitEvent("OnExitSuccess");
        // A refused call ends in OnExitSuccess, with OnExitWaiting reporting -67.
        assertEquals(-67, args("OnExitWaiting")[0]);

        carol.answer = null;
        events.clear();
        SDK.onStartCall(user, recorder(CallbackP2PTalk.class));
        // Waiting for the second StartCCBCall makes sure the call is ringing before agent 2001
        // from setup answers in Carol's place.
        await("ringing", () -> server.calls("StartCCBCall").size() == 2);
        // An answer from the wrong account produces the code -31 in OnAnswer, and the SDK then
        // hangs up on that account.
        server.answer("2001", true);
        awaitEvent("OnAnswer");
        assertEquals(Arrays.asList("2001@fenvifen.test", true, -31), Arrays.asList(args("OnAnswer")));
        await("the wrong answer hung up", () -> server.last("HangupCall") != null);
        assertEquals("2001@fenvifen.test", server.last("HangupCall").get(0));
    }

    @Test
    public void messagesCarryTheSendersName() {
        UserInfo user = userInfo("1002");
        SDK.onSendP2PMsg(user, "hi Carol");
        await("the message", () -> !carol.inbox.isEmpty());
        // Outgoing text gets the sender's name in brackets, so "hi Carol" from Alice arrives as
        // "hi Carol[Alice]".
        assertEquals("P2PMSG:hi Carol[Alice]", carol.inbox.get(0).toString());

        server.sendUserData("1002", "P2PMSG", "hello Alice[Carol]");
        awaitEvent("OnReceiveMsg");
        // On receipt the trailing bracketed name is split off: "hello Alice[Carol]" gives the name
        // "Carol" and the text "hello Alice".
        assertEquals(Arrays.asList("1002@fenvifen.test", "Carol", "hello Alice"), Arrays.asList(args("OnReceiveMsg")));
        // a closing bracket without an opening one is text
        server.sendUserData("1002", "P2PMSG", "see point 2]");
        await("the bracketed message", () -> count("OnReceiveMsg") == 2);
        assertEquals(Arrays.asList("1002@fenvifen.test", "", "see point 2]"), Arrays.asList(args("OnReceiveMsg")));

        // a recipient without a node id gets nothing
        UserInfo noNode = new UserInfo("", "1002@fenvifen.test", "Carol", "", "");
        SDK.onSendP2PMsg(noNode, "lost");
        // If "lost" had been delivered, the inbox would hold three entries and entry 1 would be
        // "lost"; waiting for size 2 and checking "second" at index 1 shows that a recipient with
        // no node id gets nothing.
        SDK.onSendP2PMsg(user, "second");
        await("the second message", () -> carol.inbox.size() == 2);
        assertTrue(carol.inbox.get(1).toString().startsWith("P2PMSG:second"));
    }

    private UserInfo userInfo(String id) {
        SDK.getUserInfo(id);
        awaitEvent("OnGetUserInfo");
        return (UserInfo) args("OnGetUserInfo")[0];
    }
}

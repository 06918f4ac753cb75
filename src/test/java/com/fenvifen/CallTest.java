/*
 * Drives whole calls against the server and the agent object, and checks the callback events, the
 * requests the server records and the media the SDK opens. Most tests start from talk(), which
 * leaves a call answered, then end it in one way and check the code passed to OnExitWaiting or
 * OnException. The last two tests build on backCallAfterACall, where the agent offers a back call
 * after a finished call, and check that only the offered call is routed through SetCallService.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;

import com.fenvifen.bean.Business;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.constant.SatisfactionType;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Calling the call centre, hanging up, the rating and the agent's back call. */
public class CallTest extends SdkTestBase {

    @Test
    public void callIsQueuedLinedUpAnsweredAndTheAgentsMediaOpened() throws Exception {
        // These are set before the call so the gain and sender recorded below show them.
        SDK.setAudioLevel(2);
        SDK.setMediaParame(15, 384, 640, 480);
        talk();
        // Only the events from OnConnecting on are compared, so login events do not matter; two
        // OnIndex come before the line-up.
        assertEquals(Arrays.asList("OnConnecting", "OnIndex", "OnIndex", "OnLineup", "OnServerAnswer", "OnP2P"),
                names().subList(names().indexOf("OnConnecting"), names().size()));
        assertEquals(Arrays.asList("2001@fenvifen.test", "Bob", "node-2001", false), Arrays.asList(args("OnLineup")));
        assertEquals(Arrays.asList("2001@fenvifen.test", true, 0), Arrays.asList(args("OnServerAnswer")));
        assertEquals(false, args("OnP2P")[0]);
        assertTrue(args("OnP2P")[1] instanceof SurfaceView);
        assertNotNull(args("OnP2P")[2]);
        // The media settings come back in another order: setMediaParame(15, 384, 640, 480) gives a
        // sender of false, 640, 480, 15, 384.
        assertEquals(Arrays.asList("11", "1", false), server.last("ApplyCallCenter").subList(1, 4));
        assertEquals(Arrays.asList("2001@fenvifen.test", "pw-1001", true, 0), server.last("Invite"));
        // the room's sender with the checked media settings, and the gain the app set
        assertEquals(Arrays.asList(false, 640, 480, 15, 384), server.media.get("sender"));
        assertEquals(Arrays.asList(2), server.media.get("gain"));
        // audio first, with the agent card's values
        assertEquals(Arrays.asList("node-2001", "127.0.0.1", "4222", "127.0.0.1", "5001", "main", "127.0.0.1",
                "4222", "node-2001-ch2"), server.media.get("audio"));

        // The agent asks for audio and video, and the SDK then opens a receiver whose entries 9
        // and 10 are the agent node's ch2 and ch1 channels.
        server.sendUserData("2001", "CHANGE_AUDIO_VIDEO", "RECV_AUDIOVIDEO");
        await("the agent's video", () -> server.media.get("receiver") != null);
        assertEquals(false, args("OnAudioOrVideo")[0]);
        assertEquals(Arrays.asList("node-2001-ch2", "node-2001-ch1"), server.media.get("receiver").subList(9, 11));
    }

    @Test
    public void callErrors() throws Exception {
        loginWithBusinesses();
        Business business = business("Card loss");
        // a second call while the first is being made
        agent.answer = null;
        // With agent.answer null the call stops at OnLineup, so the next start finds it still in
        // progress and gets -5.
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnLineup");
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnException");
        assertEquals(-5, args("OnException")[0]);
        // The first call is ended because the next cases need no call running.
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");

        // no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The Robolectric shadow now reports no active network; the old NetworkInfo is kept so it
        // can be put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        events.clear();
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnException");
        assertEquals(-2, args("OnException")[0]);
        // Restoring the network lets the next case fail on the dropped link with -3 and not again
        // with -2.
        shadowOf(cm).setActiveNetworkInfo(network);

        // the MCU link is down: not logged in
        server.linkDrops();
        awaitEvent("OnServerDisconnected");
        events.clear();
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnException");
        assertEquals(-3, args("OnException")[0]);
    }

    @Test
    public void noRoomAndClosedCentre() throws Exception {
        // Without a room for the customer the call fails at once with -6.
        customer.room = null;
        loginWithBusinesses();
        Business business = business("Card loss");
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnException");
        assertEquals(-6, args("OnException")[0]);

        server.account("1002", "pw2", "Carol", false);
        login("1002", "pw2", false);
        // With the centre closed a call ends through OnExitWaiting with -63 and still sends
        // CancelCallCenter.
        server.centre(false);
        await("the centre closed", () -> Boolean.FALSE.equals(args("OnCenterServerState")[0]));
        events.clear();
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnExitSuccess");
        assertEquals(-63, args("OnExitWaiting")[0]);
        assertNotNull(server.last("CancelCallCenter"));
    }

    @Test
    public void hangingUpWhileTalkingWaitsForTheRoomExit() throws Exception {
        talk();
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");
        // Hanging up while talking is reported as -71; ExitRoom is sent and the sender is closed.
        assertEquals(-71, args("OnExitWaiting")[0]);
        assertEquals(Arrays.asList("", true), server.last("ExitRoom").subList(2, 4));
        assertEquals(null, server.media.get("sender"));
    }

    @Test
    public void hangingUpWhileQueuedCancelsTheQueue() throws Exception {
        agent.busy = true;
        loginWithBusinesses();
        SDK.onStartCall(business("Card loss"), recorder(CallbackTalk.class));
        // Two OnIndex events mark the call as queued, since the agent is busy.
        await("queued", () -> count("OnIndex") == 2);
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");
        assertEquals(-64, args("OnExitWaiting")[0]);
        // Stopping a queued call reports -64 and cancels the queue at the centre.
        assertEquals("1", server.last("CancelCallCenter").get(2));
    }

    @Test
    public void agentLeavingOrHangingUpEndsTheCall() throws Exception {
        talk();
        Business business = business("Card loss");
        // The agent hanging up a live call gives -70 first, then OnExitSuccess.
        server.hangUp("2001");
        awaitEvent("OnExitWaiting");
        assertEquals(-70, args("OnExitWaiting")[0]);
        awaitEvent("OnExitSuccess");

        // the agent hangs up while it still rings
        agent.answer = null;
        events.clear();
        SDK.onStartCall(business, recorder(CallbackTalk.class));
        awaitEvent("OnLineup");
        // Hanging up while it rings gives -68 both to OnExitWaiting and to OnCallHangup.
        server.hangUp("2001");
        awaitEvent("OnExitSuccess");
        assertEquals(-68, args("OnExitWaiting")[0]);
        assertEquals(-68, args("OnCallHangup")[0]);
    }

    @Test
    public void droppedMcuLinkEndsTheCall() throws Exception {
        talk();
        // A dropped MCU link ends the call with -75, is reported through OnServerDisconnected and
        // closes the sender.
        server.linkDrops();
        awaitEvent("OnExitWaiting");
        assertEquals(-75, args("OnExitWaiting")[0]);
        assertTrue(has("OnServerDisconnected"));
        assertNull(server.media.get("sender"));
    }

    @Test
    public void ratingReachesTheCentreOncePerCall() throws Exception {
        talk();
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");
        // Two ratings follow one call, and the centre must get only the first.
        SDK.onJudgeSatisfaction(SatisfactionType.SATISFIED);
        SDK.onJudgeSatisfaction(SatisfactionType.DISSATISFIED);
        // The pending work is let run before counting, so that a second JudgeService, had one been
        // sent, would be among the recorded calls.
        settle();
        List<List<Object>> ratings = server.calls("JudgeService");
        assertEquals(1, ratings.size());
        assertEquals(Arrays.asList("2001@fenvifen.test", "cc-node-1", 3), ratings.get(0).subList(0, 3));
        assertTrue((Integer) ratings.get(0).get(3) >= 1);
        // EndComment goes to the agent's node with the rating.
        assertEquals(Arrays.asList("node-2001"), server.last("EndComment"));
    }

    @Test
    public void backCallGoesStraightToTheAgentThatOfferedIt() throws Exception {
        Business offered = backCallAfterACall();
        // The offered business carries the id 12 given in the offer.
        assertEquals(12, offered.getId());
        assertEquals(Arrays.asList("2001@fenvifen.test", "Bob"), Arrays.asList(args("OnServerBackCall")).subList(1, 3));
        // The SDK answers the offer to the centre with the agent's node and true.
        await("the answer to the centre", () -> server.last("SendCallBackResult") != null);
        assertEquals(Arrays.asList("node-2001", true), server.last("SendCallBackResult"));

        events.clear();
        // Calling the offered business goes through SetCallService with its id and the offering
        // agent, and StartCCBCall's tenth argument is 20000, against 10000 for an ordinary call.
        SDK.onStartCall(offered, recorder(CallbackTalk.class));
        awaitEvent("OnP2P");
        assertEquals(Arrays.asList("cc-node-1", "12", "2001@fenvifen.test"), server.last("SetCallService").subList(0, 3));
        assertEquals(20000, server.last("StartCCBCall").get(9));
    }

    @Test
    public void aBackCallCancelledWhileQueuedLeavesTheNextCallToTheQueue() throws Exception {
        Business offered = backCallAfterACall();
        Business ordinary = business("Card loss");
        agent.busy = true;
        events.clear();
        // With the agent busy, the back call only reaches the queue before it is stopped.
        SDK.onStartCall(offered, recorder(CallbackTalk.class));
        awaitEvent("OnIndex");
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");
        // Only the cancelled back call used SetCallService.
        assertEquals(1, server.calls("SetCallService").size());

        agent.busy = false;
        // The next, ordinary call must not take the back-call route: SetCallService stays at one
        // call, and the request goes through ApplyCallCenter with 10000 at StartCCBCall.
        SDK.onStartCall(ordinary, recorder(CallbackTalk.class));
        awaitEvent("OnP2P");
        assertEquals(1, server.calls("SetCallService").size());
        assertEquals("11", server.last("ApplyCallCenter").get(1));
        assertEquals(10000, server.last("StartCCBCall").get(9));
    }

    /** Talks to the agent, hangs up, and takes the back call the agent then offers for "Loans". */
    private Business backCallAfterACall() throws Exception {
        talk();
        SDK.onStopCall();
        awaitEvent("OnExitSuccess");
        server.offerBackCall("2001", 12, "Loans");
        awaitEvent("OnServerBackCall");
        // The offered business is the first argument of OnServerBackCall; the second and third are
        // the agent's address and name.
        return (Business) args("OnServerBackCall")[0];
    }
}

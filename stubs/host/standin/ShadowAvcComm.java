/*
 * Stand-in for the native media/network library behind com.fenvifen.jni.AvcComm, not the
 * library itself: a Robolectric shadow that hands every native call the project makes to the
 * in-memory Server model, which answers through the registered event objects.
 */
package standin;

import com.fenvifen.jni.AvcComm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AvcComm.class)
public class ShadowAvcComm {

    private static Object call(String name, Object... args) {
        return Server.get().handle(name, args);
    }

    @Implementation protected static void Start(Object event, Object widgets, String pack, int sdk, boolean tls) { call("Start", pack, sdk, tls); }
    @Implementation protected static int AudioInit(Object activity) { return (Integer) call("AudioInit"); }
    @Implementation protected static void SetSysEvent(Object e) { call("SetSysEvent", e); }
    @Implementation protected static void SetImsEvent(Object e) { call("SetImsEvent", e); }
    @Implementation protected static void SetMmsEvent(Object e) { call("SetMmsEvent", e); }
    @Implementation protected static void SetMonEvent(Object e) { call("SetMonEvent", e); }
    @Implementation protected static void SetRecEvent(Object e) { call("SetRecEvent", e); }
    @Implementation protected static void Stop() { call("Stop"); }
    @Implementation protected static void Connect(String ip, int port) { call("Connect", ip, port); }
    @Implementation protected static void Disconnect() { call("Disconnect"); }
    @Implementation protected static void Login(String user, String md5, String status, String s, String mark, boolean anonymous, boolean agent) { call("Login", user, md5, status, s, mark, anonymous, agent); }
    @Implementation protected static void Logout(String user) { call("Logout", user); }
    @Implementation protected static void DevLogin(String id, String pwd, String name, String androidId) { call("DevLogin", id, pwd, name, androidId); }
    @Implementation protected static void DevLogout() { call("DevLogout"); }
    @Implementation protected static void DevOnline(String id, String pwd, String name, String androidId, String user) { call("DevOnline", id, pwd, name, androidId, user); }
    @Implementation protected static void DevOffline(String id) { call("DevOffline", id); }
    @Implementation protected static void SetStatus(String status) { call("SetStatus", status); }
    @Implementation protected static void HangupCall(String peer, String node) { call("HangupCall", peer, node); }
    @Implementation protected static void ResponseCall(String caller, String node, boolean accept) { call("ResponseCall", caller, node, accept); }
    @Implementation protected static void GetRooms() { call("GetRooms"); }
    @Implementation protected static void EnterRoom(String domain, String room, String pwd, String group, boolean presider) { call("EnterRoom", domain, room, pwd, group, presider); }
    @Implementation protected static void ExitRoom(String domain, String room, String tag, boolean owner) { call("ExitRoom", domain, room, tag, owner); }
    @Implementation protected static void Invite(String peer, String pwd, boolean audioOnly, int rate) { call("Invite", peer, pwd, audioOnly, rate); }
    @Implementation protected static void FeedBackSender(boolean hard, int w, int h, int fps, int bitrate) { call("FeedBackSender", hard, w, h, fps, bitrate); }
    @Implementation protected static void FeedBackReciever() { call("FeedBackReciever"); }
    @Implementation protected static void OpenMediaSender(boolean hard, int w, int h, int fps, int bitrate) { call("OpenMediaSender", hard, w, h, fps, bitrate); }
    @Implementation protected static void CloseMediaSender() { call("CloseMediaSender"); }
    @Implementation protected static void OpenMediaReciever(int ch, String node, String nat, String natPort, String local, String localPort, String mcuId, String mcuAddr, String mcuPort, String audio, String video) { call("OpenMediaReciever", ch, node, nat, natPort, local, localPort, mcuId, mcuAddr, mcuPort, audio, video); }
    @Implementation protected static void CloseMediaReciever(int ch) { call("CloseMediaReciever", ch); }
    @Implementation protected static void ReflashStream() { call("ReflashStream"); }
    @Implementation protected static void BCCard(String member, int index, int chType, int a, int b, String c) { call("BCCard", member, index, chType, a, b, c); }
    @Implementation protected static void CCCard(String member, int index, int chType) { call("CCCard", member, index, chType); }
    @Implementation protected static void OpenAudioP2P(String node, String nat, String natPort, String local, String localPort, String mcuId, String mcuAddr, String mcuPort, String audio) { call("OpenAudioP2P", node, nat, natPort, local, localPort, mcuId, mcuAddr, mcuPort, audio); }
    @Implementation protected static void CloseAudioP2P() { call("CloseAudioP2P"); }
    @Implementation protected static String GetDomain() { return (String) call("GetDomain"); }
    @Implementation protected static void SetVideoProtocol(String protocol) { call("SetVideoProtocol", protocol); }
    @Implementation protected static void SetAudioProtocol(String protocol) { call("SetAudioProtocol", protocol); }
    @Implementation protected static void SetUseMcu(boolean use) { call("SetUseMcu", use); }
    @Implementation protected static void ApplyCallCenter(String node, String business, String callId, boolean video) { call("ApplyCallCenter", node, business, callId, video); }
    @Implementation protected static void CancelCallCenter(String node, String business, String callId) { call("CancelCallCenter", node, business, callId); }
    @Implementation protected static void StartCCBCall(String peer, String peerNode, String name, String businessName, String user, String time, String businessId, String f, String headUrl, int type) { call("StartCCBCall", peer, peerNode, name, businessName, user, time, businessId, f, headUrl, type); }
    @Implementation protected static void EndComment(String node) { call("EndComment", node); }
    @Implementation protected static void JudgeService(String agent, String node, int rating, int seconds) { call("JudgeService", agent, node, rating, seconds); }
    @Implementation protected static void GetSerialServerIP(String device) { call("GetSerialServerIP", device); }
    @Implementation protected static void SetSerialServerIP(String node, String user, String ip) { call("SetSerialServerIP", node, user, ip); }
    @Implementation protected static void GetBusinessInfo(String node, String kind, String dept, boolean anonymous) { call("GetBusinessInfo", node, kind, dept, anonymous); }
    @Implementation protected static void GetADXML(String node) { call("GetADXML", node); }
    @Implementation protected static void GetNodeID() { call("GetNodeID"); }
    @Implementation protected static void SetStates(String node, String state) { call("SetStates", node, state); }
    @Implementation protected static void SetServiceStatus(String node, String s, int status, int last, int seconds) { call("SetServiceStatus", node, s, status, last, seconds); }
    @Implementation protected static void SetTr1Info(String node, String cpu, String memory, String network) { call("SetTr1Info", node, cpu, memory, network); }
    @Implementation protected static void GetVersion(String version) { call("GetVersion", version); }
    @Implementation protected static void GetTime() { call("GetTime"); }
    @Implementation protected static void GetShareImage(String node) { call("GetShareImage", node); }
    @Implementation protected static void GetAnonyShareImage(String node) { call("GetAnonyShareImage", node); }
    @Implementation protected static void Base64SendFile(String node, String path, String cmd, String tag) { call("Base64SendFile", node, path, cmd, tag); }
    @Implementation protected static void SendData(String node, String data, String cmd) { call("SendData", node, data, cmd); }
    @Implementation protected static void GetWebHttpPort() { call("GetWebHttpPort"); }
    @Implementation protected static void GetBusinessOffLine(String node, String business, int callId) { call("GetBusinessOffLine", node, business, callId); }
    @Implementation protected static void GetUpdateResource(String node) { call("GetUpdateResource", node); }
    @Implementation protected static void UpdateResourceFinish(String node) { call("UpdateResourceFinish", node); }
    @Implementation protected static void GetQueueWaitTime(String node) { call("GetQueueWaitTime", node); }
    @Implementation protected static void SetCallService(String node, String business, String agent, String callId) { call("SetCallService", node, business, agent, callId); }
    @Implementation protected static void SendCallBackResult(String node, boolean accepted) { call("SendCallBackResult", node, accepted); }
    @Implementation protected static void GetAllConsumerInfo() { call("GetAllConsumerInfo"); }
    @Implementation protected static void GetUserHeadImage(String user) { call("GetUserHeadImage", user); }
    @Implementation protected static void GetMcuList(String user) { call("GetMcuList", user); }
    @Implementation protected static void GetUserNodeID(String user) { call("GetUserNodeID", user); }
}

/*
 * Stand-in for the native library's network side and for the servers behind it (the MCUs, the
 * call centre and the other people on them), not the product: one in-memory model that the
 * shadows of AvcComm, SerialPort and GainCtl hand every native call to. It answers through the
 * five event objects the code registered, on one thread of its own and in order, as the native
 * library's network thread would, with answers computed from its data and the call's arguments.
 * A test or the example fills its data first, acts for the other side through its public
 * methods, and reads what reached it from calls, media and each account's inbox.
 */
package standin;

import com.fenvifen.jni.NetworkCommEvent;
import com.fenvifen.jni.NetworkDEVEvent;
import com.fenvifen.jni.NetworkIMSEvent;
import com.fenvifen.jni.NetworkMMSEvent;
import com.solnero.SerialPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {

    static final int MCU_PORT = 4222;
    static final String LOOPBACK = "127.0.0.1";

    private static volatile Server current = new Server();

    public static Server get() {
        return current;
    }

    /** Drops the old model and its pending answers; the next native call meets an empty one. */
    public static synchronized Server reset() {
        current.events.shutdownNow();
        current = new Server();
        return current;
    }

    // ------------------------------------------------------------------ data

    public static class Mcu {
        public final String name, address;
        public final int level;
        public boolean up = true;

        Mcu(String name, String address, int level) {
            this.name = name;
            this.address = address;
            this.level = level;
        }
    }

    public static class Room {
        public final String id, name, password, group;
        public int type = 2;
        final Account owner;
        public final List<Account> members = new CopyOnWriteArrayList<>();

        Room(String id, String name, String password, Account owner) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.group = "g-" + id;
            this.owner = owner;
        }
    }

    /** What a person received: a command with its data (file content as Base64) and tag. */
    public static class Message {
        public final String cmd, data, tag;

        Message(String cmd, String data, String tag) {
            this.cmd = cmd;
            this.data = data;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return cmd + ":" + data + (tag != null ? "[" + tag + "]" : "");
        }
    }

    public static class Account {
        public final String id, password, name;
        public final boolean agent;
        public final String node;
        final int port;
        public String headUrl;
        public Room room;
        /** IM status; "offline" people are not online for calls. */
        public String status = "online";
        /** In a call with someone. */
        public boolean busy;
        /** How this person answers a ringing call; null waits for answer(). */
        public Boolean answer;
        public final List<Message> inbox = new CopyOnWriteArrayList<>();

        Account(String id, String password, String name, boolean agent, int index) {
            this.id = id;
            this.password = password;
            this.name = name;
            this.agent = agent;
            this.node = "node-" + id;
            this.port = 5000 + index;
            this.headUrl = "http://" + LOOPBACK + "/head/" + id + ".png";
            this.room = new Room("room-" + id, name + "'s room", "pw-" + id, this);
        }

        boolean online() {
            return !"offline".equals(status);
        }
    }

    public static class Device {
        public final String id, password, serialIp;

        Device(String id, String password, String serialIp) {
            this.id = id;
            this.password = password;
            this.serialIp = serialIp;
        }
    }

    public static class Centre {
        public String node = "cc-node-1";
        public String user = "ccs";
        public boolean open = true;
        public String waitMinutes = "5";
        public int webPort = 8080;
    }

    public static class Category {
        public final int id, order;
        public final String name;

        Category(int id, String name, int order) {
            this.id = id;
            this.name = name;
            this.order = order;
        }
    }

    public static class Business {
        public final int id, order;
        public final String name, department;
        public final Category category;
        public final List<String> agents;
        public String time = "30";
        public String description = "";

        Business(int id, String name, int order, Category category, String department, String... agents) {
            this.id = id;
            this.name = name;
            this.order = order;
            this.category = category;
            this.department = department;
            this.agents = Arrays.asList(agents);
        }
    }

    public static class Ftp {
        public String host = LOOPBACK, dir = "", user = "", password = "", mode = "PASV";
        public int port = 21;
    }

    public static class Advert {
        public final String id, type, fileName, md5;
        public final int order, seconds;

        Advert(String id, int order, String type, String fileName, String md5, int seconds) {
            this.id = id;
            this.order = order;
            this.type = type;
            this.fileName = fileName;
            this.md5 = md5;
            this.seconds = seconds;
        }
    }

    public static class Image {
        public final String folderId, ftpFolder, resourceId, fileName, md5;

        Image(String folderId, String ftpFolder, String resourceId, String fileName, String md5) {
            this.folderId = folderId;
            this.ftpFolder = ftpFolder;
            this.resourceId = resourceId;
            this.fileName = fileName;
            this.md5 = md5;
        }
    }

    /** A recorded native call. */
    public static class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    public String domain = "fenvifen.test";
    public final List<Mcu> mcus = new CopyOnWriteArrayList<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Centre centre = new Centre();
    public final List<Category> categories = new CopyOnWriteArrayList<>();
    public final List<Business> businesses = new CopyOnWriteArrayList<>();
    public final List<Advert> adverts = new CopyOnWriteArrayList<>();
    public final Ftp advertFtp = new Ftp();
    public final List<Image> images = new CopyOnWriteArrayList<>();
    public final Ftp imageFtp = new Ftp();
    /** The card in the ID reader: name, sex, nation, birth, address, number, office, validity, photo. */
    public String[] idCard = {"Zhang San", "1", "01", "19900101", "No. 1 Road", "110101199001010011",
            "City Office", "20300101", "/sdcard/photo.bmp"};

    public Mcu mcu(String name, String address, int level) {
        Mcu mcu = new Mcu(name, address, level);
        mcus.add(mcu);
        return mcu;
    }

    public Account account(String id, String password, String name, boolean agent) {
        Account account = new Account(id, password, name, agent, accounts.size());
        accounts.put(id, account);
        return account;
    }

    public Device device(String id, String password, String serialIp) {
        Device device = new Device(id, password, serialIp);
        devices.put(id, device);
        return device;
    }

    public Category category(int id, String name, int order) {
        Category category = new Category(id, name, order);
        categories.add(category);
        return category;
    }

    public Business business(int id, String name, int order, Category category, String department, String... agents) {
        Business business = new Business(id, name, order, category, department, agents);
        businesses.add(business);
        return business;
    }

    public Advert advert(String id, int order, String type, String fileName, String md5, int seconds) {
        Advert advert = new Advert(id, order, type, fileName, md5, seconds);
        adverts.add(advert);
        return advert;
    }

    public Image image(String folderId, String ftpFolder, String resourceId, String fileName, String md5) {
        Image image = new Image(folderId, ftpFolder, resourceId, fileName, md5);
        images.add(image);
        return image;
    }

    // ------------------------------------------------------------------ state

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Open media by kind: "sender", "receiver", "audio" (each with its arguments), "gain". */
    public final Map<String, List<Object>> media = new ConcurrentHashMap<>();
    /** The MCU the client is connected to, and who it logged in as. */
    public volatile Mcu link;
    public volatile Account session;
    private Room clientRoom;
    private Account ringing;
    private final List<Integer> queue = new ArrayList<>();
    private int guests;

    private NetworkCommEvent comm;
    private NetworkIMSEvent ims;
    private NetworkMMSEvent mms;
    private NetworkDEVEvent dev;

    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "native-network");
        thread.setDaemon(true);
        return thread;
    });

    public List<List<Object>> calls(String name) {
        List<List<Object>> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                list.add(call.args);
            }
        }
        return list;
    }

    /** The arguments of the last call of that name, or null. */
    public List<Object> last(String name) {
        List<List<Object>> list = calls(name);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void post(Runnable answer) {
        events.execute(() -> {
            synchronized (Server.this) {
                answer.run();
            }
        });
    }

    String uid(Account account) {
        return account.id + "@" + domain;
    }

    /** The account of "id" or "id@domain". */
    public Account find(String id) {
        if (id == null) {
            return null;
        }
        int at = id.indexOf('@');
        return accounts.get(at < 0 ? id : id.substring(0, at));
    }

    private Account byNode(String node) {
        for (Account account : accounts.values()) {
            if (account.node.equals(node)) {
                return account;
            }
        }
        return null;
    }

    private Room roomById(String id) {
        for (Account account : accounts.values()) {
            if (account.room != null && account.room.id.equals(id)) {
                return account.room;
            }
        }
        return null;
    }

    private Business businessById(String id) {
        for (Business business : businesses) {
            if (String.valueOf(business.id).equals(id)) {
                return business;
            }
        }
        return null;
    }

    private Account freeAgent(Business business) {
        for (String id : business.agents) {
            Account agent = find(id);
            if (agent != null && agent.online() && !agent.busy) {
                return agent;
            }
        }
        return null;
    }

    private boolean served(Business business) {
        if (!centre.open || business == null) {
            return false;
        }
        for (String id : business.agents) {
            Account agent = find(id);
            if (agent != null && agent.online()) {
                return true;
            }
        }
        return false;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ native calls

    /** One native call of the project's code. */
    public synchronized Object handle(String name, Object... a) {
        calls.add(new Call(name, a));
        switch (name) {
            case "AudioInit":
                return 0;
            case "GetDomain":
                return domain;
            case "InitSerialPort":
                return true;
            case "SetSysEvent":
                comm = (NetworkCommEvent) a[0];
                break;
            case "SetImsEvent":
                ims = (NetworkIMSEvent) a[0];
                break;
            case "SetMmsEvent":
                mms = (NetworkMMSEvent) a[0];
                break;
            case "SetMonEvent":
                dev = (NetworkDEVEvent) a[0];
                break;
            case "OpenMediaSender":
                media.put("sender", Arrays.asList(a));
                break;
            case "FeedBackSender":
                media.put("sender", Arrays.asList("feedback", a[1], a[2], a[3], a[4]));
                break;
            case "CloseMediaSender":
                media.remove("sender");
                break;
            case "OpenMediaReciever":
                media.put("receiver", Arrays.asList(a));
                break;
            case "FeedBackReciever":
                media.put("receiver", Arrays.asList((Object) "feedback"));
                break;
            case "CloseMediaReciever":
                media.remove("receiver");
                break;
            case "OpenAudioP2P":
                media.put("audio", Arrays.asList(a));
                break;
            case "CloseAudioP2P":
                media.remove("audio");
                break;
            case "setAudioLevel":
                media.put("gain", Arrays.asList(a));
                break;
            case "Connect":
                connect((String) a[0]);
                break;
            case "Disconnect":
                link = null;
                break;
            case "Login":
                login((String) a[0], (String) a[1], (Boolean) a[5], (Boolean) a[6]);
                break;
            case "Logout":
                session = null;
                break;
            case "SetStatus":
                if (session != null) {
                    session.status = (String) a[0];
                }
                break;
            case "GetMcuList":
                post(() -> {
                    for (Mcu mcu : mcus) {
                        ims.OnGetMcuList(mcu.name, mcu.address, mcu.level);
                    }
                    ims.OnGetMcuListEnd();
                });
                break;
            case "GetRooms":
                post(() -> {
                    Room room = session != null ? session.room : null;
                    if (room != null) {
                        mms.OnRoomItem(room.id, room.name, "", room.type, room.password, 1, 0, "", "");
                    }
                    mms.OnRoomListEnd();
                });
                break;
            case "GetUserHeadImage": {
                Account account = find((String) a[0]);
                post(() -> ims.OnGetHeadUrl(account != null ? account.headUrl : ""));
                break;
            }
            case "GetWebHttpPort":
                post(() -> ims.OnGetWebHttpPort(String.valueOf(centre.webPort)));
                break;
            case "GetTime":
                post(() -> comm.OnServerRealTime(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
                break;
            case "GetNodeID":
                post(() -> ims.OnGetNodeID(centre.open ? centre.node : ""));
                break;
            case "GetQueueWaitTime":
                post(() -> ims.OnGetQueueWaitTime(centre.waitMinutes));
                break;
            case "GetBusinessInfo":
                businessList((String) a[2]);
                break;
            case "GetADXML":
                advertList();
                break;
            case "GetUpdateResource":
                post(() -> ims.OnUpdateResource());
                break;
            case "GetShareImage":
            case "GetAnonyShareImage":
                imageList();
                break;
            case "ApplyCallCenter": {
                Business business = businessById((String) a[1]);
                apply(Integer.parseInt((String) a[2]), served(business), business != null ? freeAgent(business) : null);
                break;
            }
            case "SetCallService": {
                Account agent = find((String) a[2]);
                boolean online = centre.open && agent != null && agent.online();
                apply(Integer.parseInt((String) a[3]), online, online && !agent.busy ? agent : null);
                break;
            }
            case "CancelCallCenter":
                queue.remove(Integer.valueOf((String) a[2]));
                break;
            case "GetBusinessOffLine": {
                boolean offline = !served(businessById((String) a[1]));
                post(() -> ims.OnGetBusinessOffLine(String.valueOf(offline), String.valueOf(a[2])));
                break;
            }
            case "StartCCBCall":
                ringing = find((String) a[0]);
                if (ringing != null && ringing.answer != null) {
                    answer(ringing.id, ringing.answer);
                }
                break;
            case "HangupCall":
                if (ringing != null && ringing == find((String) a[0])) {
                    ringing = null;
                }
                break;
            case "ResponseCall":
                if ((Boolean) a[2]) {
                    invitedBy(find((String) a[0]));
                }
                break;
            case "GetUserNodeID": {
                Account account = find((String) a[0]);
                post(() -> ims.OnGetUserNodeID((String) a[0], account != null ? account.node : "",
                        account != null ? account.status : "offline"));
                break;
            }
            case "GetAllConsumerInfo":
                post(() -> {
                    for (Account account : accounts.values()) {
                        if (!account.agent && account != session) {
                            ims.OnGetAllConsumerInfo(account.node, uid(account), account.name, account.headUrl, account.status);
                        }
                    }
                    ims.OnGetAllConsumerInfoEnd();
                });
                break;
            case "EnterRoom":
                enterRoom((String) a[0], (String) a[1], (String) a[2], (String) a[3]);
                break;
            case "Invite": {
                Account peer = find((String) a[0]);
                post(() -> {
                    if (clientRoom != null && peer != null) {
                        clientRoom.members.add(peer);
                        peer.busy = true;
                        join(clientRoom, peer);
                    }
                });
                break;
            }
            case "BCCard": {
                Account member = find((String) a[0]);
                int chType = (Integer) a[2];
                post(() -> {
                    if (member != null) {
                        mms.OnBCCard((String) a[0], member.node, channel(member, chType), (Integer) a[1], chType, 0, 0,
                                LOOPBACK, LOOPBACK, member.port, mcuAddress(), mcuName(), MCU_PORT);
                    }
                });
                break;
            }
            case "ExitRoom":
                exitRoom((String) a[1], (String) a[2]);
                break;
            case "SendData":
                deliver((String) a[0], new Message((String) a[2], (String) a[1], null));
                break;
            case "Base64SendFile":
                deliver((String) a[0], new Message((String) a[2], base64((String) a[1]), (String) a[3]));
                break;
            case "SetSerialServerIP":
                deliver((String) a[0], new Message("SERIAL_SERVER_IP", (String) a[2], null));
                break;
            case "DevLogin": {
                Device device = devices.get((String) a[0]);
                int code = device == null ? 50002 : !device.password.equals(a[1]) ? 50003 : 0;
                post(() -> dev.OnLogin(code));
                break;
            }
            case "DevOnline": {
                int code = devices.containsKey((String) a[0]) ? 0 : 50004;
                post(() -> dev.OnDevOnline(code));
                break;
            }
            case "GetSerialServerIP": {
                String id = (String) a[0];
                Device device = devices.get(id.contains("@") ? id.substring(0, id.indexOf('@')) : id);
                post(() -> mms.OnGetSerialServerIP(device != null ? device.serialIp : ""));
                break;
            }
            case "ReadIDServer":
                if ((Short) a[0] == SerialPort.TYPE.REQUEST_ID_IDENTIFY.ordinal()) {
                    String[] c = idCard;
                    post(() -> SerialPort.OnIDMsg(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8]));
                }
                return true;
            default:
                // Start, Stop, protocol, status and call-centre reports: recorded only.
                break;
        }
        return null;
    }

    private void connect(String address) {
        post(() -> {
            comm.OnServerConnecting();
            Mcu found = null;
            for (Mcu mcu : mcus) {
                if (mcu.address.equals(address) && mcu.up) {
                    found = mcu;
                }
            }
            link = found;
            if (found != null) {
                comm.OnServerConnected();
            } else {
                comm.OnServerFailed();
            }
        });
    }

    private void login(String user, String md5Password, boolean anonymous, boolean agent) {
        post(() -> {
            if (link == null) {
                return;
            }
            if (anonymous) {
                guests++;
                Account guest = account("guest" + guests, "", "Guest " + guests, false);
                session = guest;
                ims.OnLogin(0, uid(guest), guest.name);
                return;
            }
            Account account = find(user);
            int code = account == null ? 20001
                    : !md5(account.password).equals(md5Password) ? 20002
                    : account.agent != agent ? 20021 : 0;
            if (code == 0) {
                session = account;
                account.status = "online";
                ims.OnLogin(0, uid(account), account.name);
            } else {
                ims.OnLogin(code, user, "");
            }
        });
    }

    private void businessList(String department) {
        post(() -> {
            for (Business b : businesses) {
                if (department == null || department.isEmpty() || department.equals(b.department)) {
                    Category c = b.category;
                    ims.OnGetBussinessItem(b.name, String.valueOf(b.id), String.valueOf(b.order), c.name,
                            String.valueOf(c.id), String.valueOf(c.order), b.time, b.description, 0);
                }
            }
            ims.OnGetBussinessItemEnd();
        });
    }

    private void advertList() {
        post(() -> {
            Ftp f = advertFtp;
            String port = String.valueOf(f.port);
            for (Advert ad : adverts) {
                ims.OnGetADXML(f.host, port, f.dir, f.user, f.password, f.user, f.password, ad.type, f.mode,
                        ad.fileName, ad.type, ad.md5, String.valueOf(ad.seconds), String.valueOf(ad.order), ad.id);
            }
            ims.OnGetADXMLEnd(f.host, port, f.dir, f.user, f.password, f.user, f.password, "FTP", f.mode);
        });
    }

    private void imageList() {
        post(() -> {
            for (Image image : images) {
                ims.OnImageTipChange(image.folderId, image.ftpFolder, image.ftpFolder, image.resourceId,
                        image.fileName, "image", image.md5);
            }
            Ftp f = imageFtp;
            ims.OnImageTipEnd(f.host, String.valueOf(f.port), f.dir, f.user, f.password, f.user, f.password);
        });
    }

    /** A call joins the queue when an agent is online for it, and is lined up to a free one. */
    private void apply(int callId, boolean online, Account agent) {
        post(() -> {
            if (!online) {
                ims.OnServiceReplyApply(true, true, 0, callId);
                return;
            }
            queue.add(callId);
            int place = queue.size();
            ims.OnServiceReplyApply(true, false, place, callId);
            ims.OnServiceLineIndex(place, callId);
            if (agent != null) {
                queue.remove(Integer.valueOf(callId));
                ims.OnServiceLineUp(centre.user + "@" + domain, uid(agent), agent.node, agent.name, callId);
            }
        });
    }

    private void enterRoom(String domainName, String roomId, String password, String group) {
        post(() -> {
            Room room = roomById(roomId);
            int code = room == null ? 404 : !room.password.equals(password) ? 403 : 0;
            if (code != 0) {
                mms.OnRoomEnter(code, roomId, "", domainName, group);
                return;
            }
            clientRoom = room;
            mms.OnRoomEnter(0, room.id, room.name, domainName, room.group);
            for (Account member : room.members) {
                join(room, member);
            }
        });
    }

    private void exitRoom(String roomId, String tag) {
        post(() -> {
            Room room = roomById(roomId);
            if (room != null && room == clientRoom) {
                clientRoom = null;
                if (room.owner == session) {
                    for (Account member : room.members) {
                        member.busy = false;
                    }
                    room.members.clear();
                }
            }
            mms.OnRoomExit(0, tag);
        });
    }

    /** The caller opens its room and invites the client. */
    private void invitedBy(Account caller) {
        post(() -> {
            if (caller == null || caller.room == null) {
                return;
            }
            Room room = caller.room;
            room.members.clear();
            room.members.add(caller);
            caller.busy = true;
            mms.OnRoomInvite(caller.name, room.id, room.group, room.name, room.password, domain, uid(caller),
                    caller.node, false);
        });
    }

    /** What the client sees of a member that is in the room: group, member and its two cards. */
    private void join(Room room, Account member) {
        String id = uid(member);
        int[] none = new int[0];
        mms.OnRoomGroupItem(room.id, room.group, room.name, "", 1, 1, 0, none, none, none, none);
        mms.OnRoomMemberItem(id, member.name, 5, member.node, room.group, 1, 1, 1, LOOPBACK, LOOPBACK,
                member.port, mcuAddress(), mcuName(), MCU_PORT);
        mms.OnCardItem(id, 0, member.name, "video", channel(member, 1), 1, mcuAddress(), mcuName(), MCU_PORT);
        mms.OnCardItem(id, 0, member.name, "audio", channel(member, 2), 2, mcuAddress(), mcuName(), MCU_PORT);
    }

    private String channel(Account member, int chType) {
        return member.node + "-ch" + chType;
    }

    private String mcuAddress() {
        return link != null ? link.address : "";
    }

    private String mcuName() {
        return link != null ? link.name : "";
    }

    private void deliver(String node, Message message) {
        Account to = byNode(node);
        if (to != null) {
            to.inbox.add(message);
        }
    }

    private static String base64(String path) {
        try {
            return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ the other side

    /** The user data text that NetworkIMSEvent.OnUserData receives. */
    private String userData(Account from, String cmd, String data) {
        return "<USERCMD>" + cmd + "</USERCMD><USERID>" + (from != null ? uid(from) : "") + "</USERID>"
                + "<IM_USER_DATA>" + data + "</IM_USER_DATA>";
    }

    /** A person answers (or refuses) the client's ringing call. */
    public void answer(String id, boolean accept) {
        Account account = find(id);
        post(() -> {
            if (ringing == account) {
                ringing = null;
            }
            comm.OnCallProcess(uid(account), account.node, accept ? "accept" : "refuse", accept);
        });
    }

    /** A person sends a command with its data to the client. */
    public void sendUserData(String from, String cmd, String data) {
        Account account = find(from);
        post(() -> ims.OnUserData(userData(account, cmd, data)));
    }

    /** A file from the other side has been saved at path. */
    public void sendFile(String path) {
        post(() -> ims.OnGetBase64Sendfile(path));
    }

    public void showImage(String resourceId) {
        post(() -> ims.OnImageTipShow(resourceId));
    }

    public void pause(String agent, boolean pause) {
        String id = uid(find(agent));
        post(() -> {
            if (pause) {
                mms.OnPauseService(id);
            } else {
                mms.OnReverService(id);
            }
        });
    }

    public void transfer(String agent, int businessId, String businessName) {
        String id = uid(find(agent));
        post(() -> mms.OnTransferBusiness(id, String.valueOf(businessId), businessName));
    }

    /** A person hangs up: leaves the client's room, or ends a ringing call. */
    public void hangUp(String id) {
        Account account = find(id);
        post(() -> {
            account.busy = false;
            if (clientRoom != null && clientRoom.members.remove(account)) {
                mms.OnRoomMemStatus(clientRoom.group, uid(account), account.node, 5, 0);
            } else {
                if (ringing == account) {
                    ringing = null;
                }
                comm.OnHangupCall(account.node);
            }
        });
    }

    public void offerBackCall(String agent, int businessId, String businessName) {
        Account account = find(agent);
        post(() -> ims.OnGetCallBackInfo(account.node, uid(account), account.name, String.valueOf(businessId),
                businessName));
    }

    /** A person calls the client. */
    public void callClient(String from) {
        Account account = find(from);
        post(() -> comm.OnRequestMulti(account.node, uid(account), account.name, "", "", account.headUrl, ""));
    }

    public void setStatus(String id, String status) {
        Account account = find(id);
        post(() -> {
            account.status = status;
            ims.OnStatus(uid(account), status, account.node, LOOPBACK, LOOPBACK, account.port);
        });
    }

    public void updateBusinesses() {
        post(() -> ims.ONUpdateBusiness());
    }

    public void updateAdverts() {
        post(() -> ims.ONCCSUpdateAd());
    }

    public void updateImages() {
        post(() -> ims.OnUpdateResource());
    }

    public void centre(boolean open) {
        post(() -> {
            centre.open = open;
            if (open) {
                ims.ONCCSLogin(centre.node);
            } else {
                ims.ONCCSLogout();
            }
        });
    }

    public void askDeviceInfo() {
        post(() -> ims.OnGetTr1Info());
    }

    public void linkDrops() {
        post(() -> comm.OnServerDisconnected(1, domain));
    }

    public void linkRestored() {
        post(() -> comm.OnServerReconnected());
    }

    public void linkBusy() {
        post(() -> comm.OnServerBusy());
    }
}

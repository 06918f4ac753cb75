/*
 * Acts as the single shared core between the app and the native AvcComm layer. It connects to an
 * MCU server, logs in a customer, an agent or an anonymous user, and forwards native events to the
 * current IUser and to the registered callbacks. Login runs in a fixed order: doLogin or
 * doLoginForAnonymity tears down the old session and calls connectMCU, setMcuState reacts to the
 * connection and calls mcuUserLogin, and setLoginState builds a CustomUser or ServerUser in
 * loginSuccess. In multi-MCU mode the server list arrives through onGetMcuItem and
 * onGetMcuItemEnd, is sorted by level, and startMcuLoginTimer walks it with a retry every
 * mcuWaiting milliseconds. mcuLock guards the MCU lists and both timers, and most native callbacks
 * are wrapped in a Runnable and passed to startThread.
 */
package com.fenvifen.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;

import com.fenvifen.bean.AdvertBean;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.bean.CardItem;
import com.fenvifen.bean.FtpBean;
import com.fenvifen.bean.GroupMember;
import com.fenvifen.bean.McuBean;
import com.fenvifen.bean.RoomGroup;
import com.fenvifen.bean.RoomInfor;
import com.fenvifen.bean.ShareImageBean;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.bean.user.CustomUser;
import com.fenvifen.bean.user.ServerUser;
import com.fenvifen.bean.user.base.IUser;
import com.fenvifen.callback.CallbackAdvert;
import com.fenvifen.callback.CallbackBusiness;
import com.fenvifen.callback.CallbackDevice;
import com.fenvifen.callback.CallbackLogin;
import com.fenvifen.callback.CallbackP2PTalk;
import com.fenvifen.callback.CallbackShareResource;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.constant.CodeType;
import com.fenvifen.constant.DeviceState;
import com.fenvifen.constant.Mbps;
import com.fenvifen.constant.McuState;
import com.fenvifen.constant.SatisfactionType;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.jni.MD5;
import com.fenvifen.utils.AvcLog;
import com.fenvifen.utils.CommonUtil;
import com.fenvifen.utils.ShareManageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The only instance is made by the(...), so getInstance returns null until that has run once.
 */
public class AvcCore {
	static final String TAG = "AvcCore";

	/**
	 * Terminal mark sent as the tag argument of every AvcComm.Login call in this class.
	 */
	public final static String MARKNAME = "MOB";

	public final static String STATE_OFFLINE = "offline";
	/**
	 * Presence value sent with every login, whether anonymous, by agent or by customer.
	 */
	public final static String STATE_ONLINE = "online";

	public final static String STATE_MEETING = "meeting";

	public final static String STATE_BUSY = "busy";

	/**
	 * User command that carries the remote video size; its IM_USER_DATA is width, height and a
	 * flag joined by VGA_SPLIT, for example "640_480_true".
	 */
	public final static String CMD_VGA = "VGA";

	public final static String VGA_SPLIT = "_";

	/**
	 * Command for point-to-point text; doImSendMessage appends the sender name in brackets and
	 * onUserData splits it off again.
	 */
	private final static String CMD_P2P_MSG = "P2PMSG";

	/**
	 * Every connectMCU call uses this port, whichever MCU address is chosen.
	 */
	private final static int SERVER_PORT = 4222;

	public static int AUDIO_LEVEL = 0;

	public static int WIDTH_CAMERA = 720;

	public static int HEIGHT_CAMERA = 480;

	public static int FRAME_RATE = 15;

	public static int BIT_RATE = 512;

	/**
	 * setWebHttpPort replaces this only while isCheckUpdate is true; otherwise it keeps its
	 * initial value.
	 */
	public static int WEB_PORT = 8080;

	/** 部门ID */
	public String DEPART_ID = "";

	/**
	 * 单例实例
	 */
	private static AvcCore instance;

	/**
	 * Returns null until the(...) has created the instance.
	 */
	public static AvcCore getInstance() {
		return instance;
	}

	/**
	 * Creates the instance on the first call; later calls return the same object and ignore ctx.
	 */
	protected static AvcCore the(AvcApp ctx) {
		if (instance == null) {
			instance = new AvcCore(ctx);
		}
		return instance;
	}

	private AvcApp app;
	private Application appContext;

	private AvcCore(AvcApp ctx) {
		// 初始化参数
		this.app = ctx;
		// The application context backs the SharedPreferences store and the AudioManager lookup.
		this.appContext = ctx.getApplication();
		// new Handler() binds to the Looper of the calling thread, so the thread that first calls
		// the(...) must have one.
		this.handler = new Handler();

		// Runs once per process, because the constructor only runs when the instance is first
		// created.
		AvcLog.deleteLog();
	}

	private Handler handler;
	
	/**
	 * Gate for setWebHttpPort: while false, WEB_PORT keeps its initial value.
	 */
	private boolean isCheckUpdate = false;

	public Handler getHandler() {
		return handler;
	}

	/** 当前登录用户Id */
	private String loginUserId;
	/** 登录用户名称 */
	private String loginUserName;
	/** 登录用户Id（含域名） */
	private String loginUserIdForDomain;
	/** 登录用户密码 */
	private String pwd;
	/** 呼叫中心节点ID */
	private String callCenterNodeID;
	/** 上次收到呼叫中心节点ID的时间 */
	private long callcenterTime = 0;

	/** 是否已经初始化 */
	public boolean isInitJni = false;
	/** 是否下载分享 */
	public boolean isDownloadShareFile = false;
	/** 是否匿名 */
	public boolean isAnonymity = false;

	/**
	 * Picks the user type in loginSuccess (true builds a ServerUser, false a CustomUser) and is
	 * passed to every named Login; anonymous login forces it to false.
	 */
	public boolean isServiceManager = false;

	/** 是否开启业务员检测 */
	public boolean isOpenBusinessCheck = false;
	/** 业务员检测时间 */
	public int businessCheckTime = 5 * 60 * 1000;

	// MCU设置行为用户数据
	private String serialServerIP;

	/** 用户接口 **/
	private IUser user;

	/** 使用Mcu */
	private boolean selectMcu = false;
	/** Mcu最大Ip连接超时长度 */
	private long mcuWaiting = 30000;
	/** Mcu线程锁 */
	private Object mcuLock = new Object();
	/** 获取Mcu列表计时器 */
	private Timer mcuListTimer;

	/** 业务员ID */
	private String mcuUser;
	/** 网络MCUIP */
	private String currentMcuIp;
	/** 主MCUIP */
	private String mcuIp;
	/** MCUip列表 */
	private List<McuBean> mcuBeans = null;
	/** MCUip备份列表 */
	private List<String> mcuLoginList = new ArrayList<String>();
	/** 重试ip登录计时器 */
	private Timer mcuLoginTimer;
	/** 是否已获取MCU列表 */
	private boolean hasMcuList = false;

	/** 第一次任务MCUIP */
	private final String MCU_MASTER = "masterIp";
	/** 备份MCUIP */
	private final String MCU_SLAVE = "slaveIp";

	/** 是否正在连接列表中的Mcu */
	private boolean loseConnctionFail = false;

	/**
	 * Both remembered MCU addresses live in one private preferences file, under the keys
	 * MCU_MASTER and MCU_SLAVE.
	 */
	private SharedPreferences getSharedPreferences() {
		return appContext.getSharedPreferences("MasterSlaveMCU",
				Context.MODE_PRIVATE);
	}

	private void putSpfValue(String key, String value) {
		SharedPreferences.Editor sp = getSharedPreferences().edit();
		sp.putString(key, value);
		// commit writes synchronously, so both addresses are stored before loginSuccess goes on to
		// set up the user.
		sp.commit();
	}

	private String getSpfValue(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	/** 当前MCU状态 */
	private McuState mcuState;

	/**
	 * 回调实例
	 */
	private CallbackLogin callbackLogin;
	private CallbackBusiness callbackBusiness;
	private CallbackAdvert callbackAdvert;

	/**
	 * Used by onUserData and onImageResourceShow; clearCallInfo sets it to null, so it has to be
	 * set again for each call.
	 */
	private CallbackShareResource callbackShare;

	/**
	 * Kept here so that loginSuccess can hand it to a user created after it was set.
	 */
	private CallbackDevice callbackDevice;

	/** 在线共享管理 */
	private ShareManageUtil shareManage;

	/**
	 * 系统用户类型
	 * 
	 */
	enum UserType {
		NULL, // 未登录
		CUSTOM, // 客户
		SERVER
		// 坐席
	}

	/**
	 * 获取系统用户类型
	 * 
	 * @return 系统用户类型
	 */
	private UserType uType() {
		if (user == null) {
			return UserType.NULL;
		}
		if (user.isCustom()) {
			return UserType.CUSTOM;
		}
		// Any non-null user that is not a customer counts as an agent.
		return UserType.SERVER;
	}

	/**
	 * 获取定制化用户
	 * 
	 * @return 定制化用户
	 */
	private CustomUser customUser() {
		// The cast holds only when uType() is CUSTOM; every caller in this class checks that
		// first.
		return (CustomUser) user;
	}

	/**
	 * 获取业务员用户
	 * 
	 * @return 业务员用户
	 */
	private ServerUser serverUser() {
		return (ServerUser) user;
	}

	/**
	 * 设置CallbackDevice
	 * 
	 * @param callback
	 *            CallbackDevice列表
	 */
	public void setCallbackDevice(CallbackDevice callback) {
		AvcLog.printI(TAG, "setCallbackDevice", "callback:" + callback
				+ ",uType:" + uType());
		// Stored for users built later in loginSuccess, and also pushed at once to the current
		// user if there is one.
		this.callbackDevice = callback;
		if (user != null) {
			user.setCallbackDevice(callbackDevice);
		}
	}

	/**
	 * 设置CallbackLogin登录事件
	 * 
	 * @param callback
	 *            CallbackLogin列表
	 */
	public void setCallbackLogin(CallbackLogin callback) {
		AvcLog.printI(TAG, "setCallbackLogin", "callback:" + callback
				+ ",uType:" + uType());
		this.callbackLogin = callback;
		if (user != null) {
			user.setCallbackLogin(callback);
		}
	}

	/**
	 * 设置CallbackBusiness业务列表事件
	 * 
	 * @param callback
	 *            CallbackBusiness列表
	 */
	public void setCallbackBusiness(CallbackBusiness callback) {
		AvcLog.printI(TAG, "setCallbackBusiness", "callback:" + callback
				+ ",uType:" + uType());
		this.callbackBusiness = callback;
		// Only customers get business lists; loginSuccess passes the stored callback to a
		// CustomUser created later, along with the isOpenBusinessCheck value current at that
		// moment.
		if (uType() == UserType.CUSTOM) {
			customUser().setCallbackBusiness(isOpenBusinessCheck, callback);
		}
	}

	/**
	 * 设置CallbackAdvert 广告列表事件
	 * 
	 * @param callback
	 */
	public void setCallbackAdvert(CallbackAdvert callback) {
		AvcLog.printI(TAG, "setCallbackAdvert", "callback:" + callback
				+ ",uType:" + uType());
		this.callbackAdvert = callback;
		if (uType() == UserType.CUSTOM) {
			customUser().setCallbackAdvert(callback);
		}
	}

	/**
	 * 在线分享管理回调
	 * 
	 * @param callback
	 */
	public void setCallbackShareResource(CallbackShareResource callback) {
		AvcLog.printI(TAG, "setCallbackShareResource", "callback:" + callback
				+ ",uType:" + uType());
		// Not handed on here; onImageResourceShow passes it to shareManage each time an image is
		// shown.
		this.callbackShare = callback;
	}

	/**
	 * tcpOrUdp视频、音频是否TCP传输， 该方法需要先初始化后才能调用
	 * 
	 * @param videoTcp
	 *            视频TCP传输,默认为UDP
	 * @param audioTcp
	 *            音频Tcp传输,默认为UDP
	 */
	public void setTcpOrUdp(boolean videoTcp, boolean audioTcp) {
		// Ignored until the native layer is initialised; no error is reported.
		if (isInitJni) {
			AvcLog.printI(TAG, "setTcpOrUdp", "videoTcp:" + videoTcp
					+ ",audioTcp:" + audioTcp);
			// The native layer takes the protocol as the text "TCP" or "UDP".
			AvcComm.SetVideoProtocol(videoTcp ? "TCP" : "UDP");
			AvcComm.SetAudioProtocol(audioTcp ? "TCP" : "UDP");
		}
	}

	/**
	 * 是否启用Mcu连接，请在doLogin之前调用
	 * 
	 * @param userMcu
	 *            true:启用 false不启用
	 */
	public void setUserMcu(boolean userMcu) {
		if (isInitJni) {
			AvcLog.printI(TAG, "setUserMcu", "userMcu:" + userMcu);
			// Also ignored before initialisation, so it has to run after init and before doLogin
			// to take effect.
			AvcComm.SetUseMcu(userMcu);
		}
	}

	/**
	 * 是否选择多MCU连接模式
	 * 
	 * @param selectMcu
	 *            多MCU连接模式
	 */
	public void setSelectMcu(boolean selectMcu) {
		// Switches on the multi-MCU flow in firstConnect, mcuUserLogin and startMcuLoginTimer.
		this.selectMcu = selectMcu;
	}

	/**
	 * 设置或修改MCU地址
	 * 
	 * @param mcuIp
	 *            MCU地址
	 * @return 设置MCUip是否正确
	 */
	public boolean setMcuIp(String mcuIp) {
		// Only a legal address replaces mcuIp; otherwise the old value stays. doLogin and
		// doLoginForAnonymity do nothing while mcuIp is null or illegal.
		boolean isLegal = CommonUtil.isIpLegal(mcuIp);
		AvcLog.printI(TAG, "setMcuIp", mcuIp + ":" + isLegal);
		if (isLegal) {
			this.mcuIp = mcuIp;
		}
		return isLegal;
	}

	/**
	 * 启动线程
	 * 
	 * @param runnable
	 *            Runnable
	 */
	public void startThread(Runnable runnable) {
		// The Runnables built by the native-callback methods of this class are passed here.
		app.startThread(runnable);
	}

	private void disConnectMCU() {
		// mcuState stays null until a state is reported, so Disconnect is only sent after some
		// state has arrived; resetting it to null marks the link as gone.
		if (mcuState != null) {
			AvcComm.Disconnect();
			mcuState = null;
		}
	}

	private void connectMCU(final String ip) {
		// Drops any current link first, so a null ip leaves the core disconnected.
		disConnectMCU();
		if (ip != null) {
			AvcLog.printI(TAG, "connectMCU", "ip:" + ip);
			// Kept so startMcuLoginTimer can tell whether the MCU it wants is the one already
			// connected.
			currentMcuIp = ip;
			AvcComm.Connect(ip, SERVER_PORT);
		}
	}

	/**
	 * 该方法为AVIP内部调用
	 *
	 * @param state
	 *            MCU连接状态
	 */
	public void setMcuState(final McuState state) {
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "setMcuState", state + "," + currentMcuIp);
				mcuState = state;
				// A reconnect only restores the user's connected flag; it sends no new login.
				if (state == McuState.MCU_SERVER_RECONNECTED) {
					// 重连
					if (user != null) {
						user.setConnect(true);
					}
					if (callbackLogin != null) {
						callbackLogin.OnServerReconnected();
					}
				} else if (state == McuState.MCU_SERVER_CONNECTED) {
					// 连接
					if (callbackLogin != null) {
						callbackLogin.OnServerConnected();
					}
					// A fresh connection goes on to the account login, or to the MCU list request
					// in multi-MCU mode.
					mcuUserLogin();
				} else {
					// Every state other than connected and reconnected marks the user as not
					// connected before its own handling.
					if (user != null) {
						user.setConnect(false);
					}
					if (state == McuState.MCU_SERVER_DISCONNECTED) {
						// 断线
						if (callbackLogin != null) {
							callbackLogin.OnServerDisconnected();
						}
						if (user != null) {
							// A dropped link ends any call in progress with EXIT_CALL_MCU_FAIL.
							user.onExitCall(CodeType.EXIT_CALL_MCU_FAIL);
						}
					} else if (state == McuState.MCU_SERVER_CONNECTING) {
						// 连接中
						if (callbackLogin != null) {
							callbackLogin.OnServerConnecting();
						}
					} else if (state == McuState.MCU_SERVER_BUSY) {
						// 服务器忙
						if (callbackLogin != null) {
							callbackLogin.OnServerBusy();
						}
					} else if (state == McuState.MCU_SERVER_FAILED) {
						// 失败
						if (callbackLogin != null) {
							callbackLogin.OnServerFailed();
						}
						// A failure also ends the call and then asks startMcuLoginTimer to try the
						// next MCU or the main one again.
						if (user != null) {
							user.onExitCall(CodeType.EXIT_CALL_MCU_FAIL);
						}
						// 启动主MCU重连机制
						startMcuLoginTimer();
					}
				}
			}
		});
	}

	/** 填写MCU账户 */
	private void mcuUserLogin() {
		AvcLog.printI(TAG, "mcuUserLogin", "isAnonymity:" + isAnonymity
				+ ",selectMcu:" + selectMcu + ",mcuUser:" + mcuUser);
		// Three paths: anonymous login with empty id and password; multi-MCU login, which first
		// fetches the MCU list and logs in on a later pass; and plain login with the MD5 of the
		// password.
		if (isAnonymity) {
			// 进入匿名登录
			AvcComm.Login("", "", STATE_ONLINE, "", MARKNAME, true, false);
		} else {
			if (selectMcu) {
				// Clearing this lets startMcuLoginTimer run again after the list arrives.
				loseConnctionFail = false;
				// mcuUser equals loginUserId only after onGetMcuItemEnd has run for this user.
				// Example: right after doLogin, firstConnect has set mcuUser to null, so the list
				// is requested; once the list has ended and the chosen MCU connects, mcuUser
				// matches and Login runs.
				if (mcuUser == null || !mcuUser.equals(loginUserId)) {
					// 当前业务员ID不一致时
					synchronized (mcuLock) {
						// The list request uses the id with domain: id "1001" with domain "abc"
						// becomes "1001@abc", and an empty domain leaves "1001".
						String domain = AvcComm.GetDomain();
						String userId = loginUserId;
						if (domain != null && domain.length() > 0) {
							userId += "@" + domain;
						}
						mcuUser = null;
						if (mcuBeans != null) {
							mcuBeans.clear();
						}
						hasMcuList = false;
						// The fallback timer starts before the request, so if no list item arrives
						// within mcuWaiting ms it logs in on the current MCU anyway.
						startMcuListTimer();
						// A fresh list that onGetMcuItem appends to.
						mcuBeans = new ArrayList<McuBean>();
						AvcLog.printI(TAG, "mcuUserLogin", "GetMcuList:"
								+ userId);
						AvcComm.GetMcuList(userId);
					}
				} else {
					// 已获取过MCU列表时不再重新获取，直接登录
					stopMcuLoginTimer();
					// Stops retrying because this MCU is the one to use; mcuUser is cleared
					// afterwards, so the next connection requests the list again.
					AvcComm.Login(loginUserId, MD5.getMD5(pwd), STATE_ONLINE,
							"", MARKNAME, false, isServiceManager);
					mcuUser = null;
				}
			} else {
				// The password is sent to the native layer as its MD5 digest.
				AvcComm.Login(loginUserId, MD5.getMD5(pwd), STATE_ONLINE, "",
						MARKNAME, false, isServiceManager);
			}
		}
	}

	/** 计时器开始 */
	private void startMcuListTimer() {
		AvcLog.printI(TAG, "startMcuListTimer", "loginUserId:" + loginUserId);
		stopMcuListTimer();
		synchronized (mcuLock) {
			mcuListTimer = new Timer();
			// First fires after mcuWaiting ms (30000 by default). The task cancels its own timer,
			// so the fallback login runs only once.
			mcuListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					stopMcuListTimer();
					AvcComm.Login(loginUserId, MD5.getMD5(pwd), STATE_ONLINE,
							"", MARKNAME, false, isServiceManager);
				}
			}, mcuWaiting, mcuWaiting);
		}
	}

	/**
	 * 计时器结束
	 */
	private void stopMcuListTimer() {
		// Can be called repeatedly; a timer that is already null is skipped.
		synchronized (mcuLock) {
			if (mcuListTimer != null) {
				AvcLog.printI(TAG, "stopMcuListTimer", "");
				mcuListTimer.cancel();
				mcuListTimer = null;
			}
		}
	}

	/**
	 * 获取客服系统McuList结果回调接口
	 * 
	 * @param strMcuID
	 * @param strIpAddr
	 * @param nLevel
	 */
	public void onGetMcuItem(final String strMcuID, final String strIpAddr,
			final int nLevel) {
		// Each item cancels the fallback timer, so a list that is arriving is not cut short by the
		// timeout login.
		startThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mcuLock) {
					AvcLog.printI(TAG, "onGetMcuItem", "strIpAddr:" + strIpAddr
							+ ",nLevel:" + nLevel);
					stopMcuListTimer();
					McuBean bean = new McuBean(strMcuID, strIpAddr, nLevel);
					// Appends to the list created in mcuUserLogin.
					mcuBeans.add(bean);
				}
			}
		});
	}

	/**
	 * 获取客服系统McuList结束
	 */
	public void onGetMcuItemEnd() {
		startThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mcuLock) {
					// Marks the list as fetched for this user, so the next mcuUserLogin logs in
					// directly.
					mcuUser = loginUserId;
					stopMcuListTimer();
					AvcLog.printI(TAG, "onGetMcuItemEnd", "");
					// The login list is rebuilt each time; an empty server list leaves it empty
					// and hasMcuList unchanged.
					mcuLoginList.clear();
					if (mcuBeans.size() > 0) {
						// Ascending level, so the lowest level is tried first. Example: IPs B, A,
						// C with levels 2, 0, 1 give the login order A, C, B.
						Collections.sort(mcuBeans, new Comparator<McuBean>() {
							@Override
							public int compare(McuBean arg0, McuBean arg1) {
								Integer one = arg0.getLevel();
								Integer two = arg1.getLevel();
								return one.compareTo(two);
							}
						});

						for (McuBean bean : mcuBeans) {
							String ip = bean.getIp();
							mcuLoginList.add(ip);
						}
						hasMcuList = true;
					}
				}
				// Called outside the lock because startMcuLoginTimer takes mcuLock itself.
				startMcuLoginTimer();
			}
		});
	}

	/**
	 * Chooses the next MCU and connects to it, or logs in if it is already the connected one. Does
	 * nothing for anonymous or single-MCU use, or while a list MCU is still being tried.
	 */
	private void startMcuLoginTimer() {
		if (isAnonymity) {
			return;
		}
		if (!selectMcu) {
			return;
		}

		// Set once a list MCU is being connected; only the retry task or mcuUserLogin clears it.
		if (loseConnctionFail) {
			// 正在连接列表中的MCU，等待计时器重试
			return;
		}
		stopMcuLoginTimer();
		synchronized (mcuLock) {
			// The main MCU is the default target when no list entry applies.
			String loginIp = mcuIp;
			if (mcuLoginList.size() > 0) {
				AvcLog.printI(TAG, "startMcuLoginTimer", "startTimer");
				// 获取MCU列表完成后，获取备份MCU列表
				loginIp = mcuLoginList.remove(0);
				// Takes the head of the list each time, so every pass tries the next-ranked MCU.
				// Example: with the list A, C, B, A is tried first, C after mcuWaiting ms, then B;
				// after that later passes target the main MCU.
				mcuLoginTimer = new Timer();
				// Unless a successful login stops this timer first, it fires every mcuWaiting ms,
				// clears the pending flag and moves on to the next entry.
				mcuLoginTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 寻找排序在后的MCU启动登录业务员
						// 首先重置连接状态
						loseConnctionFail = false;
						startMcuLoginTimer();
					}
				}, mcuWaiting, mcuWaiting);
				// If the chosen MCU is already connected, login goes ahead at once; mcuUser still
				// matches, so mcuUserLogin logs in directly and stops this timer.
				if (currentMcuIp != null && currentMcuIp.equals(loginIp)
						&& mcuState == McuState.MCU_SERVER_CONNECTED) {
					// 当前MCU已连接
					mcuUserLogin();
					return;
				}
				// Blocks further passes, such as one from MCU_SERVER_FAILED, until the retry task
				// clears it.
				loseConnctionFail = true;
			} else if (mcuUser != null) {
				AvcLog.printI(TAG, "startMcuLoginTimer",
						"notStartTimer -> hasMcuList:" + hasMcuList);
				// The list came back but has been used up: if the main MCU is connected, mcuUser
				// is cleared so the following mcuUserLogin requests the list again instead of
				// logging in.
				if (hasMcuList) {
					if (currentMcuIp != null && currentMcuIp.equals(loginIp)) {
						mcuUser = null;
						if (mcuState == McuState.MCU_SERVER_CONNECTED) {
							// 在MCU列表里找到了主MCU,则直接业务员登录，因为MCU列表也包含主MCU
							mcuUserLogin();
						}
						return;
					}
				} else {
					// No list came back: if already on the main MCU, login happens there when
					// connected; otherwise the code falls through and connects to it.
					if (currentMcuIp != null && currentMcuIp.equals(loginIp)) {
						if (mcuState == McuState.MCU_SERVER_CONNECTED) {
							// MCU已经登录成功，则直接业务员登录
							mcuUserLogin();
						}
						return;
					}
				}
			} else {
				// mcuUser is null, meaning no list has been fetched for this connection, so the
				// code falls through and connects to the main MCU.
				AvcLog.printI(TAG, "startMcuLoginTimer",
						"notStartTimer -> mcuUser:" + mcuUser);
			}
			// 启用主MCU进入任务：从主MCU->列表MCU(MCU超时)
			connectMCU(loginIp);
		}
	}

	/**
	 * 关闭MCU登录重连
	 */
	private void stopMcuLoginTimer() {
		synchronized (mcuLock) {
			if (mcuLoginTimer != null) {
				// Can be called repeatedly; a null timer is skipped.
				AvcLog.printI(TAG, "stopMcuLoginTimer", "");
				mcuLoginTimer.cancel();
				mcuLoginTimer = null;
			}
		}
	}

	/**
	 * 登录
	 * 
	 * @param uId
	 *            用户ID
	 * @param password
	 *            用户密码
	 * @param isServiceManager
	 *            是否管理员登录
	 * 
	 */
	public void doLogin(String uId, String password, boolean isServiceManager) {
		AvcLog.printI(TAG, "onLogin", "isInitJni:" + isInitJni + ",mcuIp:"
				+ mcuIp + ",uId:" + uId + ",isServiceManager:"
				+ isServiceManager);
		if (!isInitJni) {
			return;
		}
		// Nothing happens until setMcuIp has stored a legal address.
		if (mcuIp == null || !CommonUtil.isIpLegal(mcuIp)) {
			return;
		}
		this.isAnonymity = false;
		// The old session is torn down before the credentials are checked, so a blank id or
		// password still leaves the core logged out.
		doLogout();
		if (uId == null || uId.trim().equals("") || password == null
				|| password.trim().equals("")) {
			return;
		}

		// Kept in memory for the later Login calls and for building the user object in
		// loginSuccess.
		this.loginUserId = uId;
		this.pwd = password;
		this.isServiceManager = isServiceManager;

		firstConnect();
	}

	private void firstConnect() {
		// Both default to empty, so with nothing stored the main MCU is used.
		String lastMcuIp = getSpfValue(MCU_SLAVE, "");
		final String masterIp = getSpfValue(MCU_MASTER, "");
		AvcLog.printI(TAG, "firstConnect", "masterMcuIp:" + mcuIp
				+ ",lastSaveMcuIp:" + lastMcuIp);

		// Makes the next mcuUserLogin request the MCU list again.
		mcuUser = null;

		if (selectMcu && masterIp.equals(mcuIp) && !lastMcuIp.equals("")) {
			connectMCU(lastMcuIp);
		} else {
			connectMCU(mcuIp);
		}
	}

	/**
	 * 匿名登录
	 * 
	 */
	public void doLoginForAnonymity() {
		AvcLog.printI(TAG, "onLoginForAnonymity", "isInitJni:" + isInitJni
				+ ",mcuIp:" + mcuIp);
		if (!isInitJni) {
			return;
		}
		if (mcuIp == null || !CommonUtil.isIpLegal(mcuIp)) {
			return;
		}
		// Logout runs before isAnonymity is set; mcuUserLogin reads the flag once the MCU
		// connects.
		doLogout();
		isAnonymity = true;
		isServiceManager = false;
		// Stored as empty strings; the anonymous Login call sends empty strings whatever these
		// hold.
		this.loginUserId = "";
		this.pwd = "";

		connectMCU(mcuIp);
	}

	/**
	 * 退出登录
	 */
	public void doLogout() {
		AvcLog.printI(TAG, "onLogout", "");
		// Clears the credentials, destroys the user, cancels both MCU timers and drops the link.
		// Each step checks for null, so it also works when nobody is logged in.
		this.loginUserId = null;
		this.loginUserIdForDomain = null;
		this.pwd = null;
		if (user != null) {
			user.onDestroy();
		}
		user = null;
		stopMcuListTimer();
		stopMcuLoginTimer();
		disConnectMCU();
	}

	/**
	 * 该方法为AVIP内部调用
	 * 
	 * @param errCode
	 *            登录结果
	 */
	public void setLoginState(final int errCode, final String userId,
			final String userName) {
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "setLoginState", "errCode:" + errCode
						+ ",userId:" + userId);
				// Every login result clears the call-center node; setCallCenterNodeID sets it
				// again later.
				callCenterNodeID = null;
				if (errCode == 0) {
					AvcLog.printI(TAG, "CallbackLogin", "OnLoginSuccess1");
					// The id reported by the native layer is kept as the id with domain.
					loginUserIdForDomain = userId;
					// A null or empty name falls back to that id.
					if (userName == null || userName.equals("")) {
						loginUserName = userId;
						AvcLog.printI(TAG, "CallbackLogin", "OnLoginSuccess3");
					} else {
						loginUserName = userName;
						AvcLog.printI(TAG, "CallbackLogin", "OnLoginSuccess2");
					}
					if (callbackLogin != null) {
						AvcLog.printI(TAG, "CallbackLogin", "OnLoginSuccess("
								+ loginUserIdForDomain + ")");
						callbackLogin.OnLoginSuccess(loginUserIdForDomain,
								loginUserName);
					}
					// OnLoginSuccess has already run by this point, before loginSuccess builds the
					// new user object.
					loginSuccess();
				} else {
					if (callbackLogin != null) {
						AvcLog.printD(TAG, "CallbackLogin", "OnLoginFail("
								+ errCode + ")");
						callbackLogin.OnLoginFail(errCode);
					}
				}
			}
		});
	}

	/** 登录成功 */
	private void loginSuccess() {
		AvcLog.printI(TAG, "loginSuccess", "");
		// A user left from an earlier login has its call ended and is destroyed before it is
		// replaced.
		if (user != null) {
			// 这是第二次进入，需要将原先对象关闭
			user.onExitCall(CodeType.EXIT_CALL_LOGING);
			user.onDestroy();
			user = null;
		}

		// The admin flag given to doLogin decides the user type; anonymous login always yields a
		// CustomUser.
		if (isServiceManager) {
			// 管理员
			ServerUser serverUser = new ServerUser(this, appContext,
					loginUserId, loginUserIdForDomain, loginUserName, pwd);
			user = serverUser;
		} else {
			// 客户
			CustomUser customUser = new CustomUser(this, appContext,
					loginUserId, loginUserIdForDomain, loginUserName, pwd);
			// The callbacks are attached before the user is published in the user field.
			customUser.setAnonymity(isAnonymity);
			customUser.setCallbackAdvert(callbackAdvert);
			customUser.setCallbackBusiness(isOpenBusinessCheck,
					callbackBusiness);
			user = customUser;
		}
		// 记录用户选择的MCUip
		if (!isAnonymity && selectMcu) {
			// Stores the MCU that worked and the main MCU it was reached from, which firstConnect
			// compares on the next login.
			putSpfValue(MCU_SLAVE, currentMcuIp);
			putSpfValue(MCU_MASTER, mcuIp);
		}
		// 只有成功登录后才能赋值网络服务连接
		user.setConnect(true);
		// Callbacks set earlier through the setters reach the new user here.
		user.setCallbackLogin(callbackLogin);
		user.setCallbackDevice(callbackDevice);
		AvcComm.GetWebHttpPort();
		AvcComm.GetNodeID();
		AvcComm.GetTime();
		setSpeakerOn();

	}

	/** 获取音频控制器 */
	private AudioManager getAudioManager() {
		return (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Speaker ON
	 */
	public void setSpeakerOn() {
		// Routes call audio to the loudspeaker after each successful login.
		AudioManager audioManager = getAudioManager();
		audioManager.setSpeakerphoneOn(true);
	}

	/**
	 * 获取当前用户的登录状态
	 * 
	 * @return 当前用户是否已经登录
	 */
	public boolean isLogin() {
		// Logged in means a user exists and its connected flag is set; setMcuState clears the flag
		// on every state except connected and reconnected.
		if (user != null) {
			return user.isConnect();
		}
		return false;
	}

	/**
	 * Mcu时间<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param time
	 *            Mcu时间
	 */
	public void onMcuTime(final String time) {
		// Only forwards the time to the login callback; the time is not kept here.
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "onMcuTime", "time:" + time);
				if (callbackLogin != null) {
					callbackLogin.OnMcuTime(time);
				}
			}
		});
	}

	/**
	 * 返回视频端口
	 * 
	 * @param port
	 *            视频端口
	 */
	public void setWebHttpPort(int port) {
		// The port always reaches the callback, but the static WEB_PORT changes only while
		// isCheckUpdate is true.
		AvcLog.printI(TAG, "setWebHttpPort", "port:" + WEB_PORT);
		if (callbackLogin != null) {
			callbackLogin.OnGetWebPort(port);
		}

		if (isCheckUpdate) {
			if (port != WEB_PORT) {
				WEB_PORT = port;
			}

		}
	}

	/**
	 * 当前用户的头像地址<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param headUrl
	 *            当前用户的头像地址
	 */
	public void setHeadUrl(String headUrl) {
		if (user != null) {
			user.setHeadUrl(headUrl);
		}

	}

	/**
	 * 房间号码、房间名称、房间密码、房间域名<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param room
	 *            房间号码、房间名称、房间密码、房间域名
	 */
	public void setRoomInfor(final RoomInfor room) {
		// Ignored when no user exists yet.
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "setRoomInfor", "uType:" + uType());
				if (user != null) {
					user.setRoomInfor(room);
				}
			}
		});
	}

	/**
	 * 业务员检测时间
	 * 
	 * @param waitMinute
	 *            等待多少分钟
	 */
	public void setBusinessCheckTime(final String waitMinute) {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					AvcLog.printI(TAG, "setBusinessCheckTime", "waitMinute:"
							+ waitMinute);
					// Whole minutes are stored as milliseconds: "3" gives 180000. Zero, negative
					// or non-numeric input leaves the current value, which starts at 300000; parse
					// errors are only logged.
					int minute = Integer.parseInt(waitMinute);
					if (minute > 0) {
						businessCheckTime = minute * 60 * 1000;
					}
					AvcLog.printI(TAG, "setBusinessCheckTime",
							"businessCheckTime:" + businessCheckTime);
				} catch (Exception e) {
					AvcLog.printE(TAG, "setBusinessCheckTime", waitMinute + "");
				}
			}
		});

	}

	/**
	 * 接收状态上报节点ID<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param nodeID
	 *            上报状态节点ID
	 */
	public void setCallCenterNodeID(final String nodeID) {
		startThread(new Runnable() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				AvcLog.printI(TAG, "setCallCenterNodeID", "" + nodeID + ","
						+ currentTime);
				// The id is stored before the throttle check, so getCallCenterNodeID returns the
				// latest id even when the notification is skipped.
				callCenterNodeID = nodeID;
				if (callCenterNodeID == null
						|| callCenterNodeID.trim().equals("")) {
					// A null or blank id reports the center as closed every time, without
					// throttling.
					setCallbackLoginCenter(false);
				} else {
					// At most one "open" notification per second. Example: ids at 0 ms and 400 ms
					// notify only once, because callcenterTime stays at 0; an id at 1200 ms
					// notifies again.
					if (currentTime - callcenterTime < 1000) {
						return;
					}
					callcenterTime = currentTime;
					setCallbackLoginCenter(true);
					// Created once, on the first usable node id, and kept across later logins.
					if (shareManage == null) {
						shareManage = new ShareManageUtil(AvcCore.this);
					}
					if (user != null) {
						user.setCallCenterNodeID(callCenterNodeID);
					}
				}
			}
		});
	}

	/**
	 * 获取当前呼叫中心节点ID
	 * 
	 * @return 当前呼叫中心节点ID
	 */
	public String getCallCenterNodeID() {
		return callCenterNodeID;
	}

	/**
	 * 呼叫中心是否可以连接
	 * 
	 * @param isOpen
	 *            是否开启
	 */
	private void setCallbackLoginCenter(boolean isOpen) {
		if (callbackLogin != null) {
			AvcLog.printI(TAG, "setCallbackLoginCenter", "isOpen:" + isOpen);
			callbackLogin.OnCenterServerState(isOpen);
		}
	}

	/**
	 * 通知清空sdk内的业务列表
	 * 
	 */
	public void onUpdateBusinessInfo() {
		// Business and advert updates below reach only a customer; for other user types they are
		// dropped.
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "onUpdateBusinessInfo", "uType:" + uType());
				if (uType() == UserType.CUSTOM) {
					customUser().getBusinessInfo();
				}
			}
		});
	}

	/**
	 * 添加一个业务列表项
	 * 
	 * @param businessCategoriy
	 *            业务分类
	 * @param businessInfor
	 *            业务列表项
	 */
	public void addBusinessItem(final BusinessCategoriy businessCategoriy,
			final Business businessInfor) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser()
							.addBusinessItem(businessCategoriy, businessInfor);
				}
			}
		});
	}

	/**
	 * 业务列表项获取结束
	 */
	public void addBusinessItemEnd() {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().addBusinessItemEnd();
				}
			}
		});
	}

	/**
	 * 通知清空sdk内的广告列表
	 */
	public void onUpdateAdvertInfo() {
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "onUpdateAdvertInfo", "uType:" + uType());
				if (uType() == UserType.CUSTOM) {
					customUser().getAdvertInfo();
				}
			}
		});
	}

	/**
	 * 添加一个广告列表项
	 * 
	 * @param id
	 *            ID
	 * @param orderId
	 *            显示顺序
	 * @param type
	 *            位置
	 * @param md5
	 *            图片MD5
	 * @param totalTime
	 *            显示时长
	 * @param groupId
	 *            分组
	 * @param loadingName
	 *            加载图片
	 */
	public void addAdvertInfo(final String id, final int orderId,
			final String type, final String md5, final long totalTime,
			final String groupId, final String loadingName) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					AdvertBean adBean = new AdvertBean(id, orderId, type, md5,
							totalTime, groupId, loadingName);
					customUser().addAdvertInfo(adBean);
				}
			}
		});
	}

	/**
	 * 广告列表项获取结束
	 * 
	 * @param address
	 *            ftp地址
	 * @param port
	 *            ftp端口
	 * @param dir
	 *            ftp文件夹名称
	 * @param upUser
	 *            ftp上传用户名
	 * @param upPwd
	 *            ftp上传密码
	 * @param downUser
	 *            ftp下载用户名
	 * @param downPwd
	 *            ftp下载密码
	 * @param mode
	 *            ftp链接方式(PORT/PASV)
	 */
	public void addAdvertInfoEnd(final String address, final int port,
			final String dir, final String upUser, final String upPwd,
			final String downUser, final String downPwd, final String mode) {
		// The FTP details for the advert images are collected into an FtpBean for the customer.
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					FtpBean ftpBean = new FtpBean();
					ftpBean.setHost(address);
					ftpBean.setPort(port);
					ftpBean.setDir(dir);
					ftpBean.setUploadUserName(upUser);
					ftpBean.setUploadPassWord(upPwd);
					ftpBean.setDownloadUserName(downUser);
					ftpBean.setDownloadPassWord(downPwd);
					ftpBean.setMode(mode);
					customUser().addAdvertInfoEnd(ftpBean);
				}
			}
		});
	}

	/**
	 * 添加一个客户列表项
	 * 
	 * @param userInfo
	 *            客户列表项
	 */
	public void addCustomItem(final UserInfo userInfo) {
		// Only an agent keeps a customer list; items for any other user type are dropped.
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.SERVER) {
					serverUser().addCustomItem(userInfo);
				}
			}
		});
	}

	/**
	 * 客户列表项获取结束
	 */
	public void addCustomItemEnd() {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.SERVER) {
					serverUser().addCustomItemEnd();
				}
			}
		});
	}

	/**
	 * 选择符合业务转接员发起呼叫<br>
	 * 该方法针对定制化发起呼叫
	 * 
	 * @param business
	 *            业务员信息
	 */
	public void doStartCall(Business business, CallbackTalk callback) {
		AvcLog.printI(TAG, "doStartCall", "uType:" + uType());
		// Only a customer can call by business; any other user type is ignored.
		if (uType() == UserType.CUSTOM) {
			// 定制化业务
			customUser().onStartCall(business, callback);
		}
	}

	/**
	 * 向指定用户发起呼叫
	 * 
	 * @param userInfo
	 *            被呼叫用户信息
	 */
	public void doStartCall(UserInfo userInfo, CallbackP2PTalk callback) {
		AvcLog.printI(TAG, "doStartCall", "uType:" + uType());
		// Any logged-in user type may call a given user directly.
		if (user != null) {
			user.onStartCall(userInfo, callback);
		}
	}

	/**
	 * 停止呼叫
	 */
	public void doStopCall() {
		AvcLog.printI(TAG, "onStopCall", "uType:" + uType());
		// Ignored when nobody is logged in.
		if (uType() != UserType.NULL) {
			user.onExitCall(CodeType.EXIT_CALL);
		}
	}

	/**
	 * 修改业务员的状态
	 * 
	 * @param isOffline
	 *            是否离线
	 * @param callId
	 *            呼叫ID
	 */
	public void onBusinessOfLine(final String isOffline, final String callId) {
		// This and the queue events below reach only a customer.
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().onBusinessOfline(isOffline, callId);
				}
			}
		});
	}

	/**
	 * 坐席回应标识
	 * 
	 * @param isOffline
	 *            离线
	 * @param lineIndex
	 *            队列位置
	 * @param callId
	 *            呼叫ID
	 */
	public void onReply(final boolean isOffline, final int lineIndex,
			final int callId) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().onReply(isOffline, lineIndex, callId);
				}
			}
		});
	}

	/**
	 * 更新匿名客户等待数量
	 * 
	 * @param lineIndex
	 *            队列位置
	 * @param callId
	 *            呼叫ID
	 */
	public void onIndex(final int lineIndex, final int callId) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().onIndex(lineIndex, callId);
				}
			}
		});
	}

	/**
	 * 进入队列的等待数量
	 * 
	 * @param id
	 *            ID
	 * @param nodeId
	 *            节点ID
	 * @param name
	 *            名称
	 * @param callId
	 *            呼叫ID
	 */
	public void onLineup(final String id, final String nodeId,
			final String name, final int callId) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().onLineup(id, nodeId, name, callId);
				}
			}
		});
	}

	/**
	 * 读卡设备的IP地址
	 * 
	 * @param serialServerIP
	 */
	public void setSerialServerIP(String serialServerIP) {
		// Kept for GET_SERIAL_SERVER_IP requests handled in onUserData.
		this.serialServerIP = serialServerIP;
	}

	/**
	 * 行为用户数据<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param data
	 *            行为用户数据（头部和数据部分）
	 */
	public void onUserData(final String data) {
		startThread(new Runnable() {
			@Override
			public void run() {
				// The command name is read from the USERCMD field of data and trimmed; the
				// branches below match it exactly.
				String userCmd = CommonUtil.getCmdValue(data, "USERCMD")
						.trim();
				AvcLog.printI(TAG, "onUserData", "userCmd:" + userCmd
						+ ",data" + data);
				if (userCmd.equals("IM_CALL_SUCCESS")) {
					// 自动对接(接受到此消息后，无需坐席再选择其他业务员对接)
					// 只有定制化登录端才能响应对接
					if (uType() == UserType.CUSTOM) {
						customUser().onLineupResponse();
					}
				} else if (userCmd.equals(CMD_VGA)) {
					// 远端分辨率<br>
					// 定制化获取返回数据格式：width+"_"+height+"_"+IsHuiXingFlag
					String userData = CommonUtil.getCmdValue(data,
							"IM_USER_DATA");
					if (userData != null) {
						// index > 0 needs text before the first separator. Example: "640_480_true"
						// gives width 640, height 480 and the flag true; a missing part or a
						// non-number throws, and the catch logs it and changes nothing.
						int index = userData.indexOf(VGA_SPLIT);
						if (index > 0) {
							try {
								String[] wh = userData.split(VGA_SPLIT);
								int width_remote = Integer.valueOf(wh[0]
										.trim());
								int height_remote = Integer.valueOf(wh[1]
										.trim());
								// Boolean.valueOf is true only for "true" in any letter case;
								// anything else gives false.
								boolean remoteNormal = Boolean.valueOf(wh[2]
										.trim());
								if (user != null) {
									user.setRemoteVideoSize(
											remoteNormal, width_remote,
											height_remote);
								}
							} catch (Exception e) {
								AvcLog.printE(TAG, "onUserData", "VGA ERROR:"
										+ e.toString());
							}
						}
					}
				} else if (userCmd.equals("GET_SERIAL_SERVER_IP")) {
					if (user != null) {
						user.sendSerialServerIP(serialServerIP);
					}
				} else if (userCmd.equals("CHANGE_AUDIO_VIDEO")) {
					String userData = CommonUtil.getCmdValue(data,
							"IM_USER_DATA");
					// Any payload other than the two known values leaves onlyAudio null, so
					// nothing changes.
					Boolean onlyAudio = null;
					if (userData.equals("RECV_AUDIOVIDEO")) {
						onlyAudio = false;
					} else if (userData.equals("RECV_ONLYAUDIO")) {
						onlyAudio = true;
					}
					if (uType() == UserType.CUSTOM && onlyAudio != null) {
						customUser().onAudioOrVideo(onlyAudio);
					}
				} else if (userCmd.equals("RESETAV")) {
					if (uType() == UserType.CUSTOM) {
						customUser().onResetAV();
					}
				} else if (userCmd.equals("IMAGESHARE_CLOSE")) {
					// The app is told first, then the callback is detached from shareManage.
					if (callbackShare != null) {
						callbackShare.OnCloseShareResource();
					}
					doImageResourceClose();
				} else if (userCmd.equals("TRADINGCERTIFICATES_SHOW")) {
					// 只有定制化收到此消息
					String userData = CommonUtil.getCmdValue(data,
							"IM_USER_DATA");
					if (uType() == UserType.CUSTOM) {
						customUser().onShowSign(userData);
					}
				} else if (userCmd.equals("TRADINGCERTIFICATES_CLOSE")) {
					// 只有定制化收到此消息
					if (uType() == UserType.CUSTOM) {
						customUser().onCloseSign();
					}
				} else if (userCmd.equals(CMD_P2P_MSG)) {
					// P2P消息数据
					String userId = CommonUtil.getCmdValue(data, "USERID");
					String userData = CommonUtil.getCmdValue(data, "IM_USER_DATA");
					String userName = "";
					int start = userData.indexOf("[");
					int end = userData.indexOf("]");
					if (start >= 0 && end > start) {
						userName = userData.substring(start + 1, end);
						userData = userData.substring(0, start);
					}
					if (callbackLogin != null) {
						callbackLogin.OnReceiveMsg(userId, userName, userData);
					}
				} else {
					// Other commands go to the user unchanged; VIDEOPARAMS also switches the
					// stream rate first, LOWER to Mbps.LOW and RECOVER to Mbps.NORMAL.
					String userData = CommonUtil.getCmdValue(data,
							"IM_USER_DATA");
					if (userData != null
							&& userCmd.equals("VIDEOPARAMS")) {
						// 码流
						if (userData.trim().equals("LOWER")) {
							if (user != null) {
								user.onChangeMbps(Mbps.LOW);
							}
						} else if (userData.trim().equals("RECOVER")) {
							if (user != null) {
								user.onChangeMbps(Mbps.NORMAL);
							}
						}
					}
					if (user != null) {
						user.onImReceiveMessage(userCmd, userData);
					}
				}
			}
		});
	}

	/**
	 * 业务员接受呼叫命令 （或者坐席接受P2P呼叫）<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param memID
	 *            成员ID
	 * @param nodeID
	 *            接受命令目标业务员IDNODE节点
	 * @param isAgree
	 *            是否同意
	 */
	public void onServerAnswer(final String memID, final String nodeID,
			final boolean isAgree) {
		startThread(new Runnable() {
			@Override
			public void run() {
				// The room and call events below are only forwarded, and dropped when no user
				// exists.
				if (user != null) {
					user.onP2PAnswer(memID, nodeID, isAgree);
				}
			}
		});
	}

	/**
	 * 进入群组的回调函数<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param errCode
	 *            进入群组结果
	 * @param roomID
	 *            房间Id
	 * @param roomName
	 *            房间名称
	 * @param doMain
	 *            房间域名
	 * @param activeGrpID
	 *            群组ID
	 */
	public void OnRoomEnter(final int errCode, final String roomID,
			final String roomName, final String doMain, final String activeGrpID) {
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "OnRoomEnter", "errCode:" + errCode
						+ ",roomID:" + roomID + ",doMain:" + doMain);
				if (user != null) {
					AvcLog.printI(TAG, "OnRoomEnter111111", "errCode:" + errCode
							+ ",roomID:" + roomID + ",doMain:" + doMain);
					user.onRoomEnter(errCode, roomID, roomName, doMain,
							activeGrpID);
				}
			}
		});
	}

	/**
	 * 群组数据的回调函数<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param roomGroup
	 *            群组
	 */
	public void setRoomGroup(final RoomGroup roomGroup) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.setRoomGroup(roomGroup);
				}
			}
		});
	}

	/**
	 * 群组成员的回调函数<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param groupMember
	 *            群组成员
	 */
	public void addGroupMember(final GroupMember groupMember) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.addGroupMember(groupMember);
				}
			}
		});
	}

	/**
	 * 增加一个名片 <br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param cardItem
	 *            远程电子名片
	 */
	public void addCardItem(final CardItem cardItem) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.addCardItem(cardItem);
				}
			}
		});
	}

	/**
	 * 修改一本名片名片<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param cardBC
	 *            名片信息
	 */
	public void updateCardItem(final CardItem cardBC) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.updateCardItem(cardBC);
				}
			}
		});
	}

	/**
	 * 接收其他网络视频或者停止<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param userId
	 *            视频停止或接收的用户ID
	 * @param isStop
	 *            视频停止或接收的状态。如果为true表示远程外接视频停止接收;false接收视频
	 */
	public void onServerPauseOrRever(final String userId, final boolean isStop) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onServerPauseOrRever(userId, isStop);
				}
			}
		});
	}

	/**
	 * 房间成员状态变更<br>
	 * 该方法为AVIP内部调用<br>
	 * 
	 * @param gID
	 *            房间ID
	 * @param memID
	 *            成员ID
	 * @param status
	 *            成员在线状态
	 */
	public void onRoomMemStatus(final String gID, final String memID,
			final int status) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onRoomMemStatus(gID, memID, status);
				}
			}
		});
	}

	/**
	 * 修改业务员状态的回调事件<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param nodeid
	 *            业务员节点ID
	 * @param userId
	 *            业务员ID
	 * @param status
	 *            业务员状态
	 */
	public void onImUserStatus(final String nodeid, final String userId,
			final String status) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onImUserStatus(nodeid, userId, status);
				}
			}
		});
	}

	/** 该方法为AVIP内部调用 */
	public void OnConfRecStatus(int errCode) {

	}

	/**
	 * 是否只发声音<br>
	 * 该方法为AVIP内部调用<br>
	 * 注意：该方法为定制化通信业务
	 * 
	 * @param isAudio
	 *            是否只发声音<br>
	 *            如果为false:在呼叫成功后，发送声音和视频(默认);<br>
	 *            如果为true:在呼叫成功后，只发送声音
	 */
	public void doChangeAudio(boolean isAudio) {
		if (user != null) {
			user.onChangeAudio(isAudio);
		}
	}

	/**
	 * 对用户服务进行评价<br>
	 * 注意：该方法为定制化通信结束后的服务评价<br>
	 * 
	 * @param satisfactionType
	 *            满意等级
	 */
	public void doJudgeService(SatisfactionType satisfactionType) {
		// Ratings are sent only by a customer.
		if (uType() == UserType.CUSTOM) {
			customUser().onJudgeService(satisfactionType);
		}
	}

	/**
	 * 通知sdk更新共享列表
	 */
	public void onUpdateShareResource() {
		startThread(new Runnable() {
			@Override
			public void run() {
				// Share calls do nothing until setCallCenterNodeID has created shareManage.
				if (shareManage != null) {
					AvcLog.printI(TAG, "onUpdateShareResource", "");
					shareManage.onGetSharedImageInfo("");
				}
			}
		});
	}

	/**
	 * 添加一个共享图片列表项
	 * 
	 * @param bean
	 *            共享图片
	 */
	public void addImageItem(final ShareImageBean bean) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (shareManage != null) {
					AvcLog.printI(TAG, "addImageItem",
							"resourceId" + bean.getResourceId() + ",resourceName:" + bean.getResourceName());
					shareManage.addImageItem(bean);
				}
			}
		});
	}

	/**
	 * 共享图片列表项获取结束
	 * 
	 * @param ftpBean
	 */
	public void addImageItemEnd(final FtpBean ftpBean) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (shareManage != null) {
					AvcLog.printI(TAG, "addImageItemEnd",
							"ftpHost" + ftpBean.getHost());
					shareManage.addImageItemEnd(ftpBean);
				}
			}
		});
	}

	/**
	 * 发起图片分享请求
	 */
	public void getSharedImgFtpInfo() {
		// Sent only when a node id is known and share download is enabled; anonymous sessions use
		// the separate anonymous request.
		if (callCenterNodeID != null && !callCenterNodeID.equals("")
				&& isDownloadShareFile) {
			AvcLog.printI(TAG, "getSharedImgFtpInfo", "");
			if (isAnonymity) {
				// 匿名系列调不同的通用接口
				AvcComm.GetAnonyShareImage(callCenterNodeID);
			} else {
				AvcComm.GetShareImage(callCenterNodeID);
			}
		}
	}

	/**
	 * 显示单个图片
	 * 
	 * @param imageId
	 *            图片ID
	 */
	public void onImageResourceShow(final String imageId) {
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcLog.printI(TAG, "onImageResourceShow", "imageId:" + imageId
						+ ",callbackShare:" + callbackShare);
				// Without an app callback the request is dropped. The callback is attached again
				// on each show because doImageResourceClose detaches it.
				if (callbackShare == null) {
					return;
				}
				if (shareManage != null) {
					shareManage.setCallbackShareResource(callbackShare);
					shareManage.onShowImage(imageId);
				}
			}
		});
	}

	/**
	 * 共享切换图片
	 * 
	 * @param left
	 */
	public void doImageResourceChange(boolean left) {
		// Left steps back, any other value steps forward; nothing happens before shareManage
		// exists.
		if (shareManage == null) {
			return;
		}
		AvcLog.printI(TAG, "onImageResourceChange", "left:" + left);
		if (left) {
			shareManage.onShowLeft();
		} else {
			shareManage.onShowRight();
		}
	}

	/**
	 * 共享结束
	 */
	public void doImageResourceClose() {
		// Only detaches the app callback from shareManage.
		if (shareManage != null) {
			shareManage.setCallbackShareResource(null);
			AvcLog.printI(TAG, "onImageResourceClose", "");
		}
	}
	
	/**
	 * 上报运行状态
	 */
	public void onSendDeviceInfo(){
		startThread(new Runnable() {
			@Override
			public void run() {
				String cpu = CommonUtil.getCpuInfo();
				String network = CommonUtil.getNetworkInfo();
				String memory = CommonUtil.getMemoryInfo(appContext);
				AvcLog.printI(TAG, "onSendDeviceInfo", "cpu:" + cpu +
						",network:" + network + ",memory:"+memory);
				// The report is sent only when a call-center node id is known and CPU, network and
				// memory readings are all non-empty.
				if (callCenterNodeID == null || cpu == null || cpu.equals("") ||
						network == null || network.equals("") ||
						memory == null || memory.equals("")) {
					return;
				}
				// The native call takes the readings in the order cpu, memory, network, not the
				// order in which they were read.
				AvcComm.SetTr1Info(callCenterNodeID, cpu, memory, network);
			}
		});
	}

	/**
	 * 获取操作票据文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public void onGetSignFile(final String filePath) {
		startThread(new Runnable() {
			@Override
			public void run() {
				// The sign-file events below reach only a customer.
				if (uType() == UserType.CUSTOM) {
					customUser().setSignFile(filePath);
				}
			}
		});
	}

	/**
	 * 发送操作票据文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param userTag
	 *            用户标识
	 */
	public void doSendSignFile(String filePath, String userTag) {
		if (uType() == UserType.CUSTOM) {
			// 发送文件
			customUser().onSendSignFile(filePath, userTag);
		}
	}

	/**
	 * 发送base文件
	 * @param userCmd            消息内容操作
	 * @param filePath           文件路径
	 * @param userTag            用户标识
	 */
	public void doSendBase64File(String userCmd, String filePath, String userTag) {
		if (user != null) {
			// 发送文件
			user.onSendBase64File(userCmd, filePath, userTag);
		}
	}
	
	/**
	 * 坐席转接<br>
	 * 该方法为AVIP内部调用<br>
	 * 注意：该方法为定制化通信后，坐席转接会被收到此消息
	 * 
	 * @param serviceNodeId
	 *            坐席节点ID
	 * @param serviceId
	 *            坐席ID
	 */
	public void onServerBackCall(final String serviceNodeId,
			final String serviceId, final String serviceName,
			final String businessId, final String businessName) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().onServerBackCall(serviceNodeId, serviceId,
							serviceName, businessId, businessName);
				}
			}
		});
	}

	/**
	 * 登录当前用户<br>
	 * 该方法需要在初始化之后调用
	 * 
	 * @param deviceId
	 *            设备ID
	 * @param devicePwd
	 *            设备密码
	 * @param deviceName
	 *            设备名称
	 */
	public void doDeviceLogin(String deviceId, String devicePwd,
			String deviceName) {
		// Needs both an initialised native layer and a logged-in user; otherwise nothing is sent.
		if (!isInitJni) {
			return;
		}
		AvcLog.printI(TAG, "onDeviceLogin", "deviceId:" + deviceId + ",user:"
				+ user);
		if (user != null) {
			user.onDeviceLogin(deviceId, devicePwd, deviceName);
		}
	}

	/**
	 * 设备登录结果回调方法
	 */
	public void onDeviceLogin(final int errCode) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.setDeviceLoginState(errCode);
				}
			}
		});
	}

	/** 设备在线结果 */
	public void onDeviceOnline(final int errCode) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.setDeviceOnline(errCode);
				}
			}
		});
	}

	/**
	 * 设备状态
	 *
	 * @return 当前设备状态
	 */
	public DeviceState getDeviceState() {
		// Without a user the state is always DEV_STATUS_UNLOGIN.
		if (user != null) {
			return user.getDeviceState();
		}
		return DeviceState.DEV_STATUS_UNLOGIN;
	}

	/** 自动对焦 */
	public void doCameraAutoFocus() {
		if (user != null) {
			user.onCameraAutoFocus();
		}
	}

	/** 切换前后摄像头 */
	public void doToggleCamera() {
		if (user != null) {
			user.onToggleCamera();
		}
	}

	/**
	 * 发送文本类消息<br>
	 * 发送给房间内所有用户
	 * 
	 * @param cmdType
	 *            命令类型
	 * @param userData
	 *            数据
	 */
	public void doImSendMessage(String cmdType, String userData) {
		if (user != null) {
			user.onImSendMessage(cmdType, userData);
		}
	}
	
	/**
	 * 发送文本类消息给指定用户<br>
	 * 
	 * @param userInfo
	 *            接收用户
	 * @param userData
	 *            数据
	 */
	public void doImSendMessage(UserInfo userInfo, String userData) {
		if (user != null) {
			// The target needs a user id longer than 1 character and a node id longer than 3;
			// otherwise only an error is logged.
			if (userInfo != null && userInfo.getUserID() != null
					&& userInfo.getNodeID() != null
					&& userInfo.getUserID().length() > 1
					&& userInfo.getNodeID().length() > 3) {
				// Appends the sender name in brackets, so "hi" from "agent" becomes "hi[agent]",
				// which onUserData splits again on receipt.
				user.onImSendMessage(userInfo, CMD_P2P_MSG, userData + "[" + loginUserName + "]");
			} else {
				AvcLog.printE(TAG, "onImSendMessage", "userInfo exception ,it has null param");
			}
		}
	}
	

	/**
	 * 对端请求视频通话回调事件<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param nodeId
	 *            客户端节点
	 * @param userId
	 *            呼叫用户ID
	 * @param userName
	 *            呼叫用户名称
	 * @param businessId
	 *            业务ID
	 * @param businessName
	 *            业务名称
	 */
	public void onCallRequest(final String nodeId, final String userId,
			final String userName, final String businessId,
			final String businessName, final String headUrl) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					// The head URL is set separately because the UserInfo constructor used here
					// does not take it.
					UserInfo userInfo = new UserInfo(nodeId, userId, userName,
							businessId, businessName);
					userInfo.setUserHeadUrl(headUrl);
					user.onCallRequest(userInfo);
				}
			}
		});
	}

	/**
	 * 开始一个视频通话<br>
	 * 注意：该方法请填写和app回调的同一个对象
	 * 
	 * @param isAgree
	 *            否同意
	 */
	public void doCallResponse(boolean isAgree, CallbackP2PTalk callback) {
		if (user != null) {
			// The app callback is installed before answering, so it is in place for the rest of
			// the call.
			user.setCallbackP2PTalk(callback);
			user.onCallResponse(isAgree);
		}
	}

	/**
	 * 通话中当前用户挂断回调事件<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param nodeId
	 *            客户端节点
	 */
	public void onCallHangup(final String nodeId) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onCallHangup(nodeId);
				}
			}
		});
	}

	/**
	 * 进入房间邀请<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param inviter
	 *            邀请人
	 * @param roomID
	 *            房间号码
	 * @param groupID
	 *            群组ID
	 * @param roomName
	 *            房间名称
	 * @param password
	 *            房间密码
	 * @param roomDomain
	 *            房间域名
	 * @param inviterID
	 *            邀请人ID
	 * @param inviterNodeID
	 *            邀请人节点ID
	 * @param presider
	 *            是否主持人
	 */
	public void onRoomInvite(final String inviter, final String roomID,
			final String groupID, final String roomName,
			final String password, final String roomDomain,
			final String inviterID, final String inviterNodeID,
			final boolean presider) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onRoomInvite(inviter, roomID, groupID, password,
							roomDomain, presider);
				}
			}
		});
	}

	/**
	 * 退出房间结果<br>
	 * 该方法为AVIP内部调用
	 * 
	 * @param code
	 *            退出房间结果
	 * @param tag
	 *            标识
	 */
	public void onRoomExit(final int code, final String tag) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					user.onRoomExitSuccess(code, tag);
				}
			}
		});
	}

	/**
	 * 呼叫请求回调
	 * 
	 * @param userCallRequest
	 *            呼叫用户请求信息
	 */
	public void doCallRequest(UserInfo userCallRequest) {
		// These two only pass events from the user object on to the login callback.
		if (callbackLogin != null) {
			callbackLogin.OnCallRequest(userCallRequest);
		}
	}

	/**
	 * 呼叫挂断
	 * 
	 * @param codeType
	 *            连接失败类型
	 */
	public void doCallHangup(int codeType) {
		if (callbackLogin != null) {
			callbackLogin.OnCallHangup(codeType);
		}
	}

	/**
	 * 在视频开始/停止时调用的方法<br>
	 * 该方法为AVIP内部调用<br>
	 */
	public void clearCallInfo() {
		// 停止在线共享
		doImageResourceClose();
		// Set to null after detaching, so the next call must set it again through
		// setCallbackShareResource.
		this.callbackShare = null;
	}

	/**
	 * 内部转接当前业务员消息<br>
	 * 该方法为AVIP内部调用<br>
	 * 注意：该方法为定制化通信后，坐席转接会被收到此消息
	 * 
	 * @param serviceID
	 *            坐席ID
	 * @param businessID
	 *            业务ID
	 * @param businessName
	 *            业务名字
	 */
	public void onTransferBusiness(final String serviceID,
			final String businessID, final String businessName) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (uType() == UserType.CUSTOM) {
					customUser().OnTransferBusiness(serviceID, businessID,
							businessName);
				}
			}
		});
	}

	/** 重刷视频 */
	public void doReflashStream() {
		if (user != null) {
			user.onReflashStream();
		}
	}

	/** 只发音频Ture；音频视频False */
	public void setSendStreamMode(boolean onlySendAudio) {
		if (user != null) {
			user.setbOnlySendAudio(onlySendAudio);
		}
	}

	/** 开始收到测试回音 */
	public View[] doStartTestFeedBack() {
		// Returns null when no user exists; the same holds for doStartPreview.
		if (user != null) {
			return user.onStartTestFeedBack();
		}
		return null;
	}

	/** 停止收到测试回音 */
	public void doStopTestFeedBack() {
		// Share state is cleared before the echo test stops.
		clearCallInfo();
		if (user != null) {
			user.onStopTestFeedBack();
		}
	}

	/** 媒体准备 */
	public View doStartPreview() {
		if (user != null) {
			return user.onStartPreview();
		}
		return null;
	}

	/** 媒体取消 */
	public void doStopPreview() {
		if (user != null) {
			user.onStopPreview();
		}
	}

	/**
	 * 修改码流
	 * 
	 * @param mbps
	 *            码流动作类型
	 */
	public void doChangeMbps(Mbps mbps) {
		if (user != null) {
			user.onChangeMbps(mbps);
		}
	}

	/**
	 * 获取当前用户ID的域名形式
	 * 
	 * @param callUserId
	 *            呼叫用户ID
	 * @return
	 */
	private String getUserIdForDomain(String callUserId) {
		// Ids that already contain "@" are returned unchanged; otherwise the native domain is
		// appended when it is not blank. Example: "1001" with domain "abc" gives "1001@abc", while
		// "1001@xyz" stays as it is.
		int index = callUserId.indexOf("@");
		String domain = AvcComm.GetDomain();
		if (index < 0) {
			if (domain != null && !domain.trim().equals("")) {
				callUserId = callUserId + "@" + domain;
			}
		}
		return callUserId;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 *            用户ID
	 */
	public void doGetUserNode(String userId) {
		// Null or blank ids are ignored before any native request.
		if (userId == null || userId.trim().equals("")) {
			return;
		}
		userId = getUserIdForDomain(userId);
		AvcComm.GetUserNodeID(userId);
	}

	/**
	 * 用户的NODE节点
	 * 
	 * @param userId
	 *            用户ID
	 * @param nodeId
	 *            节点
	 * @param status
	 *            状态
	 */
	public synchronized void onReceiveUserNode(final String userId, final String nodeId,
			final String status) {
		// The method is synchronized, but the work runs in the Runnable, so the lock covers only
		// handing it to startThread.
		startThread(new Runnable() {
			@Override
			public void run() {
				UserInfo info = new UserInfo();
				info.setNodeID(nodeId);
				info.setUserID(userId);
				info.setUserStatus(status);
				// The name is left empty; only the id, node and status come from the native layer.
				info.setUserName("");
				if (callbackLogin != null) {
					callbackLogin.OnGetUserInfo(info);
				}
			}
		});
	}
}

package com.fenvifen.constant;

/**
 * MCU 登录状态码
 */
public enum McuState {
	/**
	 * The order does not follow the connection sequence, so compare constants, not ordinals.
	 */
	MCU_SERVER_DISCONNECTED, // 服务器断开连接
	MCU_SERVER_CONNECTING,		//服务器连接中
	MCU_SERVER_RECONNECTED, // 服务器重新连接
	MCU_SERVER_BUSY, // 服务器忙
	MCU_SERVER_FAILED, // 服务器连接失败
	MCU_SERVER_CONNECTED // 服务器连接成功
}

package com.fenvifen.constant;

/**
 * 码率设置等级
 */
public enum Mbps {

	/**
	 * NORMAL comes first, so ordinal order does not run from best to worst quality.
	 */
	NORMAL,// 正常
	HIGH, // 高质量
	MIDDLE, // 中等质量
	LOW; // 低等质量

}

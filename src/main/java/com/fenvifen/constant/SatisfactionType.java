package com.fenvifen.constant;

/**
 * 人员满意度评价；NOT_EVALUATED 为不评价
 */
public enum SatisfactionType {
	/**
	 * NOT_EVALUATED is ordinal 0, so actual ratings run from 1 to 4 in rising satisfaction.
	 */
	NOT_EVALUATED, // 未评价
	DISSATISFIED, // 不满意
	BASIC_SATISFIED, // 基本满意
	SATISFIED, // 满意
	VERY_SATISFIED// 非常满意
}

package com.ixbevo.utils.enums;

/**
 * @desc 排序选项
 */
public enum SortOptionEnum {
	/**
	 * 升序
	 */
	ASC,
	/**
	 * 降序
	 */
	DESC;

	/**
	 * Enum constructors are implicitly private, so declaring this one changes nothing.
	 */
	private SortOptionEnum(){

	}
}

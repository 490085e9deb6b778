/*
 * Lists the two category levels, each paired with a display label; getValue returns the constant
 * name.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum CategoryType implements BaseEnum {
	MAIN("대분류"),
	SUB("상세분류");
	
	String descr;
	
	CategoryType(String descr) {
		this.descr = descr;
	}
	
	@Override
	public String getDescr() {
		return this.descr;
	}

	@Override
	public String getValue() {
		return this.name();
	}

}

/*
 * Lists gender values, each paired with a display label; getValue returns the constant name,
 * getDescr the label.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum GenderType implements BaseEnum {
	MALE("남성"),
	FEMALE("여성");
	
	String descr;
	
	GenderType(String descr) {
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

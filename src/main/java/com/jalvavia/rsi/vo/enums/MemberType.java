/*
 * Lists membership tiers SILVER, GOLD and DIAMOND with display labels; getValue returns the
 * constant name, getDescr the label.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum MemberType implements BaseEnum {
	SILVER("실버"),
	GOLD("골드"),
	DIAMOND("다이아몬드");
	
	String descr;
	
	MemberType(String descr) {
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

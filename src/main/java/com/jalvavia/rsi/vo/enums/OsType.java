package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum OsType implements BaseEnum {
	ANDROID("안드로이드"),
	IOS("iOS");

	String descr;

	OsType(String descr) {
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

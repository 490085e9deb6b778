/*
 * Lists device states, including STOLEN, each paired with a display label; getValue returns the
 * constant's name, getDescr the label.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum DeviceStatus implements BaseEnum {
	ACTIVE("활성"),
	INACTIVE("비활성"),
	STOLEN("도난");
	
	String descr;
	
	DeviceStatus(String descr) {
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

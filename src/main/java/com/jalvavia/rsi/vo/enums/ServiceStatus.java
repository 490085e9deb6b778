/*
 * Lists the approval states of a service, from PENDING to REJECT, with labels; getValue returns
 * the constant name.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum ServiceStatus implements BaseEnum {
	PENDING("승인대기중"),
	ACTIVE("승인완료"),
	INACTIVE("사용중지"),
	REJECT("승인거부");
	
	String descr;
	
	ServiceStatus(String descr) {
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

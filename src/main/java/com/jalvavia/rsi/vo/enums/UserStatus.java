/*
 * Lists user account states, including PENDING approval and LEAVE, each with a display label;
 * getValue returns the constant name.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum UserStatus implements BaseEnum{
	ACTIVE("사용"),						//사용
	INACTIVE("사용중지"),				//사용중지
	PENDING("승인대기"),					//승인중
	LEAVE("퇴사/탈퇴");					//퇴사/탈퇴
	
	String descr;
	
	UserStatus(String descr) {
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

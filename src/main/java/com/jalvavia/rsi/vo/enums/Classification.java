/*
 * Lists four classification depths, from DEPTH_1 to DEPTH_4, each with a display label; getValue
 * returns the constant name.
 */
package com.jalvavia.rsi.vo.enums;

import com.jalvavia.rsi.base.BaseEnum;

public enum Classification  implements BaseEnum {
	DEPTH_1("대분류"),
	DEPTH_2("중분류"),
	DEPTH_3("소분류"),
	DEPTH_4("상세분류");
	
	String descr;
	
	Classification(String descr) {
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

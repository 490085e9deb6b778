/*
 * Value objects for a device: DeviceData holds the stored profile, DeviceRequest carries the
 * fields a client submits with an apiKey, and DeviceResponse types a Response around DeviceData,
 * with Lombok generating accessors and equality.
 */
package com.jalvavia.rsi.vo;

import com.jalvavia.rsi.remote.Response;
import com.jalvavia.rsi.vo.enums.GenderType;
import com.jalvavia.rsi.vo.enums.OsType;

import lombok.Data;

import java.util.Date;
import java.util.UUID;

@Data
public class DeviceData {

	UUID deviceUuid;
	String model;
	String identifier;
	String adid;
	String shaId;
	/**
	 * A plain String here, while DeviceRequest uses the OsType enum, so copying between them needs
	 * an explicit conversion.
	 */
	String osType;
	String osVersion;
	GenderType gender;
	int age;
	boolean disabled;
	Date registeredDate;
	Date updatedDate;
	Boolean enableWifi;

	public boolean canEqual(Object o) {
		return o instanceof DeviceData;
	}

	@Data
	public static class DeviceRequest {
		UUID deviceUuid;
		String apiKey;
		String model;
		String identifier;
		String adid;
		String shaId;
		OsType osType;
		String osVersion;

		public boolean canEqual(Object o) {
			return o instanceof DeviceRequest;
		}

		public void display() {
		}
	}

	public static class DeviceResponse extends Response<DeviceData> {
	}
}

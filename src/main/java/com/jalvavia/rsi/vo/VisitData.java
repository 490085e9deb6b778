/*
 * The answer to a check-in: the matched spot (null when none matched), when the device checked in
 * there, how similar the scan was to the spot's Wi-Fi (0 to 1) and the server's enableWifi flag.
 * VisitRequest is the V1 check-in and locate request, with its access points in wlanDatas.
 */
package com.jalvavia.rsi.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.rsi.remote.Response;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class VisitData {
	SpotData spot;
	Date lastCheckInTime;
	Float similarity;
	Boolean enableWifi;

	@Data
	public static class VisitRequest {
		UUID deviceUuid;
		String wlanScanType;
		List<WifiData> wlanDatas;
	}

	public static class VisitResponse extends Response<VisitData> {
	}
}

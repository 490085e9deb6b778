/*
 * The V2 check-in: the request names its access points wlanData. The answer carries the same
 * VisitData as V1, so the cached V2 answer reads back as a VisitData.VisitResponse.
 */
package com.jalvavia.rsi.vo;

import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.rsi.remote.Response;

import java.util.List;
import java.util.UUID;

import lombok.Data;

public class VisitDataV2 {

	@Data
	public static class VisitRequest {
		UUID deviceUuid;
		String wlanScanType;
		List<WifiData> wlanData;
	}

	public static class VisitResponse extends Response<VisitData> {
	}
}

/*
 * A place record with coordinates, floor, address strings and a list of tags, which SpotResponse
 * types a Response around.
 */
package com.jalvavia.rsi.vo;

import com.jalvavia.rsi.remote.Response;

import lombok.Data;

import java.util.List;
import java.util.UUID;

@Data
public class PlaceData {

	UUID placeId;

	private String name;
	/**
	 * Boxed Double, so lat and lng may be null, unlike the primitive doubles in LocateResult.
	 */
	private Double lat;
	private Double lng;
	private String floor;
	private String inout;
	private String userId;

	String distAddr;
	String roadAddr;

	@Data
	public static class TagData {
		String id;
		String name;
		String type;

		public boolean canEqual(Object o) {
			return o instanceof TagData;
		}
	}
	List<TagData> tags;

	public boolean canEqual(Object o) {
		return o instanceof PlaceData;
	}

	public static class SpotResponse extends Response<PlaceData> {
	}

}

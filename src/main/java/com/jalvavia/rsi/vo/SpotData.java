/*
 * A spot the server matched a Wi-Fi scan to: its id, name and position.
 */
package com.jalvavia.rsi.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotData {
	String spotId;
	String name;
	Double lat;
	Double lng;
}

/*
 * Contract for enums that expose a string value and a description.
 */
package com.jalvavia.rsi.base;

public interface BaseEnum {
    String getValue();
    String getDescr();
}

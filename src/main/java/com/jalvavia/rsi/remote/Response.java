/*
 * Lombok @Data generates accessors, equals, hashCode and toString for data, status and error.
 */
package com.jalvavia.rsi.remote;

import lombok.Data;

@Data
public class Response<T> {
    public static final int OK = 0;
    public static final int UNKNOWN = 999;

    T data;
    int status;
    String error;

}

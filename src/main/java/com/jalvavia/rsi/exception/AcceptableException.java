/*
 * Unchecked exception that Remote.retry throws when the server answers 406.
 */
package com.jalvavia.rsi.exception;

/**
 * 서버 응답 406 (Not Acceptable)
 * <p/>
 * 서버가 요청을 수용하지 않을 때 throw
 */
public class AcceptableException extends RuntimeException {
    private static final long serialVersionUID = 2056426165136197625L;
}

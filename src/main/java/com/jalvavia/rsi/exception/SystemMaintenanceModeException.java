/*
 * Unchecked exception that Remote.retry throws when the server answers 403.
 */
package com.jalvavia.rsi.exception;

/**
 * 서버 응답 403 (Forbidden)
 * <p/>
 * 서버가 요청을 차단할 때 throw
 */
public class SystemMaintenanceModeException extends RuntimeException {
    private static final long serialVersionUID = -4027769520513090156L;
}

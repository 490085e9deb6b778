/*
 * Unchecked exception that Remote.retry throws when the server answers 426.
 */
package com.jalvavia.rsi.exception;

/**
 * 서버 응답 426 (Upgrade Required)
 * <p/>
 * 서버가 앱 버전 업그레이드를 요청할 때 throw
 */
public class RequiresUpgradeException extends RuntimeException {
    private static final long serialVersionUID = -8009175426637686977L;
}

/*
 * Unchecked exception that carries an optional string error code alongside the message and cause.
 * The code is set only by the two constructors that take it or by setErrorCode. Otherwise
 * getErrorCode returns null.
 */
package com.cmcc.migusso.sdk.auth;

/**
 * 自定义异常类
 * 发生异常时,通过此类进行抛出,在自定义errorCode中返回异常等信息
 */
public class AuthnException extends RuntimeException{
    private static final long serialVersionUID = 1L;
    private String errorCode;

    public AuthnException(String errorMsg, Throwable ex) {
        super(errorMsg, ex);
    }

    public AuthnException(String errorCode, String errorMsg, Throwable ex){
        super(errorMsg, ex);
        this.errorCode = errorCode;
    }
    
    public AuthnException(String errorCode, String errorMsg){
        super(errorMsg);
        this.errorCode = errorCode;
    }
    public AuthnException(Throwable ex) {
        super(ex);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

/*
 * Wraps a reply from the server: a status in ResultInfo and a payload of type T. A caller should
 * check the status with isResultOK or isVerifyFail before relying on the payload.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 接口返回: the result status and the result itself.
 */
public class Result<T> implements Serializable {

    private ResultInfo resultInfo;
    private T result;

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public T getResult() {
        return result;
    }

    /**
     * 返回状态: "200" is success; "401" says the session (tokenId, tId) is not valid, which the
     * request layer answers with a new login.
     */
    public static class ResultInfo implements Serializable {

        public static final String RESULT_CODE_OK = "200";
        public static final String RESULT_CODE_VERIFY_FAIL = "401";

        private String resultCode;
        private String resultMsg;

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        /**
         * Codes are compared as strings, so a null code is neither OK nor a verify failure, and
         * "0200" does not count as OK.
         */
        public boolean isResultOK() {
            return RESULT_CODE_OK.equals(resultCode);
        }

        public boolean isVerifyFail() {
            return RESULT_CODE_VERIFY_FAIL.equals(resultCode);
        }
    }
}

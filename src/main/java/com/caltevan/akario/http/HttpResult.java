package com.caltevan.akario.http;

/**
 * HTTP status code and body of one REST call.
 */
public class HttpResult {

    private final int resultCode;
    private final String result;

    public HttpResult(int resultCode, String result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}

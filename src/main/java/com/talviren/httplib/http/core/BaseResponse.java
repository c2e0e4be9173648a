package com.talviren.httplib.http.core;

/**
 * The envelope of every reply: a result code (the success code given to HttpController.init, or
 * another) and the server's message. Each response class adds its payload fields beside them.
 */
public class BaseResponse {
    private String reCode;
    private String reMsg;

    public String getReCode() {
        return reCode;
    }

    public String getReMsg() {
        return reMsg;
    }
}

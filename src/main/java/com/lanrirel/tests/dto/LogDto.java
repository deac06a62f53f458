package com.lanrirel.tests.dto;

public class LogDto {

    private String tag;
    private String message;
    private long sessionId;
    private String token;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

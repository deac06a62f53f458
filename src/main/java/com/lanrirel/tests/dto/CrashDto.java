package com.lanrirel.tests.dto;

public class CrashDto {

    private String stackTrace;
    private long sessionId;
    private String token;

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

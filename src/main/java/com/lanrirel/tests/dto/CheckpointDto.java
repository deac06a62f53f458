package com.lanrirel.tests.dto;

public class CheckpointDto {

    private String message;
    private long sessionId;
    private String token;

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

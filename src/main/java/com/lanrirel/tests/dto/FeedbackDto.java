package com.lanrirel.tests.dto;

public class FeedbackDto {

    private String message;
    private String email;
    private long sessionId;
    private String token;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

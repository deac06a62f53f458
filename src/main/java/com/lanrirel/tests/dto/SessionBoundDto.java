package com.lanrirel.tests.dto;

/**
 * What every call after the session start sends: the session id and the API token.
 */
public class SessionBoundDto {

    private long sessionId;
    private String token;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

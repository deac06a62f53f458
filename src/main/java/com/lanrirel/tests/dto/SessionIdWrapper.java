package com.lanrirel.tests.dto;

/**
 * Answer of the session start: the new session id and the server's status.
 */
public class SessionIdWrapper {

    private long payload;
    private String status;

    public long getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }
}

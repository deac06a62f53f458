/*
 * Body of the session start: token, version number, device information and email. It has no
 * session id, since that comes back in the answer.
 */
package com.lanrirel.tests.dto;

public class SessionDto {

    private String token;
    private int realVersion;
    private String deviceInfo;
    private String email;

    public void setToken(String token) {
        this.token = token;
    }

    public void setRealVersion(int realVersion) {
        this.realVersion = realVersion;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

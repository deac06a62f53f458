/*
 * A session-bound call that adds the crash's stack trace text.
 */
package com.lanrirel.tests.dto;

public class CrashDto extends SessionBoundDto {

    private String stackTrace;

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}

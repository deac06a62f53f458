package com.lanrirel.tests.dto;

/**
 * A call that carries a message.
 */
public class MessageDto extends SessionBoundDto {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}

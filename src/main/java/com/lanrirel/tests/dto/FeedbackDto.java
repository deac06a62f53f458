/*
 * A message call that adds the sender's email address.
 */
package com.lanrirel.tests.dto;

public class FeedbackDto extends MessageDto {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}

/*
 * A message call that adds the log tag to the message.
 */
package com.lanrirel.tests.dto;

public class LogDto extends MessageDto {

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }
}

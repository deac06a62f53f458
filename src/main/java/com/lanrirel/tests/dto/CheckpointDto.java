/*
 * A message call that adds no fields to MessageDto's message, session id and token.
 */
package com.lanrirel.tests.dto;

public class CheckpointDto extends MessageDto {
}

/*
 * Carries a caller-supplied message about a failed authentication; the serialVersionUID fixes its
 * serialized form.
 */
package com.lanrirel.tests.exceptions;

public class AuthenticationException extends LanrirelException{

    private static final long serialVersionUID = 4519276245720136148L;

    public AuthenticationException(String string) {
        super(string);
    }

}

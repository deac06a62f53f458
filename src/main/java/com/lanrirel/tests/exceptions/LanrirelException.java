/*
 * Unchecked base error for the testing library; the no-argument constructor supplies the class
 * name as the message, so that form never has a null message.
 */
package com.lanrirel.tests.exceptions;

public class LanrirelException extends RuntimeException{

    private static final long serialVersionUID = -2089427946492460997L;

    public LanrirelException() {
        super("LanrirelException");
    }

    public LanrirelException(String string) {
        super(string);
    }

    public LanrirelException(Throwable throwable) {
        super(throwable);
    }

    public LanrirelException(String string, Throwable throwable) {
        super(string, throwable);
    }

}

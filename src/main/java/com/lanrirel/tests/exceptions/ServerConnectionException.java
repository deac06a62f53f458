/*
 * Unchecked error for a failed HTTP exchange or an unexpected status; as a LanrirelException,
 * handlers catching the base type also catch it.
 */
package com.lanrirel.tests.exceptions;

public class ServerConnectionException extends LanrirelException{

    private static final long serialVersionUID = -7119997937013013109L;

    public ServerConnectionException(String string) {
        super(string);
    }

    public ServerConnectionException(Throwable throwable) {
        super(throwable);
    }

    public ServerConnectionException(String string, Throwable throwable) {
        super(string, throwable);
    }

}

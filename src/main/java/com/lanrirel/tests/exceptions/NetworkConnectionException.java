/*
 * Always has the fixed message "Network is not available"; the serialVersionUID fixes its
 * serialized form.
 */
package com.lanrirel.tests.exceptions;

public class NetworkConnectionException extends LanrirelException{

    private static final long serialVersionUID = 2861447052366810153L;

    public NetworkConnectionException() {
        super("Network is not available");
    }

}

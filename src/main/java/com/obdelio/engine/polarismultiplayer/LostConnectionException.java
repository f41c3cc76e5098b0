/*
 * IOException type for a lost connection. The constructors that take a cause keep only the message
 * text or the cause's toString(), not the cause itself.
 */
package com.obdelio.engine.polarismultiplayer;

import java.io.IOException;

public class LostConnectionException extends IOException {
    private static final long serialVersionUID = -123;

    public LostConnectionException() {
    }

    public LostConnectionException(String message) {
        super(message);
    }

    public LostConnectionException(String message, Throwable cause) {
        super(message);
    }

    public LostConnectionException(Throwable cause) {
        super(cause.toString());
    }
}

/*
 * An IOException that carries only a message.
 */
package app.errors;

import java.io.IOException;

public final class AppIoException extends IOException {
    private static final long serialVersionUID = 1;

    public AppIoException(String message) {
        super(message);
    }
}

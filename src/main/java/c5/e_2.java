/*
 * Socket-bound subclass of b5.c_2: B() closes the wrapped socket and logs a close failure instead
 * of passing it on, and x() turns a cause into a SocketTimeoutException with the message
 * "timeout".
 */
package c5;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import l4.l_2;

public final class e_2 extends b5.c_2 {
    private final Socket o;

    public e_2(Socket socket) {
        l_2.e(socket, "socket");
        this.o = socket;
    }

    @Override
    protected void B() {
        try {
            this.o.close();
        } catch (Exception exception) {
            f_2.a().log(Level.WARNING, "Failed to close timed out socket " + this.o, exception);
        } catch (AssertionError assertionError) {
            // Only AssertionErrors that f_2.b accepts are logged; any other is rethrown.
            if (!f_2.b(assertionError)) {
                throw assertionError;
            }
            f_2.a().log(Level.WARNING, "Failed to close timed out socket " + this.o, assertionError);
        }
    }

    @Override
    protected IOException x(IOException cause) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        // A null cause leaves the timeout exception unchained.
        if (cause != null) {
            socketTimeoutException.initCause(cause);
        }
        return socketTimeoutException;
    }
}

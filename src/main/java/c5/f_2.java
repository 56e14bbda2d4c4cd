/*
 * Holds one logger shared by this package; b is true only for an AssertionError that has a cause
 * and a non-null message that n_2.K matches against "getsockname failed".
 */
package c5;

import java.util.logging.Logger;

import l4.l_2;

import t4.n_2;

public abstract class f_2 {
    private static final Logger a = Logger.getLogger("okio.Okio");

    public static final Logger a() {
        return a;
    }

    public static final boolean b(AssertionError assertionError) {
        l_2.e(assertionError, "<this>");
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            if (message != null && n_2.K(message, "getsockname failed", false, 2, null)) {
                return true;
            }
        }
        return false;
    }
}

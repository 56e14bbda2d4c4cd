/*
 * Holds one zero-length byte array, which a() returns to every caller.
 */
package c5;

public abstract class g_2 {
    private static final byte[] a = new byte[0];

    public static final byte[] a() {
        return a;
    }
}

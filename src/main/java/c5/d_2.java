/*
 * Binary search over sorted int arrays; b runs it over an x_2 value for position + 1, bounded by
 * the length of D(), and turns a miss into its insertion index.
 */
package c5;

import b5.x_2;

import l4.l_2;

public abstract class d_2 {
    public static final int a(int[] array, int value, int fromIndex, int toIndex) {
        l_2.e(array, "<this>");
        int high = toIndex - 1;
        int low = fromIndex;
        while (low <= high) {
            // The unsigned shift halves the sum without going negative even if low + high
            // overflows int.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // A miss encodes the insertion point: for {2, 5, 9} and 6, low ends at 2, giving -3.
        return (-low) - 1;
    }

    // Searches C() for position + 1; when not found, returns the insertion point.
    public static final int b(x_2 byteString, int position) {
        l_2.e(byteString, "<this>");
        int index = a(byteString.C(), position + 1, 0, byteString.D().length);
        // ~(-3) is 2, which undoes the -low - 1 encoding.
        return index >= 0 ? index : ~index;
    }
}

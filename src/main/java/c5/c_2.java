package c5;

public abstract class c_2 {
    public static final int a(char c) {
        return b(c);
    }

    // Converts a single hex digit character to its numeric value.
    private static final int b(char c) {
        // ':' is the character right after '9', so this range is exactly '0' to '9'.
        if ('0' <= c && c < ':') {
            return c - '0';
        } else if ('a' <= c && c < 'g') {
            // 'W' is 'a' minus 10, so 'a' gives 10 and 'f' gives 15; '7' does the same for
            // uppercase.
            return c - 'W';
        } else if ('A' <= c && c < 'G') {
            return c - '7';
        } else {
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
    }
}

package app.form2;

/**
 * forward is declared first, so its ordinal is 0 and backward's is 1.
 */
public enum Direction {
    forward,// движение вперед
    backward// движение назад
}

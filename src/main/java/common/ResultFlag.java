package common;

/**
 * Integer flag values in the server's answers, for example auto_next of a survey question (older
 * copy: ApiContract.GetSurveyQuestions.Response.autoNextYesValue).
 */
public final class ResultFlag {

    /**
     * Boxed, so compare it with equals against an Integer.
     */
    public static final Integer YES = 1;

    /**
     * The same value as a plain int, for comparisons with ==.
     */
    public static final int positive = 1;

    /**
     * Private so the class is never instantiated; it only groups constant values.
     */
    private ResultFlag() {
    }
}

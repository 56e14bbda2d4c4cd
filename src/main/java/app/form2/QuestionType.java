/*
 * Lists the kinds of form question, each bound to a fixed integer code, and finds a constant
 * either from a text name or from its code. The two lookups differ: name matching ignores case and
 * falls back to other, while an unknown code gives null.
 */
package app.form2;

public enum QuestionType {
    unused(0),
    select(3),
    check(7),
    dropdown(5),
    memo(6),
    text(2),
    multi(4),
    rating(8),
    formname(15),
    integer(9),
    _double(10),
    currency(14),
    date(11),
    time(12),
    datetime(13),
    selectSearch(16),
    spec(998),
    other(999);

    private final int code;

    /**
     * Получить тип вопроса по строке.
     */
    public static QuestionType fromName(String name){
        // Most names equal the constant names, but double maps to _double and select_search to
        // selectSearch; unused, dropdown and spec cannot be reached by name.
        if (name.equalsIgnoreCase("select"))
            return QuestionType.select;
        else if (name.equalsIgnoreCase("check"))
            return QuestionType.check;
        else if (name.equalsIgnoreCase("text"))
            return QuestionType.text;
        else if (name.equalsIgnoreCase("memo"))
            return QuestionType.memo;
        else if (name.equalsIgnoreCase("multi"))
            return multi;
        else if (name.equalsIgnoreCase("rating"))
            return QuestionType.rating;
        else if (name.equalsIgnoreCase("formname"))
            return  QuestionType.formname;
        else if (name.equalsIgnoreCase("integer"))
            return  QuestionType.integer;
        else if (name.equalsIgnoreCase("double"))
            return  QuestionType._double;
        else if (name.equalsIgnoreCase("currency"))
            return  QuestionType.currency;
        else if (name.equalsIgnoreCase("date"))
            return  QuestionType.date;
        else if (name.equalsIgnoreCase("time"))
            return  QuestionType.time;
        else if (name.equalsIgnoreCase("datetime"))
            return  QuestionType.datetime;
        else if (name.equalsIgnoreCase("select_search"))
            return  QuestionType.selectSearch;
        return QuestionType.other;
    }

    /**
     * Получить тип вопроса по коду, или null, если такого кода нет.
     */
    public static QuestionType fromCode(int code) {
        // Scans every constant in order; all codes are distinct, so at most one matches, e.g. 10
        // gives _double and 1 gives null.
        for (QuestionType type : QuestionType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return null;
    }

    QuestionType(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}

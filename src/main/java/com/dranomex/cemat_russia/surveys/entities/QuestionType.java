/*
 * Lists question kinds, each paired with a fixed numeric id. It converts to a kind either from
 * that id or from a lowercase type name.
 */
package com.dranomex.cemat_russia.surveys.entities;

/**
 * The ids are not in declaration order and have gaps, so use getTypeId rather than ordinal() when
 * storing or comparing.
 */
public enum QuestionType {
    unused (0),
    select (3),
    check(7),
    dropdown(5),
    memo(6),
    text(2),
    multi(4),
    rating(8),
    formname(15),
    integer (9),
    _double(10),
    currency(14),
    date(11),
    time(12),
    datetime(13),
    selectSearch(16),
    spec(998),
    other(999);

    private int typeId;

    QuestionType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Scans every constant linearly. An id with no constant, such as 1, returns null rather than
     * other.
     */
    public static QuestionType fromTypeId(int typeId) {
        for (QuestionType questionType : QuestionType.values()) {
            if (questionType.getTypeId() == typeId) {
                return questionType;
            }
        }
        return null;
    }

    /**
     * Matching ignores case. "double" maps to _double and "select_search" to selectSearch. Any
     * other string, including "dropdown", "unused" and "spec", falls through to other, and a null
     * string throws NullPointerException.
     */
    public static QuestionType fromString(String typeString) {
        if (typeString.equalsIgnoreCase("select"))
            return select;
        else if (typeString.equalsIgnoreCase("check"))
            return check;
        else if (typeString.equalsIgnoreCase("text"))
            return text;
        else if (typeString.equalsIgnoreCase("memo"))
            return memo;
        else if (typeString.equalsIgnoreCase("multi"))
            return multi;
        else if (typeString.equalsIgnoreCase("rating"))
            return rating;
        else if (typeString.equalsIgnoreCase("formname"))
            return formname;
        else if (typeString.equalsIgnoreCase("integer"))
            return integer;
        else if (typeString.equalsIgnoreCase("double"))
            return _double;
        else if (typeString.equalsIgnoreCase("currency"))
            return currency;
        else if (typeString.equalsIgnoreCase("date"))
            return date;
        else if (typeString.equalsIgnoreCase("time"))
            return time;
        else if (typeString.equalsIgnoreCase("datetime"))
            return datetime;
        else if (typeString.equalsIgnoreCase("select_search"))
            return selectSearch;
        else {
            return other;
        }
    }
}

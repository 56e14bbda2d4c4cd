/*
 * Parses one question-link rule from a semicolon-separated string into a mode, an optional
 * question number with its raw value, and a map from source question numbers to the answer values
 * that trigger the link. All parsing happens in the string constructor. A parenthesised form
 * yields several conditions joined by || or && and sets the conjunctive flag. Plain forms give one
 * or more questions sharing a value set. The object moves between Android components as a
 * Parcelable, written and read field by field in the same order.
 */
package app.form2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import logging.Logger;

/**
 * Правило связи вопроса, разбираемое из строки
 */
public class Barcode implements Parcelable {

    /**
     * типы правил связей
     */
    public enum ConditionType {

        /**
         * Matched case-insensitively against the first semicolon field; any other text leaves mode
         * null.
         */
        show, hide, view_once, hidden, fix_select_3
    }

    //вид связи
    private ConditionType mode;
    //номер вопроса
    private Integer id;
    //код вопроса
    private String value;

    /**
     * ключ - номер вопроса от которого идет связь, <br>
     * значение - множество значений, при которых связь действует <br>
     */
    private HashMap<Integer, HashSet<String>> conditions = new HashMap<>();

    /**
     * тип связи - использование дизъюнктивной или конъюнктивной нормальной формы
     */
    private Boolean conjunctive = false;

    /**
     * получить вид связи (показать, скрыть и пр)
     */
    public ConditionType getMode() {
        return mode;
    }

    /**
     * получить код вопроса
     */
    public String getValue() {
        return value;
    }

    /**
     * получить номер вопроса
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes alter this rule's conditions.
     */
    public HashMap<Integer, HashSet<String>> getConditions() {
        return conditions;
    }

    /**
     * конструктор разбора кода
     */
    public Barcode(String line) {
        String a1[] = line.split(";");
        try {
            if (a1[0].equalsIgnoreCase("show")) mode = ConditionType.show;
            else if (a1[0].equalsIgnoreCase("view_once")) mode = ConditionType.view_once;
            else if (a1[0].equalsIgnoreCase("hide")) mode = ConditionType.hide;
            else if (a1[0].equalsIgnoreCase("hidden")) mode = ConditionType.hidden;
            else if (a1[0].equalsIgnoreCase("fix_select_3")) mode = ConditionType.fix_select_3;
            // Example: show;(3;a,b||4;c) becomes the text 3;a,b||4;c, giving conditions {3:{a,b},
            // 4:{c}} with conjunctive false.
            if (line.contains("(") || line.contains(")")) {
                String a2[] = null;
                // Cutting from the first ( drops the mode prefix, and stripping both brackets
                // leaves only the condition list.
                line = line.substring(line.indexOf("(")).replaceAll("\\(", "").replaceAll("\\)", "");
                // Only one operator is used: when || is present the text is split on it alone, and
                // any && stays inside a part.
                if (line.contains("||")) {
                    a2 = line.split("\\|\\|");
                    conjunctive = false;
                } else if (line.contains("&&")) {
                    a2 = line.split("&&");
                    conjunctive = true;
                } else {
                    a2 = new String[]{line};
                }
                for (String line2 : a2) {
                    String a3[] = line2.split(";");
                    int quest = 0;
                    if (a3.length >= 1) quest = Integer.valueOf(a3[0]);
                    // Each part needs a value field after its number; a part without one throws
                    // into the catch below, keeping the parts already stored.
                    HashSet<String> set = new HashSet<>(Arrays.asList(a3[1].split(",")));
                    conditions.put(quest, set);
                }
                // Returning here leaves id and value null for bracketed rules.
                return;
            }

            // Example: hide;1,2;x,y maps questions 1 and 2 each to its own set {x,y}.
            if (a1.length >= 2 && a1[1].contains(",")) {
                String quest = a1[0];
                String a2[] = a1[1].split(",");
                String a3[] = a1[2].split(",");
                for (String val : a2) {
                    HashSet<String> set = new HashSet<>(Arrays.asList(a3));
                    conditions.put(Integer.valueOf(val), set);
                }
            }
            else {
                // Example: show;5;a,b gives id 5, value a,b and conditions {5:{a,b}}, while show;5
                // sets id 5 and leaves the map empty.
                Integer quest = null;
                if (a1.length >= 2) quest = Integer.valueOf(a1[1]);
                id = quest;
                value = a1.length >= 3 ? a1[2] : null;
                if (a1.length >= 3) {
                    HashSet<String> set = new HashSet<>(Arrays.asList(a1[2].split(",")));
                    conditions.put(quest, set);
                }
            }
        } catch (Exception e) {
            // A parse error, such as a non-numeric question number, is logged and not rethrown, so
            // the object keeps whatever was set before it.
            e.printStackTrace();
            Logger.e(getClass().getName(), "Ошибка разбора", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Produces for example show;5;a,b; and leaves out conditions and conjunctive.
        return mode.name().toLowerCase() + ";" + id + ";" + value + ";";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mode);
        // A null id is written as 0, so the restored copy reports 0 rather than null.
        dest.writeInt(id == null ? 0 : id);
        dest.writeString(value);
        dest.writeSerializable(conditions);
    }

    //по переданным параметрам восстанавливаем объект
    public Barcode(Parcel in) {
        // Reads must follow the write order exactly; conjunctive is not written, so the restored
        // copy holds its initial false.
        mode = (ConditionType) in.readSerializable();
        id = in.readInt();
        value = in.readString();
        conditions = (HashMap<Integer, HashSet<String>>) in.readSerializable();
    }

    //для восстановления объекта после передачи параметров
    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}

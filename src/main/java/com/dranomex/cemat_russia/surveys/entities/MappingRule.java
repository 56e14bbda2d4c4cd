/*
 * Parses a semicolon-separated rule into an action, a question id, a raw answer string and a map
 * from question ids to accepted answers. It also carries the rule through a Parcel. Its nested
 * OnceAnswers holds per-question answers keyed by id and converts them to and from a JSON object
 * string.
 */
package com.dranomex.cemat_russia.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingRule implements Parcelable {
    public enum Action { show, hide, view_once, hidden, fix_select_3}

    private Action mAction;
    private Integer mQuestionId;
    private String mQuestionAnswer;

    /**
     * Maps each question id to the set of answer strings the rule matches. It stays empty when the
     * rule has no answer block.
     */
    private HashMap<Integer, HashSet<String>> mRules = new HashMap<>();

    /**
     * Reads the fields in exactly the order writeToParcel writes them: action, question id,
     * answer, rules map. Changing either side alone would misread the parcel.
     */
    public MappingRule(Parcel in) {
        mAction = (Action) in.readSerializable();
        // readValue matches writeValue, so a null mQuestionId is kept.
        mQuestionId = (Integer) in.readValue(Integer.class.getClassLoader());
        mQuestionAnswer = in.readString();
        mRules = (HashMap<Integer, HashSet<String>>) in.readSerializable();
    }
    /**
     * For example, "show;12;yes" gives show, id 12, answer "yes" and rules {12: {yes}}.
     * "hide;3,4;a,b" leaves the id null and puts {a, b} under both 3 and 4.
     */
    public MappingRule(String content){
        String[] blocks = content.split(";");
        try {
            // An unrecognised action leaves mAction null, and toString then prints "null".
            if (blocks[0].equalsIgnoreCase("show"))
                mAction = Action.show;
            else if (blocks[0].equalsIgnoreCase("view_once"))
                mAction = Action.view_once;
            else if (blocks[0].equalsIgnoreCase("hide"))
                mAction = Action.hide;
            else if (blocks[0].equalsIgnoreCase("hidden"))
                mAction = Action.hidden;
            else if (blocks[0].equalsIgnoreCase("fix_select_3"))
                mAction = Action.fix_select_3;

            // A comma means the second block lists several ids, so no single question id is set
            // here.
            if (!blocks[1].contains(","))
                mQuestionId = Integer.valueOf(blocks[1]);

            if (blocks.length > 2)
                mQuestionAnswer = blocks[2];
            else
                mQuestionAnswer = null;

            String action = blocks[0];

            // In the list form every id gets its own HashSet built from the same answers. A
            // missing third block throws here and is caught below.
            if(blocks.length >=2 && blocks[1].contains(",")){
                String[] questionIds = blocks[1].split(",");
                String[] answers = blocks[2].split(",");
                for (String id : questionIds) {
                    HashSet<String> set = new HashSet<>(Arrays.asList(answers));
                    mRules.put(Integer.valueOf(id), set);
                }
            }
            else {
                // The single-id form re-parses the id, and its answer block is split on commas
                // into the set.
                if(blocks.length >= 2)
                    mQuestionId = Integer.valueOf(blocks[1]);
                else
                    mQuestionId = 0;
                if (blocks.length >= 3) {
                    String answers = blocks[2];
                    HashSet<String> set = new HashSet<>(Arrays.asList(answers.split(",")));
                    mRules.put(mQuestionId, set);
                }
            }
        }
        catch(Exception ex) {
            // On any failure the rule is logged and still created, keeping whatever fields were
            // set before the error.
            ex.printStackTrace();
            DranomexHelper.logError(getClass().getName(), "Ошибка разбора", ex);
        }
    }

    /**
     * Only the action, id and raw answer are written back, not mRules. The list form therefore
     * prints its id as null, and "show;12;yes" becomes "show;12;yes;".
     */
    public String toString(){
        return (mAction != null ? mAction.name().toLowerCase() : null)+";"+mQuestionId+";"+mQuestionAnswer+";";
    }

    public Action getAction(){
        return mAction;
    }
    public Integer getQuestionId(){
        return mQuestionId;
    }
    public String getQuestionAnswer(){
        return mQuestionAnswer;
    }
    /**
     * Returns the map held by this rule, not a copy, so callers' changes affect the rule.
     */
    public HashMap<Integer, HashSet<String>> getRules(){ return mRules; }

    public static final Creator<MappingRule> CREATOR = new Creator<MappingRule>() {
        @Override
        public MappingRule createFromParcel(Parcel in) {
            return new MappingRule(in);
        }

        @Override
        public MappingRule[] newArray(int size) {
            return new MappingRule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mAction);
        dest.writeValue(mQuestionId);
        dest.writeString(mQuestionAnswer);
        dest.writeSerializable(mRules);
    }

    public static class OnceAnswers {
        private static final String ARRAY_KEY = "array";
        /**
         * Keys are question ids and values are the answer strings stored for them.
         */
        public HashMap<Integer, String> Answers = new HashMap<>();

        /**
         * Expects a JSON object such as {"5":"yes"}. Invalid JSON or a non-numeric key silently
         * stops reading and keeps the entries already added.
         */
        public OnceAnswers(String answers) {
            try {
                JSONObject json = new JSONObject(answers);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    Answers.put(Integer.valueOf(key), value);
                }
            }
            catch (Exception e) {}
        }

        /**
         * Writes each id as a string key, reversing the constructor. It returns null if JSONObject
         * rejects an entry.
         */
        public String getJsonString() {
            try {
                JSONObject json = new JSONObject();
                for (Integer key : Answers.keySet()) {
                    String value = Answers.get(key);
                    json.put(String.valueOf(key), value);
                }
                return json.toString();
            }
            catch(JSONException e) {
                return null;
            }
        }
    }
}

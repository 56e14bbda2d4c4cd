/*
 * Converts raw survey question records into Question models. Numeric strings become ints and
 * flags, semicolon-separated answer lists become one string list per language, and the type name
 * picks a QuestionType. prepare runs once everything else is set.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.ResultFlag;

import app.db2.Question;

import app.form2.Barcode;
import app.form2.QuestionType;

public class RawGetSurveyQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyQuestionRecordItem> RECORDITEMS;

    public static class SurveyQuestionRecordItem {
        public int id;
        public int survey_id;
        public String title;
        public String title_en;
        public String title_lang3;
        public String ordering;
        public String required;
        public String values;
        public String values_en;
        public String values_lang3;
        public String answer_one;
        public String answer_other;
        public String type;
        public String mapping_rules;
        public String auto_next;
        public String sr_formid;

        /**
         * surveyId comes from the caller, not from the record's survey_id. ordering, required,
         * answer_other and sr_formid must hold numeric strings, because a null or non-numeric
         * value throws NumberFormatException out of this method. values must not be null.
         */
        public Question toSurveyQuestion(int surveyId) {
            Question question = new Question(id);
            question.setSurveyId(surveyId);
            question.setTitle(title);
            question.setTitleEn(title_en);
            question.setTitleLang3(title_lang3);
            question.setOrdering(Integer.valueOf(ordering));
            question.setRequired(Integer.valueOf(required).equals(1));
            // split drops trailing empty entries, so "a;b;c" gives [a, b, c] and "a;b;" gives [a,
            // b]; an empty string gives one empty entry.
            question.setValues(new ArrayList<>(Arrays.asList(values.split(";"))));
            if (values_en != null) {
                question.setValuesEn(new ArrayList<>(Arrays.asList(values_en.split(";"))));
            }
            if (values_lang3 != null) {
                question.setValuesLang3(new ArrayList<>(Arrays.asList(values_lang3.split(";"))));
            }
            question.setAnswerOther(Integer.valueOf(answer_other).equals(1));
            question.setType(QuestionType.fromName(type));

            // The literal text "null", in any letter case, counts as absent, just like a real null
            // or an empty string.
            if (mapping_rules != null && !mapping_rules.equalsIgnoreCase("null") && mapping_rules.length() > 0) {
                question.setMappingRules(new Barcode(mapping_rules));
            }

            // free-text questions get a single empty answer option
            if (question.getType() == QuestionType.text || question.getType() == QuestionType.memo) {
                // All three languages share this one list instance.
                ArrayList<String> defaultValues = new ArrayList<>();
                defaultValues.add("");
                question.setValues(defaultValues);
                question.setValuesEn(defaultValues);
                question.setValuesLang3(defaultValues);
            }
            // A null auto_next means false; otherwise the flag is true only when the parsed number
            // equals ResultFlag.YES.
            if (auto_next != null) {
                question.setAutoNext(Integer.valueOf(auto_next).equals(ResultFlag.YES));
            } else {
                question.setAutoNext(false);
            }

            question.setSrFormId(Integer.valueOf(sr_formid));
            question.prepare();
            return question;
        }

    }
}

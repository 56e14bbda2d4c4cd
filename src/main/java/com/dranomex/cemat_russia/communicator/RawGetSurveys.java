/*
 * Converts raw survey records into ExpoState models. The enabled state comes from the caller, and
 * the "1"-style text flags and date-time strings become booleans and dates.
 */
package com.dranomex.cemat_russia.communicator;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.db2.ExpoState;

public class RawGetSurveys extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyRecordItem> RECORDITEMS;

    public static class SurveyRecordItem {
        public int id;
        public String title;
        public String title_en;
        public String title_lang3;
        public Integer view_start_mp;
        public Long exposition_id;
        public Integer survey_id;
        public String dt_start;
        public String dt_end;
        public Long company_id;
        public String last_msg;
        public String last_msg_en;
        public String last_msg_lang3;
        public String published;
        public String trash;
        public String passed;

        /**
         * Uses survey_id as the model id when it is non-null and positive, and id otherwise. For
         * example, id 7 with survey_id 12 gives 12, while survey_id 0 or null gives 7. A new
         * SimpleDateFormat on each call keeps parsing local to that call.
         */
        public ExpoState toSurvey(boolean isEnabled) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            int surveyId = id;
            if (!(survey_id == null) && survey_id > 0) {
                surveyId = survey_id;
            }

            ExpoState survey = new ExpoState("RU", surveyId);

            survey.setEnabled(isEnabled);
            survey.setTitle(title);
            survey.setTitleEn(title_en);
            survey.setTitleLang3(title_lang3);
            if (view_start_mp != null) {
                survey.setViewStartMp(view_start_mp.equals(1));
            }
            survey.setEventId(exposition_id);

            // Both dates share one try, so a start date that fails to parse also skips the end
            // date. The error is printed and conversion carries on with those dates unset.
            try {
                if (!TextUtils.isEmpty(dt_start)) {
                    survey.setStartDate(format.parse(dt_start));
                }
                if (!TextUtils.isEmpty(dt_end)) {
                    survey.setEndDate(format.parse(dt_end));
                }
            } catch (ParseException error) {
                error.printStackTrace();
            }

            // Each text flag is true only for "1" and false for any other non-empty text; null or
            // empty leaves the model's value untouched.
            if (!TextUtils.isEmpty(published)) {
                survey.setPublished(published.equalsIgnoreCase("1"));
            }
            if (!TextUtils.isEmpty(trash)) {
                survey.setTrash(trash.equalsIgnoreCase("1"));
            }
            if (!TextUtils.isEmpty(passed)) {
                survey.setPassed(passed.equalsIgnoreCase("1"));
            }

            survey.setCompanyId(company_id);
            survey.setLastMsg(last_msg);
            survey.setLastMsgEn(last_msg_en);
            survey.setLastMsgLang3(last_msg_lang3);
            survey.onLoad();
            return survey;
        }
    }
}

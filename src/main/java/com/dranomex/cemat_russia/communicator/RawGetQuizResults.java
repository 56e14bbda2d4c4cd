/*
 * Carries quiz answers with their counts; each count arrives as a string and is not converted
 * here.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

public class RawGetQuizResults extends RawApiAnswer {

    public List<QuizResultRecordItem> RECORDITEMS;

    public static class QuizResultRecordItem {
        public String answer;
        public String answer_count;
    }
}

/*
 * Carries raw program question records and converts each one into a ProgramQuestion, normalising
 * the parent question id and parsing the created date.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.ProgramQuestion;

import utils.DateUtils2;

public class RawGetProgramQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ProgramQuestionRecordItem> RECORDITEMS;

    public static class ProgramQuestionRecordItem {
        public long id;
        public long user_id;
        public String questiontext;
        /**
         * Boxed, so a missing status reaches the model as null rather than 0.
         */
        public Integer status;
        public long speaker_id;
        public long pid_question;
        public long program_id;
        public String author_name;
        public String created;

        public ProgramQuestion toProgramQuestion() {
            ProgramQuestion programQuestion = new ProgramQuestion();
            programQuestion.setProgramId(program_id);
            programQuestion.setProgramQuestionId(id);
            programQuestion.setQuestionText(questiontext);
            programQuestion.setSpeakerId(speaker_id);
            programQuestion.setStatus(status);
            programQuestion.setUserId(user_id);

            // A parent id of -1 becomes 0, so -1 and 0 end up as the same value in the model. The
            // field itself is overwritten, so a later call on the same record already finds 0.
            if(pid_question == -1)
                pid_question = 0;

            programQuestion.setPidQuestion(pid_question);
            programQuestion.setAuthorName(author_name);
            programQuestion.setCreated(DateUtils2.parseDate(created));
            programQuestion.onLoaded();

            return programQuestion;
        }
    }
}

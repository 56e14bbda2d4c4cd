/*
 * Carries a list of raw meet extension records and converts each one into a MeetExt model through
 * toManagerMeetExt, turning the created and datecheck strings into dates with
 * DateUtils2.parseDate.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.MeetExt;

import utils.DateUtils2;

public class RawGetManagerMeetExt extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ManagerMeetExtRecordItem> RECORDITEMS;

    public static class ManagerMeetExtRecordItem {
        public long id;
        public long author_id;
        public String created;
        public String datecheck;
        public long type;
        public String msg;
        public String filepath;
        public long trash;

        /**
         * Sets every field first and calls onLoad only afterwards, so whatever onLoad does sees
         * the complete object, dates included.
         */
        public MeetExt toManagerMeetExt() {
            MeetExt mext = new MeetExt(id);
            mext.setType(type);
            mext.setDateCreated(DateUtils2.parseDate(created));
            mext.setDateCheck(DateUtils2.parseDate(datecheck));
            mext.setMsg(msg);
            mext.setFilePath(filepath);
            mext.setTrash(trash);
            mext.setAuthorId(author_id);
            mext.onLoad();
            return mext;
        }
    }
}

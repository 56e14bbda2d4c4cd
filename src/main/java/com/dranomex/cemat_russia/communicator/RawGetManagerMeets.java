/*
 * Carries a list of raw manager meeting records, with RECORDCOUNT beside it, and converts each
 * record into an ItemRecord through toManagerMeet.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.ItemRecord;

import utils.DateUtils2;

public class RawGetManagerMeets extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ManagerMeetRecordItem> RECORDITEMS;

    public static class ManagerMeetRecordItem {
        public long id;
        public long exposition_id;
        public String date;
        public String status;
        public int trash;

        public String cart_guid;

        public long company_id;
        public String meet_num;
        public String other_manager;
        public String visitor_name;

        /**
         * Builds a fresh ItemRecord on each call and parses date with DateUtils2.parseDate.
         * Archived is forced to false whatever the raw record holds, and onLoad is called once all
         * the setters have run.
         */
        public ItemRecord toManagerMeet() {
            ItemRecord record = new ItemRecord(id);
            record.setDateCreated(exposition_id);
            record.setExpoId(DateUtils2.parseDate(date));
            record.setTitle(status);
            record.setSortOrder(trash);

            record.setImage(cart_guid);
            record.setCompanyId(company_id);
            record.setRating(meet_num);
            record.setSearchString(other_manager);
            record.setArchived(false);
            record.onLoad();
            return record;
        }
    }
}

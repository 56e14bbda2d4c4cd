/*
 * Carries raw point records and converts each one into a PointRecord through toPointRecord.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.PointRecord;

public class RawGetPoints extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<PointItem> RECORDITEMS;

    public static class PointItem {
        public int id;
        public String cartGuid;
        public int points;
        public int exposition_id;
        public int type_id;
        public String description;
        public int user_id;
        public String created;

        /**
         * Copies all eight fields one-to-one onto a new PointRecord. created stays a string
         * instead of being parsed into a date, and no load hook is called.
         */
        public PointRecord toPointRecord() {
            PointRecord pointRecord = new PointRecord();
            pointRecord.setId(id);
            pointRecord.setCartGuid(cartGuid);
            pointRecord.setPoints(points);
            pointRecord.setExpositionId(exposition_id);
            pointRecord.setTypeId(type_id);
            pointRecord.setDescription(description);
            pointRecord.setCreated(created);
            pointRecord.setUserId(user_id);
            return pointRecord;
        }
    }

}

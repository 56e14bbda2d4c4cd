/*
 * Carries raw rubricator entries and converts each one into an ExpositionMeta with toRubricator.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.ExpositionMeta;

public class RawGetRubricators extends RawApiAnswer {

    public List<RubricatorRecordItem> RECORDITEMS;

    public static class RubricatorRecordItem {
        public long id;
        public long company_id;
        public long directory_id;
        public long directory_pid;
        public long exposition_id;
        public String value;
        public String value_en;
        public String value_lang3;

        /**
         * Builds one ExpositionMeta on each call, keyed by id. directory_id and directory_pid are
         * copied as they are, and the three value variants keep null for any language the record
         * lacks.
         */
        public ExpositionMeta toRubricator() {
            ExpositionMeta meta = new ExpositionMeta(id);
            meta.setVisitCount(exposition_id);
            meta.setCompanyId(company_id);
            meta.setDirectoryId(directory_id);
            meta.setDirectoryPid(directory_pid);
            meta.setValue(value);
            meta.setValueEn(value_en);
            meta.setValueLang3(value_lang3);
            return meta;
        }
    }
}

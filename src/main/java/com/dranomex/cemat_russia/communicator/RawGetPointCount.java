/*
 * Carries point totals per exposition id; callers read the public fields directly, with no
 * conversion step.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

public class RawGetPointCount extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<PointCountItem> RECORDITEMS;

    public static class PointCountItem {
        public int exposition_id;
        public int point_count;
    }
}

/*
 * Maps exhibition stand rows onto Exhibitor entities, decoding HTML-escaped quotes in the stand
 * number.
 */
package com.dranomex.cemat_russia.communicator;

import android.text.TextUtils;

import java.util.List;

import app.db2.Exhibitor;

/**
 * Базовые данные стояния на выставке для выставки
 *
 */

public class RawGetExhibitors extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<GetExhibitorsRecordItem> RECORDITEMS;

	public static class GetExhibitorsRecordItem {
		public long id;
		public long exposition_id;
		public String link_company_ids;
		public String scheme_pos;
		public String space_number;
		public int order_level;

		public Exhibitor toExhibitor() {
			Exhibitor r = new Exhibitor();
			r.setCompanyId(id);
			// A null or empty number is stored as it is. Any other number has every "&quot;"
			// replaced by a double quote, so "A&quot;12" becomes A"12.
			if (!TextUtils.isEmpty(space_number)) {
				r.setSpaceNumber(space_number.replaceAll("&quot;", "\""));
			} else {
				r.setSpaceNumber(space_number);
			}
			r.setExpositionId(exposition_id);
			r.setSchemePos(scheme_pos);
			r.setOrderLevel(order_level);
			r.setLinkCompanyIds(link_company_ids);
			// The search text is built after the stand number and the other fields have been set.
			r.buildSearchText();
			return r;
		}
	}
}

/*
 * Maps the user's favourite-company rows from the API onto FavCompany entities.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.FavCompany;

import utils.DateUtils2;

/**
 * Содержание избранных компаний Пользователя
 *
 */

public class RawGetFavComp extends RawApiAnswer {
	public List<FavCompRecordItem> RECORDITEMS;
	public static class FavCompRecordItem {
		public long id;
		public long user_id;
		public long company_id;
		public long exposition_id;
		public String created;
		public long trash;
		
		public FavCompany toFavComp() {
			FavCompany r = new FavCompany();
			r.setId(id);
			r.setCompanyId(company_id);
			r.setExpoId(exposition_id);
			// The created string is parsed to a date. trash becomes true only when it equals 1.
			r.setExtraId(DateUtils2.parseDate(created));
			r.setTrash(trash == 1);
			return r;
		}
	}
}

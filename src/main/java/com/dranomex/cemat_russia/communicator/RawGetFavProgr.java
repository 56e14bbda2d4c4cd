/*
 * Maps the user's favourite programme-session rows from the API onto FavProgram entities.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.FavProgram;

import utils.DateUtils2;

/**
 * Содержание избранных лекций Пользователя
 *
 */

public class RawGetFavProgr extends RawApiAnswer {
	public List<FavProgrRecordItem> RECORDITEMS;
	public static class FavProgrRecordItem {
		public long id;
		public long user_id;
		public long program_id;
		public String created;
		public long trash;
		
		/**
		 * The row carries no exhibition id, so the caller passes it in. created is parsed to a
		 * date, and trash is true only for 1.
		 */
		public FavProgram toFavProgr(long expositionId) {
			FavProgram r = new FavProgram();
			r.setId(id);
			r.setPosition(user_id);
			r.setProgramId(program_id);
			r.setExpoId(expositionId);
			r.setExtra(DateUtils2.parseDate(created));
			r.setTrash(trash == 1);
			return r;
		}
	}
}

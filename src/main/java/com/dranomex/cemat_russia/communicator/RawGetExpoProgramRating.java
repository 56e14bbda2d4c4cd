/*
 * Holds the current user's rating for each programme session, keyed by program_id.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

/**
 * Ответ API - оценки пользователя по лекциям
 *
 */

public class RawGetExpoProgramRating extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<ExpoProgramRatingRecordItem> RECORDITEMS;
	
	public static class ExpoProgramRatingRecordItem {
		public long program_id;
		public int rating;

	}
}

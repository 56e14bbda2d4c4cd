/*
 * Holds per-session seat counts from the API. Every number starts at -1, so a field the answer
 * leaves out stays -1 instead of reading as 0.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

/**
 * Ответ API - количество мест
 *
 */

public class RawGetExpoProgramPlaceCount extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<RawGetExpoProgramPlaceCountItem> RECORDITEMS;
	
	/**
	 * One row per session type, holding total places, confirmed places and the user's
	 * confirmation.
	 */
	public static class RawGetExpoProgramPlaceCountItem {
		public int type_id = -1;
		public int trash = -1;
		public int published = -1;
		public int places = -1;
		public int places_confirm = -1;
		public int user_confirm = -1;
	}
}

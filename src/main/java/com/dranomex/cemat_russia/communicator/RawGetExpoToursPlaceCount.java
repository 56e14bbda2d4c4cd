/*
 * Holds per-tour seat counts from the API. Unlike the programme version, each row also carries an
 * id, and all values start at -1.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

/**
 * Ответ API - количество мест в турах
 *
 */

public class RawGetExpoToursPlaceCount extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<RawGetExpoToursPlaceCountItem> RECORDITEMS;
	
	/**
	 * -1 marks a value the answer did not fill, which keeps it apart from a real count of 0.
	 */
	public static class RawGetExpoToursPlaceCountItem {
		public int id = -1;
		public int type_id = -1;
		public int trash = -1;
		public int published = -1;
		public int places = -1;
		public int places_confirm = -1;
		public int user_confirm = -1;
	}
}

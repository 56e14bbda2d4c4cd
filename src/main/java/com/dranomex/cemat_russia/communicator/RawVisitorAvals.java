/*
 * Holds a list of visitor answer records. toVisitorAval copies anket_id, cart_id, value and
 * value_other into a new VisitorAnswer and calls touch() only after all four setters, so touch
 * sees the filled object.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.VisitorAnswer;

public class RawVisitorAvals extends RawApiAnswer {

	public int RECORDCOUNT;
	public List<VisitorAvalRecordItem> RECORDITEMS;

	public static class  VisitorAvalRecordItem {
		public int cart_id;
		public int anket_id;
		public String value;
		public String value_other;
		public VisitorAnswer toVisitorAval(){
			VisitorAnswer visitorAnswer = new VisitorAnswer();
			visitorAnswer.setAnketId(anket_id);
			visitorAnswer.setCartId(cart_id);
			visitorAnswer.setValue(value);
			visitorAnswer.setValueOther(value_other);
			visitorAnswer.touch();
			return visitorAnswer;
		}
	}
}

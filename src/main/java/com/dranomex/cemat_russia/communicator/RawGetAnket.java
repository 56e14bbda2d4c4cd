/*
 * Form field definitions of an exposition's questionnaire. toAnket packs each record into a
 * ScanItem, using that class's generic setters for questionnaire attributes.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.ScanItem;

public class RawGetAnket extends RawApiAnswer
{
	public int		RECORDCOUNT;
	public List<GetAnketRecordItem>	RECORDITEMS;

	static public class GetAnketRecordItem
	{
		public int sr_hide;
		public String name;
		public long id;

		public String title;
		public String title_en;
		public String title_lang3;

		public String for_visitor_status;
		public int order;
		public int type;
		public long exposition_id;
		public String mask;
		public int isother;
		public int sr_formid;
		public String sr_mapping_rules;
		public int online_req;
		public int directory_id;
		public int trash;

		/**
		 * Each flag becomes a boolean by equality with 1: online_req gives selected, trash gives
		 * enabled, isother gives printed, and sr_hide gives paid. Any other value, such as 2,
		 * yields false. The record id is stored through setExhibitorId, and release runs after
		 * every setter.
		 */
		public ScanItem toAnket()
		{
			final ScanItem anket = new ScanItem();

			anket.setExhibitorId(id);
			anket.setExpositionId(exposition_id);
			anket.setName(name);
			anket.setTitle(title);
			anket.setTitleEn(title_en);
			anket.setType(type);
			anket.setDirectoryId(directory_id);
			anket.setSelected(online_req == 1);
			anket.setTitleLang3(title_lang3);
			anket.setLabel(for_visitor_status);
			anket.setOrdering(order);
			anket.setEnabled(trash == 1);
			anket.setSrFormid(sr_formid);
			anket.setSrMappingRules(sr_mapping_rules);
			anket.setPrinted(isother == 1);
			anket.setPaid(sr_hide == 1);
			anket.setMask(mask);
			anket.release();
			return anket;
		}
	};
}

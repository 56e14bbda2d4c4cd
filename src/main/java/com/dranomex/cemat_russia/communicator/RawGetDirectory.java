/*
 * Maps category-tree sections from the API onto Directory entities, each linked to its parent
 * through pid.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.config.FeatureFlags;

import app.db2.Directory;

/**
 * Ответ API - чтение разделов для дерева категорий
 *
 */

public class RawGetDirectory extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<DirectoryItem> RECORDITEMS;
	
	public static class DirectoryItem {
		public long id;
		public long pid;
		public String title_ru;
		public String title_en;
		public String title_lang3;
		public String alias;
		public int order;
		public int trash;
		public int published;
		
		public Directory toDirectory() {
			Directory r = new Directory("RU", id, pid, alias, title_ru);
			r.setTitle(title_ru);
			// In Russian-only builds the English and third-language titles are never set. The
			// Russian title is passed to the constructor and set again just before this check.
			if (!FeatureFlags.isRuOnly()) {
				r.setTitleEn(title_en);
				r.setTitleLang3(title_lang3);
			}
			// The server sends 0 or 1 flags. Only 1 gives true, so any other value reads as false.
			r.setTrash(trash == 1);
			r.setPublished(published == 1);
			r.setOrdering(order);
			return r;
		}
	}
}

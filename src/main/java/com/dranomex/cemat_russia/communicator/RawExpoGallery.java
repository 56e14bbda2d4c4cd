/*
 * Photo gallery of an exposition as returned by the server. toExpoGallery copies all nine record
 * fields, including group_name, into a new GalleryPhoto.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.GalleryPhoto;

public class RawExpoGallery extends RawApiAnswer
{
	public int		RECORDCOUNT;
	public List<ExpoGalleryRecordItem>     RECORDITEMS;

	static public class ExpoGalleryRecordItem
	{
		public int id;
		public String url;
		public int exposition_id;
		public String status;
		public String title;
		public String title_en;
		public String title_lang3;
		public String modified;
		public String group_name;

		/**
		 * Unlike the anket and attachment conversions, this one calls no release step before
		 * returning.
		 */
		public GalleryPhoto toExpoGallery()
		{
			final GalleryPhoto expoGallery = new GalleryPhoto();
			expoGallery.setId(id);
			expoGallery.setUrl(url);
			expoGallery.setExpoId(exposition_id);
			expoGallery.setStatus(status);
			expoGallery.setTitle(title);
			expoGallery.setTitleEn(title_en);
			expoGallery.setTitleLang3(title_lang3);
			expoGallery.setModified(modified);
			expoGallery.setGroupName(group_name);
			return expoGallery;
		}
	};
}

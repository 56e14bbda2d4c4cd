/*
 * Gallery images of one company as returned by the server. toCompGallery copies all eight record
 * fields one to one into a CompGalleryImage.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.CompGalleryImage;

public class RawCompGallery extends RawApiAnswer
{
	public int		RECORDCOUNT;
	public List<CompGalleryRecordItem>     RECORDITEMS;

	static public class CompGalleryRecordItem
	{
		public int id;
		public String url;
		public int company_id;
		public String status;
		public String title;
		public String title_en;
		public String title_lang3;
		public String modified;

		/**
		 * Creates a fresh image object on each call, so repeated calls give separate instances.
		 */
		public CompGalleryImage toCompGallery()
		{
			final CompGalleryImage compGallery = new CompGalleryImage();
			compGallery.setId(id);
			compGallery.setUrl(url);
			compGallery.setCompId(company_id);
			compGallery.setStatus(status);
			compGallery.setTitle(title);
			compGallery.setTitleEn(title_en);
			compGallery.setTitleLang3(title_lang3);
			compGallery.setModified(modified);
			return compGallery;
		}
	};
}

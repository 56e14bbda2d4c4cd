/*
 * Holds a list of image records and converts each into a MediaFile. toMobAppImage copies the
 * scalar fields one to one and resolves the three image fields against the base URL stored in
 * AppPrefs. The Context it takes is used only for that lookup.
 */
package com.dranomex.cemat_russia.communicator;

import android.content.Context;

import java.util.List;

import app.db2.MediaFile;

import app.format.AppPrefs;

public class RawMobAppImages extends RawApiAnswer {

	public int RECORDCOUNT;
	public List<MobAppImagesItem> RECORDITEMS;

	public static class MobAppImagesItem {

		public long id;
		public long exposition_id;
		public int order_id;
		public int type_id;
		public String link;
		public String title;
		public String title_en;
		public String image;
		public String image_en;
		public String action;
		public String gotolink;
		public int gotoprogram_id;
		public int goto_id;
		public int gotonews_id;
		public int trash;
		public String title_lang3;
		public String image_lang3;

		public MediaFile toMobAppImage(Context context) {
			MediaFile mediaFile = new MediaFile(id);
			mediaFile.setExpositionId(exposition_id);
			mediaFile.setTypeId(type_id);
			mediaFile.setOrderId(order_id);
			mediaFile.setTitle(title);
			mediaFile.setLink(link);
			mediaFile.setTrash(trash);
			mediaFile.setTitleEn(title_en);
			mediaFile.setActionCol(action);
			mediaFile.setGotoLink(gotolink);
			mediaFile.setGotoNewsId(gotonews_id);
			mediaFile.setGotoProgramId(gotoprogram_id);
			mediaFile.setGotoId(goto_id);
			// A value starting with "http" is kept as an absolute address; any other value gets
			// the base URL as a prefix, so with base B the value img/a.png becomes B followed by
			// img/a.png. A null value leaves the MediaFile field unset. The same rule applies to
			// image_en and image_lang3 below.
			if(image != null) {
				if (image.startsWith("http"))
					mediaFile.setImage(image);
				else
					mediaFile.setImage(AppPrefs.getInstance(context).getBaseUrl() + image);
			}
			if(image_en != null) {
				if (image_en.startsWith("http"))
					mediaFile.setImageEn(image_en);
				else
					mediaFile.setImageEn(AppPrefs.getInstance(context).getBaseUrl() + image_en);
			}

			mediaFile.setTitleLang3(title_lang3);
			if(image_lang3 != null) {
				if (image_lang3.startsWith("http"))
					mediaFile.setImageLang3(image_lang3);
				else
					mediaFile.setImageLang3(AppPrefs.getInstance(context).getBaseUrl() + image_lang3);
			}
			return mediaFile;
		}
	}
}

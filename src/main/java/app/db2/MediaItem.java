/*
 * Abstract base for media entries, holding an id, modification and status text, titles in three
 * language variants and a url, with plain getters and setters. getFullUrl holds the only logic: it
 * turns a relative url into one under the base url read from AppPrefs.
 */
package app.db2;

import android.content.Context;
import android.text.TextUtils;

import app.format.AppPrefs;

@SuppressWarnings("unused")
public abstract class MediaItem {
    protected long id;
    protected String modified;
    protected String status;
    protected String title;
    protected String titleEn;
    protected String titleLang3;
    protected String url;

    public String getFullUrl(Context context) {
		// A null or empty url comes back unchanged, so callers may still get null.
		if (TextUtils.isEmpty(url))
			return url;
		
        if (url.startsWith("http://") || url.startsWith("https://")) {
        	return url;
        }
        
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Example: base B and url img/a.png give B/img/a.png.
        return prefs.getBaseUrl() + "/" + url;
    }

	public long getId() {
		return id;
	}

	public String getModified() {
		return modified;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public String getTitleLang3() {
		return titleLang3;
	}

	public String getUrl() {
		return url;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	public void setTitleLang3(String titleLang3) {
		this.titleLang3 = titleLang3;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

package app.db2;

import android.content.Context;
import android.text.TextUtils;

import app.format.AppPrefs;

@SuppressWarnings("unused")
public abstract class MediaItem {
    protected long id;
    protected String source;
    protected String title;
    protected String description;
    protected String copyright;
    protected String author;
    protected String path;

    public String getFullUrl(Context context) {
		if (TextUtils.isEmpty(path))
			return path;
		
        if (path.startsWith("http://") || path.startsWith("https://")) {
        	return path;
        }
        
        AppPrefs prefs = AppPrefs.getInstance(context);
        return prefs.getBaseUrl() + "/" + path;
    }

	public long getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getAuthor() {
		return author;
	}

	public String getPath() {
		return path;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

package app.db2;

/**
 * Display model for a preview. All fields start as null.
 */
public class Preview {

    private String title;
    private String subtitle;
    private Long timestamp;
    private Integer hits;
    private String image;
    private Integer position;

    /**
     * Truncates to the first 12 characters. For example, "Opening ceremony" (16 characters)
     * becomes "Opening cere". A null title throws NullPointerException.
     */
    public String getShortTitle() {
        if (title.length() > 12) {
            return title.substring(0, 12);
        }
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getHits() {
        return hits;
    }

    public String getImage() {
        return image;
    }

    public Integer getPosition() {
        return position;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHits(final Integer hits) {
        this.hits = hits;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setPosition(final Integer position) {
        this.position = position;
    }
}

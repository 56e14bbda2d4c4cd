/*
 * Gallery image of one exposition: a MediaItem plus the owning exposition id and a group name,
 * persisted by GalleryDao.
 */
package app.db2;

public class GalleryPhoto extends MediaItem {
    private long expoId;
    private String groupName;

    public long getExpoId() {
        return expoId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setExpoId(long expoId) {
        this.expoId = expoId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

/*
 * Gallery image that adds the comp_id it belongs to onto MediaItem.
 */
package app.db2;

public class CompGalleryImage extends MediaItem {

    private long compId;

    public long getCompId(){
        return compId;
    }

    public void setCompId(long value){
        compId = value;
    }

}

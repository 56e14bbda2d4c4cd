/*
 * Holds one media record: per-language image URLs and titles, a link, goto navigation values, and
 * order, type and trash numbers. An image URL becomes a local file by taking URL.getFile() and
 * resolving it under mediaDir. mediaDir prefers the external files directory and falls back to the
 * external cache directory. resolveRemoteUrl lets AppPrefs.localize pick one of the three image
 * URLs, and cachedFile, readCachedText and readImageSize all build on that pick. fileFor and
 * deleteFiles work per language instead. Failures are printed and turned into null, an empty
 * string or a -1 size.
 */
package app.db2;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import app.format.AppPrefs;

public class MediaFile {
    private int orderId;
    private long id;
    private int trash;
    private String actionCol;

    private long expositionId;
    private int gotoId;

    private String gotoLink;
    private int gotoNewsId;
    private int gotoProgramId;
    private int typeId;
    private String image;
    private String imageEn;
    private String imageLang3;

    private String link;

    private String title;
    private String titleEn;
    private String titleLang3;

    /**
     * reset runs first so that every field it touches gets its sentinel. The -1 it puts into id is
     * then replaced by recordId.
     */
    public MediaFile(long recordId){
        reset();
        id = recordId;
    }

    public long getTypeId(){
        return typeId;
    }

    /**
     * Reads the file chosen by cachedFile line by line and adds a newline after each line. For
     * example, a file holding "a\nb" without a final newline comes back as "a\nb\n". A missing
     * file leaves the result as the empty string. Bytes are decoded with the platform default
     * charset.
     */
    public String readCachedText(Context context, AppPrefs prefs){
        String text = "";
        try {
            InputStream is = new FileInputStream(cachedFile(context, prefs));
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            is.close();
            text = builder.toString();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public void setActionCol(String value){
        actionCol = value;
    }

    public void setExpositionId(long value) {
        expositionId = value;
    }

    public void setGotoId(int gotoId) { this.gotoId = gotoId; }

    public void setGotoLink(String gotoLink){
        this.gotoLink = gotoLink;
    }

    public void setGotoNewsId(int gotoNewsId){
        this.gotoNewsId = gotoNewsId;
    }

    public void setGotoProgramId(int gotoProgramId){
        this.gotoProgramId = gotoProgramId;
    }

    public void setImage(String image){
        this.image = image;
    }

    public void setImageEn(String imageEn){
        this.imageEn = imageEn;
    }

    public void setImageLang3(String imageLang3){
        this.imageLang3 = imageLang3;
    }

    public void setLink(String link){
        this.link = link;
    }

    public void setOrderId(int orderId){
        this.orderId = orderId;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setTitleEn(String titleEn){
        this.titleEn = titleEn;
    }

    public void setTitleLang3(String value) {
        titleLang3 = value;
    }

    public void setTrash(int trash) {
        this.trash = trash;
    }

    public void setTypeId(int typeId){
        this.typeId = typeId;
    }

    /**
     * imageLang3, title, name and titleLang3 are not reset, so they keep their previous values.
     */
    public void reset(){
        // Ids, type and order use -1 to mean unset. Strings become empty rather than null, so
        // fileNameFor(ru) right after reset parses an empty URL, which URL rejects, and the method
        // returns null.
        this.id = -1;
        this.expositionId = -1;
        this.typeId = -1;
        this.orderId = -1;
        this.title = "";
        this.titleEn = "";
        this.image = "";
        this.imageEn = "";
        this.trash = 0;
        this.link = "";
    }

    /**
     * Deletes the local copy of each language's image, found at mediaDir plus the URL's getFile()
     * path. Null URLs are skipped. All three share one try, so a malformed URL such as an empty
     * string ends the loop and the images after it are not deleted.
     */
    public void deleteFiles(Context context, AppPrefs prefs){
        try{
            String[] urls = {image, imageEn, imageLang3};
            for(int i = 0; i < urls.length; i++){
                String url = urls[i];
                if(url!= null){
                    URL currentUrl = new URL(url);
                    String path = currentUrl.getFile();
                    File localFile = new File(mediaDir(context), path );
                    if(localFile.exists()){
                        localFile.delete();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getActionCol(){
        return actionCol;
    }

    public long getExpositionId(){
        return expositionId;
    }


    public enum Language{
        ru,
        en,
        lang3
    }

    public String fileNameFor(Language language){
        try {
            String result = "";
            String url = "";
            switch (language) {
                case ru:
                    url = image;
                    break;
                case en:
                    url = imageEn;
                    break;
                case lang3:
                    url = imageLang3;
                    break;
            }
            URL currentUrl = new URL(url);
            result = currentUrl.getFile();
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same path-plus-query extraction as fileNameFor, but applied to the URL that resolveRemoteUrl
     * picks through AppPrefs.
     */
    public String remoteFileName(AppPrefs prefs){
        try {
            URL currentUrl = new URL(resolveRemoteUrl(prefs));
            return currentUrl.getFile();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public int getGotoId() {return gotoId;}

    public String getGotoLink() { return gotoLink;}

    public int getGotoNewsId() {return  gotoNewsId;}

    public int getGotoProgramId() { return gotoProgramId;}

    public long getId() { return id; }

    public String getImage() { return image;}

    public String getImageEn() { return imageEn;}

    public String getImageLang3(){ return imageLang3;}

    /**
     * The returned File is built whether or not it exists on disk. It is null only when
     * fileNameFor cannot parse the language's URL.
     */
    public File fileFor(Context context, Language language) {
        File file = null;
        String filename = fileNameFor(language);
        if( filename == null){

        }else{
            File cacheDir = mediaDir(context);
            file = new File(cacheDir, filename);
        }
        return file;
    }

    /**
     * Mirrors fileFor for the localized URL. readCachedText and readImageSize both open the file
     * this returns.
     */
    public File cachedFile(Context context, AppPrefs prefs){
        String filename = remoteFileName(prefs);
        if( filename == null){

        }else{
            File cacheDir = mediaDir(context);
            File file = new File(cacheDir, filename);
            return file;
        }
        return null;
    }

    /**
     * Changes the fields themselves. After one call, a field that held the bare host stays empty
     * for every later reader, fileNameFor and deleteFiles included. A null field passes
     * equalsIgnoreCase as false and stays null.
     */
    public String resolveRemoteUrl(AppPrefs prefs){

        // a bare API host is treated as an empty URL
        if("https://api.service.example".equalsIgnoreCase(image)){
            image = "";
        }
        if("https://api.service.example".equalsIgnoreCase(imageEn)){
            imageEn = "";
        }
        if("https://api.service.example".equalsIgnoreCase(imageLang3)){
            imageLang3 = "";
        }

        return prefs.localize(this.image, this.imageEn, this.imageLang3);
    }

    public ImageSize readImageSize(Context context, AppPrefs prefs){
        File imageFile = cachedFile(context, prefs);
        if (imageFile == null) {
            return new ImageSize(-1, -1);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image header, so no bitmap is
        // allocated. If decoding fails, BitmapFactory sets outWidth to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        ImageSize size = new ImageSize(options.outWidth, options.outHeight);
        return size;
    }

    public String getLink(){
        return link;
    }

    public long getOrderId() { return orderId; }

    /**
     * An inner, non-static class, so each ImageSize keeps a reference to the MediaFile that
     * created it.
     */
    public class ImageSize{
        public int width;
        public int height;

        ImageSize(int w, int h){
            width = w;
            height = h;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public File mediaDir(Context context){
        File dir = context.getExternalFilesDir(null);
        // falls back to the external cache dir when the files dir is missing or not writable
        boolean fileExists = false;
        if(dir != null){
            fileExists = dir.exists();
        }
        if(dir == null || !fileExists || !dir.canWrite()){
            // getExternalCacheDir can also return null when external storage is unavailable, and
            // that null is returned as is.
            dir = context.getExternalCacheDir();
        }
        return dir;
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

    /**
     * The caption, description and titleLang3 fields are passed in the URL slots of chooseUrl.
     */
    public String resolveLocalUrl(AppPrefs prefs) {
        // Picks one of the three titles with the same AppPrefs.localize call that resolveRemoteUrl
        // uses for image URLs.
        return prefs.localize(title, titleEn, titleLang3);
    }

    public int getTrash() {
        return trash;
    }
}

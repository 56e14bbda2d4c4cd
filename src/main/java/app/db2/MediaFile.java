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

/**
 * A media record with per-language URLs. Local copies live under mediaDir, at each URL's path.
 */
public class MediaFile {
    private int rowId;
    private long id;
    private int priority;
    private String title;

    private long timestamp;
    private int format;

    private String name;
    private int ordering;
    private int directoryId;
    private int index;
    private String urlRu;
    private String urlEn;
    private String urlLang3;

    private String cachedPath;

    private String caption;
    private String description;
    private String localLang3;

    /**
     * reset() runs first, so fields not set here keep the defaults from reset.
     */
    public MediaFile(long recordId){
        reset();
        id = recordId;
    }

    public long getIndex(){
        return index;
    }

    /**
     * Returns the cached file as text with a newline after every line. It returns "" when the file
     * is missing or unreadable, and throws if no cached file name resolves.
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

    public void setTitle(String value){
        title = value;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setFormat(int value) { this.format = value; }

    public void setName(String name){
        this.name = name;
    }

    public void setOrdering(int ordering){
        this.ordering = ordering;
    }

    public void setDirectoryId(int id){
        this.directoryId = id;
    }

    public void setUrlRu(String value){
        this.urlRu = value;
    }

    public void setUrlEn(String value){
        this.urlEn = value;
    }

    public void setUrlLang3(String value){
        this.urlLang3 = value;
    }

    public void setCachedPath(String value){
        this.cachedPath = value;
    }

    public void setRowId(int value){
        this.rowId = value;
    }

    public void setCaption(String value){
        this.caption = value;
    }

    public void setDescription(String value){
        this.description = value;
    }

    public void setLocalLang3(String value) {
        localLang3 = value;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setIndex(int index){
        this.index = index;
    }

    /**
     * urlLang3, title, name and localLang3 are not reset, so they keep their previous values.
     */
    public void reset(){
        this.id = -1;
        this.timestamp = -1;
        this.index = -1;
        this.rowId = -1;
        this.caption = "";
        this.description = "";
        this.urlRu = "";
        this.urlEn = "";
        this.priority = 0;
        this.cachedPath = "";
    }

    /**
     * Deletes the local copy for each language URL that is non-null. The first bad URL stops the
     * loop.
     */
    public void deleteFiles(Context context, AppPrefs prefs){
        try{
            String[] urls = {urlRu, urlEn, urlLang3};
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

    public String getTitle(){
        return title;
    }

    public long getTimestamp(){
        return timestamp;
    }


    public enum Language{
        ru,
        en,
        lang3
    }

    /**
     * Returns the URL path and query for the chosen language, or null when the URL is empty or
     * malformed.
     */
    public String fileNameFor(Language language){
        try {
            String result = "";
            String url = "";
            switch (language) {
                case ru:
                    url = urlRu;
                    break;
                case en:
                    url = urlEn;
                    break;
                case lang3:
                    url = urlLang3;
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

    public String remoteFileName(AppPrefs prefs){
        try {
            URL currentUrl = new URL(resolveRemoteUrl(prefs));
            return currentUrl.getFile();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public int getFormat() {return format;}

    public String getName() { return name;}

    public int getOrdering() {return  ordering;}

    public int getDirectoryId() { return directoryId;}

    public long getId() { return id; }

    public String getUrlRu() { return urlRu;}

    public String getUrlEn() { return urlEn;}

    public String getUrlLang3(){ return urlLang3;}

    /**
     * Returns null when the language has no usable URL.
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
     * Blanks out any URL equal to the bare API host before prefs picks one. This mutates the
     * fields.
     */
    public String resolveRemoteUrl(AppPrefs prefs){

        // a bare API host is treated as an empty URL
        if("https://api.service.example".equalsIgnoreCase(urlRu)){
            urlRu = "";
        }
        if("https://api.service.example".equalsIgnoreCase(urlEn)){
            urlEn = "";
        }
        if("https://api.service.example".equalsIgnoreCase(urlLang3)){
            urlLang3 = "";
        }

        return prefs.localize(this.urlRu, this.urlEn, this.urlLang3);
    }

    /**
     * Decodes bounds only, so no bitmap is allocated. Unreadable files leave the sizes at -1.
     */
    public ImageSize readImageSize(Context context, AppPrefs prefs){
        File imageFile = cachedFile(context, prefs);
        if (imageFile == null) {
            return new ImageSize(-1, -1);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        ImageSize size = new ImageSize(options.outWidth, options.outHeight);
        return size;
    }

    public String getCachedPath(){
        return cachedPath;
    }

    public long getRowId() { return rowId; }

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

    /**
     * getExternalFilesDir can return null. The result here may still be null if the cache dir is
     * also unavailable.
     */
    public File mediaDir(Context context){
        File dir = context.getExternalFilesDir(null);
        // falls back to the external cache dir when the files dir is missing or not writable
        boolean fileExists = false;
        if(dir != null){
            fileExists = dir.exists();
        }
        if(dir == null || !fileExists || !dir.canWrite()){
            dir = context.getExternalCacheDir();
        }
        return dir;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalLang3() {
        return localLang3;
    }

    /**
     * The caption, description and localLang3 fields are passed in the URL slots of chooseUrl.
     */
    public String resolveLocalUrl(AppPrefs prefs) {
        return prefs.localize(caption, description, localLang3);
    }

    public int getPriority() {
        return priority;
    }
}

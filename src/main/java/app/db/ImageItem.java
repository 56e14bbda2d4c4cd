/*
 * Holds one support-chat link with its chat type, telegram or whatsapp, and maps the type to an
 * icon drawable. Lists come either from a newline-separated string, where each line's type is
 * guessed from the link text, or from a JSON object keyed by type name, where unknown types and
 * empty links are dropped. The link is read back through getValue or getImageUrl, and
 * getThumbnailUrl turns the type into a drawable resource id.
 */
package app.db;

import android.text.TextUtils;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ImageItem {
    public enum Type { telegram, whatsapp;
        /**
         * The match ignores case because both sides are upper-cased, so "Telegram" or "whatsapp"
         * both match; any other key gives null, which the JSON parser uses to skip that entry.
         */
        public static Type fromString(String str) {
            if(str.toUpperCase().equals("TELEGRAM")) return telegram;
            if(str.toUpperCase().equals("WHATSAPP")) return whatsapp;
            return null;
        }
    }
    private String mText;
    private String mColor;

    public String getColor() {
        return mColor;
    }

    private Type mType;
    private String mLink;
    // Default constructor
    public ImageItem(Type type, String link) {
        mType = type;
        mLink = link;
    }
    // Simplified constructor - autodetect type from the link
    public ImageItem(String link) {
        mLink = link;
        // A link that names neither host, an empty one included, still gets telegram, so this
        // constructor never leaves mType null.
        if(link.contains("api.whatsapp.com")) mType = Type.whatsapp;
        else if (link.contains("telegram.me") || link.contains("t.me")) mType = Type.telegram;
        else mType = Type.telegram;
    }

    // Parses a newline-separated list of chat links
    public static ArrayList<ImageItem> parseList(String configValue){
        // Each line becomes one item with no trimming or skipping: "a\n\nb" gives three items, the
        // middle one with an empty link typed telegram.
        String[] strings = configValue.split("\n");
        ArrayList<ImageItem> supportChatArrayList = new ArrayList<>();
        for(String str : strings)
            supportChatArrayList.add(new ImageItem(str));

        return supportChatArrayList;
    }

    // Parses a JSONObject whose keys are chat types (TELEGRAM/WHATSAPP) and values are the links.
    // Entries with an unknown type or an empty link are skipped.
    public static ArrayList<ImageItem> parseList(JSONObject configValue){
        ArrayList<ImageItem> supportChats = new ArrayList<>();
        try {
            Iterator<String> keys = configValue.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Type type = Type.fromString(key);
                String chatName = configValue.getString(key);
                if(type == null || TextUtils.isEmpty(chatName)) continue;
                supportChats.add(new ImageItem(type, chatName));
            }
        } catch (Exception e){
            // Any exception ends the loop, but the entries added before it are still returned; a
            // null configValue yields an empty list.
            e.printStackTrace();
        }

        return supportChats;
    }

    public String getText() {
        return mText;
    }

    public int getThumbnailUrl() {
        // Only whatsapp gets the green icon; telegram falls through to the default branch.
        switch (mType){
            case whatsapp: { return R.drawable.ic_wa_green_01; }
            default: return R.drawable.ic_telegram_circle_logo;
        }
    }

    public Type getType() {
        return mType;
    }
    public void setType(Type type) {
        mType = type;
    }

    public String getValue() {
        return mLink;
    }

    /**
     * The link the entry opens; the same value as getValue.
     */
    public String getImageUrl() {
        return mLink;
    }
    public void setLink(String link) {
        mLink = link;
    }
}

package com.dranomex.cemat_russia.helpers;

import android.text.TextUtils;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A support chat entry: a messenger type and the link that opens it, plus the icon to show for
 * that type.
 */
public class SupportChat {
    public enum SupportChatType { telegram, whatsapp;
        public static SupportChatType fromString(String str) {
            // Matching is case-insensitive; a null string throws here, and any other name yields
            // null, which callers must treat as unknown.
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

    private SupportChatType mType;
    private String mLink;
    // Default constructor
    public SupportChat(SupportChatType type, String link) {
        mType = type;
        mLink = link;
    }
    // Simplified constructor - autodetect type from the link
    public SupportChat(String link) {
        mLink = link;
        // Links matching neither host still default to telegram, so mType is never null after this
        // constructor.
        if(link.contains("api.whatsapp.com")) mType = SupportChatType.whatsapp;
        else if (link.contains("telegram.me") || link.contains("t.me")) mType = SupportChatType.telegram;
        else mType = SupportChatType.telegram;
    }

    // Parses a newline-separated list of chat links
    public static ArrayList<SupportChat> getSupportChats(String configValue){
        // Every line becomes a chat, including blank ones, so a trailing newline adds an entry
        // with an empty link.
        String[] strings = configValue.split("\n");
        ArrayList<SupportChat> supportChatArrayList = new ArrayList<>();
        for(String str : strings)
            supportChatArrayList.add(new SupportChat(str));

        return supportChatArrayList;
    }

    // Parses a JSONObject whose keys are chat types (TELEGRAM/WHATSAPP) and values are the links.
    // Entries with an unknown type or an empty link are skipped.
    public static ArrayList<SupportChat> getSupportChats(JSONObject configValue){
        ArrayList<SupportChat> supportChats = new ArrayList<>();
        // One bad entry stops the loop, but chats added before it are still returned.
        try {
            Iterator<String> keys = configValue.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SupportChatType type = SupportChatType.fromString(key);
                String chatName = configValue.getString(key);
                // Unknown keys and empty values are dropped, so the result may be empty but is
                // never null.
                if(type == null || TextUtils.isEmpty(chatName)) continue;
                supportChats.add(new SupportChat(type, chatName));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return supportChats;
    }

    public String getText() {
        return mText;
    }

    public int getDrawable() {
        // A null type throws here; only the first constructor or setType can leave it null.
        switch (mType){
            case whatsapp: { return R.drawable.ic_wa_green_01; }
            default: return R.drawable.ic_telegram_circle_logo;
        }
    }

    public SupportChatType getType() {
        return mType;
    }
    public void setType(SupportChatType type) {
        mType = type;
    }

    public String getLink() {
        return mLink;
    }
    public void setLink(String link) {
        mLink = link;
    }
}

package com.dranomex.cemat_russia.userProfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Persists the shared UserProfile singleton into the app's default SharedPreferences under
 * "UserProfile.*" keys. The key names must match exactly between save() and load().
 */
public class UserProfileManager implements UserProfileManagerInterface {
    /**
     * Every manager instance works on the same profile object, so a load() through one manager
     * replaces the values seen through all others.
     */
    private static UserProfile userProfile = UserProfile.getInstance();
    private Context mContext;

    /**
     * Writes every persisted field in one editor. Nothing is stored until commit() at the end.
     */
    public void save() {
        // mContext must be non-null. It is only set by the constructor.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        // login
        editor.putString("UserProfile.Login", userProfile.getLogin());

        // Password
        editor.putString("UserProfile.Password", userProfile.getPassword());

        // userProfile.setLang:"EN"
        userProfile.setLang("EN");
        // FirstName
        editor.putString("UserProfile.FirstName_en", userProfile.getFirstName());
        // SecondName
        editor.putString("UserProfile.SecondName_en", userProfile.getSecondName());
        // LastName
        editor.putString("UserProfile.LastName_en", userProfile.getLastName());
        // Company
        editor.putString("UserProfile.Company_en", userProfile.getCompany());
        // Post
        editor.putString("UserProfile.Post_en", userProfile.getPost());

        // userProfile.setLang:"RU"
        userProfile.setLang("RU");
        // FirstName
        editor.putString("UserProfile.FirstName", userProfile.getFirstName());
        // SecondName
        editor.putString("UserProfile.SecondName", userProfile.getSecondName());
        // LastName
        editor.putString("UserProfile.LastName", userProfile.getLastName());
        // Company
        editor.putString("UserProfile.Company", userProfile.getCompany());
        // Post
        editor.putString("UserProfile.Post", userProfile.getPost());

        // Website
        editor.putString("UserProfile.Website", userProfile.getWebsite());

        // Email
        editor.putString("UserProfile.Email", userProfile.getEmail());

        // MobilePhone
        editor.putString("UserProfile.MobilePhone", userProfile.getMobilePhone());

        // Phone
        editor.putString("UserProfile.Phone", userProfile.getPhone());

        // PhoneExt
        editor.putString("UserProfile.PhoneExt", userProfile.getPhoneExt());

        // Avatar
        editor.putString("UserProfile.Avatar", userProfile.getAvatar());

        // City
        editor.putString("UserProfile.City", userProfile.getCity());

        // CartGuid
        editor.putString("UserProfile.CartGuid", userProfile.getCartGuid());

        //Id
        editor.putLong("UserProfile._Id", userProfile.getId());

        //UserId
        editor.putLong("UserProfile.UserId", userProfile.getUserId());

        //CountryId
        editor.putLong("UserProfile.CountryId", userProfile.getCountryId());

        //GenderId
        editor.putLong("UserProfile.GenderId", userProfile.getGenderId());

        //InfluenceId
        editor.putLong("UserProfile.InfluenceId", userProfile.getInfluenceId());

        //RegionId
        editor.putLong("UserProfile.RegionId", userProfile.getRegionId());

        //StaffCountId
        editor.putLong("UserProfile.StaffCountId", userProfile.getStaffCountId());

        //NewAvatarPath
        editor.putString("UserProfile.NewAvatarPath", userProfile.getNewAvatarPath());

        //AboutMyself
        editor.putString("UserProfile.AboutMyself", userProfile.getAboutMyself());

        //AboutCompany
        editor.putString("UserProfile.AboutCompany", userProfile.getAboutCompany());

        //Whatsapp
        editor.putString("UserProfile.Whatsapp", userProfile.getWhatsapp());


        //Telegram
        editor.putString("UserProfile.Telegram", userProfile.getTelegram());

        //ViewContacts
        editor.putString("UserProfile.ViewContacts", userProfile.getViewContacts());


        // Save
        editor.commit();
    }

    /**
     * Reads the fields back. Missing string keys become "" and missing long keys become 0, so
     * after load() no persisted string field is null.
     */
    public void load() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // login
        userProfile.setLogin(preferences.getString("UserProfile.Login", ""));

        // Password
        userProfile.setPassword(preferences.getString("UserProfile.Password", ""));

        // userProfile.setLang:"EN"
        userProfile.setLang("EN");
        // FirstName
        userProfile.setFirstName(preferences.getString("UserProfile.FirstName_en", ""));
        // SecondName
        userProfile.setSecondName(preferences.getString("UserProfile.SecondName_en", ""));
        // LastName
        userProfile.setLastName(preferences.getString("UserProfile.LastName_en", ""));
        // Company
        userProfile.setCompany(preferences.getString("UserProfile.Company_en", ""));
        // Post
        userProfile.setPost(preferences.getString("UserProfile.Post_en", ""));

        // userProfile.setLang:"RU"
        userProfile.setLang("RU");
        // FirstName
        userProfile.setFirstName(preferences.getString("UserProfile.FirstName", ""));
        // SecondName
        userProfile.setSecondName(preferences.getString("UserProfile.SecondName", ""));
        // LastName
        userProfile.setLastName(preferences.getString("UserProfile.LastName", ""));
        // Company
        userProfile.setCompany(preferences.getString("UserProfile.Company", ""));
        // Post
        userProfile.setPost(preferences.getString("UserProfile.Post", ""));

        // Website
        userProfile.setWebsite(preferences.getString("UserProfile.Website", ""));

        // Email
        userProfile.setEmail(preferences.getString("UserProfile.Email", ""));

        // MobilePhone
        userProfile.setMobilePhone(preferences.getString("UserProfile.MobilePhone", ""));

        // Phone
        userProfile.setPhone(preferences.getString("UserProfile.Phone", ""));

        // PhoneExt
        userProfile.setPhoneExt(preferences.getString("UserProfile.PhoneExt", ""));

        // Avatar
        userProfile.setAvatar(preferences.getString("UserProfile.Avatar", ""));

        // City
        userProfile.setCity(preferences.getString("UserProfile.City", ""));

        // CartGuid
        userProfile.setCartGuid(preferences.getString("UserProfile.CartGuid", ""));

        //Id
        userProfile.setId(preferences.getLong("UserProfile._Id", 0));

        //UserId
        userProfile.setUserId(preferences.getLong("UserProfile.UserId", 0));

        //CountryId
        userProfile.setCountryId(preferences.getLong("UserProfile.CountryId", 0));

        //GenderId
        userProfile.setGenderId(preferences.getLong("UserProfile.GenderId", 0));

        //InfluenceId
        userProfile.setInfluenceId(preferences.getLong("UserProfile.InfluenceId", 0));

        //RegionId
        userProfile.setRegionId(preferences.getLong("UserProfile.RegionId", 0));

        //StaffCountId
        userProfile.setStaffCountId(preferences.getLong("UserProfile.StaffCountId", 0));

        //NewAvatarPath
        userProfile.setNewAvatarPath(preferences.getString("UserProfile.NewAvatarPath", ""));

        //AboutMyself
        userProfile.setAboutMyself(preferences.getString("UserProfile.AboutMyself", ""));

        //AboutCompany
        userProfile.setAboutCompany(preferences.getString("UserProfile.AboutCompany", ""));

        //Whatsapp
        userProfile.setWhatsapp(preferences.getString("UserProfile.Whatsapp", ""));


        //Telegram
        userProfile.setTelegram(preferences.getString("UserProfile.Telegram", ""));

        //ViewContacts
        userProfile.setViewContacts(preferences.getString("UserProfile.ViewContacts", ""));



        //userProfile.setLang:"EN"
        userProfile.setLang("EN");
    }

    /**
     * Resets the singleton, then writes the emptied values back. This overwrites the stored keys
     * rather than removing them.
     */
    public void clear() {
        userProfile.clear();
        // Runs after userProfile.clear(), so the blank values are what gets stored.
        save();
    }

    //constructor
    public UserProfileManager(Context context) {
        // The context is kept for every later save() and load() call.
        mContext = context;
    }
}

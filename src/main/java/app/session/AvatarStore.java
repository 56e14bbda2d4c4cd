/*
 * Copies the fields of the shared AppSession singleton to and from the app's default
 * SharedPreferences, one "AppSession.*" key per field. save() queues every value in one editor and
 * commits them together. load() reads them back, using "" or 0 for keys never written. clear()
 * empties the session and then saves, so the stored values are emptied as well. Both save() and
 * load() remember the session language at the start and put it back at the end, so the EN/RU
 * switches in between do not leak out.
 */
package app.session;

import com.dranomex.cemat_russia.userProfile.UserProfileManagerInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Persists the shared AppSession singleton into the app's default SharedPreferences under
 * "AppSession.*" keys. The key names must match exactly between save() and load().
 */
public class AvatarStore implements UserProfileManagerInterface {
    /**
     * Static, so every AvatarStore instance reads and writes the same session object that
     * AppSession.getInstance() returns.
     */
    private static AppSession userProfile = AppSession.getInstance();
    /**
     * Needed by every call, because the preferences are looked up through it each time rather than
     * cached.
     */
    private Context mContext;

    /**
     * Adding a field means adding a put here and a get under the identical key in load(). A
     * mismatched key silently reads back the default. The commit at the end writes synchronously,
     * so the values are on disk when save() returns.
     */
    public void save() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        // login
        editor.putString("AppSession.Login", userProfile.getLogin());

        // Password
        editor.putString("AppSession.Password", userProfile.getPassword());

        // Kept so that the language can be restored after the forced EN and RU switches below. The
        // getters used there read fixed fields whatever the language is.
        String lang = userProfile.getLang();

        // userProfile.setLang:"EN"
        userProfile.setLang("EN");
        // FirstName
        editor.putString("AppSession.FirstName_en", userProfile.getFirstName_en());
        // SecondName
        editor.putString("AppSession.SecondName_en", userProfile.getSecondName_en());
        // LastName
        editor.putString("AppSession.LastName_en", userProfile.getLastName_en());
        // Company
        editor.putString("AppSession.Company_en", userProfile.getCompany_en());
        // Post
        editor.putString("AppSession.Post_en", userProfile.getPost_en());

        // userProfile.setLang:"RU"
        userProfile.setLang("RU");
        // FirstName
        editor.putString("AppSession.FirstName", userProfile.getFirstName());
        // SecondName
        editor.putString("AppSession.SecondName", userProfile.getSecondName());
        // LastName
        editor.putString("AppSession.LastName", userProfile.getLastName());
        // Company
        editor.putString("AppSession.Company", userProfile.getCompany());
        // Post
        editor.putString("AppSession.Post", userProfile.getPost());

        // Puts back the language read at the start, leaving the session language as it was before
        // save().
        userProfile.setLang(lang);

        // Website
        editor.putString("AppSession.Website", userProfile.getWebsite());

        // Email
        editor.putString("AppSession.Email", userProfile.getEmail());

        // MobilePhone
        editor.putString("AppSession.MobilePhone", userProfile.getMobilePhone());

        // Phone
        editor.putString("AppSession.Phone", userProfile.getPhone());

        // PhoneExt
        editor.putString("AppSession.PhoneExt", userProfile.getPhoneExt());

        // Avatar
        editor.putString("AppSession.Avatar", userProfile.getAvatar());

        // City
        editor.putString("AppSession.City", userProfile.getCity());

        // CartGuid
        editor.putString("AppSession.CartGuid", userProfile.getCartGuid());

        //Id
        editor.putLong("AppSession._Id", userProfile.getId());

        //UserId
        editor.putLong("AppSession.UserId", userProfile.getUserId());

        //CountryId
        editor.putLong("AppSession.CountryId", userProfile.getCountryId());

        //GenderId
        editor.putLong("AppSession.GenderId", userProfile.getGenderId());

        //InfluenceId
        editor.putLong("AppSession.InfluenceId", userProfile.getInfluenceId());

        //RegionId
        editor.putLong("AppSession.RegionId", userProfile.getRegionId());

        //StaffCountId
        editor.putLong("AppSession.StaffCountId", userProfile.getStaffCountId());

        //NewAvatarPath
        editor.putString("AppSession.NewAvatarPath", userProfile.getNewAvatarPath());

        //AboutMyself
        editor.putString("AppSession.AboutMyself", userProfile.getAboutMyself());

        //AboutCompany
        editor.putString("AppSession.AboutCompany", userProfile.getAboutCompany());

        //Whatsapp
        editor.putString("AppSession.Whatsapp", userProfile.getWhatsapp());


        //Telegram
        editor.putString("AppSession.Telegram", userProfile.getTelegram());

        //ViewContacts
        editor.putString("AppSession.ViewContacts", userProfile.getViewContacts());


        // Save
        editor.commit();
    }

    /**
     * Every field with a key is overwritten, including the ones the preferences never held, which
     * get "" or 0. The _lang3 fields have no key and are left as they are.
     */
    public void load() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // login
        userProfile.setLogin(preferences.getString("AppSession.Login", ""));

        // Password
        userProfile.setPassword(preferences.getString("AppSession.Password", ""));

        // Same save-and-restore of the language as in save(). The restore happens at the very end
        // of this method.
        String lang = userProfile.getLang();

        // userProfile.setLang:"EN"
        userProfile.setLang("EN");
        // FirstName
        userProfile.setFirstName_en(preferences.getString("AppSession.FirstName_en", ""));
        // SecondName
        userProfile.setSecondName_en(preferences.getString("AppSession.SecondName_en", ""));
        // LastName
        userProfile.setLastName_en(preferences.getString("AppSession.LastName_en", ""));
        // Company
        userProfile.setCompany_en(preferences.getString("AppSession.Company_en", ""));
        // Post
        userProfile.setPost_en(preferences.getString("AppSession.Post_en", ""));

        // userProfile.setLang:"RU"
        userProfile.setLang("RU");
        // FirstName
        userProfile.setFirstName(preferences.getString("AppSession.FirstName", ""));
        // SecondName
        userProfile.setSecondName(preferences.getString("AppSession.SecondName", ""));
        // LastName
        userProfile.setLastName(preferences.getString("AppSession.LastName", ""));
        // Company
        userProfile.setCompany(preferences.getString("AppSession.Company", ""));
        // Post
        userProfile.setPost(preferences.getString("AppSession.Post", ""));

        // Website
        userProfile.setWebsite(preferences.getString("AppSession.Website", ""));

        // Email
        userProfile.setEmail(preferences.getString("AppSession.Email", ""));

        // MobilePhone
        userProfile.setMobilePhone(preferences.getString("AppSession.MobilePhone", ""));

        // Phone
        userProfile.setPhone(preferences.getString("AppSession.Phone", ""));

        // PhoneExt
        userProfile.setPhoneExt(preferences.getString("AppSession.PhoneExt", ""));

        // Avatar
        userProfile.setAvatar(preferences.getString("AppSession.Avatar", ""));

        // City
        userProfile.setCity(preferences.getString("AppSession.City", ""));

        // CartGuid
        userProfile.setCartGuid(preferences.getString("AppSession.CartGuid", ""));

        //Id
        userProfile.setId(preferences.getLong("AppSession._Id", 0));

        //UserId
        userProfile.setUserId(preferences.getLong("AppSession.UserId", 0));

        //CountryId
        userProfile.setCountryId(preferences.getLong("AppSession.CountryId", 0));

        //GenderId
        userProfile.setGenderId(preferences.getLong("AppSession.GenderId", 0));

        //InfluenceId
        userProfile.setInfluenceId(preferences.getLong("AppSession.InfluenceId", 0));

        //RegionId
        userProfile.setRegionId(preferences.getLong("AppSession.RegionId", 0));

        //StaffCountId
        userProfile.setStaffCountId(preferences.getLong("AppSession.StaffCountId", 0));

        //NewAvatarPath
        userProfile.setNewAvatarPath(preferences.getString("AppSession.NewAvatarPath", ""));

        //AboutMyself
        userProfile.setAboutMyself(preferences.getString("AppSession.AboutMyself", ""));

        //AboutCompany
        userProfile.setAboutCompany(preferences.getString("AppSession.AboutCompany", ""));

        //Whatsapp
        userProfile.setWhatsapp(preferences.getString("AppSession.Whatsapp", ""));


        //Telegram
        userProfile.setTelegram(preferences.getString("AppSession.Telegram", ""));

        //ViewContacts
        userProfile.setViewContacts(preferences.getString("AppSession.ViewContacts", ""));



        //restore the session language
        userProfile.setLang(lang);
    }

    /**
     * The order matters: clearing first makes save() store the emptied values. Because
     * AppSession.clear() leaves the language and the _lang3 fields alone, those keep their values.
     */
    public void clear() {
        userProfile.clear();
        save();
    }

    //constructor
    public AvatarStore(Context context) {
        mContext = context;
    }
}

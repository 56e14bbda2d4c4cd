/*
 * Holds the signed-in user's profile in memory as one eagerly created singleton, with plain
 * getters and setters for each field. Names, company and post exist in three variants: the base
 * field, an _en field and a _lang3 field. A few values are derived rather than stored: the full
 * name, the user GUID built from the login (also used as the database name), and the demo flag.
 * AvatarStore copies these fields to and from preferences, and clear() resets them after logout.
 */
package app.session;



public class AppSession {
    /**
     * Every caller gets the same instance, so a change made by one screen is seen by all.
     */
    public static AppSession getInstance() {
        return ourInstance;
    }
    /**
     * Created when the class is first loaded. With the private constructor, this is the only
     * instance.
     */
    private static AppSession ourInstance = new AppSession();

    // Demo mode depends only on the fixed demo login
    public boolean isDemoMode(app.db2.ExpoConfig selectedExpo){
        // equalsIgnoreCase returns false for a null login, so a session with no login is not in
        // demo mode. The exposition argument is not read.
        return "demo.user@sample.example".equalsIgnoreCase(this.mLogin);
    }

    // A restricted (demo) session sees the exposition without the user's own screens
    public boolean isRestricted(app.db2.ExpoConfig selectedExpo){
        return isDemoMode(selectedExpo);
    }

    //ViewContacts
    private String mViewContacts;
    public String getViewContacts() {
        return mViewContacts;
    }
    public void setViewContacts(String viewContacts) {
        mViewContacts = viewContacts;
    }

    //AboutMyself
    private String mAboutMyself;
    public String getAboutMyself() {
        return mAboutMyself;
    }
    public void setAboutMyself(String aboutMyself) {
        mAboutMyself = aboutMyself;
    }
    //AboutCompany
    private String mAboutCompany;
    public String getAboutCompany() {
        return mAboutCompany;
    }
    public void setAboutCompany(String aboutCompany) {
        mAboutCompany = aboutCompany;
    }

    /**
     * Local path of an avatar picked but not yet stored as mAvatar. It is persisted under its own
     * key.
     */
    private String mNewAvatarPath;
    public String getNewAvatarPath() {
        return mNewAvatarPath;
    }
    public void setNewAvatarPath(String newAvatarPath) {
        mNewAvatarPath = newAvatarPath;
    }

    private AppSession() {

    }

    /**
     * Starts as "RU". It is the same field that setLanguage writes.
     */
    private String mLang = "RU";
    public String getLang() {
        return mLang;
    }
    public void setLang(String lang) {
        mLang = lang;
    }

    private long mId;
    public long getId() {
        return mId;
    }
    public void setId(long id) {
        mId = id;
    }

    // FullName
    public String getFullName() {
        // Order is last, first, second, with one space between each. An empty second name leaves a
        // trailing space, and a null part appears as the text "null".
        return mLastName + " " + mFirstName + " " + mSecondName;
    }

    // NameLastName
    public String getNameLastName() {
        // First name then last name, for example "Ann Smith". Unlike getFullName, it has no second
        // name.
        return mFirstName + " " + mLastName;
    }

    // Website
    private String mWebsite;
    public String getWebsite() {
        return mWebsite;
    }
    public void setWebsite(String website) {
        mWebsite = website;
    }

    // Email
    private String mEmail;
    public String getEmail() {
        return mEmail;
    }
    public void setEmail(String email) {
        mEmail = email;
    }

    // MobilePhone
    private String mMobilePhone;
    public String getMobilePhone() {
        return mMobilePhone;
    }
    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    // Phone
    private String mPhone;
    public String getPhone() {
        return mPhone;
    }
    public void setPhone(String phone) {
        mPhone = phone;
    }

    // PhoneExt
    private String mPhoneExt;
    public String getPhoneExt() {
        return mPhoneExt;
    }
    public void setPhoneExt(String PhoneExt) {
        mPhoneExt = PhoneExt;
    }

    // Avatar
    private String mAvatar;
    public String getAvatar() {
        return mAvatar;
    }
    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    // Login
    private String mLogin;
    public String getLogin() {
        return mLogin;
    }
    public void setLogin(String login) {
        mLogin = login;
    }

    // GUID
    public String getUserGuid() {
        // Each "@" becomes "_at_" and each "." becomes "_dot_", so "a.b" turns into "a_dot_b". The
        // login must be set before this is called, because mLogin is dereferenced directly.
        String validLogin = mLogin.replace("@", "_at_");
        validLogin = validLogin.replace(".", "_dot_");
        return validLogin;
    }

    // Password
    private String mPassword;
    public String getPassword() {
        return mPassword;
    }
    public void setPassword(String password) {
        mPassword = password;
    }

    //GenderId
    private long mGenderId;
    public long getGenderId() { return mGenderId; }
    public void setGenderId(long genderId) { mGenderId = genderId; }

    //CountryId
    private long mCountryId;
    public long getCountryId() { return mCountryId; }
    public void setCountryId(long countryId) { mCountryId = countryId; }

    //RegionId
    private long mRegionId;
    public long getRegionId() { return mRegionId; }
    public void setRegionId(long regionId) { mRegionId = regionId; }

    //StaffCountId
    private long mStaffCountId;
    public long getStaffCountId() { return mStaffCountId; }
    public void setStaffCountId(long staffCountId) { mStaffCountId = staffCountId; }

    //InfluenceId
    private long mInfluenceId;
    public long getInfluenceId() { return mInfluenceId; }
    public void setInfluenceId(long influenceId) { mInfluenceId = influenceId; }

    //CartGuid
    private String mCartGuid;
    public String getCartGuid() {
        return mCartGuid;
    }
    public void setCartGuid(String cartGuid) {
        mCartGuid = cartGuid;
    }

    //UserId
    private long mUserId;
    public long getUserId() {
        return mUserId;
    }
    public void setUserId(long userId) {
        mUserId = userId;
    }

    //City
    private String mCity;
    public String getCity() {
        return mCity;
    }
    public void setCity(String city) {
        mCity = city;
    }

    // Clear
    public void clear() {
        // Strings become "" and ids become 0. mLang and the five _lang3 fields are not touched.
        // Afterwards getFullName yields two spaces, and getUserGuid yields "".
        mId = 0;
        mUserId = 0;
        mFirstName = "";
        mFirstName_en = "";
        mSecondName = "";
        mSecondName_en = "";
        mLastName = "";
        mLastName_en = "";
        mCompany = "";
        mCompany_en = "";
        mWebsite = "";
        mPost = "";
        mPost_en = "";
        mEmail = "";
        mMobilePhone = "";
        mPhone = "";
        mPhoneExt = "";
        mAvatar = "";
        mLogin = "";
        mPassword = "";
        mCartGuid = "";
        mCity = "";
        mNewAvatarPath = "";
        mAboutCompany="";
        mAboutMyself="";
        mTelegram="";
        mWhatsapp="";
        mViewContacts="";
        mGenderId = 0;
        mCountryId=0;
        mRegionId=0;
        mStaffCountId=0;
        mInfluenceId=0;
    }

    // Telegram
    private String mTelegram;
    public String getTelegram() {
        return mTelegram;
    }
    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    // Whatsapp
    private String mWhatsapp;
    public String getWhatsapp() {
        return mWhatsapp;
    }
    public void setWhatsapp(String whatsapp) {
        mWhatsapp = whatsapp;
    }

    // FirstName
    private String mFirstName;
    private String mFirstName_en;
    public String getFirstName() {
        return mFirstName;
    }
    public String getFirstName_en() {
        return mFirstName_en;
    }

    /**
     * The _lang3 variants are set only through their setters and keep their values through
     * clear().
     */
    private String mFirstName_lang3;

    // SecondName
    private String mSecondName;
    private String mSecondName_en;
    public String getSecondName() {
        return mSecondName;
    }
    public String getSecondName_en() {
        return mSecondName_en;
    }

    private String mSecondName_lang3;

    // LastName
    private String mLastName;
    private String mLastName_en;
    public String getLastName() {
        return mLastName;
    }
    public String getLastName_en() {
        return mLastName_en;
    }

    private String mLastName_lang3;

    // Company
    private String mCompany;
    private String mCompany_en;
    public String getCompany() {
        return mCompany;
    }
    public String getCompany_en() {
        return mCompany_en;
    }

    private String mCompany_lang3;

    // Post
    private String mPost;
    private String mPost_en;
    public String getPost() {
        return mPost;
    }
    public String getPost_en() {
        return mPost_en;
    }

    private String mPost_lang3;

    public String getFirstName_lang3() {return mFirstName_lang3;}
    public String getSecondName_lang3() {return mSecondName_lang3;}
    public String getLastName_lang3() {return mLastName_lang3;}
    public String getCompany_lang3() {return mCompany_lang3;}
    public String getPost_lang3() {return mPost_lang3;}

    // Setters
    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }
    public void setFirstName_en(String firstName_en) {
        mFirstName_en = firstName_en;
    }

    public void setSecondName(String secondName) {
        mSecondName = secondName;
    }
    public void setSecondName_en(String secondName_en) {
        mSecondName_en = secondName_en;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }
    public void setLastName_en(String lastName_en) {
        mLastName_en = lastName_en;
    }

    public void setCompany(String company) {
        mCompany = company;
    }
    public void setCompany_en(String company_en) {
        mCompany_en = company_en;
    }

    public void setPost(String post) {
        mPost = post;
    }
    public void setPost_en(String post_en) {
        mPost_en = post_en;
    }



    /**
     * The third-language setters, like the _en ones, are independent of mLang. Setting the
     * language does not change which field they write.
     */
    public void setFirstName_lang3(String firstName_lang3) {
        mFirstName_lang3 = firstName_lang3;
    }
    public void setSecondName_lang3(String secondName_lang3) {
        mSecondName_lang3 = secondName_lang3;
    }
    public void setLastName_lang3(String lastName_lang3) {
        mLastName_lang3 = lastName_lang3;
    }
    public void setCompany_lang3(String company_lang3) {
        mCompany_lang3 = company_lang3;
    }
    public void setPost_lang3(String post_lang3) {
        mPost_lang3 = post_lang3;
    }

    // Language of the session, sent with each request
    public void setLanguage(String language) {
        // Writes the same field as setLang; the two methods can be used interchangeably.
        mLang = language;
    }

    // The signed-in user's local database is named after the user
    public String getDatabaseName() {
        // Two logins that differ only where one has "@" and the other "_at_" would map to the same
        // name. The name therefore changes whenever the login changes.
        return getUserGuid();
    }

    // The signed-in user, or null without a stored login
    public String getUser() {
        // Both null and "" count as no user.
        return mLogin == null || mLogin.isEmpty() ? null : mLogin;
    }

    // The server's answers carry no session end: a stored session stays valid until the server
    // refuses it, which logs out through BaseActivity.
    public boolean isSessionExpired() {
        return false;
    }

    // No screen of the app holds the forced logout back.
    public boolean isLogoutSuppressed() {
        return false;
    }
}

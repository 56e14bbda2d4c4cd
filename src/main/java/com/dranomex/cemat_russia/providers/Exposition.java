/*
 * Holds one exhibition's data, with most text fields kept as a base, an En and a Lang3 variant
 * that the *Localized methods pass together to AuxManager.getLocalizedString. It also turns a JSON
 * menu-parameter string into an InterfaceSettings for the main menu. getInterfaceSettings builds
 * that object on first use through generateInterfaceSettings and caches it until setMenuParams
 * stores a new string. getWeblink, isViewDateMenu, isViewHallMenu, getSchemeWebLink,
 * getDirectionsCoordinates, getSupportPhone and getSupportChats each read one block of the cached
 * JSON, print any exception and fall back to a default. The rest derives day lists, ticket and
 * vCard URLs, and local file paths under the app's external storage.
 */
package com.dranomex.cemat_russia.providers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.helpers.SupportChat;
import com.dranomex.cemat_russia.helpers.SupportPhone;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItem;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.menu.MainMenuItemVisibility;
import com.dranomex.cemat_russia.menu.MainMenuSection;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.userProfile.UserProfileManager;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exposition
{
	/**
	 * Set to -1 by Clear and embedded in the ticket and vCard URLs; the (lang, id) constructor
	 * sets it without calling Clear.
	 */
	private long	mId;
	
	/**
	 * Clear sets "RU" and the single-argument constructor then replaces it, so calling Clear later
	 * on resets the language to "RU".
	 */
	private String	mLang;

    /**
     * False after Clear; only read and written through getInUpdate and setInUpdate.
     */
    private boolean mInUpdate;

	private String	mName;
	private String	mNameEn;
    private String  mNameLang3;

	private String	mShortName;
	private String	mShortNameEn;
    private String  mShortNameLang3;

    private String  mDescription;
	private String	mDescriptionEn;
    private String  mDescriptionLang3;

    private String  mImageUrl;
	private String	mImageEnUrl;
    private String  mImageUrlLang3;

    private String	mLogoUrl;
	private String	mCity;
	private String	mAddress;
	
	private String	mContacts;
	private String	mContactsEn;
    private String  mContactsLang3;

	private String	mWebsite;
    private String  mDescHtmlRu;
    private String  mDescHtmlEn;
    private String  mDescHtmlLang3;

	/**
	 * Three states matter: 0 makes isVisitorMode true, any value above 0 makes
	 * isAvailableAsForManager true and selects the exhibitor support chats, and the -1 that Clear
	 * sets satisfies neither.
	 */
	private int		mManagerCompId;
	
	/**
	 * Millisecond value that getStartDate turns into mStartDate on its first call; because that
	 * Date is then reused, set this before the first call.
	 */
	private long	mDateStart;
	private Date	mStartDate;
	/**
	 * getFinishDate builds mFinishDate once from this value, and isEnded and getDates compare
	 * against that Date.
	 */
	private long	mDateFinish;
	private Date	mFinishDate;
	
	private int		mIsNext;
	/**
	 * isAvailableAsForUser is true only when this equals 1; Clear sets 0.
	 */
	private int		mIsVisitor;
	
	private String	mDopLink;
	private String	mRubricators;
	
	/**
	 * Filled by activate with the lowercased concatenation of names, descriptions, contacts,
	 * address, city and website, or set directly through setSearchString.
	 */
	private String	mSearchString;

	private String mAdditionalInfo;
	private String mAdditionalInfoEn;
    private String  mAdditionalInfoLang3;

	private String mContactInfo;
	private String mContactInfoEn;
    private String  mContactInfoLang3;

	private String mAdditionalInfo2;
	private String mAdditionalInfo2En;
    private String  mAdditionalInfo2Lang3;

	private String mAdditionalInfo3;
	private String mAdditionalInfo3En;
    private String  mAdditionalInfo3Lang3;

	private String mAdditionalInfo4;
	private String mAdditionalInfo4En;
    private String  mAdditionalInfo4Lang3;

	private String mAdditionalInfo5;
	private String mAdditionalInfo5En;
    private String  mAdditionalInfo5Lang3;

	private String mAdditionalInfo6;
	private String mAdditionalInfo6En;
    private String  mAdditionalInfo6Lang3;

	private String mLayoutExpo;		// текстовое описание схемы
	private String mLayoutRegions;	// текстовое описание регионов
	private String mVisitorCode;	// код посетителя
	/**
	 * -1 after Clear, but 0 when the (lang, id) constructor is used, since that constructor does
	 * not call Clear.
	 */
	private long mCompanyId;
    private int mAppLifeStatus;



	public String getNameLang3() {
        return mNameLang3;
    }

    public String getShortNameLang3() {
        return mShortNameLang3;
    }

    public String getDescriptionLang3() {
        return mDescriptionLang3;
    }

    public String getImageUrlLang3() {
        return mImageUrlLang3;
    }

    public String getContactsLang3() {
        return mContactsLang3;
    }

    public String getDescHtmlLang3() {
        return mDescHtmlLang3;
    }

    public String getContactInfoLang3() {
        return mContactInfoLang3;
    }

    public String getAdditionalInfoLang3() {
        return mAdditionalInfoLang3;
    }

    public String getAdditionalInfo2Lang3() {
        return mAdditionalInfo2Lang3;
    }

    public String getAdditionalInfo3Lang3() {
        return mAdditionalInfo3Lang3;
    }

    public String getAdditionalInfo4Lang3() {
        return mAdditionalInfo4Lang3;
    }

    public String getAdditionalInfo5Lang3() {
        return mAdditionalInfo5Lang3;
    }

    public String getAdditionalInfo6Lang3() {
        return mAdditionalInfo6Lang3;
    }

    public String getLang1() {
        return mLang1;
    }

    public String getLang2() {
        return mLang2;
    }

    public String getLang3() {
        return mLang3;
    }

    /**
     * Only stored and returned through the setLang and getLang accessors; the getLocalizedString
     * calls use the Lang3 text fields, not these.
     */
    private String mLang1;
    private String mLang2;
    private String mLang3;

    public void setLang1(String mLang1) {
        this.mLang1 = mLang1;
    }

    public void setLang2(String mLang2) {
        this.mLang2 = mLang2;
    }

    public void setLang3(String mLang3) {
        this.mLang3 = mLang3;
    }

    public void setNameLang3(String mNameLang3) {
        this.mNameLang3 = mNameLang3;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
    public void setNameEn(String mNameEn) {
        this.mNameEn = mNameEn;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }
    public void setShortNameEn(String mShortNameEn) {
        this.mShortNameEn = mShortNameEn;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
    public void setDescriptionEn(String mDescriptionEn) {
        this.mDescriptionEn = mDescriptionEn;
    }

    public void setShortNameLang3(String mShortNameLang3) {
        this.mShortNameLang3 = mShortNameLang3;
    }

    public void setDescriptionLang3(String mDescriptionLang3) {
        this.mDescriptionLang3 = mDescriptionLang3;
    }

    public void setImageUrlLang3(String mImageUrlLang3) {
        this.mImageUrlLang3 = mImageUrlLang3;
    }

    public void setContactsLang3(String mContactsLang3) {
        this.mContactsLang3 = mContactsLang3;
    }

    public void setDescHtmlLang3(String mDescHtmlLang3) {
        this.mDescHtmlLang3 = mDescHtmlLang3;
    }

    public void setContactInfoLang3(String mContactInfoLang3) {
        this.mContactInfoLang3 = mContactInfoLang3;
    }

    public void setAdditionalInfoLang3(String mAdditionalInfoLang3) {
        this.mAdditionalInfoLang3 = mAdditionalInfoLang3;
    }

    public void setAdditionalInfo2Lang3(String mAdditionalInfo2Lang3) {
        this.mAdditionalInfo2Lang3 = mAdditionalInfo2Lang3;
    }

    public void setAdditionalInfo3Lang3(String mAdditionalInfo3Lang3) {
        this.mAdditionalInfo3Lang3 = mAdditionalInfo3Lang3;
    }

    public void setAdditionalInfo4Lang3(String mAdditionalInfo4Lang3) {
        this.mAdditionalInfo4Lang3 = mAdditionalInfo4Lang3;
    }

    public void setAdditionalInfo5Lang3(String mAdditionalInfo5Lang3) {
        this.mAdditionalInfo5Lang3 = mAdditionalInfo5Lang3;
    }

    public void setAdditionalInfo6Lang3(String mAdditionalInfo6Lang3) {
        this.mAdditionalInfo6Lang3 = mAdditionalInfo6Lang3;
    }

    public Exposition(String lang)
	{
		// Clear runs first because it overwrites mLang with "RU"; assigning lang afterwards keeps
		// the caller's language.
		Clear();
		
		mLang = lang;
	}

	public Exposition(String lang, long id)
	{
		// Unlike the other constructor this skips Clear, so the string fields start as null, and
		// mManagerCompId and both dates start as 0.
		mId = id;
		mLang = lang;
	}

	/**
	 * Raw JSON text parsed by generateInterfaceSettings; null or empty selects the built-in
	 * default menu.
	 */
	private String mMenuParams = null;
	private String mLanguageParams;
	/**
	 * Cache for getInterfaceSettings; null means the next call parses mMenuParams again.
	 */
	private InterfaceSettings mInterfaceSettings = null;
	private String mChatVisitor;
	private String mChatExhibitor;

    //Кастомная функция получения элемента меню
    public String getWeblink (Context context, int index)
    {
        // Reads the block named "WEBLINK_" plus the index, so index 2 reads WEBLINK_2, and returns
        // its LINK_RU, LINK_EN and optional LINK_LANG3 values resolved by AuxManager. A block
        // without LINK_RU or LINK_EN makes getString throw; the exception is printed and null is
        // returned, just as when the block is absent.
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);

        if (interfaceSettings != null) {
            JSONObject jsonObject = interfaceSettings.getMenuParams();

            try {
                String key = "WEBLINK_" + String.valueOf(index);
                if (jsonObject.has(key)) {
                    JSONObject jsonWebLink = jsonObject.getJSONObject(key);

                    String linkRu = jsonWebLink.getString("LINK_RU");
                    String linkEn = jsonWebLink.getString("LINK_EN");
                    String linkLang3 = jsonWebLink.has("LINK_LANG3") ? jsonWebLink.getString("LINK_LANG3") : null;

                    return AuxManager.getInstance(context).getLocalizedString(linkRu, linkEn, linkLang3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getAppLifeStatus ()
    {
        return mAppLifeStatus;
    }

    public void setAppLifeStatus (int status)
    {
        mAppLifeStatus = status;
    }


    /**
     * With mDateFinish still 0, as after Clear, the finish date is the epoch, so this returns
     * true.
     */
    public boolean isEnded ()
    {
        Date endExpo = getFinishDate();
        return endExpo.before(new Date());
    }

    /**
     * Counts only the base and En variants, so a value present only in mAdditionalInfoLang3 makes
     * neither this nor the numbered variants below true.
     */
    public boolean hasAdditionalInfo ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo) || !TextUtils.isEmpty(mAdditionalInfoEn);
    }

    public boolean hasAdditionalInfo2 ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo2) || !TextUtils.isEmpty(mAdditionalInfo2En);
    }

    public boolean hasAdditionalInfo3 ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo3) || !TextUtils.isEmpty(mAdditionalInfo3En);
    }

    public boolean hasAdditionalInfo4 ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo4) || !TextUtils.isEmpty(mAdditionalInfo4En);
    }

    public boolean hasAdditionalInfo5 ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo5) || !TextUtils.isEmpty(mAdditionalInfo5En);
    }

    public boolean hasAdditionalInfo6 ()
    {
        return !TextUtils.isEmpty(mAdditionalInfo6) || !TextUtils.isEmpty(mAdditionalInfo6En);
    }

    public String getAdditionalInfo2Localized (AuxManager am)
    {
        return am.getLocalizedString(mAdditionalInfo2, mAdditionalInfo2En, mAdditionalInfo2Lang3);
    }

    public String getAdditionalInfo3Localized (AuxManager am)
    {
        return am.getLocalizedString(mAdditionalInfo3, mAdditionalInfo3En, mAdditionalInfo3Lang3);
    }

    public String getAdditionalInfo4Localized (AuxManager am)
    {
        return am.getLocalizedString(mAdditionalInfo4, mAdditionalInfo4En, mAdditionalInfo4Lang3);
    }

    public String getAdditionalInfo5Localized (AuxManager am)
    {
        return am.getLocalizedString(mAdditionalInfo5, mAdditionalInfo5En, mAdditionalInfo5Lang3);
    }


    public String getAdditionalInfo6Localized (AuxManager am)
    {
        return am.getLocalizedString(mAdditionalInfo6, mAdditionalInfo6En, mAdditionalInfo6Lang3);
    }


    public String getAdditionalInfo2() {
        return mAdditionalInfo2;
    }

    public String getAdditionalInfo2En() {
        return mAdditionalInfo2En;
    }

    public String getAdditionalInfo3() {
        return mAdditionalInfo3;
    }

    public String getAdditionalInfo3En() {
        return mAdditionalInfo3En;
    }

    public String getAdditionalInfo4() {
        return mAdditionalInfo4;
    }

    public String getAdditionalInfo4En() {
        return mAdditionalInfo4En;
    }

    public String getAdditionalInfo5() {
        return mAdditionalInfo5;
    }

    public String getAdditionalInfo5En() {
        return mAdditionalInfo5En;
    }

    public String getAdditionalInfo6() {
        return mAdditionalInfo6;
    }

    public String getAdditionalInfo6En() {
        return mAdditionalInfo6En;
    }

    public void setAdditionalInfo2(String mAdditionalInfo2) {
        this.mAdditionalInfo2 = mAdditionalInfo2;
    }

    public void setAdditionalInfo2En(String mAdditionalInfo2En) {
        this.mAdditionalInfo2En = mAdditionalInfo2En;
    }

    public void setAdditionalInfo3(String mAdditionalInfo3) {
        this.mAdditionalInfo3 = mAdditionalInfo3;
    }

    public void setAdditionalInfo3En(String mAdditionalInfo3En) {
        this.mAdditionalInfo3En = mAdditionalInfo3En;
    }

    public void setAdditionalInfo4(String mAdditionalInfo4) {
        this.mAdditionalInfo4 = mAdditionalInfo4;
    }

    public void setAdditionalInfo4En(String mAdditionalInfo4En) {
        this.mAdditionalInfo4En = mAdditionalInfo4En;
    }

    public void setAdditionalInfo5(String mAdditionalInfo5) {
        this.mAdditionalInfo5 = mAdditionalInfo5;
    }

    public void setAdditionalInfo5En(String mAdditionalInfo5En) {
        this.mAdditionalInfo5En = mAdditionalInfo5En;
    }

    public void setAdditionalInfo6(String mAdditionalInfo6) {
        this.mAdditionalInfo6 = mAdditionalInfo6;
    }

    public void setAdditionalInfo6En(String mAdditionalInfo6En) {
        this.mAdditionalInfo6En = mAdditionalInfo6En;
    }

    /**
     * Looks up the program block chosen by getProgramsJsonKeyByTypeId and returns whether its
     * VIEWDATEMENU text equals "true" ignoring case, so "TRUE" gives true and "no" gives false. A
     * missing block, a missing or null flag, null settings or any exception all give true.
     */
    public boolean isViewDateMenu (Context context, int programType)
    {
        String programString = getProgramsJsonKeyByTypeId(programType);
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        if (interfaceSettings != null) {
            JSONObject jsonObject = interfaceSettings.getMenuParams();

            try {
                if (jsonObject.has(programString)) {
                    JSONObject jsonProgram = jsonObject.getJSONObject(programString);

                    if (jsonProgram.has("VIEWDATEMENU") && !jsonProgram.isNull("VIEWDATEMENU")) {
                        return jsonProgram.getString("VIEWDATEMENU").equalsIgnoreCase("true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Types 1 to 5 get their own key, so 3 gives "PROGRAMS_3", while 0, 6 or any other value falls
     * back to the shared "PROGRAMS" block.
     */
    private String getProgramsJsonKeyByTypeId (int type)
    {
        return (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) ? "PROGRAMS_" + type : "PROGRAMS";
    }

    /**
     * Same lookup and defaults as isViewDateMenu, reading the VIEWHALLMENU flag instead.
     */
    public boolean isViewHallMenu (Context context, int programType)
    {
        String programString = getProgramsJsonKeyByTypeId(programType);
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        if (interfaceSettings != null) {
            JSONObject jsonObject = interfaceSettings.getMenuParams();

            try {
                if (jsonObject.has(programString)) {
                    JSONObject jsonProgram = jsonObject.getJSONObject(programString);

                    if (jsonProgram.has("VIEWHALLMENU") && !jsonProgram.isNull("VIEWHALLMENU")) {
                        return jsonProgram.getString("VIEWHALLMENU").equalsIgnoreCase("true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public String getAdditionalInfoLocalized (AuxManager am)
    {
        return am.getLocalizedString (mAdditionalInfo, mAdditionalInfoEn, mAdditionalInfoLang3);
    }

    public String getAdditionalInfo()
	{
		return mAdditionalInfo;
	}

	public String getAdditionalInfoEn()
	{
		return mAdditionalInfoEn;
	}

	public void setAdditionalInfo (String v)
	{
		mAdditionalInfo = v;
	}

	public void setAdditionalInfoEn (String v)
	{
		mAdditionalInfoEn = v;
	}

	/**
	 * Unlike hasAdditionalInfo, the Lang3 variant also counts here.
	 */
	public boolean hasContactInfo ()
	{
		return !TextUtils.isEmpty(mContactInfo) || !TextUtils.isEmpty(mContactInfoEn) || !TextUtils.isEmpty(mContactInfoLang3);
	}

	public String getContactInfo ()
	{
		return mContactInfo;
	}

    public String getContactInfoLocalized (AuxManager am)
    {
        return am.getLocalizedString(mContactInfo, mContactInfoEn, mContactInfoLang3);
    }

	public void setContactInfo (String v)
	{
		mContactInfo = v;
	}

	public String getContactInfoEn ()
	{
		return mContactInfoEn;
	}

	public void setContactInfoEn (String mContactInfoEn)
	{
		this.mContactInfoEn = mContactInfoEn;
	}

	public String getLanguageParams () {
		return mLanguageParams;
	}

	public void setLanguageParams (String mLanguageParams) {
		this.mLanguageParams = mLanguageParams;
	}

	public String getMenuParams() {
		return mMenuParams;
	}

	public void setMenuParams (String menuParams) {
		mMenuParams = menuParams;
		// Dropping the cache makes the next getInterfaceSettings rebuild from the new string;
		// without this the previously built menu would stay in use.
		mInterfaceSettings = null;
	}

	/**
	 * Builds the cached InterfaceSettings in three stages. First come the per-type item texts and
	 * the language list from the top-level keys, then the bottom bar and the four menu sections.
	 * When the string is empty or any step threw, a fixed bottom bar and three default sections
	 * are added instead. A single exception anywhere in the parse sets hasError, so one malformed
	 * value in any block triggers that default menu.
	 */
	private void generateInterfaceSettings(Context context) {
		JSONObject jsonObject;
		String sepLang = ",";

		boolean hasError = false;

		ArrayList <InterfaceLanguage> languages = new ArrayList <>();

		ArrayList <MainMenuSection> sections = new ArrayList<>();
		ArrayList <MainMenuItem> sectionBottom = new ArrayList<>();

		// Every MainMenuItemType gets an entry seeded with its string resource, so menuItems
		// covers all types even when the JSON names none of them.
		HashMap <MainMenuItemType, InterfaceString> menuItems = new HashMap<>();
		for (MainMenuItemType type : MainMenuItemType.values()) {
			menuItems.put(type, new InterfaceString(type.getStringResourceId()));
		}

		JSONObject settings = null;

		// The profile is loaded before the demo check, and the isDemo result is passed to every
		// default-item builder, where getMainMenuItems drops its demo-excluded types.
		UserProfileManager profileManager = new UserProfileManager(context);
		profileManager.load();

		boolean isDemo = UserProfile.getInstance().isDemoMode(this);

		if (!TextUtils.isEmpty(mMenuParams)) {
			try {
				settings = new JSONObject (mMenuParams);

				Iterator <String> iterator = settings.keys();

				//Получение текстовых данных из JSON ответа
				while (iterator.hasNext()) {
					String key = iterator.next();

					// Only keys whose value is a JSON object and whose name is a MainMenuItemType
					// update that type's text; string values such as LANG and unknown block names
					// are skipped.
					if (settings.get(key) instanceof JSONObject) {
						if (MainMenuItemType.hasString(key)) {
							InterfaceString interfaceString = menuItems.get(MainMenuItemType.valueOf(key));
							if (interfaceString != null)
								interfaceString.processApiResponse(settings.getJSONObject(key));
						}
					}
				}

				// LANG is a comma-separated list uppercased before lookup, so "ru,en" adds RU and
				// then EN. A name InterfaceLanguage lacks, or a space after a comma, makes valueOf
				// throw and sends the parse to the default menu.
				if (settings.has("LANG") && !settings.isNull("LANG")) {
					String langArrString = settings.getString("LANG");
					String[] langValues = langArrString.split(sepLang);
					for (String langValue : langValues)
						languages.add(InterfaceLanguage.valueOf(langValue.toUpperCase()));
				}

				//Нижнее меню
				if (settings.has("BOTTOMMENU") && settings.get("BOTTOMMENU") instanceof JSONObject) {
					// ORDER is split once before the loop, so reassigning jsonObject to each
					// item's own block inside the loop does not change which names are visited.
					// Names that are not a MainMenuItemType are dropped, and the rest keep ORDER's
					// sequence.
					jsonObject = settings.getJSONObject("BOTTOMMENU");
					if (jsonObject.has("ORDER") && !jsonObject.isNull("ORDER")) {
						for (String itemName : jsonObject.getString("ORDER").split(",")) {
							if (MainMenuItemType.hasString(itemName.toUpperCase())) {
								MainMenuItemType itemType = MainMenuItemType.valueOf(itemName.toUpperCase());

								MainMenuItemVisibility visibility = MainMenuItemVisibility.AUTO,
										visibilityEn = null;
								String iconUrl = null,
										bgUrl = null;
								// The column width stays 12 whenever the item block lacks COL.
								int column = 12;
								InterfaceString interfaceString = new InterfaceString(itemType.getStringResourceId());

								// The item's settings come from its top-level block, not from
								// inside BOTTOMMENU; VISIBLE and VISIBLE_EN must match an enum
								// name exactly here because they are not uppercased.
								if (settings.has(itemType.name()) && !settings.isNull(itemType.name())) {
									jsonObject = settings.getJSONObject(itemType.name());

									if (jsonObject.has("VISIBLE") && !jsonObject.isNull("VISIBLE"))
										visibility = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE"));

									if (jsonObject.has("VISIBLE_EN") && !jsonObject.isNull("VISIBLE_EN"))
										visibilityEn = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE_EN"));

									if (jsonObject.has("ICON") && !jsonObject.isNull("ICON"))
										iconUrl = jsonObject.getString("ICON");

									if (jsonObject.has("COL") && !jsonObject.isNull("COL"))
										column = jsonObject.getInt("COL");

									if (jsonObject.has("BG") && !jsonObject.isNull("BG"))
										bgUrl = jsonObject.getString("BG");

									interfaceString.processApiResponse(jsonObject);
								}

								// visibilityEn stays null when the item block has no VISIBLE_EN,
								// whereas getMainMenuItems starts it at the type's default
								// visibility.
								MainMenuItem mainMenuItem = new MainMenuItem(itemType, interfaceString, visibility, visibilityEn, iconUrl, column, bgUrl);
								sectionBottom.add(mainMenuItem);
							}
						}
					}
				}

				// SECTION1 always ends up in the list. A usable block with no items gets the
				// default event items, and a missing block, one that failed to parse or one whose
				// shouldAddSection is false is replaced by a default event section.
				MainMenuSection mainMenuSection = processApiToSection(settings, MainMenuSection.MainMenuSectionType.SECTION1);
				if (mainMenuSection != null && mainMenuSection.shouldAddSection()) {
					if (mainMenuSection.isEmpty())
						mainMenuSection.setSectionItems(getSection1DefaultItems(isDemo, settings));

					sections.add(mainMenuSection);
				} else {
					InterfaceString interfaceString = new InterfaceString(R.string.main_menu_section_event);
					sections.add(new MainMenuSection(interfaceString, MainMenuItemVisibility.AUTO, getSection1DefaultItems(isDemo, settings)));
				}

				// SECTION2 has no default; it appears only when its block parses and
				// shouldAddSection agrees.
				mainMenuSection = processApiToSection(settings, MainMenuSection.MainMenuSectionType.SECTION2);
				if (mainMenuSection != null && mainMenuSection.shouldAddSection()) {
					sections.add(mainMenuSection);
				}

				// A missing or unparsable SECTION_SETTINGS block gets the default settings
				// section, but a present block whose shouldAddSection is false leaves the settings
				// section out.
				mainMenuSection = processApiToSection(settings, MainMenuSection.MainMenuSectionType.SECTION_SETTINGS);
				if (mainMenuSection != null) {
					if (mainMenuSection.shouldAddSection()) {
						if (mainMenuSection.isEmpty())
							mainMenuSection.setSectionItems(getSectionSettingsDefaultItems(isDemo, settings));

						sections.add(mainMenuSection);
					}
				} else {
					InterfaceString interfaceString = new InterfaceString(R.string.main_menu_section_settings);

					sections.add(new MainMenuSection(interfaceString, MainMenuItemVisibility.AUTO, getSectionSettingsDefaultItems(isDemo, settings)));
				}

				// A present SECTION_OTHER block is added whatever shouldAddSection returns, and
				// gets the default help items if its ORDER yields none. Only a missing or
				// unparsable block falls back to the default help section.
				mainMenuSection = processApiToSection(settings, MainMenuSection.MainMenuSectionType.SECTION_OTHER);
				if (mainMenuSection != null) {
					mainMenuSection.shouldAddSection();
					if (mainMenuSection.isEmpty())
						mainMenuSection.setSectionItems(getSectionOtherDefaultItems(isDemo, settings));

					sections.add(mainMenuSection);
				} else {
					InterfaceString interfaceString = new InterfaceString(R.string.main_menu_section_help);

					sections.add(new MainMenuSection(interfaceString, MainMenuItemVisibility.AUTO, getSectionOtherDefaultItems(isDemo, settings)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setting hasError makes the default block below run even though mMenuParams is
				// non-empty.
				hasError = true;
			}
		}

		// Reached when there was no string or the parse threw. It adds five bottom items,
		// CONTACTS, EXHIBITORS, SCAN, FAVORITES and MENU, all visible in both languages at column
		// 12. It also adds default event, settings and help sections built with null settings, so
		// no JSON overrides apply.
		if (TextUtils.isEmpty(mMenuParams) || hasError) {
			MainMenuItem mainMenuItem;

			//Если пришла пустая строка настроек, то задаем все вручную
			InterfaceString interfaceString = new InterfaceString(MainMenuItemType.CONTACTS.getStringResourceId());
			mainMenuItem = new MainMenuItem(MainMenuItemType.CONTACTS, interfaceString, MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null, 12, null);
			sectionBottom.add(mainMenuItem);

			interfaceString = new InterfaceString(MainMenuItemType.EXHIBITORS.getStringResourceId());
			mainMenuItem = new MainMenuItem(MainMenuItemType.EXHIBITORS, interfaceString, MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null, 12, null);
			sectionBottom.add(mainMenuItem);

			interfaceString = new InterfaceString(MainMenuItemType.SCAN.getStringResourceId());
			mainMenuItem = new MainMenuItem(MainMenuItemType.SCAN, interfaceString, MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null, 12, null);
			sectionBottom.add(mainMenuItem);

			interfaceString = new InterfaceString(MainMenuItemType.FAVORITES.getStringResourceId());
			mainMenuItem = new MainMenuItem(MainMenuItemType.FAVORITES, interfaceString, MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null, 12, null);
			sectionBottom.add(mainMenuItem);

			interfaceString = new InterfaceString(MainMenuItemType.MENU.getStringResourceId());
			mainMenuItem = new MainMenuItem(MainMenuItemType.MENU, interfaceString, MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null, 12, null);
			sectionBottom.add(mainMenuItem);

			InterfaceString srcText = new InterfaceString(R.string.main_menu_section_event);
			sections.add(new MainMenuSection(srcText, MainMenuItemVisibility.AUTO, getSection1DefaultItems(isDemo, null)));

			srcText = new InterfaceString(R.string.main_menu_section_settings);
			sections.add(new MainMenuSection(srcText, MainMenuItemVisibility.AUTO, getSectionSettingsDefaultItems(isDemo, null)));

			srcText = new InterfaceString(R.string.main_menu_section_help);
			sections.add(new MainMenuSection(srcText, MainMenuItemVisibility.AUTO, getSectionOtherDefaultItems(isDemo, null)));
		}

		// The five default interface languages are used, in this order, only when no LANG list was
		// read.
		if (languages.size() == 0) {
			//Языки по умолчанию
			languages.add (InterfaceLanguage.RU);
			languages.add (InterfaceLanguage.EN);
			languages.add (InterfaceLanguage.ZH);
			languages.add (InterfaceLanguage.DE);
			languages.add (InterfaceLanguage.FR);
		}


		// settings is passed as null when mMenuParams was empty or not valid JSON; menuItems is
		// the map filled from the top-level blocks.
		mInterfaceSettings = new InterfaceSettings(settings, languages, sections, sectionBottom, new ArrayList<>(), menuItems);
	}

	/**
	 * Returns null when settings is null, when the section's block is missing or null, or when
	 * anything inside throws, such as a VISIBLE value with no matching enum; each caller then
	 * decides whether a default replaces it. The section title comes from the section block
	 * itself. Each ORDER name takes its visibility, icon, column and background from its own
	 * top-level block, as in the bottom bar.
	 */
	private MainMenuSection processApiToSection (JSONObject settings, MainMenuSection.MainMenuSectionType section) {
		JSONObject jsonObject;
		try {
			if (settings != null && settings.has(section.name()) && !settings.isNull(section.name())) {
				jsonObject = settings.getJSONObject(section.name());

				ArrayList<MainMenuItem> sectionItems = new ArrayList <>();

				InterfaceString srcText = new InterfaceString(section.getStringResourceId());
				srcText.processApiResponse(jsonObject);

				MainMenuItemVisibility sectionVisibility = MainMenuItemVisibility.AUTO;
				if (jsonObject.has("VISIBLE") && !jsonObject.isNull("VISIBLE"))
					sectionVisibility = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE"));

				if (jsonObject.has("ORDER") && !jsonObject.isNull("ORDER")) {
					for (String itemName : jsonObject.getString("ORDER").split(",")) {
						if (MainMenuItemType.hasString(itemName.toUpperCase())) {
							MainMenuItemType itemType = MainMenuItemType.valueOf(itemName.toUpperCase());

							MainMenuItemVisibility visibility = MainMenuItemVisibility.AUTO, visibilityEn = null;
							String iconUrl = null, bgUrl = null;
							int column = 12;
							InterfaceString iString = new InterfaceString(itemType.getStringResourceId());
							if (settings.has(itemType.name()) && !settings.isNull(itemType.name())) {
								// Reassigning jsonObject to the item block does not disturb the
								// loop, because ORDER was already split and the section's VISIBLE
								// was read before this point.
								jsonObject = settings.getJSONObject(itemType.name());

								if (jsonObject.has("VISIBLE") && !jsonObject.isNull("VISIBLE"))
									visibility = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE"));

								if (jsonObject.has("VISIBLE_EN") && !jsonObject.isNull("VISIBLE_EN"))
									visibilityEn = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE_EN"));

								if (jsonObject.has("ICON") && !jsonObject.isNull("ICON"))
									iconUrl = jsonObject.getString("ICON");

								if (jsonObject.has("COL") && !jsonObject.isNull("COL"))
									column = jsonObject.getInt("COL");

								if (jsonObject.has("BG") && !jsonObject.isNull("BG"))
									bgUrl = jsonObject.getString("BG");

								iString.processApiResponse(jsonObject);
							}

							MainMenuItem mainMenuItem = new MainMenuItem(itemType, iString, visibility, visibilityEn, iconUrl, column, bgUrl);
							sectionItems.add(mainMenuItem);
						}
					}
				}

				return new MainMenuSection(srcText, sectionVisibility, sectionItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Default help items in display order; none of them is in the demo-excluded set, so all four
	 * appear in demo mode.
	 */
	public ArrayList<MainMenuItem> getSectionOtherDefaultItems (boolean isDemo, JSONObject settings) {
		ArrayList<MainMenuItemType> section = new ArrayList<>();
		section.add(MainMenuItemType.FAQ);
		section.add(MainMenuItemType.EDUCATION);
		section.add(MainMenuItemType.SUPPORT);
		section.add(MainMenuItemType.EXIT);
		return getMainMenuItems(isDemo, section, settings);
	}

	/**
	 * In demo mode getMainMenuItems drops ACTIVATION and PROFILE, leaving CHANGELANG and RELOAD.
	 */
	public ArrayList<MainMenuItem> getSectionSettingsDefaultItems (boolean isDemo, JSONObject settings) {
		ArrayList<MainMenuItemType> section = new ArrayList<>();
		section.add(MainMenuItemType.CHANGELANG);
		section.add(MainMenuItemType.ACTIVATION);
		section.add(MainMenuItemType.PROFILE);
		section.add(MainMenuItemType.RELOAD);
		return getMainMenuItems(isDemo, section, settings);
	}

	/**
	 * Nineteen default event items in display order; in demo mode PROFILE, TICKET, VISITORS,
	 * CONTACTS and FAVORITES are dropped, leaving fourteen.
	 */
	public ArrayList<MainMenuItem> getSection1DefaultItems (boolean isDemo, JSONObject settings) {
		ArrayList<MainMenuItemType> section = new ArrayList<>();
		section.add(MainMenuItemType.PROFILE);
		section.add(MainMenuItemType.PAGEEXPO);
		section.add(MainMenuItemType.TICKET);
		section.add(MainMenuItemType.SCHEME);
		section.add(MainMenuItemType.DIRECTIONS);
		section.add(MainMenuItemType.VISITORS);
		section.add(MainMenuItemType.CONTACTS);
		section.add(MainMenuItemType.EXHIBITORS);
		section.add(MainMenuItemType.FAVORITES);
		section.add(MainMenuItemType.PROGRAMS);
		section.add(MainMenuItemType.BROADCASTS);
		section.add(MainMenuItemType.CHATMSG);
		section.add(MainMenuItemType.EVENTS);
		section.add(MainMenuItemType.PAGECONTACTS);
		section.add(MainMenuItemType.NEWS);
		section.add(MainMenuItemType.EXPO_GALLERY);
		section.add(MainMenuItemType.SURVEYS);
		section.add(MainMenuItemType.CHANGELANG);
		section.add(MainMenuItemType.EXIT);
		return getMainMenuItems(isDemo, section, settings);
	}

	/**
	 * For each type in order, starts with the type's default visibility for both languages, column
	 * 12 and no icon or background. It then applies that type's top-level block from settings when
	 * one exists, uppercasing VISIBLE and VISIBLE_EN before lookup. An exception drops only the
	 * current item, and a null settings skips all overrides.
	 */
	public ArrayList<MainMenuItem> getMainMenuItems (boolean isDemo, ArrayList<MainMenuItemType> items, JSONObject settings) {
		ArrayList<MainMenuItem> sectionItems = new ArrayList <>();
		for (MainMenuItemType itemType : items) {
			JSONObject jsonObject;

			InterfaceString iString = new InterfaceString(itemType.getStringResourceId());

			MainMenuItemVisibility visibility = itemType.getDefaultVisibility(),
					visibilityEn = itemType.getDefaultVisibility();
			String iconUrl = null, bgUrl = null;
			int column = 12;

			try {
				if (settings != null && settings.has(itemType.name()) && !settings.isNull(itemType.name())) {
					jsonObject = settings.getJSONObject(itemType.name());

					iString.processApiResponse(jsonObject);

					if (jsonObject.has("VISIBLE") && !jsonObject.isNull("VISIBLE"))
						visibility = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE").toUpperCase());

					if (jsonObject.has("VISIBLE_EN") && !jsonObject.isNull("VISIBLE_EN"))
						visibilityEn = MainMenuItemVisibility.valueOf(jsonObject.getString("VISIBLE_EN").toUpperCase());

					if (jsonObject.has("ICON") && !jsonObject.isNull("ICON"))
						iconUrl = jsonObject.getString("ICON");

					if (jsonObject.has("COL") && !jsonObject.isNull("COL"))
						column = jsonObject.getInt("COL");

					if (jsonObject.has("BG") && !jsonObject.isNull("BG"))
						bgUrl = jsonObject.getString("BG");
				}

				// The demo check runs after the overrides are read, so a demo-excluded item is
				// skipped even when its block makes it visible; continue moves to the next type
				// without adding it.
				if (isDemo) {
					switch (itemType) {
						case TICKET:
						case TICKETEXT:
						case VISITORS:
						case CONTACTS:
						case FAVORITES:
						case ACTIVATION:
						case PROFILE:
							continue;
					}
				}

				MainMenuItem mainMenuItem = new MainMenuItem(itemType, iString, visibility, visibilityEn, iconUrl, column, bgUrl);
				sectionItems.add(mainMenuItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sectionItems;
	}

	public InterfaceSettings getInterfaceSettings(Context context) {
		// The first caller's context is used for the build, including loading the user profile;
		// later calls return the cache until setMenuParams clears it.
		if (mInterfaceSettings == null)
			generateInterfaceSettings(context);

		return mInterfaceSettings;
	}

	public String getChatVisitor () {
		return mChatVisitor;
	}

	public void setChatVisitor (String chatVisitor) {
		mChatVisitor = chatVisitor;
	}

	public String getChatExhibitor () {
		return mChatExhibitor;
	}

	/**
	 * True only when getSupportChats yields a non-empty list; any exception is swallowed without
	 * printing and counts as no chats.
	 */
	public boolean hasSupportChats(Context context) {
		try {
			ArrayList<SupportChat> supports = getSupportChats(context);
			if (supports != null && supports.size() > 0) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Returns the WEB string from the SCHEME block, or null when the block is missing. A block
	 * without WEB throws; the exception is printed and null is returned.
	 */
	public String getSchemeWebLink(Context context) {
		InterfaceSettings interfaceSettings = getInterfaceSettings(context);
		String result = null;
		if (interfaceSettings != null) {
			JSONObject jsonObject = interfaceSettings.getMenuParams();

			try {
				String key = MainMenuItemType.SCHEME.name();
				if (jsonObject.has(key)) {
					JSONObject jsonSheme = jsonObject.getJSONObject(key);
					result = jsonSheme.getString("WEB");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the first two numbers of DIRECTIONS.COORDINATES as floats, so [55.5, 37.25] gives
	 * {55.5f, 37.25f} and any further entries are ignored. An array shorter than two or a
	 * non-numeric entry is printed and gives null.
	 */
	public Float[] getDirectionsCoordinates(Context context) {
		InterfaceSettings interfaceSettings = getInterfaceSettings(context);
		Float[] result = null;
		if (interfaceSettings != null) {
			JSONObject jsonObject = interfaceSettings.getMenuParams();

			try {
				String key = "DIRECTIONS";
				if (jsonObject.has(key)) {
					JSONObject jsonDirections = jsonObject.getJSONObject(key);
					JSONArray jsonArray = jsonDirections.getJSONArray("COORDINATES");
					result = new Float[] {
							((Double) jsonArray.getDouble(0)).floatValue(),
							((Double) jsonArray.getDouble(1)).floatValue(),
					};
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Passes the SUPPORT_PHONE block to SupportPhone.newInstance; returns null when the block or
	 * the settings are missing, or when reading the block throws.
	 */
	public SupportPhone getSupportPhone(Context context) {
		InterfaceSettings interfaceSettings = getInterfaceSettings(context);
		SupportPhone result = null;
		if (interfaceSettings != null) {
			JSONObject jsonObject = interfaceSettings.getMenuParams();

			try {
				String key = "SUPPORT_PHONE";
				if (jsonObject.has(key)) {
					JSONObject jsonPhone = jsonObject.getJSONObject(key);
					result = SupportPhone.newInstance(jsonPhone);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public ArrayList<SupportChat> getSupportChats(Context context) {
		String chatKey = getChatVisitor();
		String menuParamsKey;
		// Managers, whose mManagerCompId is above 0, read SUPPORT_EXHIBITORS; everyone else,
		// including the -1 left by Clear, reads SUPPORT_USER.
		if (isAvailableAsForManager()) {
			chatKey = getChatExhibitor();
			menuParamsKey = "SUPPORT_EXHIBITORS";
		} else {
			menuParamsKey = "SUPPORT_USER";
		}
		InterfaceSettings interfaceSettings = getInterfaceSettings(context);
		ArrayList<SupportChat> result = null;
		if (interfaceSettings != null) {
			JSONObject jsonObject = interfaceSettings.getMenuParams();

			try {
				if (jsonObject.has(menuParamsKey)) {
					JSONObject jsonChat = jsonObject.getJSONObject(menuParamsKey);
					result = SupportChat.getSupportChats(jsonChat);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setChatExhibitor (String chatExhibitor) {
		mChatExhibitor = chatExhibitor;
	}

    /**
     * True when any one of the three HTML description variants is non-empty.
     */
    public boolean isHtmlMode ()
    {
        return !TextUtils.isEmpty(mDescHtmlRu) || !TextUtils.isEmpty(mDescHtmlEn) || !TextUtils.isEmpty(mDescHtmlLang3);
    }

	public String getLayoutRegions() {
		return mLayoutRegions;
	}

	public void setLayoutRegions(String mLayoutRegions) {
		this.mLayoutRegions = mLayoutRegions;
	}

	public String getRubricators() {
		return mRubricators;
	}

	public void setRubricators(String mRubricators) {
		this.mRubricators = mRubricators;
	}

    private String mDrivingDirections;

	public String getDrivingDirections() {
		return mDrivingDirections;
	}

	public void setDrivingDirections(String mDrivingDirections) {
		this.mDrivingDirections = mDrivingDirections;
	}

	public ArrayList <LayoutRegion> getLayoutRegionsArrayList() {
		// A list is always returned: a null mLayoutRegions throws inside the try and yields an
		// empty one.
		ArrayList <LayoutRegion> result = new ArrayList<>();

		try {
			// Fields that do not fill a whole triple are ignored, so 10 fields give three regions
			// and the tenth field is skipped.
			String[] tempArray = mLayoutRegions.split(";");
			ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(tempArray));

			LayoutRegion layoutRegionList = null;

			String text, value;
			String[] split;
			// Regions are read from a ";"-separated list, three fields per region ("x:name",
			// "y:nameEn", "z=link"). The count divides the field total by three, and each region
			// starts at i * 3. With 9 fields, count is 3 and the regions read fields 0 to 2, 3 to 5
			// and 6 to 8.
			int count = arrayList.size() / 3;

			for (int i = 0; i < count; i++) {
				// Start index of this region's three fields. With i = 1 this is 3.
				int i2 = i * 3;
				layoutRegionList = new LayoutRegion();

				// Each field keeps only the text between its first and second separator, so
				// "x:Hall A" gives "Hall A" but "x:A:B" gives "A". A field without the separator
				// throws, which stops the loop and keeps the regions read so far.
				split = arrayList.get(i2).split(":");
				text = split[1];
				split = arrayList.get(i2 + 1).split(":");
				value = split[1];
				split = arrayList.get(i2 + 2).split("=");
				String link = split[1];

				layoutRegionList.setName(text);
				layoutRegionList.setNameEn(value);
				layoutRegionList.setLink(link);
				result.add(layoutRegionList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	

	public String getVisitorCode() {
		return mVisitorCode;
	}

	public void setVisitorCode(String mVisitorCode)
	{
		// An empty or null code is ignored and the previous code stays; a comma-separated list
		// keeps only its first entry, so "A12,B34" stores "A12".
		if (!TextUtils.isEmpty(mVisitorCode)) {
			if (mVisitorCode.contains(",")) {
				mVisitorCode = mVisitorCode.split(",")[0];
			}
			this.mVisitorCode = mVisitorCode;
		}
	}

	public String getDopLink()
	{
		return mDopLink;
	}

	public void setDopLink(String mDopLink)
	{
		this.mDopLink = mDopLink;
	}

	/**
	 * Lists midnights, starting from the start day, while each one is before the finish Date. A
	 * start at 14:00 on day 1 and a finish at 18:00 on day 3 give the midnights of days 1, 2 and
	 * 3, while a finish at exactly midnight of day 3 leaves day 3 out. A finish no later than the
	 * start day's midnight gives an empty list.
	 */
	public ArrayList <Date> getDates()
	{
		ArrayList <Date> result = new ArrayList <Date>();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		while (cal.getTime().before(getFinishDate()))
		{
			result.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return result;
	}
	
	public Date getStartDate()
	{
		// Built once from mDateStart and reused on every later call.
		if (mStartDate == null)
			mStartDate = new Date(mDateStart);
		
		return mStartDate;
	}

	/**
	 * True only for 0, so the -1 set by Clear is not visitor mode, while the 0 left by the (lang,
	 * id) constructor is.
	 */
	public boolean isVisitorMode(){
		return mManagerCompId == 0;
	}
	
	public Date getFinishDate()
	{
		if (mFinishDate == null)
			mFinishDate = new Date(mDateFinish);
		
		return mFinishDate;
	}
	
	public String getLayoutExpo() {
		return mLayoutExpo;
	}

	public void setLayoutExpo(String mLayoutExpo) {
		this.mLayoutExpo = mLayoutExpo;
	}

	public long getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(long companyId) {
		this.mCompanyId = companyId;
	}

	/**
	 * Null without a visitor code. Otherwise the code, the exposition id and four characters of
	 * the MD5 of the code followed by "sync" (hash indices 1 to 4) are joined with hyphens, so
	 * code A12 and id 7 give a path ending in "A12-7-" plus those characters. getVcardUrl builds
	 * its path the same way under a different prefix.
	 */
	public String getTicketUrl ()
	{
		if (TextUtils.isEmpty(mVisitorCode))
			return null;

		String hash = DranomexHelper.md5(this.mVisitorCode + "sync");
		return "https://tickets.example/ticket/" + this.mVisitorCode + "-" + this.mId + "-" + hash.substring(1,5);
	}

	public String getVcardUrl ()
	{
		if (TextUtils.isEmpty(mVisitorCode))
			return null;

		String md5 = DranomexHelper.md5(this.mVisitorCode + "sync");
		return "https://tickets.example/vcard/" + this.mVisitorCode + "-" + this.mId + "-" + md5.substring(1,5);
	}
	


	public String getImageUrl()
	{
		return mImageUrl;
	}

    public String getImageUrlLocalized (AuxManager am)
    {
        return am.getLocalizedString (mImageUrl, mImageEnUrl, mImageUrlLang3);
    }
	
	public void setImageUrl (String v)
	{
		mImageUrl = v;
	}

	public String getImageEnUrl()
	{
		return mImageEnUrl;
	}
	
	public void setImageEnUrl (String v)
	{
		mImageEnUrl = v;
	}
	
	public String getLogoUrl ()
	{
		return mLogoUrl;
	}

	public void setLogoUrl (String v)
	{
		mLogoUrl = v;
	}

	public long getDateStart()
	{
		return mDateStart;
	}
	
	public void setDateStart (long v)
	{
		mDateStart = v;
	}

	public long getDateFinish()
	{
		return mDateFinish;
	}
	
	public void setDateFinish (long v)
	{
		mDateFinish = v;
	}

	/**
	 * Resets the main fields to empty strings, -1 ids and zero dates. It leaves the Lang3 and HTML
	 * variants, the additional infos, contact info, layout, visitor code, menu params, the cached
	 * InterfaceSettings and the cached start and finish Dates unchanged.
	 */
	public void Clear()
	{
		mId			= -1;
        mInUpdate	= false;

		mName		= "";
		mNameEn		= "";

		mShortName		= "";
		mShortNameEn	= "";

		mDescription	= "";
		mDescriptionEn	= "";


		mCity		= "";
		mAddress	= "";
		mContacts	= "";
		mContactsEn	= "";

		mWebsite	= "";
		mManagerCompId = -1;
		mCompanyId = -1;
		mImageUrl	= "";
		mImageEnUrl	= "";
		mLogoUrl	= "";
		mDateStart	= 0;
		mDateFinish	= 0;
		mIsNext		= 0;
		mIsVisitor  = 0;
		
		mDopLink	= "";
		mRubricators = "";


        mChatVisitor = null;
        mChatExhibitor = null;

		mLang = "RU";
	}

	/**
	 * Получение идентификатора экспозиции.
	 * @return Идентификатор экспозиции.
	 */
	public long getId()
	{
		return mId;
	}

	public void setId (long v)
	{
		mId = v;
	}

    public String getLang ()
    {
        return mLang;
    }

    public void setLang (String v)
    {
        mLang = v;
    }

    public boolean getInUpdate ()
    {
        return mInUpdate;
    }

    public void setInUpdate (boolean v)
    {
        mInUpdate = v;
    }

	public String getNameLocalized (AuxManager am)
	{
		return am.getLocalizedString (mName, mNameEn, mNameLang3);
	}

    public boolean hasDescription ()
    {
        return !TextUtils.isEmpty(mDescription) || !TextUtils.isEmpty(mDescriptionEn) || !TextUtils.isEmpty(mDescriptionLang3);
    }

	public String getDescription()
	{
		return mDescription;
	}

	public String getDescriptionEn()
	{
		return mDescriptionEn;
	}

    public String getLocalizedDescription (AuxManager am)
    {
        return am.getLocalizedString(mDescription, mDescriptionEn, mDescriptionLang3);
    }

    public String getDescHtmlLocalized (AuxManager am)
    {
        return am.getLocalizedString(mDescHtmlRu, mDescHtmlEn, mDescHtmlLang3);
    }

	public String getShortNameLocalized (AuxManager am)
	{
		return am.getLocalizedString(mShortName, mShortNameEn, mShortNameLang3);
	}

    public String getContactsLocalized (AuxManager am)
    {
        return am.getLocalizedString(mContacts, mContactsEn, mContactsLang3);
    }

    public String getCity()
	{
		return mCity;
	}

	public void setCity (String v)
	{
		mCity = v;
	}
	
	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress (String v)
	{
		mAddress = v;
	}

	public void setContacts(String mContacts)
	{
		this.mContacts = mContacts;
	}

	public String getContacts()
	{
		return mContacts;
	}

	public String getContactsEn()
	{
		return mContactsEn;
	}

	public void setContactsEn (String v)
	{
		mContactsEn = v;
	}

	public String getWebsite()
	{
		return mWebsite;
	}

	public void setWebsite (String v)
	{
		mWebsite = v;
	}

    public String getDescHtmlRu() {
        return mDescHtmlRu;
    }

    public void setDescHtmlRu(String mDescHtmlRu) {
        this.mDescHtmlRu = mDescHtmlRu;
    }

    public String getDescHtmlEn() {
        return mDescHtmlEn;
    }

    public void setDescHtmlEn(String mDescHtmlEn) {
        this.mDescHtmlEn = mDescHtmlEn;
    }

    public void activate ()
	{
		// Call after the text fields are set: this takes a lowercased snapshot of them, so later
		// setter calls are not reflected until activate runs again.
		mSearchString = mName + mNameEn + mNameLang3 + mShortName + mShortNameEn + mShortNameLang3 + mDescription + mDescriptionEn + mDescriptionLang3 + mContacts + mContactsEn + mContactsLang3 + mAddress + mCity + mWebsite;
		mSearchString = mSearchString.toLowerCase();
	}
	
	public long getIsNext()
	{
		return mIsNext;
	}

	public void setIsNext (int v)
	{
		mIsNext = v;
	}

	public int getManagerCompId() {
		return mManagerCompId;
	}

	public void setManagerCompId(int companyId) {
		this.mManagerCompId = companyId;
	}
	
	public void setSearchString (String v)
	{
		mSearchString = v;
	}
	
	public String getSearchString()
	{
		return mSearchString;
	}

	public int getIsVisitor ()
	{
		return mIsVisitor;
	}

	public void setIsVisitor (int v)
	{
		mIsVisitor = v;
	}

	/**
	 * Only the exact value 1 counts; 0, 2 or negative values give false.
	 */
	public boolean isAvailableAsForUser ()
	{
		return mIsVisitor == 1;
	}

	public boolean isAvailableAsForManager (){
		return mManagerCompId>0;
	}

	/**
	 * False without a layout URL; otherwise checks whether the file derived from that URL's path
	 * by getLayoutImageLocalFile exists.
	 */
	public boolean isMapFileExists(Context context) {
		if (mLayoutExpo == null)
			return false;

		File mapFile = getLayoutImageLocalFile(context);
		return mapFile != null && mapFile.exists();
	}

	public String getName() {
		return mName;
	}

	public String getNameEn() {
		return mNameEn;
	}

	public String getShortName() {
		return mShortName;
	}

	public String getShortNameEn() {
		return mShortNameEn;
	}

	/**
	 * URL.getFile returns the path plus any query, so a URL with path /maps/plan.png and query v=2
	 * yields "/maps/plan.png?v=2", which the file helpers use as a path under the storage
	 * directory. A null or malformed URL is printed and gives null.
	 */
	public String getFilenameFromDrivingDirection () {
		String fileName = null;
		try
		{
			java.net.URL url = new java.net.URL(mDrivingDirections);
			fileName = url.getFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	public String getFilenameFromLayoutExpo () {
		String fileName = null;
		try
		{
			java.net.URL url = new java.net.URL(mLayoutExpo);
			fileName = url.getFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	/**
	 * Names the file after the visitor code plus "_vcard.pdf", e.g. "A12_vcard.pdf". It is placed
	 * in the app's external files directory, or in the external cache directory when that is null,
	 * missing or not writable.
	 */
	public File getVcardLocalFile (Context context) {
		String vcard = mVisitorCode + "_vcard.pdf";
		if (TextUtils.isEmpty(vcard))
			return null;

		File dir = context.getExternalFilesDir(null);

		if (dir == null || !dir.exists() || !dir.canWrite()) {
			dir = context.getExternalCacheDir();
		}

		return new File(dir, vcard);
	}

	/**
	 * Same directory choice as the vCard file, with the name formed from the visitor code plus
	 * ".pdf", e.g. "A12.pdf".
	 */
	public File getTicketLocalFile (Context context) {
		String ticket = mVisitorCode + ".pdf";
		if (TextUtils.isEmpty(ticket))
			return null;

		File dir = context.getExternalFilesDir(null);

		if (dir == null || !dir.exists() || !dir.canWrite()) {
			dir = context.getExternalCacheDir();
		}

		return new File(dir, ticket);
	}

	public String getLocalFileFromLink (String link) {
		String fileName = null;
		try
		{
			java.net.URL url = new java.net.URL(link);
			fileName = url.getFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	/**
	 * The file path is the link's path and query as returned by getLocalFileFromLink; a link that
	 * is not a valid URL gives null.
	 */
	public File getLocalFile (Context context, String link) {
		String localFile = getLocalFileFromLink(link);

		if (localFile == null)
			return null;

		File dir = context.getExternalFilesDir(null);

		if (dir == null || !dir.exists() || !dir.canWrite()) {
			dir = context.getExternalCacheDir();
		}

		return new File(dir, localFile);
	}

	/**
	 * Same directory choice as getStorageDir, with the file path taken from the driving-directions
	 * URL; null when that URL does not parse.
	 */
	public File getDrivingDirectionsLocalFile (Context context) {
		String fileName = getFilenameFromDrivingDirection();
		if (fileName == null)
			return null;

		File storageDir = context.getExternalFilesDir(null);

		if (storageDir == null || !storageDir.exists() || !storageDir.canWrite()) {
			storageDir = context.getExternalCacheDir();
		}

		return new File(storageDir, fileName);
	}

	/**
	 * Prefers the external files directory and falls back to the external cache directory when the
	 * first is null, missing or not writable; Android returns null for either when external
	 * storage is unavailable.
	 */
	public File getStorageDir(Context context) {
		File storageDir = context.getExternalFilesDir(null);

		if (storageDir == null || !storageDir.exists() || !storageDir.canWrite()) {
			storageDir = context.getExternalCacheDir();
		}

		return storageDir;
	}

	/**
	 * Null when mLayoutExpo is not a valid URL; otherwise the path mirrors the URL's path and
	 * query under getStorageDir.
	 */
	public File getLayoutImageLocalFile (Context context) {
		String fileName = getFilenameFromLayoutExpo();
		if (fileName == null)
			return null;

		File storageDir = getStorageDir(context);

		return new File(storageDir, getFilenameFromLayoutExpo());
	}

	/**
	 * Deletes the stored layout image only if it exists; deleteDrivingDirectionsImageLocalFile and
	 * deleteTicketLocalFile do the same for their own files.
	 */
	public void deleteLayoutImageLocalFile(Context context) {
		File mapFile = getLayoutImageLocalFile(context);
		if (mapFile != null && mapFile.exists()) {
			mapFile.delete();
		}
	}

	public void deleteDrivingDirectionsImageLocalFile(Context context) {
		File mapFile = getDrivingDirectionsLocalFile(context);
		if (mapFile != null && mapFile.exists()) {
			mapFile.delete();
		}
	}

	public void deleteTicketLocalFile(Context context) {
		File ticketFile = getTicketLocalFile(context);
		if (ticketFile != null && ticketFile.exists()) {
			ticketFile.delete();
		}
	}

}

package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;

public class Directory {
	
	private Boolean mIsPublished;
	private Boolean mIsTrash;
	private String mTitle; // основаная локализация (RU по умолчанию для не локализованных)
	private String mTitleEn; // английская локализация
	private String mTitleLang3; // локальзация на третьем языке
	private long mId;
	private long mParentId;
	private String mLang;
	private boolean mInUpdate;
	private ArrayList<Directory> mChildItems;
    /**
     * This list starts empty, but setSelectedChildItems can replace it with any list, null
     * included.
     */
    private ArrayList<Directory> mSelectedChildItems = new ArrayList<Directory>();

    private String mAlias;

    /**
     * Unique directory alias codes used for distinguish embodied values from server.
     */
    public static final String ALIAS_REGION = "region"; // Регион
    public static final String ALIAS_RESPONSIBILITY = "responsibility"; // रुचियाँ विशेष जिम्मेदारियाँ
    public static final String ALIAS_BRANCH = "branch"; // Отрасли
    public static final String ALIAS_COUNTRY = "country"; // Страны
    public static final String ALIAS_VISITOR_STATUS = "visitor_status"; // Статус/цель визита
    public static final String ALIAS_INFLUENCE = "influence";
    public static final String ALIAS_DURATION = "duration"; // Период участия в выставке
    public static final String ALIAS_APPROVALS = "approvals"; // Согласованные экспозиционные стандарты (для экспонента)
    public static final String ALIAS_GENDER = "gender"; // Пол
    public static final String ALIAS_FIELD_ACTIVITY = "field_activity"; // Вид деятельности предприятия
    public static final String ALIAS_TERRITORIAL = "territorial"; // Территориальная принадлежность
    public static final String ALIAS_SUBJECT = "subject"; // Предметный рубрикатор
    public static final String ALIAS_ORDER_STATUS = "order_status"; // Статусы заказов (для заказчика)
    public static final String ALIAS_LEGAL_TYPE = "legal_type"; // Тип юридического лица
    public static final String ALIAS_EXSTATUS = "exstatus"; // Статус доступа в вост проекта (для выставочного проекта)
    public static final String ALIAS_STAFF_COUNT = "staffcount"; // Количество сотрудников
    public static final String ALIAS_GEOTYPE = "geotype"; // Географический тип геолокации вида Регион/Страна
    public static final String ALIAS_PURPOSE_WANEXPO = "purpose_wanexpo"; // Цель посещения выставки
    public static final String ALIAS_STATUS_WANEXPO = "status_wanexpo"; // Статус посетителя (для посетителя)
    public static final String ALIAS_SOURCE_INFO_WANEXPO = "source_info_wanexpo"; // Источник информации о выставке
    public static final String ALIAS_REPORT = "report"; //Специальный справочник для отчетности

	/**
	 * Returns the boxed flag, which stays null until set; callers that unbox it, as
	 * DirectoryProvider does when saving, get a NullPointerException on null.
	 */
	public Boolean isPublished() {
		return mIsPublished;
	}

	public void setPublished(Boolean isPublished) {
		this.mIsPublished = isPublished;
	}
	
	public Boolean isTrash() {
		return mIsTrash;
	}
	
	public void setTrash(Boolean isTrash) {
		this.mIsTrash = isTrash;
	}	
	
	/**
	 * Clear() runs first so that the given language code overrides the "RU" default it writes.
	 */
	public Directory(String langCode){
		Clear(); // инициализация
		mLang = langCode;
	}
	
	/**
	 * This constructor skips Clear(), so mSelectedChildItems is the only list set up; mChildItems,
	 * mTitleLang3 and the published and trash flags stay null until set.
	 */
	public Directory(String langCode, long id, long parentId, String shortTermId, String title) {
		
		mId = id;
		mParentId = parentId;
		mAlias = shortTermId;
        mTitle = title;
        mTitleEn = "";

		mLang = langCode;
	}

    /**
     * Selected child items, set from outside.
     */
    public ArrayList<Directory> getSelectedChildItems() {
        return mSelectedChildItems;
    }

    /**
     * Store every selected child item to this field. Set its value from outside.
     * @param selectedChildItems
     */
	public void setSelectedChildItems(ArrayList<Directory> selectedChildItems){
	    mSelectedChildItems = selectedChildItems;
	}

	public ArrayList<Directory> getChildItems() { return mChildItems; }
	public void setChildItems(ArrayList<Directory> childItems) { mChildItems = childItems; }

    /**
     * Resets only id, alias, titles and language; parent id, flags, lang3 title and child lists
     * keep their values.
     */
    public void Clear() {
        mId = -1;
        mAlias = "";
        mTitle = "";
        mTitleEn = "";
        mLang = "RU"; // по умолчанию локализация без перевода
    }
	
	public String getTitleLang3() {
		return mTitleLang3;
	}
	
	public void setTitleLang3(String titleLang3) {
		mTitleLang3 = titleLang3;
	}
	
	public void setTitle(String title) { mTitle = title; }
	
	public void setTitleEn(String titleEn) { mTitleEn = titleEn; }
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public long getParentId() {
		return mParentId;
	}
	
	public void setParentId(long parentId) {
		mParentId = parentId;
	}
	
	public String getLang() {
		return mLang;
	}
	
	public void setLang(String lang) {
		mLang = lang;
	}
	
	public boolean getInUpdate() {
		return mInUpdate;
	}
	
	public void setInUpdate(boolean inUpdate) {
		mInUpdate = inUpdate;
	}

    /**
     * Get unique directory code used for distinguish embodied values from server.
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * Set unique directory code used for distinguish embodied values from server.
     * @param alias
     */
	public void setAlias(String alias) {
		mAlias = alias;
	}

	/**
	 * Gives the same result as getTitleLocalized; the choice among the three titles is left to
	 * AuxManager.
	 */
	public String getLocalizedTitle(final AuxManager auxManager) {
		return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
	}

    public String getTitleLocalized(final AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
	}

	// последний уровень заголовка вида "уровень1=>уровень2"
	public String getLeveledTitle(final AuxManager auxManager) {
		String titleLocalized = auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
		try {
			// For "level1=>level2" the split gives ["level1", "level2"] and the last piece,
			// "level2", is returned; a title without "=>" comes back whole.
			String[] titled = titleLocalized.split("=>");
			if (titled.length > 0) return titled[titled.length-1];
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		return titleLocalized;
	}

    public String getTitle() {return mTitle; }

	public String getTitleEn() {return mTitleEn; }
}

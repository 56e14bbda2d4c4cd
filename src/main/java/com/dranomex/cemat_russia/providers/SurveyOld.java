package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.DranomexHelper;

/*
 * Класс опроса
 */
public class SurveyOld {

    /**
     * Идентификатор опроса
     */
    private int mId;

    /**
     * Название опроса
     */
    private String mTitle;

    /**
     * Название опроса (на английском)
     */
    private String mTitleEn;

    /**
     * Название опроса (на третьем языке)
     * */
    private String mTitleLang3;

    /**
     * Язык локализации
     */
    private String mLang;

    public String getTitleLang3() {
        return mTitleLang3;
    }

    public void setTitleLang3(String mTitleLang3) {
        this.mTitleLang3 = mTitleLang3;
    }

    public SurveyOld(String lang) {
        // Only this constructor runs Clear; the (lang, id) one leaves both titles null.
        this.Clear();
        this.mLang = lang;
    }

    public SurveyOld(String lang, int id) {
        this.mId = id;
        this.mLang = lang;
    }

    /**
     * Сброс значений
     */
    public void Clear() {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
    }

    /**
     * Получить Id опроса
     *
     * @return Id опроса
     */
    public int getId() {
        return mId;
    }

    /**
     * Установить Id опроса
     *
     * @param mId Id опроса
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * Получить сокращенное название языка
     *
     * @return Сокращение языка
     */
    public String getLang() {
        return mLang;
    }

    /**
     * Установить язык локализации
     *
     * @param mLang Язык
     */
    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    /**
     * Получить локализованное (в зависимости от языка) название опроса
     *
     * @return Локализованное название
     */
    public String getLocalizedTitle() {
        // Picks between the Russian and English title by the stored mLang; mTitleLang3 is never
        // used here.
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, mLang);
    }

    /**
     * Заглушка.
     */
    public void activate() {

    }

    /**
     * Получить название опроса (на русском языке)
     *
     * @return Название
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Установить название опроса
     *
     * @param title Название опроса (на русском языке)
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Получить название опроса на английском языке
     *
     * @return Название опроса (на английском языке)
     */
    public String getTitleEn() {
        return mTitleEn;
    }

    /**
     * Установить название опроса
     *
     * @param titleEn Название опроса (на английском языке)
     */
    public void setTitleEn(String titleEn) {
        this.mTitleEn = titleEn;
    }
}

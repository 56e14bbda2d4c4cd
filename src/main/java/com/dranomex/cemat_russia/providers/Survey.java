package com.dranomex.cemat_russia.providers;

import android.content.Context;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.Date;

/*
 * Класс опроса
 */
public class Survey {

    /**
     * Идентификатор опроса
     */
    private int mSurveyId;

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

    /**
     * Идентификатор выставки
     */
    private Long mExpositionId;

    /**
     * Дата начала опроса
     */
    private Date mDateStart;

    /**
     * Дата окончания опроса
     */
    private Date mDateEnd;

    /**
     * Опрос опубликован
     */
    private boolean mPublished;

    /**
     * В корзине
     */
    private boolean mTrash;
    /**
     * Идентификатор создателя опроса(компании)
     */
    private Long mCompanyId;
    /**
     * Сообщение, которое высвечивается после прохождения опроса
     */
    private String mLastMsg;

    /**
     * Сообщение, которое высвечивается после прохождения опроса (на английском языке)
     */
    private String mLastMsgEn;

    /**
     * Сообщение, которое высвечивается после прохождения опроса (на третьем языке)
     */
    private String mLastMsgLang3;

    /**
     * Поле, указывающее на то, что опрос был пройден пользователем
     */
    private boolean mPassed;

    /**
     * Поле указывающее на то, что это квиз
     */
    private boolean mIsQuiz = false;
    /**
     * Опрос для посетителей
     */
    private boolean mVisitorSurvey;

    /**
     * Переменная, указывающая, что опрос должен быть показан при запуске (если пользователь не прошел опрос)
     * */
    private boolean mViewStartMp;

    public String getTitleLang3() {
        return mTitleLang3;
    }

    public String getLastMsgLang3() {
        return mLastMsgLang3;
    }

    public void setTitleLang3(String mTitleLang3) {
        this.mTitleLang3 = mTitleLang3;
    }

    public void setLastMsgLang3(String mLastMsgLang3) {
        this.mLastMsgLang3 = mLastMsgLang3;
    }

    public boolean isViewStartMp() {
        return mViewStartMp;
    }

    public void setViewStartMp(boolean mViewStartMp) {
        this.mViewStartMp = mViewStartMp;
    }

    public Survey(String lang) {
        // Only this constructor resets fields through Clear; the (lang, id) one leaves the title,
        // message and Long fields null.
        this.Clear();
        this.mLang = lang;
    }

    /**
     * The Long fields mExpositionId and mCompanyId stay null here until set.
     */
    public Survey(String lang, int id) {
        this.mSurveyId = id;
        this.mLang = lang;
    }

    public boolean isQuiz() {
        return mIsQuiz;
    }

    public void setIsQuiz(boolean isQuiz) {
        this.mIsQuiz = isQuiz;
    }

    public boolean isVisitorMode() {
        return mVisitorSurvey;
    }

    public void setVisitorSurvey(boolean isVisitor) {
        this.mVisitorSurvey = isVisitor;
    }

    /**
     * Сброс значений
     */
    public void Clear() {
        // -1 marks "not yet assigned" for the id, exposition and company; callers comparing ids
        // must treat it as no record.
        mSurveyId = -1;
        mTitle = "";
        mTitleEn = "";
        mExpositionId = -1L;
        mDateStart = null;
        mDateEnd = null;
        mPublished = false;
        mTrash = false;
        mCompanyId = -1L;
        // mTitleLang3, mLastMsgLang3, mIsQuiz, mVisitorSurvey and mViewStartMp are not reset here
        // and keep their old values.
        mLastMsg = "";
        mLastMsgEn = "";
        mPassed = false;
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
    public String getLocalizedTitle(AuxManager manager) {
        // The stored mLang is not used here; the manager decides which of the three titles to
        // return.
        return manager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    /**
     * Возвращает сообщение в зависимости от локализации
     *
     * @return Сообщение
     */
    public String getLocalizedLastMsg(Context context) {
        // Unlike getLocalizedTitle, this gets the AuxManager instance itself from the context.
        return AuxManager.getInstance(context).getLocalizedString(mLastMsg, mLastMsgEn, mLastMsgLang3);
    }

    /**
     * Заглушка.
     */
    public void activate() {

    }

    /**
     * Возвращает id опроса
     *
     * @return Id опроса
     */
    public int getSurveyId() {
        return mSurveyId;
    }

    /**
     * Устанавливает id опроса
     *
     * @param id Id опроса
     */
    public void setSurveyId(int id) {
        this.mSurveyId = id;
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

    /**
     * Возвращает id выставки
     *
     * @return Id выставки
     */
    public Long getExpositionId() {
        return mExpositionId;
    }

    /**
     * Устанавливает id выставки
     *
     * @param id Id выставки
     */
    public void setExpositionId(Long id) {
        this.mExpositionId = id;
    }

    /**
     * Возвращает дату старта опроса
     *
     * @return Дата старта
     */
    public Date getDateStart() {
        return mDateStart;
    }

    /**
     * Устанавливает дату старта опроса
     *
     * @param dateStart Дата старта
     */
    public void setDateStart(Date dateStart) {
        this.mDateStart = dateStart;
    }

    /**
     * Возвращает дату окончания опроса
     *
     * @return Дата окончания
     */
    public Date getDateEnd() {
        return mDateEnd;
    }

    /**
     * Устанавливает дату окончания опроса
     *
     * @param dateEnd Дата окончания
     */
    public void setDateEnd(Date dateEnd) {
        this.mDateEnd = dateEnd;
    }

    /**
     * Проверка опроса на публикации
     *
     * @return true - опубликован, false - не опубликован
     */
    public boolean isPublished() {
        return mPublished;
    }

    /**
     * Устанавливает опрос как опубликованный/не опубликованный
     *
     * @param published
     */
    public void setPublished(boolean published) {
        this.mPublished = published;
    }

    /**
     * Проверка опроса на трэш
     *
     * @return true - опрос в корзине, false - опрос не в корзине
     */
    public boolean isTrash() {
        return mTrash;
    }

    /**
     * Устанавливает опрос как находящийся в корзине/не находящийся в корзине
     *
     * @param trash
     */
    public void setTrash(boolean trash) {
        this.mTrash = trash;
    }

    /**
     * Возвращает id компании (создателя опроса)
     *
     * @return Id компании
     */
    public Long getCompanyId() {
        return mCompanyId;
    }

    /**
     * Устанавливает id компании (создателя опроса)
     *
     * @param companyId Id компании
     */
    public void setCompanyId(Long companyId) {
        this.mCompanyId = companyId;
    }

    /**
     * Возвращает сообщение после проведения опроса
     *
     * @return Сообщение
     */
    public String getLastMsg() {
        return mLastMsg;
    }

    /**
     * Устанавливает сообщение после прохождения опроса
     *
     * @param lastMsg Сообщение
     */
    public void setLastMsg(String lastMsg) {
        this.mLastMsg = lastMsg;
    }

    /**
     * Возвращает сообщение после прохождения опроса (на английском языке)
     *
     * @return Сообщение
     */
    public String getLastMsgEn() {
        return mLastMsgEn;
    }

    /**
     * Устанавливает сообщение после прохождения опроса (на английском языке)
     *
     * @param lastMsgEn Сообщение
     */
    public void setLastMsgEn(String lastMsgEn) {
        this.mLastMsgEn = lastMsgEn;
    }

    /**
     * Возвращает значение, является ли опрос пройденным пользователем
     *
     * @return Флажок, указывающий на то, что опрос уже был пройден,
     * или нет
     */
    public boolean isPassed() {
        return mPassed;
    }

    /**
     * Устанавливает значение, указывающее на то что опрос был пройден пользователем
     *
     * @param passed Флажок, указывающий на то, что опрос уже был пройден,
     *               или нет
     */
    public void setPassed(boolean passed) {
        this.mPassed = passed;
    }
}

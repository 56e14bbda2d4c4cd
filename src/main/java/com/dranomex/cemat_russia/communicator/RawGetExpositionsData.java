/*
 * Holds the single answer that delivers every table of an exhibition at once. Each field is the
 * sub-answer for one table, under the same upper-case key the server uses, and is read through
 * that table's own Raw class. This lets one request feed companies, stands, programme, chats,
 * favourites and so on.
 */
package com.dranomex.cemat_russia.communicator;

/**
 * Запрашиваются сразу все таблицы для выставки
 *
 */
public class RawGetExpositionsData extends RawApiAnswer {
	public RawGetCompanies COMPANY;
	public RawGetExhibitors EXHIBITORS;
	public RawExpoGallery EXPO_GALLERY;
	public RawCompGallery COMP_GALLERY;
	public RawGetNovelty NOVELTY;
	public RawGetNews NEWS;
	public RawGetAttaches ATTACHES;
	public RawGetExpoProgram PROGRAMS;
	public RawGetExpoProgramRating PROGRAMS_RATING;
	public RawGetSpeakers SPEAKERS;
	public RawGetFaq FAQ;
	public RawGetPoints POINTS;
	public RawGetBroadcasts BROADCASTS;
	public RawGetRubricators RUBRICATORS;
	public RawAppointments APPOINTMENTS;
	public RawGetDirectory DIRECTORY;
	public RawMobAppImages MOBAPPIMAGES;
	public RawGetPointCount POINT_COUNT;
	public RawGetProgramQuestions PROGRAM_QUESTIONS;
	public RawGetSurveys SURVEYS;
	public RawGetItems ITEMS;
	/**
	 * Server time comes as a plain string and is not parsed here.
	 */
	public String SERVER_DT;
	public RawGetChatMsg CHATMSG;
	public RawGetSurveyQuestions SURVEY_QUESTIONS;
	public RawSchemeObjects SCHEME_OBJECTS;
	public RawGetFavComp FAV_COMP;
	public RawGetFavProgr FAV_PROGR;
	public RawVisitors VISITORS;
	public RawVisitorAvals VISITOR_AVALS;
	public RawGetCompanyContacts COMP_CONTACTS;
}

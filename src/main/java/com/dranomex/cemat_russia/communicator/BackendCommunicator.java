/*
 * Declares the backend operations the app calls: login and sign-in, profile, password reset,
 * device token, fetches of expositions, programs, meetings, chat, surveys and directories,
 * additions such as meets, messages, carts and visits, and status or favourite updates. Fetch and
 * add methods mostly return Raw answer classes that extend RawApiAnswer, while simple actions
 * return a boolean. A Context is handed in through initialize and read back through getContext,
 * and getLastErrorMessage returns the stored error text.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.ResponseBody;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import app.db2.MeetExt;
import app.db2.Preview;
import app.db2.Profile;

import app.session.AppSession;

public interface BackendCommunicator
{
	/**
	 * Interface fields are implicitly public static final; OK_RESULT and ERROR_RESULT are the two
	 * shared result strings.
	 */
	final String OK_RESULT = "OK";
	final String ERROR_RESULT = "ERROR";

	/**
	 * Methods declared with throws Exception must be wrapped in a try block or rethrown by
	 * callers. The others declare no checked exception and hand back an answer object for the
	 * caller to inspect.
	 */
	boolean logIn(String email, String password) throws Exception;
	boolean signIn(String email, String password) throws Exception;
	boolean resetPassword(String email) throws Exception;
	boolean updateUserProfile(AppSession session) throws Exception;
	boolean addUser(String email, String password, String firstName, String lastName, String identifier) throws Exception;
	boolean setDeviceToken(long expoId, String token) throws Exception;
	// get methods
	RawGetManagerMeets getManagerMeets(String filter) ;
	/**
	 * Returns an AppSession built from the profile rather than a raw answer, unlike the other get
	 * methods.
	 */
	AppSession getUserProfile(String email) ;
	/**
	 * Returns the same RawIndex2GetUserProfile type that ApiIndex2GetUserProfile yields, and takes
	 * the same exposition id and scan code.
	 */
	RawIndex2GetUserProfile getCodeUserProfile(long expoId, String scan) ;
	RawGetNextExpositions getNextExpositions();
	RawGetExpositionsData getExpositionsData(String memberId, String password, String filter);
	RawGetExposition getExposition(long expoId);
	RawGetFaq getFaq() throws Exception;
	RawGetCompany getCompany(long companyId);
	RawGetExhibitors getExhibitors(long expoId);
	RawGetExpoProgram getExpoProgram(long expoId);
	RawGetQuestStatus getQuestStatus(String searchString)  throws Exception;
	RawGetItem getItem(long expoId, long itemId, String searchString)  throws Exception;
	RawGetManagerMeetExt getManagerMeetExt(long meetId);
	RawGetChatToken getChatToken(String lgn, long expo_id, String pwd, String devicekey);
	/**
	 * The caller supplies every request field itself, including method, login, password, language
	 * and device key.
	 */
	RawGetChatHistory getChatHistory(String apiMethod, String api, String app, String lgn, String pswd, String lang, String filter, String devicekey, String scan, long destUserId);
	/**
	 * Exposition, page and survey ids here are int, while most other ids in this interface are
	 * long.
	 */
	RawGetSurveys getSurveys(int expoId, int pageNo);
	RawGetSurveyQuestions getSurveyQuestions(int expoId, int pageNo, int surveyId);
	RawGetAnket getAnket(int expoId);
	RawGetQuizResults getQuizResults(long exhibitorId, long quizId);
	RawGetDirectory getDirectoryList();
	RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long programId, long expoId);
	RawAppointments getAppointmentsUser(long expoId, long addType);
	RawGetExpoToursPlaceCount getExpoToursPlaceCount(long expoId);
	RawGetCompanyContacts getCompanyContacts(long companyId);
	// add methods
	long addMeet(String note, String date, long firmUserId, long expoId) throws Exception;
	/**
	 * Unlike addMeet, which returns only a long, this returns the whole answer so the caller can
	 * read meet_ext_id and file.
	 */
	RawAddMeetExt addMeetExt(long managerMeetId, long managerId, long expoId, String note, String filePath, long soundTimeMs) ;
	boolean delMeetExt(MeetExt meetExt, long managerId, long expoId) throws Exception;
	RawAddChatMessage addChatMessage(String apiMethod, long destUserId, long expoId, String note, String imagePath);
	/**
	 * The captured image is passed as an Android Uri, not a file path as in addChatMessage.
	 */
	RawAddAppointment addAppointmentUser(long expoSpaceId, long expoId, String date, String time, int expire, int delay, String message, Uri imageCapturedUri, String devicekey);
	RawApiAnswer addMessage(String msg) throws Exception;
	RawApiAnswer addStatistics(RawStat[] stats);
	RawApiAnswer addCartSg(Map<String, String> vals);
	/**
	 * Takes a HashMap and may throw, while addCartSg accepts any Map and declares no exception.
	 */
	RawApiAnswer addCartSr(HashMap<String, String> vals) throws Exception;
	RawApiAnswer autoprintCart(Preview preview);
	RawAddProgramQuestion apiAddProgramQuestion(long surviceId, long programId, long expoId, String question) throws Exception;
	RawApiAnswer apiDelProgramQuestion(long questionId) throws Exception;
	boolean apiAddVizit(String method, String date, long expositionId, long staffId, String apiKey) throws Exception;
	boolean addCart(Profile profile) throws Exception;
	RawActivatePromocode activatePromoCode(String promocode);
	boolean addSurveyAnswer(long surveyId, long expoId, long exhibitorId, String survey, long page, String confirmed, String agecode, String firstname, String secondname) throws Exception;
	RawCheckEmailData checkEmailData(long expoId, String email);
	/**
	 * Returns the raw OkHttp ResponseBody, which the caller must read and close.
	 */
	ResponseBody downloadFile(String url);

	RawApiAnswer setExpoProgramConfirm(long expoId, long programId, long confirmStatus);
	RawApiAnswer setProgramRating(long expoId, long programId, int rating, String comment) throws Exception;
	boolean setMeetStatus(long apiMeetId, long apiStatus, String prevDate, String apiMessage ) throws Exception;
	RawApiAnswer updFavCompany(long exhibitorId, String companyList, int mode) throws Exception;
	RawApiAnswer updFavProgram(long expoId, String expoProgamIds, int mode) throws Exception;
	RawApiAnswer setAppointmentStatus(long expoId, long appointmenId, int status);
	/**
	 * setChatRead and delChatMsg share the ids, token and lgn inputs of the multipart
	 * ApiSetChatRead call.
	 */
	RawApiAnswer setChatRead(String ids, String token, String lgn);
	RawApiAnswer delChatMsg(String ids, String token, String lgn);

	/**
	 * initialize takes an Android Context, and getContext exposes one.
	 */
	void initialize(Context context);
	Context getContext();
	void setDeviceKey(String deviceKey);
	String getLastErrorMessage();
	/**
	 * Takes a local file path and an email, and returns the RawAddMeetExt type that
	 * ApiUpdUserAvatar yields.
	 */
	RawAddMeetExt updUserAvatar(String mobile_file_path, String email);
}

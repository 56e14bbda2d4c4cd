package com.dranomex.cemat_russia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StartActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.BackendCommunicatorApi;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAddMeetExt;
import com.dranomex.cemat_russia.communicator.RawAddProgramQuestion;
import com.dranomex.cemat_russia.communicator.RawCompGallery;
import com.dranomex.cemat_russia.communicator.RawExpoGallery;
import com.dranomex.cemat_russia.communicator.RawGetAnket;
import com.dranomex.cemat_russia.communicator.RawGetAttaches;
import com.dranomex.cemat_russia.communicator.RawGetBroadcasts;
import com.dranomex.cemat_russia.communicator.RawGetChatMsg;
import com.dranomex.cemat_russia.communicator.RawGetCompanies;
import com.dranomex.cemat_russia.communicator.RawGetCompanyContacts;
import com.dranomex.cemat_russia.communicator.RawGetDirectory;
import com.dranomex.cemat_russia.communicator.RawGetExhibitors;
import com.dranomex.cemat_russia.communicator.RawGetExpoProgram;
import com.dranomex.cemat_russia.communicator.RawGetExpositionsData;
import com.dranomex.cemat_russia.communicator.RawGetFaq;
import com.dranomex.cemat_russia.communicator.RawGetFavComp;
import com.dranomex.cemat_russia.communicator.RawGetFavProgr;
import com.dranomex.cemat_russia.communicator.RawGetItems;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeetExt;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeets;
import com.dranomex.cemat_russia.communicator.RawGetNews;
import com.dranomex.cemat_russia.communicator.RawGetNextExpositions;
import com.dranomex.cemat_russia.communicator.RawGetProgramQuestions;
import com.dranomex.cemat_russia.communicator.RawGetRubricators;
import com.dranomex.cemat_russia.communicator.RawGetSpeakers;
import com.dranomex.cemat_russia.communicator.RawGetSurveyQuestions;
import com.dranomex.cemat_russia.communicator.RawGetSurveys;
import com.dranomex.cemat_russia.communicator.RawIndex2GetUserProfile;
import com.dranomex.cemat_russia.communicator.RawMobAppImages;
import com.dranomex.cemat_russia.communicator.RawVisitorAvals;
import com.dranomex.cemat_russia.communicator.RawVisitors;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.providers.AddMessage;
import com.dranomex.cemat_russia.providers.AddMessageProvider;
import com.dranomex.cemat_russia.providers.AddVisit;
import com.dranomex.cemat_russia.providers.AddVisitProvider;
import com.dranomex.cemat_russia.providers.Anket;
import com.dranomex.cemat_russia.providers.AnketProvider;
import com.dranomex.cemat_russia.providers.AttachProvider;
import com.dranomex.cemat_russia.providers.BroadcastProvider;
import com.dranomex.cemat_russia.providers.ChatMsg;
import com.dranomex.cemat_russia.providers.ChatMsgProvider;
import com.dranomex.cemat_russia.providers.CodeUserProfile;
import com.dranomex.cemat_russia.providers.CodeUserProfileProvider;
import com.dranomex.cemat_russia.providers.CompGalleryProvider;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.CompanyProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.ExhibitorProvider;
import com.dranomex.cemat_russia.providers.ExpoGalleryProvider;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ExpoProgramItemProvider;
import com.dranomex.cemat_russia.providers.DranomexParams;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.Faq;
import com.dranomex.cemat_russia.providers.FaqProvider;
import com.dranomex.cemat_russia.providers.FavComp;
import com.dranomex.cemat_russia.providers.FavCompProvider;
import com.dranomex.cemat_russia.providers.FavProgr;
import com.dranomex.cemat_russia.providers.FavProgramProvider;
import com.dranomex.cemat_russia.providers.ItemProvider;
import com.dranomex.cemat_russia.providers.LayoutRegion;
import com.dranomex.cemat_russia.providers.ManagerMeet;
import com.dranomex.cemat_russia.providers.ManagerMeetExt;
import com.dranomex.cemat_russia.providers.ManagerMeetExtProvider;
import com.dranomex.cemat_russia.providers.ManagerMeetProvider;
import com.dranomex.cemat_russia.providers.MobAppImage;
import com.dranomex.cemat_russia.providers.MobAppImageProvider;
import com.dranomex.cemat_russia.providers.NewsProvider;
import com.dranomex.cemat_russia.providers.PointRecordProvider;
import com.dranomex.cemat_russia.providers.Profile;
import com.dranomex.cemat_russia.providers.ProfileProvider;
import com.dranomex.cemat_russia.providers.ProgramQuestion;
import com.dranomex.cemat_russia.providers.ProgramQuestionsProvider;
import com.dranomex.cemat_russia.providers.RubricatorProvider;
import com.dranomex.cemat_russia.providers.SetMeetStatus;
import com.dranomex.cemat_russia.providers.SetMeetStatusProvider;
import com.dranomex.cemat_russia.providers.SpeakerProvider;
import com.dranomex.cemat_russia.providers.Survey;
import com.dranomex.cemat_russia.providers.SurveyProvider;
import com.dranomex.cemat_russia.providers.SurveyQuestion;
import com.dranomex.cemat_russia.providers.SurveyQuestionProvider;
import com.dranomex.cemat_russia.providers.VisitorAvalProvider;
import com.dranomex.cemat_russia.providers.VisitorProvider;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.userProfile.UserProfileManager;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tries to receive data from server and save it into app database
 * @see BackendCommunicator
 */
public class SyncDataProcessor implements CommandProcessor {
	
	private static final String LOG_TAG = "SyncDataProcessor";
	public static final int NOTIFICATION_ID = 48975435;
	private DatabaseManager mDatabaseManager;
	private Context mContext;
	private UserProfile mUserProfile;
	private BackendCommunicator mCommunicator;
	@Override
	public void processCommand(Context context, Intent intent) throws Exception {
		DranomexHelper.logVerbose(LOG_TAG, "Started"+intent);
		mContext=context;
		mUserProfile = UserProfile.getInstance();
		mDatabaseManager = DatabaseManager.getInstance(context, mUserProfile.getUserGuid());
		mCommunicator = CommunicatorFactory.createBackendCommunicator();
		mCommunicator.initialize(mContext);
		DranomexParams params = new DranomexParams(mDatabaseManager.getDb());
		AuxManager auxManager = AuxManager.getInstance(mContext);
		String desiredLanguage = auxManager.getDesiredLanguage();
		ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage);
		ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), desiredLanguage);
		ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider( mDatabaseManager.getDb() );
		SurveyProvider surveyProvider = new SurveyProvider( mDatabaseManager.getDb(), desiredLanguage);
		CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), desiredLanguage);
		FaqProvider faqProvider = new FaqProvider(mDatabaseManager.getDb(), desiredLanguage);
		ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), desiredLanguage);
		BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), desiredLanguage);
		RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), desiredLanguage);
		MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), desiredLanguage);

		Boolean isUploaded = null;
		// A RELOAD_DATA command drops the push token, uploads any pending local data first, and
		// then wipes cached files and most tables. Uploading first means unsent meets, questions
		// and answers are not lost in the wipe. Only uploaded rows are deleted from the question
		// and meet tables, so local entries that are still pending survive.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")){
			// Зачищаем даты обновления всех данных
			final AuxManager am = AuxManager.getInstance(mContext);
			am.saveServerToken(null);
			try {
				isUploaded = uploadNewData(mDatabaseManager.getDb(), context, mCommunicator);
				Glide.get(context).clearDiskCache();

				for(Exposition ex : expositionProvider.selectAllExpositionsHashMap().values()){
					ex.deleteDrivingDirectionsImageLocalFile(mContext);
					ex.deleteLayoutImageLocalFile(mContext);
					ex.deleteTicketLocalFile(mContext);
					for(LayoutRegion lr: ex.getLayoutRegionsArrayList()){
						String filename = lr.getLink();
						if(filename != null){
							File f = ex.getLocalFile(mContext, filename);
							if(f.exists())
								f.delete();
						}
					}
				}
				for(MobAppImage mobApp: mobAppImageProvider.selectAll()){
					mobApp.deleteImageLocalFile(context, am);
					mobAppImageProvider.deleteById(mobApp.getId());
				}
				for(ManagerMeetExt mm: managerMeetExtProvider.selectAll()){
					try {
						if (mm.getApiMeetExtId() > 0) {
							mm.deleteFile();
						}
					}catch (Exception e2){
						e2.printStackTrace();
					}
				}
				ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), desiredLanguage);
				PointRecordProvider pointRecordProvider = new PointRecordProvider(mDatabaseManager.getDb(), desiredLanguage);
				programQuestionsProvider.deleteAllUploaded();
				managerMeetExtProvider.deleteAllUploaded();
				managerMeetProvider.deleteAllUploaded();
				codeUserProfileProvider.deleteAll();
				pointRecordProvider.deleteAll();
				broadcastProvider.deleteAll();
				rubricatorProvider.deleteAll();
				exhibitorProvider.deleteAll();
				expositionProvider.deleteAll();
				faqProvider.deleteAll();
				NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), desiredLanguage);
				ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
				CompGalleryProvider compGalleryProvider = new CompGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
				newsProvider.deleteAll();
				expoGalleryProvider.deleteAll();
				compGalleryProvider.deleteAll();
				SpeakerProvider speakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), desiredLanguage);
				VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), desiredLanguage);
				VisitorAvalProvider visitorAvalProvider = new VisitorAvalProvider(mDatabaseManager.getDb(), desiredLanguage);
				speakerProvider.deleteAll();
				visitorProvider.deleteAll();
				visitorAvalProvider.deleteAll();
				AnketProvider anketProvider= new AnketProvider(mDatabaseManager.getDb(), desiredLanguage);
				anketProvider.deleteAll();

				// Resetting both stamps to 0 forces the next sync to pass the 15-minute check and
				// request everything from scratch.
				params.setParam("SERVER_DT", "0");
				params.setParam("DATE_LAST_UPDATE", "0");
				params.saveParams();
				ServiceDranomexApi.sendStartBroadcast(mContext, "", 400);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		// These commands refresh only the exposition list and its data, then return. They skip the
		// upload step, the timeout check, the meeting refresh and the stamp update.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("REFRESH_NEXT_EXPOSITIONS_ONLY")){
			sendNotificationProgress( mContext, 100, 0, true );
			getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDb());
			clearNotification( mContext );
			return;
		}

		// These values are read before the upload and the sync run. That way the stamps saved at
		// the end (nowDateLong) mark the start of this run, and anything changed on the server
		// during the run is picked up next time.
		long dateCheckLong = Long.parseLong(params.getParam("DATE_LAST_UPDATE", "0"));
		long nowDateLong = SystemUtils.getDateTime();
		String oldDateStr = SystemUtils.dateLongToString(Long.parseLong(params.getParam("SERVER_DT", "0")),  mContext.getString(R.string.date_request_format));

		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("GET_NEXT_EXPOSITIONS")){
			sendNotificationProgress( mContext, 100, 0, true );
			getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDb());
			clearNotification( mContext );
			return;
		}
		
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("UPLOAD_DATA")){
			sendNotificationProgress( mContext, 100, 0, true );
			uploadNewData(mDatabaseManager.getDb(), context, mCommunicator);
			clearNotification( mContext );
			return;
		}
		// First of all - upload data from local DB if it's not uploaded properly
		if(isUploaded == null){
			try {
				isUploaded = uploadNewData( mDatabaseManager.getDb(), mContext, mCommunicator);
			}catch(Exception e){
				e.printStackTrace();
				isUploaded = false;
			}
		}

		try{
			DranomexHelper.logVerbose(LOG_TAG, "DiffTime: "+Math.abs(nowDateLong-dateCheckLong)+", threshold: "+900000L);
			DranomexHelper.logVerbose(LOG_TAG, "DiffTime check: "+(Math.abs(nowDateLong-dateCheckLong) > 900000L));
			DranomexHelper.logVerbose(LOG_TAG, "isUploaded check: "+isUploaded);
			DranomexHelper.logVerbose(LOG_TAG, "command check: "+(( intent != null && intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT"))));
		}catch(Exception e){
			e.printStackTrace();
		}
		// Check timeout. If not - return and upload(done)
		if(Math.abs(nowDateLong-dateCheckLong) <= 900000L
		 && isUploaded != true
		 && ( intent == null || !intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT")))
		{
			// Integer minutes since the last update, not the time still left to wait. The log text
			// says "wait more", but the number is the elapsed time.
			DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "To early. Wait %d min more (threshold %d)", ((nowDateLong-dateCheckLong) / 1000 / 60), 15));
			return;
		}

		sendNotificationProgress( mContext, 100, 0, true );
		// Then - request data from server(nearest exposition,  all items for other)
		DranomexHelper.logVerbose(LOG_TAG, "Start");

		// Only RELOAD_DATA passes true, which clears the saved data and chat start dates so the
		// server sends full data instead of changes.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA"))
			getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDb());
		else
			getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDb());
		// Meetings are requested with the previous SERVER_DT, so only changes since the last
		// successful sync come back.
		updateManagerMeets(mCommunicator, mDatabaseManager.getDb(), oldDateStr, managerMeetProvider, managerMeetExtProvider, codeUserProfileProvider, expositionProvider);

		// Both stamps are written only after a full run. If an exception is thrown earlier, the
		// old stamps stay and the next run fetches the same range again.
		params.setParam("SERVER_DT", String.valueOf(nowDateLong));
		params.setParam("DATE_LAST_UPDATE", String.valueOf(nowDateLong));
		params.saveParams();
		DranomexHelper.logVerbose(LOG_TAG, "Stop. Server time:" + String.valueOf(nowDateLong));
		clearNotification( mContext );
		return;
	}

	/**
	 * Downloads surveys and their questions for the given expositions and removes local surveys
	 * the server no longer returns. Returns at once for an empty collection. The "passed" flags
	 * are carried over from the local completed-ID sets so user progress survives the replace.
	 * This runs as several separate transactions, so a failure in one leaves the earlier ones
	 * committed.
	 */
	public static void synchronizeSurveys(String lang, SQLiteDatabase  db, BackendCommunicator communicator, final Collection<Exposition> expositions) throws Exception {
		if(expositions.size() == 0 ) return;

		SurveyProvider surveyProvider = new SurveyProvider( db, lang);
		SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider( db, lang);
		HashSet<Integer> questionIds = new HashSet<Integer>();
		HashSet<Integer> surveyIds = new HashSet<Integer>();
		HashSet<Integer> companyIds = new HashSet<Integer>();
		HashSet<Long> expositionIds = new HashSet<Long>();
		StringBuilder expositionIdsStr = new StringBuilder();

		for (Exposition ex : expositions) {
			if (expositionIdsStr.length() > 0)
				expositionIdsStr.append(",");
			companyIds.add((int) ex.getCompanyId());
			expositionIdsStr.append(ex.getId());
			expositionIds.add(ex.getId());
		}

		// The fixed start date asks for the full survey list rather than changes, which the
		// deletion step at the end depends on.
		RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), "SURVEYS", "2010-01-01"
		);
		HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.selectCompletedSurveyQuestionIds();
		HashSet<Integer> completedSurveyIds = surveyProvider.selectCompletedSurveyIds();

		db.beginTransactionNonExclusive();
		try {
			for (RawGetSurveys.SurveyRecordItem item : rawGetExpositionsData.SURVEYS.RECORDITEMS) {

				Survey survey = item.toSurvey( true );
				survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));

				surveyProvider.insertOrReplace(survey);
				surveyIds.add(survey.getSurveyId());

				db.yieldIfContendedSafely();
			}

			if (rawGetExpositionsData.SURVEY_QUESTIONS != null && rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS != null){
				for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS){
					SurveyQuestion surveyQuestion = item.toSurveyQuestion(item.survey_id);
					surveyQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveyQuestion.getId()));

					surveyQuestionProvider.insertOrReplace( surveyQuestion );
					db.yieldIfContendedSafely();
				}
			}

			db.yieldIfContendedSafely();

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The transaction is marked successful in finally, so rows written before an exception
			// are still committed. It is not rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		//анкеты
		try {
			db.beginTransactionNonExclusive();
			AnketProvider anketProvider = new AnketProvider(db, lang);
			for (Exposition ex : expositions) {
				try {

					// Each exposition's ankets are deleted and then reloaded. If the download
					// throws, that exposition ends up with no ankets, but the others are kept.
					anketProvider.deleteByExpoId(ex.getId());
					ArrayList<Anket> al = getAnket(communicator, Long.valueOf(ex.getId()).intValue());
					for (Anket anket : al) {
						anketProvider.insertOrReplace(anket);

						db.yieldIfContendedSafely();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}


		//анкеты
		try {
			db.beginTransactionNonExclusive();
			for (Exposition ex : expositions) {
				// An exposition without a manager company has no company surveys here, so it is
				// left unchanged.
				if(ex.getManagerCompId() <= 0) continue; // если нет анкет то не трогаем
				// получаем анкеты
				ArrayList<Survey> al = getSurveys(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId());
				for (Survey s : al) {
					s.setPassed(completedSurveyIds.contains(s.getSurveyId()));

					surveyProvider.insertOrReplace(s);
					surveyIds.add(s.getSurveyId());

					db.yieldIfContendedSafely();

					// получаем вопросы
					ArrayList<SurveyQuestion> sQuestions = getSurveyQuestions(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId(), s.getSurveyId());
					// Starts from the question IDs stored locally for this survey. Every question
					// the server returns is removed from the set, so what remains was dropped on
					// the server and is deleted below.
					HashSet<Integer> old_questions = surveyQuestionProvider.getQuestionsIdsBySurveyId(s.getSurveyId());

					for (SurveyQuestion surveyQuestion : sQuestions) {
						surveyQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveyQuestion.getId()));
						surveyQuestionProvider.insertOrReplace(surveyQuestion);

						old_questions.remove(surveyQuestion.getId());
						db.yieldIfContendedSafely();
					}
					// проверяем все старые вопросы, удаляем те что не пришли в обновленных данных
					for(Integer qId: old_questions){
						surveyQuestionProvider.deleteByQuestionId(s.getSurveyId(), qId);
					}
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		// определяем, какие анкеты удалены
		db.beginTransactionNonExclusive();
		HashSet<Integer> allSurveyIds = surveyProvider.getSurveyIds();
		for(Integer allSurveyId: allSurveyIds){
			if(!surveyIds.contains(allSurveyId)){
				// удаляем данные об анкете и ее вопросах
				surveyProvider.delete(allSurveyId);
				surveyQuestionProvider.deleteBySurveyId( allSurveyId );
			}
			db.yieldIfContendedSafely();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Pulls every data section for the given expositions in one request, plus separate requests
	 * for visitors, visitor availability, ankets and company surveys. The three flags add the
	 * DIRECTORY, FAQ and COMP_CONTACTS sections. This returns at once for an empty collection.
	 * Each block commits on its own.
	 */
	public static void synchronizeExpositions(String lang, SQLiteDatabase  db, BackendCommunicator communicator, final Collection<Exposition> expositions, boolean isRefreshFaq, boolean isRefreshDirectory, boolean isRefreshCompContacts) throws Exception{
		if(expositions.size() == 0 ) return;
		AuxManager auxManager = AuxManager.getInstance( communicator.getContext());

		CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db, lang);
        RubricatorProvider rubricatorProvider = new RubricatorProvider(db, lang);
        BroadcastProvider broadcastProvider = new BroadcastProvider(db, lang);
        SurveyProvider surveyProvider = new SurveyProvider( db, lang);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider( db, lang);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, lang);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, lang);
        CompanyProvider companyProvider = new CompanyProvider(db, lang);
        DirectoryProvider directoryProvider = new DirectoryProvider(db, lang);
        FaqProvider faqProvider = new FaqProvider(db, lang);
		ItemProvider itemProvider = new ItemProvider(db, lang);
		AttachProvider attachProvider = new AttachProvider(db, lang);

        HashSet<Integer> surveyIds = new HashSet<Integer>();
        HashSet<Integer> companyIds = new HashSet<Integer>();
        HashSet<Integer> companyIdsFromExpoProgram = new HashSet<Integer>();
    	HashSet<Long> expositionIds = new HashSet<Long>();

        StringBuilder expositionIdsStr = new StringBuilder();

		for ( Exposition ex: expositions ) {
			if( expositionIdsStr.length() > 0 )
				expositionIdsStr.append(",");
			companyIdsFromExpoProgram.add( (int) ex.getCompanyId());
			expositionIdsStr.append( ex.getId() );
			expositionIds.add(ex.getId());

			// For each exposition with a visitor code, the code's profile is fetched and the vCard
			// and ticket files are downloaded, but only when they are not already on disk.
			String vis = ex.getVisitorCode();
			if( !TextUtils.isEmpty(vis)){
				try{
					StringBuilder sb = new StringBuilder();
					sb.append(vis);
					if (sb.length() == 12) {
						//generate check digit
						int odd = 0;
						int even = 0;
						// Walks the 12 digits from right to left. Because "even" stays 0, the
						// positions where i % 2 == 0 are weighted by 3 and the rest by 1. "odd"
						// ends up holding the weighted sum, not an odd-position total.
						for (int i = 12; i >= 1; i--) {
							int digit;
							if (i % 2 == even)
								digit = Character.getNumericValue(vis.charAt(i-1)) * 3;
							else
								digit = Character.getNumericValue(vis.charAt(i-1));
							odd += digit;
						}
						// The check digit brings the weighted sum up to the next multiple of 10.
						// For example, a sum of 87 gives 10 - 7 = 3, and a sum of 90 gives 0.
						// Codes that are not exactly 12 characters are sent without a check digit.
						int checkDigit = odd % 10 == 0 ? 0 : 10 - (odd % 10);
						sb.append(checkDigit);
					}
					// The final code has the form "<code><check>-<expositionId>", for example
					// "1234567890128-42".
					sb.append("-");
					sb.append(ex.getId());
					getUserProfile(codeUserProfileProvider, communicator, sb.toString(), ex.getId(), false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if( !TextUtils.isEmpty( ex.getVisitorCode()) &&  !ex.getVcardLocalFile(communicator.getContext()).exists() ){
				InputStream ins = null;

				try{
					ins = communicator.downloadFile(ex.getVcardUrl()).byteStream();
					File f = ex.getVcardLocalFile(((BackendCommunicatorApi) communicator).getContext());
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						DranomexHelper.copyInputStreamToFile(ins, f);
						ins.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					if( ins != null )
						ins.close();
				}
			}
			if( !TextUtils.isEmpty( ex.getVisitorCode()) &&  !ex.getTicketLocalFile(communicator.getContext()).exists() ){
				InputStream ins = null;

				try{
					ins = communicator.downloadFile(ex.getTicketUrl()).byteStream();
					File f = ex.getTicketLocalFile(((BackendCommunicatorApi) communicator).getContext());
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						DranomexHelper.copyInputStreamToFile(ins, f);
						ins.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					if( ins != null )
						ins.close();
				}
			}
		}

        RawGetExpositionsData rawGetExpositionsData;
		String apiStr_Directory = "COMPANY,"+
			"EXHIBITORS," +
			"PROGRAMS," +
			"ITEMS," +
			"ATTACHES," +
			"BROADCASTS," +
			"RUBRICATORS," +
			"CHATMSG," +
			"FAV_COMP," +
			"FAV_PROGR," +
			"MOBAPPIMAGES," +
			"NEWS," +
			"SPEAKERS," +
			"EXPO_GALLERY," +
			"COMP_GALLERY," +
			"APPOINTMENTS," +
			"SURVEYS";

		if(isRefreshDirectory)
			apiStr_Directory += ",DIRECTORY";
		if(isRefreshFaq)
			apiStr_Directory += ",FAQ";
		if(isRefreshCompContacts)
			apiStr_Directory += ",COMP_CONTACTS";
		// PROGRAM_QUESTIONS is always requested, regardless of the flags.
		apiStr_Directory+= ",PROGRAM_QUESTIONS";

		// The saved start date makes the server return only changes since the previous sync. It is
		// null after a reload.
		String dateStart = auxManager.getDateStart();
		rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), apiStr_Directory, dateStart
		);

        HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.selectCompletedSurveyQuestionIds();
        HashSet<Integer> completedSurveyIds = surveyProvider.selectCompletedSurveyIds();

		db.beginTransactionNonExclusive();
		try {
            if (isRefreshDirectory) {
                // DIRECTORY and FAQ are read only when their flag is set, because the section
                // exists only if it was requested.
                for (RawGetDirectory.DirectoryItem item : rawGetExpositionsData.DIRECTORY.RECORDITEMS) {
					final Directory directory = item.toDirectory();
					if (directory.isTrash())
						directoryProvider.delete(directory.getId());
					else
                    	directoryProvider.insertOrReplace( directory );
                    db.yieldIfContendedSafely();
                }
            }

        	if( isRefreshFaq ) {
				int index = 0;
				for (RawGetFaq.FaqRecordItem item : rawGetExpositionsData.FAQ.RECORDITEMS) {
					// The FAQ order is the position of the item in the server list.
					final Faq faq = item.toFaq(index);
					// Trashed or unpublished FAQ items are deleted instead of stored, so they
					// disappear from the app.
					if( faq.getTrash() || !faq.getPublished()) {
						faqProvider.deleteById(faq.getId().intValue());
					}else {
						faqProvider.insertOrReplace(faq);
					}
					db.yieldIfContendedSafely();
					index++;
				}
			}
			
			for (RawGetExhibitors.GetExhibitorsRecordItem item : rawGetExpositionsData.EXHIBITORS.RECORDITEMS) {
				exhibitorProvider.insertOrReplace(item.toExhibitor() );

				db.yieldIfContendedSafely();
			}
			
			// An existing program item is updated in place so that local-only fields kept in the
			// stored object survive. newIds and oldIds are gathered, but nothing here deletes
			// stale items.
			HashMap<Long, ExpoProgramItem> oldMap = expoProgramItemProvider.selectAll();

			HashSet<Long> oldIds = new HashSet<Long>(oldMap.keySet());
			HashSet<Long> newIds = new HashSet<Long>();
			
			for (RawGetExpoProgram.ExpoProgramItemRecordItem item : rawGetExpositionsData.PROGRAMS.RECORDITEMS) {
				ExpoProgramItem item1 = oldMap.get(item.id);
				if (item1 != null) {
					item.updateExpoProgramItem(item1);
				}else{
					item1 = item.toExpoProgramItem();
				}
				newIds.add(item1.getId());
				expoProgramItemProvider.insertOrReplace(item1);

				db.yieldIfContendedSafely();
			}

			HashSet<Long> companyIdsInDb = companyProvider.selectAllIds();
			for (RawGetCompanies.GetCompaniesRecordItem item : rawGetExpositionsData.COMPANY.RECORDITEMS) {
				Company item1;
				// companyIdsInDb also gains new IDs, so contacts for companies added in this same
				// response are accepted below.
				if (companyIdsInDb.contains(item.id)) {
					item1 = companyProvider.select(item.id);
					item.updateCompany(item1);
				}else{
					item1 = item.toCompany();
					companyIdsInDb.add(item1.getId());
				}

				companyProvider.insertOrReplace( item1 );
				companyIds.add((int) item1.getId());

				db.yieldIfContendedSafely();
			}

            for (RawGetItems.ItemRecordItem item : rawGetExpositionsData.ITEMS.RECORDITEMS) {
                itemProvider.insertOrReplace(item.toItem());

                db.yieldIfContendedSafely();
            }
            for (RawGetAttaches.AttachRecordItem item : rawGetExpositionsData.ATTACHES.RECORDITEMS) {
                attachProvider.insertOrReplace(item.toAttach());

                db.yieldIfContendedSafely();
            }

			// определяем, какие компании не вошли в COMPANY, и получаем их отдельно
			companyIdsFromExpoProgram.removeAll(companyIds);//находим те компании, которых нет в COMPANY
			for(Integer id_: companyIdsFromExpoProgram){
				// получаем данные об этой компании
				Company company = communicator.getCompany(id_.intValue()).toCompany();
				// сохраняем ее
				companyProvider.insertOrReplace(company);
			}

			// контакты компаний сохраняются в JSON компании
			if (isRefreshCompContacts) {
				// Contacts are grouped by company and stored as a JSON array in the company row.
				// Contacts for companies not in the local table are skipped.
				HashMap<Long, JSONArray> personsByCompanyId = new HashMap<Long, JSONArray>();
				for (RawGetCompanyContacts.CompanyPersonRecordItem item : rawGetExpositionsData.COMP_CONTACTS.RECORDITEMS) {
					if (!companyIdsInDb.contains(item.company_id))
						continue;
					if (personsByCompanyId.get(item.company_id) == null)
						personsByCompanyId.put(item.company_id, new JSONArray());
					personsByCompanyId.get(item.company_id).put(item.toJSONObject());
				}
				for (Map.Entry<Long, JSONArray> entry : personsByCompanyId.entrySet()) {
					Company company = companyProvider.select(entry.getKey());
					if (company == null)
						continue;
					company.setPersonsJSON(entry.getValue().toString());
					companyProvider.update(company);
					db.yieldIfContendedSafely();
				}
			}

            for (RawGetBroadcasts.BroadcastRecordItem item : rawGetExpositionsData.BROADCASTS.RECORDITEMS) {
                broadcastProvider.insertOrReplace(item.toBroadcast());

                db.yieldIfContendedSafely();
            }

            for (RawGetRubricators.RubricatorRecordItem item : rawGetExpositionsData.RUBRICATORS.RECORDITEMS) {
                rubricatorProvider.insertOrReplace(item.toRubricator());

                db.yieldIfContendedSafely();
            }

            FavCompProvider favCompProvider = new FavCompProvider(db,lang);
            for (RawGetFavComp.FavCompRecordItem item : rawGetExpositionsData.FAV_COMP.RECORDITEMS) {
                favCompProvider.insertOrReplace(item.toFavComp());

                db.yieldIfContendedSafely();
            }

            HashMap<Long, Long> programIdToExpoIdMap = expoProgramItemProvider.selectExpoIdMap();

            FavProgramProvider favProgramProvider = new FavProgramProvider(db,lang);
            for (RawGetFavProgr.FavProgrRecordItem item : rawGetExpositionsData.FAV_PROGR.RECORDITEMS) {
				try {
					// A favourite whose program is not in the local program table gives a null
					// expo ID. It is skipped by catching the NullPointerException.
					favProgramProvider.insertOrReplace(item.toFavProgr(programIdToExpoIdMap.get(item.program_id).longValue()));
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}

                db.yieldIfContendedSafely();
            }
			ChatMsgProvider chatMsgProvider = new ChatMsgProvider(db,lang);
			HashSet<Integer> unicHashMsg = new HashSet<Integer>();
			for (RawGetChatMsg.ChatMsgRecordItem item : rawGetExpositionsData.CHATMSG.RECORDITEMS) {
				try {
					ChatMsg item1 = item.toChatMsg();
					// Messages with the same text as an earlier one in this response are deleted
					// instead of inserted, so only the first copy of each text stays. Two
					// different messages that happen to share a hash code are also treated as
					// duplicates.
					int hash = item1.getMessage().hashCode();
					if (unicHashMsg.contains(hash)) {
						chatMsgProvider.deleteById((int) item1.getId());
						continue;
					} else {
						unicHashMsg.add(hash);
						chatMsgProvider.insert(item1);
					}

					db.yieldIfContendedSafely();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			NewsProvider newsProvider = new NewsProvider(db,lang);
			for (RawGetNews.NewsItem item : rawGetExpositionsData.NEWS.RECORDITEMS) {
				newsProvider.insertOrReplace(item.toNews());

				db.yieldIfContendedSafely();
			}

			ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(db,lang);
			for (RawExpoGallery.ExpoGalleryRecordItem item : rawGetExpositionsData.EXPO_GALLERY.RECORDITEMS) {
				expoGalleryProvider.insertOrReplace(item.toExpoGallery());

				db.yieldIfContendedSafely();
			}

			CompGalleryProvider compGalleryProvider = new CompGalleryProvider(db,lang);
			for (RawCompGallery.CompGalleryRecordItem item : rawGetExpositionsData.COMP_GALLERY.RECORDITEMS) {
				compGalleryProvider.insertOrReplace(item.toCompGallery());

				db.yieldIfContendedSafely();
			}

			MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(db,lang);
			for (RawMobAppImages.MobAppImagesItem item : rawGetExpositionsData.MOBAPPIMAGES.RECORDITEMS) {
				InputStream ins = null;

				MobAppImage image = item.toMobAppImage(communicator.getContext());
				mobAppImageProvider.insertOrReplace(image);

				// All three language images share one try block, so a failure on one skips the
				// rest for that record. Files that already exist are not downloaded again.
				try {
					ins = communicator.downloadFile(image.getImage()).byteStream();
					File f = image.getImageLocalFile(communicator.getContext(), MobAppImage.LangType.ru);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						DranomexHelper.copyInputStreamToFile(ins, f);
						ins.close();
					}
					ins = communicator.downloadFile(image.getImageEn()).byteStream();
					f = image.getImageLocalFile(communicator.getContext(), MobAppImage.LangType.en);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						DranomexHelper.copyInputStreamToFile(ins, f);
						ins.close();
					}
					ins = communicator.downloadFile(image.getImageLang3()).byteStream();
					f = image.getImageLocalFile(communicator.getContext(), MobAppImage.LangType.lang3);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						DranomexHelper.copyInputStreamToFile(ins, f);
						ins.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					if( ins != null )
						ins.close();
				}

				db.yieldIfContendedSafely();
			}


			SpeakerProvider speakerProvider = new SpeakerProvider(db,lang);
			for (RawGetSpeakers.SpeakersRecordItem item : rawGetExpositionsData.SPEAKERS.RECORDITEMS) {
				speakerProvider.insertOrReplace(item.toSpeaker());

				db.yieldIfContendedSafely();
			}

			ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(db,lang);
			for (RawGetProgramQuestions.ProgramQuestionRecordItem item : rawGetExpositionsData.PROGRAM_QUESTIONS.RECORDITEMS) {
				programQuestionsProvider.insertOrReplace(item.toProgramQuestion());

				db.yieldIfContendedSafely();
			}

			//анкеты
			try {
	            for (RawGetSurveys.SurveyRecordItem item : rawGetExpositionsData.SURVEYS.RECORDITEMS) {

	                Survey survey = item.toSurvey( true );
	                survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));

	                surveyProvider.insertOrReplace(survey);
	                surveyIds.add(survey.getSurveyId());

	                db.yieldIfContendedSafely();
	            }

	            if (rawGetExpositionsData.SURVEY_QUESTIONS != null && rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS != null){
	                for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS){
	                    SurveyQuestion surveyQuestion = item.toSurveyQuestion(item.survey_id);
	                    surveyQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveyQuestion.getId()));

	                    surveyQuestionProvider.insertOrReplace( surveyQuestion );
	                    db.yieldIfContendedSafely();
	                }
	            }
			}catch(Exception e){
				e.printStackTrace();
			}

			db.yieldIfContendedSafely();

			// The new start date is saved before the transaction commits. Because commit always
			// happens in finally, this stays consistent unless the process dies.
			auxManager.saveDateStart(rawGetExpositionsData.SERVER_DT);
			ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Set successful in finally, so a partial import is kept.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		

        // Посетители
        try{
            db.beginTransactionNonExclusive();

            // Visitors come in a separate request and transaction, so their failure does not
            // affect the main import.
            rawGetExpositionsData = communicator.getExpositionsData(
                    expositionIdsStr.toString(), "VISITORS", dateStart
            );

            if (rawGetExpositionsData.VISITORS != null) {
                VisitorProvider visitorProvider = new VisitorProvider(db,lang);
                int index = 0;
                for (RawVisitors.VisitorRecordItem item : rawGetExpositionsData.VISITORS.RECORDITEMS) {
                    visitorProvider.insertOrReplace(item.toVisitor(index));
                    db.yieldIfContendedSafely();
                    index++;
                }
            }

            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }

        // Доступность посетителей
        try{
            db.beginTransactionNonExclusive();

            rawGetExpositionsData = communicator.getExpositionsData(
                    expositionIdsStr.toString(), "VISITOR_AVALS", dateStart
            );

            VisitorAvalProvider visitorAvalProvider = new VisitorAvalProvider(db,lang);
            for (RawVisitorAvals.VisitorAvalRecordItem item : rawGetExpositionsData.VISITOR_AVALS.RECORDITEMS) {
                visitorAvalProvider.insertOrReplace(item.toVisitorAval());
                db.yieldIfContendedSafely();
            }

            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }

        // Встроенный справочник для режима Иннопром
        if(AppContract.isInnopromMode()) {
            try {
                db.beginTransactionNonExclusive();
                JSONArray jsonArray = new JSONArray("[{\"id\":\"58182\",\"pid\":\"0\",\"alias\":\"Position levels\",\"title_ru\":\"Уровни должностей\",\"title_en\":\"Position levels\",\"order\":\"0\"},{\"id\":\"58230\",\"pid\":\"0\",\"alias\":\"Goals\",\"title_ru\":\"Цели\",\"title_en\":\"Goals\",\"order\":\"0\"},{\"id\":\"58251\",\"pid\":\"0\",\"alias\":\"Kind of activity\",\"title_ru\":\"Вид деятельности\",\"title_en\":\"Kind of activity\",\"order\":\"0\"},{\"id\":\"58179\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Машиностроение\",\"title_en\":\"Mechanical engineering\",\"order\":\"1\"},{\"id\":\"58176\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Металлургия и производство материалов\",\"title_en\":\"Metallurgy and materials production\",\"order\":\"2\"},{\"id\":\"58173\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Химическая промышленность\",\"title_en\":\"Chemical industry\",\"order\":\"3\"},{\"id\":\"58170\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"4\"},{\"id\":\"58167\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"5\"},{\"id\":\"58164\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Энергетика\",\"title_en\":\"\u200b\u200bEnergy\",\"order\":\"6\"},{\"id\":\"58161\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"7\"},{\"id\":\"58158\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Легкая промышленность\",\"title_en\":\"Light industry\",\"order\":\"8\"},{\"id\":\"58155\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"9\"},{\"id\":\"58152\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Услуги для промышленности\",\"title_en\":\"Services for industry\",\"order\":\"10\"},{\"id\":\"58185\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Председатель правления \\/ председатель совета директоров \\/ президент \\/ собственник\",\"title_en\":\"Chairman of the Management Board \\/ Chairman of the Board of Directors \\/ President \\/ Owner\",\"order\":\"1\"},{\"id\":\"58188\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Генеральный \\/ исполнительный \\/ управляющий директор\",\"title_en\":\"General \\/ Executive \\/ Managing Director\",\"order\":\"2\"},{\"id\":\"58191\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Технический директор\",\"title_en\":\"Technical Director\",\"order\":\"3\"},{\"id\":\"58194\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Коммерческий директор\",\"title_en\":\"Commercial Director\",\"order\":\"4\"},{\"id\":\"58197\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Финансовый директор\",\"title_en\":\"Finance Director\",\"order\":\"5\"},{\"id\":\"58200\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор направления\",\"title_en\":\"Director of the direction\",\"order\":\"6\"},{\"id\":\"58203\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Руководитель департамента \\/ отдела\",\"title_en\":\"Head of Department \\/ Department\",\"order\":\"7\"},{\"id\":\"58206\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Менеджер \\/ специалист по продажам\",\"title_en\":\"Sales Manager \\/ Specialist\",\"order\":\"8\"},{\"id\":\"58209\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Инженер \\/ технический специалист\",\"title_en\":\"Engineer \\/ Technical Specialist\",\"order\":\"9\"},{\"id\":\"58212\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ заместитель министра федерального \\/ центрального ведомства\",\"title_en\":\"Minister \\/ Deputy Minister of the Federal \\/ Central Department\",\"order\":\"10\"},{\"id\":\"58215\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ директор департамента регионального ведомства\",\"title_en\":\"Minister \\/ Director of the Department of the Regional Department\",\"order\":\"11\"},{\"id\":\"58218\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Губернатор \\/ хоким \\/ заместитель главы субъекта \\/ региона\",\"title_en\":\"Governor \\/ Khokim \\/ Deputy head of the subject \\/ region\",\"order\":\"12\"},{\"id\":\"58221\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор департамента \\/ управления федерального \\/ центрального ведомства\",\"title_en\":\"Director of the Department \\/ Department of the Federal \\/ Central Department\",\"order\":\"13\"},{\"id\":\"58224\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Начальник отдела\",\"title_en\":\"Head of Department\",\"order\":\"14\"},{\"id\":\"58227\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Специалист\",\"title_en\":\"Specialist\",\"order\":\"15\"},{\"id\":\"58233\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Ознакомление с представленными продуктами и технологиями\",\"title_en\":\"Familiarization with the presented products and technologies\",\"order\":\"1\"},{\"id\":\"58236\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Решение задач по закупке оборудования и услуг\",\"title_en\":\"Solving tasks for the purchase of equipment and services\",\"order\":\"2\"},{\"id\":\"58239\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Установление новых деловых контактов и поддержание имеющихся\",\"title_en\":\"Establishing new business contacts and maintaining existing ones\",\"order\":\"3\"},{\"id\":\"58242\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Участие в мероприятиях деловой программы\",\"title_en\":\"Participation in business program events\",\"order\":\"4\"},{\"id\":\"58245\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Изучение выставки с целью будущего участия со стендом\",\"title_en\":\"Visiting the exhibition with a view to future participation with the stand\",\"order\":\"5\"},{\"id\":\"58248\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Личный интерес, не связанный с профессиональной деятельностью\",\"title_en\":\"Personal interest not related to a professional activity\",\"order\":\"6\"},{\"id\":\"58254\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Органы власти\",\"title_en\":\"Authorities\",\"order\":\"1\"},{\"id\":\"58257\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Бизнес\",\"title_en\":\"Business\",\"order\":\"2\"},{\"id\":\"58260\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Некоммерческая организация\",\"title_en\":\"Non-profit organization\",\"order\":\"3\"}]");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject row = jsonArray.getJSONObject(i);
                    final Long id = Long.valueOf(row.getString("id"));
                    final Long pid = Long.valueOf(row.getString("pid"));
                    // getString on a JSON null returns the text "null", so the root entries get an
                    // alias while child entries store "null".
                    final String alias = row.getString("alias");
                    final String titleRu = row.getString("title_ru");
                    final String titleEn = row.getString("title_en");
                    final Directory directory = new Directory("RU", id.longValue(), pid.longValue(), alias, titleRu);
                    directory.setTitleEn(titleEn);
                    directoryProvider.insertOrReplace(directory);
                    db.yieldIfContendedSafely();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        //анкеты
		try {
			db.beginTransactionNonExclusive();
			AnketProvider anketProvider = new AnketProvider(db, lang);
			for (Exposition ex : expositions) {
				try {

					anketProvider.deleteByExpoId(ex.getId());
					ArrayList<Anket> al = getAnket(communicator, Long.valueOf(ex.getId()).intValue());
					for (Anket anket : al) {
						anketProvider.insertOrReplace(anket);

						db.yieldIfContendedSafely();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}

		//анкеты
		try {
			db.beginTransactionNonExclusive();
			for (Exposition ex : expositions) {
				if(ex.getManagerCompId() <= 0) continue; // если нет анкет то не трогаем
				// получаем анкеты
				ArrayList<Survey> al = getSurveys(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId());
				for (Survey s : al) {
					s.setPassed(completedSurveyIds.contains(s.getSurveyId()));

					surveyProvider.insertOrReplace(s);
					surveyIds.add(s.getSurveyId());

					db.yieldIfContendedSafely();

					// получаем вопросы
					ArrayList<SurveyQuestion> sQuestions = getSurveyQuestions(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId(), s.getSurveyId());
					HashSet<Integer> old_questions = surveyQuestionProvider.getQuestionsIdsBySurveyId(s.getSurveyId());

					for (SurveyQuestion surveyQuestion : sQuestions) {
						surveyQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveyQuestion.getId()));
						surveyQuestionProvider.insertOrReplace(surveyQuestion);

						old_questions.remove(surveyQuestion.getId());
						db.yieldIfContendedSafely();
					}
					// проверяем все старые вопросы, удаляем те что не пришли в обновленных данных
					for(Integer qId: old_questions){
						surveyQuestionProvider.deleteByQuestionId(s.getSurveyId(), qId);
					}
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
        // определяем, какие анкеты удалены
        db.beginTransactionNonExclusive();
        HashSet<Integer> allSurveyIds = surveyProvider.getSurveyIds();
        for(Integer allSurveyId: allSurveyIds){
            if(!surveyIds.contains(allSurveyId)){
                // удаляем данные об анкете и ее вопросах
                surveyProvider.delete(allSurveyId);
                surveyQuestionProvider.deleteBySurveyId( allSurveyId );
            }
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
	}
    /**
     * Replaces the uploaded program questions with a full list from the server. Local unsent
     * questions are kept because only uploaded rows are cleared.
     */
    public static void synchronizeProgramQuestions(String lang, SQLiteDatabase  db, BackendCommunicator communicator, Long expositionId) throws Exception{

        RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(
				expositionId + "", "PROGRAM_QUESTIONS", "2010-01-01"
        );
        db.beginTransactionNonExclusive();
        try {
			ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(db,lang);
			programQuestionsProvider.deleteAllUploaded();
			for (RawGetProgramQuestions.ProgramQuestionRecordItem item : rawGetExpositionsData.PROGRAM_QUESTIONS.RECORDITEMS) {
				programQuestionsProvider.insertOrReplace(item.toProgramQuestion());

				db.yieldIfContendedSafely();
			}
			db.yieldIfContendedSafely();
		}catch(Exception e){
        	e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
    }
	
	/**
	 * Sends every queued local change to the server. Returns true if any step reports activity.
	 * The favourite senders are left out of the result, so favourites alone never skip the sync
	 * timeout. The push token is sent only when it differs from the last one the server accepted.
	 */
	public static boolean uploadNewData(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		boolean isSomethingUploaded = false;
		DranomexHelper.logVerbose(LOG_TAG, "CalleduploadNewData()");

		// AddCart
		isSomethingUploaded |= sendAddCart(db, context, communicator);
		
		// AddMeet
		isSomethingUploaded |= sendAddMeet(db, context, communicator);

		// AddSurveyAnswers
		isSomethingUploaded |= sendAddSurveyAnswers(db, context, communicator);
		
		// SetMeetStatus
		isSomethingUploaded |= sendSetMeetStatus(db, context, communicator);

		//AddMeetExt
		isSomethingUploaded |= sendAddMeetExt(db, context, communicator);

		//DelMeetExt
		isSomethingUploaded |= sendDelMeetExt(db, context, communicator);

		//AddMessage
		isSomethingUploaded |= sendAddMessage(db, context, communicator);

		//AddVisit
		isSomethingUploaded |= sendAddVisit(db, context, communicator);

		//AddProgramQuestion
		isSomethingUploaded |= sendAddProgramQuestion(db, context, communicator);

		//DeleteProgramQuestion
		isSomethingUploaded |= sendDeleteProgramQuestion(db, context, communicator);

		//AddFavoriteCompanies
		sendAddFavoriteCompanies(db, context, communicator);

		//AddFavoritePrograms
		sendAddFavoritePrograms(db, context, communicator);

		AuxManager am = AuxManager.getInstance(context);
		String savedToken = am.getServerToken();
		String token = am.getLocalPushToken();
		if( token != null ) {
			if( !token.equalsIgnoreCase(savedToken) ) {
				if( sendSetDeviceToken( token, communicator ) ) {
					// The token is saved only after the server accepts it, so a failed send is
					// retried next time.
					am.saveServerToken(token);
				}
			}
		}

		return isSomethingUploaded;
	}
	
	/**
	 * Fetches the list of upcoming expositions, marks each one as next, and returns them keyed by
	 * ID. Throws on an "ERROR" result. The fetch time is saved even when the list is empty.
	 */
	public static HashMap<Integer, Exposition> getNextExpositionsForVisitorOnly(Context context, DranomexParams params, BackendCommunicator communicator) throws Exception{	
		RawGetNextExpositions rgne = communicator.getNextExpositions();
		HashMap<Integer, Exposition> res = new HashMap<Integer, Exposition>();
		if(rgne.RES.equals("ERROR"))
			throw new Exception(rgne.MESSAGE);
		
		// Mark last updates time
		params.setParam("GET_EXPOSITIONS_LAST_UPDATE", String.valueOf(SystemUtils.getDateTime()));
		params.saveParams();
		
		if(rgne.RECORDCOUNT < 1)
			return res;			// Non error - nothing to do for other
		for (int i =0 ; i<rgne.RECORDITEMS.size(); i++) {
			Exposition ex = rgne.RECORDITEMS.get(i).toExposition(context);
			ex.setIsNext(1);
			res.put((int) ex.getId(), ex);
		}
		return res;
	}
	
	/**
	 * Fetches chat messages since the saved chat date for all available expositions. The date is
	 * advanced only after the insert.
	 */
	public static void getChatMsg(String lang, BackendCommunicator communicator, SQLiteDatabase  db) throws Exception{
		ChatMsgProvider chatMsgProvider = new ChatMsgProvider( db, lang );
		ExpositionProvider expositionProvider = new ExpositionProvider(db, lang);

		HashSet<Integer> expositionIds = expositionProvider.selectAvailableExpositionIds();


		StringBuilder expositionIdsStr = new StringBuilder();

		for ( Integer ex: expositionIds ) {
			if( expositionIdsStr.length() > 0 )
				expositionIdsStr.append(",");
			expositionIdsStr.append( ex );
		}

		RawGetExpositionsData rawGetExpositionsData;
		String apiStr_Directory = "CHATMSG";

		AuxManager auxManager = AuxManager.getInstance( communicator.getContext());
		String dateStart = auxManager.getChatDateStart();

		rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), apiStr_Directory, dateStart
		);

		db.beginTransactionNonExclusive();
		try {

			for (RawGetChatMsg.ChatMsgRecordItem item : rawGetExpositionsData.CHATMSG.RECORDITEMS) {
				chatMsgProvider.insert(item.toChatMsg());

				db.yieldIfContendedSafely();
			}

			ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		auxManager.saveChatDateStart(rawGetExpositionsData.SERVER_DT);
	}
	
	/**
	 * Updates basic information for exposition list (all parameters that can change)
	 * @param context
	 * @param params
	 * @throws Exception
	 */
	public static void getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(Boolean isNeedReload, Context context, String lang, DranomexParams params, BackendCommunicator communicator, SQLiteDatabase  db) throws Exception{
		
		ExpositionProvider expositionProvider = new ExpositionProvider(db, lang);
		ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, lang);
		ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, lang);
		
		HashMap<Integer, Exposition> newExpositionsHashMap = getNextExpositionsForVisitorOnly(context, params, communicator);
		HashMap<Integer, Exposition> oldExpositionsHashMap = expositionProvider.selectAllExpositionsHashMap();
		Set<Exposition> newExpositions = new HashSet<Exposition>();
		
		if(isNeedReload){
			AuxManager.getInstance( context ).saveDateStart(null);
			AuxManager.getInstance( context ).saveChatDateStart(null);
		}

		for(Map.Entry<Integer, Exposition> entry: newExpositionsHashMap.entrySet()) {
			Exposition ex = oldExpositionsHashMap.get(entry.getKey());
			Exposition servEx = entry.getValue();
			if( ex == null){
				expositionProvider.insertOrReplace( servEx );
			}else{
				expositionProvider.update(servEx);
			}
			newExpositions.add(servEx);
		}

		synchronizeExpositions(lang, db, communicator, newExpositionsHashMap.values(), true, true, true );
		
		// The sync runs before the deletion, so a sync exception keeps the expositions that are no
		// longer listed.
		oldExpositionsHashMap.keySet().removeAll(newExpositionsHashMap.keySet());
		
		for(Integer id: oldExpositionsHashMap.keySet()){
			expositionProvider.delete(id.intValue());
			exhibitorProvider.deleteByExpoId( id.intValue() );
			expoProgramItemProvider.deleteByExpoId( id.intValue() );
		}
	}
	
	public static void getCompany(BackendCommunicator communicator, CompanyProvider companyProvider, long companyId){
		Company company = communicator.getCompany( companyId).toCompany();

		companyProvider.insertOrReplace(company);
	}

	public static RawGetExhibitors getExhibitors(BackendCommunicator communicator, ExhibitorProvider exhibitorProvider, long expositionId) throws Exception{
		RawGetExhibitors rgl = communicator.getExhibitors(expositionId);
		if(rgl.RES.equals("ERROR"))
			throw new Exception(rgl.MESSAGE);
		for ( int i = 0; i < rgl.RECORDITEMS.size(); i++){
			try {
				exhibitorProvider.insertOrReplace(rgl.RECORDITEMS.get(i).toExhibitor());
			}
			catch (Exception e){
				// the record is skipped
			}
		}
		
		return rgl;
	}
	
	public static void getExpoProgramItems(BackendCommunicator communicator, ExpoProgramItemProvider expoProgramItemProvider, long expositionId) throws Exception{
		RawGetExpoProgram rawGetExpoProgram = communicator.getExpoProgram(expositionId);
		if(rawGetExpoProgram.RES.equals("ERROR"))
			throw new Exception(rawGetExpoProgram.MESSAGE);
		if(rawGetExpoProgram.RECORDCOUNT < 1)
			return;			// Non error - nothing to do for other
		for (int i =0 ; i<rawGetExpoProgram.RECORDITEMS.size(); i++) {
			ExpoProgramItem epi = rawGetExpoProgram.RECORDITEMS.get(i).toExpoProgramItem();
			expoProgramItemProvider.replace( epi );
		}
	}
	/**
	 * Sends deletions of trashed meeting attachments. A row is removed only after the server
	 * confirms it. Returns true if any send was attempted without an exception.
	 */
	public static boolean sendDelMeetExt(SQLiteDatabase db, Context context,
										  BackendCommunicator communicator) {
		ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(
				db, AuxManager.getInstance(context).getDesiredLanguage());
		ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
		boolean res = false;
		for (ManagerMeetExt mm : managerMeetExtProvider.selectAllTrashed()) {
			try {
				ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(mm.getInternalMeetId());
				// Rows whose meeting is missing or was never uploaded are deleted locally. If the
				// meeting is null, the call below throws, and the exception is caught per row.
				if(managerMeet == null || managerMeet.getId() <= 0){
					managerMeetExtProvider.deleteByInternalMeetExtId(mm.getInternalMeetExtId());
				}
				boolean result = communicator.delMeetExt(mm, managerMeet.getExpositionId(), managerMeet.getId());
				if (result) {// если значение вернулось, то удаляем его
					managerMeetExtProvider.deleteByInternalMeetExtId(mm.getInternalMeetExtId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	
	/**
	 * Sends every stored survey answer. A row is deleted only when the server accepts it. The
	 * stored timestamp is in seconds and is converted to milliseconds. Returns false when the
	 * table is empty.
	 */
	public static boolean sendAddSurveyAnswers(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		Cursor ansCursor = db.query("survey_answers", null, null, null, null, null, null);

		if (ansCursor.moveToFirst())
		{
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		    boolean res = false;
		    Date date = new Date();
			do  
		    {
				try{
					int rowId = ansCursor.getInt(ansCursor.getColumnIndex("_id"));
					long companyId = ansCursor.getLong(ansCursor.getColumnIndex("company_id"));
					long expositionId = ansCursor.getLong(ansCursor.getColumnIndex("expo_id"));
					long surveyId = ansCursor.getLong(ansCursor.getColumnIndex("survey_id"));
					String cardKey = ansCursor.getString(ansCursor.getColumnIndex("card_key"));
					long questionId = ansCursor.getLong(ansCursor.getColumnIndex("question_id"));
					String answerValues = ansCursor.getString(ansCursor.getColumnIndex("answer_values"));
					String answerValueOther = ansCursor.getString(ansCursor.getColumnIndex("answer_value_other"));
					date.setTime((long)ansCursor.getLong(ansCursor.getColumnIndex("timestamp")) * 1000);
					String formattedDate = formatter.format(date);

		            String lang = ansCursor.getString(ansCursor.getColumnIndex("lang"));

					boolean result = communicator.addSurveyAnswer(companyId, expositionId, surveyId, cardKey, questionId, answerValues, answerValueOther, formattedDate, lang);
					if( result ){ // если значение вернулось, то удаляем его
						db.delete("survey_answers", "_id = ?", new String[]{String.valueOf(rowId)});
					}
					res |= result;
				} catch (Exception e) {
					e.printStackTrace();
					DranomexHelper.logError("UpdateDataProcessor", "", e);
				}
		    } while (ansCursor.moveToNext());
			ansCursor.close();
		    return res;
		}
		return false;
	}

	public static boolean sendAddProgramQuestion(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProgramQuestionsProvider provider = new ProgramQuestionsProvider( db, AuxManager.getInstance(context).getDesiredLanguage() );
		boolean res = false;
		// A question keeps its row after upload. It only gets its server ID, which marks it as
		// transferred.
		for( ProgramQuestion q : provider.selectAllNotTransferred() ){
			try {
				RawAddProgramQuestion rawAddProgramQuestion = communicator.apiAddProgramQuestion(q.getProgramId(), q.getSpeakerId(), q.getPidQuestion(), q.getQuestionText());
				if( rawAddProgramQuestion.RES.equalsIgnoreCase("OK") ){
					q.setProgramQuestionId(rawAddProgramQuestion.ID);
					provider.updateProgramQuestionId(q);
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	public static boolean sendDeleteProgramQuestion(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProgramQuestionsProvider provider = new ProgramQuestionsProvider( db, AuxManager.getInstance(context).getDesiredLanguage() );
		boolean res = false;
		for( ProgramQuestion q : provider.selectMarkedToDelete() ){
			try {
				if( communicator.apiDelProgramQuestion(q.getProgramQuestionId()).RES.equalsIgnoreCase("OK")){
					provider.deleteByInternalId(q.getInternalId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	public static boolean sendAddVisit(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		AddVisitProvider provider = new AddVisitProvider( db );

		boolean res = false;
		for( AddVisit av : provider.selectAll() ){
			try {
				boolean res_ = communicator.apiAddVizit(av.getCardKey(), av.getDateCheck(), av.getCompId(), av.getExpositionId(), av.getItems());
				if( res_ ) {
					provider.deleteById(av.getId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	/**
	 * Sends the full favourite company list for every available exposition. Expositions with no
	 * favourites get an empty list, which clears them on the server.
	 */
	public static boolean sendAddFavoriteCompanies(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
		boolean res = false;
		FavCompProvider provider = new FavCompProvider( db, AuxManager.getInstance(context).getDesiredLanguage() );
		ArrayList<FavComp> favComps = provider.selectAll();
		HashMap<Long, StringBuilder> hm = new HashMap<Long, StringBuilder>();
		for( FavComp fc : favComps ) {
			if( hm.get( fc.getExpositionId() ) == null ) {
				hm.put( fc.getExpositionId(), new StringBuilder() );
			}
			StringBuilder sb = hm.get( fc.getExpositionId() );
			if (sb.length() > 0) sb.append(",");
			sb.append(fc.getCompanyId());
		}
		try {
			ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
			HashSet<Integer> expo_ids = expositionProvider.selectAvailableExpositionIds();
			for (Integer expo_id_ : expo_ids) {
				long expo_id_long = expo_id_;
				if( !hm.containsKey(expo_id_long ) ) {
					if( communicator.updFavCompany(expo_id_long, "", 2).RES.equals("OK") )
						res = true;
				}
			}
			for (Map.Entry<Long, StringBuilder> entry : hm.entrySet()) {
				if( communicator.updFavCompany(entry.getKey(), entry.getValue().toString(), 2).RES.equals("OK") )
					res = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			DranomexHelper.logError("UpdateDataProcessor", "", e);
		}
		return res;
	}

	/**
	 * Works like the favourite companies sender, but for programs.
	 */
	public static boolean sendAddFavoritePrograms(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
		boolean res = false;
		FavProgramProvider provider = new FavProgramProvider( db, AuxManager.getInstance(context).getDesiredLanguage() );
		ArrayList<FavProgr> favProgrs = provider.selectAll();
		HashMap<Long, StringBuilder> hm = new HashMap<Long, StringBuilder>();
		for( FavProgr fp : favProgrs ) {
			if( hm.get( fp.getExpositionId() ) == null ) {
				hm.put( fp.getExpositionId(), new StringBuilder() );
			}
			StringBuilder sb = hm.get( fp.getExpositionId() );
			if (sb.length() > 0) sb.append(",");
			sb.append(fp.getProgramId());
		}

		try{
			ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
			HashSet<Integer> expo_ids = expositionProvider.selectAvailableExpositionIds();
			for (Integer expo_id_ : expo_ids) {
				long expo_id_long = expo_id_;
				if( !hm.containsKey(expo_id_long ) ) {
					if( communicator.updFavProgram(expo_id_long, "", 2).RES.equals("OK") )
						res = true;
				}
			}
			for (Map.Entry<Long, StringBuilder> entry : hm.entrySet()) {
				if( communicator.updFavProgram(entry.getKey(), entry.getValue().toString(), 2).RES.equals("OK") )
					res = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			DranomexHelper.logError("UpdateDataProcessor", "", e);
		}
		return res;
	}

	public static boolean sendAddMessage(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		AddMessageProvider provider = new AddMessageProvider( db, AuxManager.getInstance( context ).getDesiredLanguage());

		boolean res = false;
		for( AddMessage am : provider.selectAll() ){
			try {
				if( communicator.addMessage(am.getMessage()).RES.equals("OK") ){ // если значение вернулось, то удаляем его
					provider.deleteById(am.getId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	/**
	 * Sends the stored profiles and deletes the ones that are accepted. Always returns false, so
	 * it never counts as an upload.
	 */
	public static boolean sendAddCart(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProfileProvider provider = new ProfileProvider(db, AuxManager.getInstance( context ).getDesiredLanguage() );
		ArrayList<Profile> meets = provider.selectAllProfiles();
		for (Profile p: meets) {
			try {
				if( communicator.addCart( p ) ){ // если значение вернулось, то удаляем его
					provider.delete( p.getId() );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
    
    public static boolean sendAddCartSelfRegistration(SQLiteDatabase db, Context context, BackendCommunicator communicator, HashMap<String, String> postParams){
        ProfileProvider provider = new ProfileProvider(db, AuxManager.getInstance( context ).getDesiredLanguage() );
        ArrayList<Profile> meets = provider.selectAllProfiles();
        for (Profile p: meets) {
            try {
				if( communicator.addCart( p ) ) { // если значение вернулось, то удаляем его
					provider.delete( p.getId() );
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
	
	/**
	 * Uploads meetings created locally. A non-negative result is the server meeting ID, which
	 * replaces the local row and clears the local flag.
	 */
	public static boolean sendAddMeet(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ManagerMeetProvider provider = new ManagerMeetProvider(db);
		ArrayList<ManagerMeet> meets = provider.selectCreatedLocal();
		boolean res = false;
		for (ManagerMeet mm: meets) {

			try {
				long result = communicator.addMeet(mm.getMeetNum(), mm.getCartGuid(), mm.getExpositionId(), mm.getCompanyId());
				if (result >= 0) {// встреча создана на сервере - сохраняем ее id
					res = true;
					mm.setId(result);
					mm.setCreatedLocal(false);
					provider.replace(mm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static boolean sendUpdUserProfileAvatar(Context context, BackendCommunicator communicator) {
		UserProfile ui = UserProfile.getInstance();
		communicator.getUserProfile(ui.getEmail());
		final UserProfileManager upm = new UserProfileManager( context );
		upm.load();

		final String avatarPath = ui.getNewAvatarPath();
		if( TextUtils.isEmpty( avatarPath ) ) return false;

		try {

			boolean res = false;
			if( communicator.updUserAvatar( avatarPath, "" ).RES.equals("OK") ){
				res = true;
				final File f = new File(avatarPath);
				if( f.exists() ) {
					boolean b = f.delete();
					DranomexHelper.logVerbose("sendUpdUserProfileAvatar", "Удаляем файл: "+f.getAbsolutePath()+", результат = "+b);
				}
			}

			return res;

		}
		catch (Exception e){
			DranomexHelper.logError("LOG_TAG", "Unable to sendUpdUserProfileAvatar", e);
		}

		return false;
	}

	/**
	 * Uploads attachments whose meeting already has a server ID. The others are skipped until that
	 * meeting is uploaded. The local file is deleted once the server accepts it.
	 */
	public static boolean sendAddMeetExt(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
		ArrayList<ManagerMeetExt> meetsExt = managerMeetExtProvider.selectAllNotTransferred();
		ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
		boolean res = false;
		for (ManagerMeetExt mm: meetsExt) {

			try {
				ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(mm.getInternalMeetId());
				long apimeetid = managerMeet.getId();
				if ( apimeetid <= 0){
					DranomexHelper.logVerbose("sendAddMeetExt", "apiMeetId is null");
					continue;
				}

				RawAddMeetExt result = communicator.addMeetExt(apimeetid, mm.getType(), mm.getMsg(), mm.getFilePath(), mm.getDateCheck());
				if (result.meet_ext_id > 0) {
					res = true;
					managerMeetExtProvider.updateApiMeetExtId(mm.getInternalMeetExtId(), result.meet_ext_id);
					// обновляем путь к файлу, если в ответе вернулся файл
					if(result.file.length() > 0){
						mm.setFilePath(result.file);
						mm.setApiMeetExtId(result.meet_ext_id);
						managerMeetExtProvider.updateByApiMeetExtId( mm );
					}
					// удаляем файл, как только загрузили его на сервер
					File f = new File(mm.getFilePath());
					if( f.exists() ) {
						boolean b = f.delete();
						DranomexHelper.logVerbose("sendAddMeetExt", "Удаляем файл: "+f.getAbsolutePath()+", результат = "+b);
					}
				}

			}
			catch (Exception e){
				DranomexHelper.logError("LOG_TAG", "Unable to add_meet_ext", e);
			}

		}
		return res;
	}
	
	/**
	 * Applies meeting changes since prevTs. Trashed meetings are deleted with their attachments,
	 * and the rest are inserted or updated, then their attachments and visitor profile are
	 * refreshed. Throws on an "ERROR" result, leaving earlier items applied.
	 */
	public static void updateManagerMeets(BackendCommunicator communicator, SQLiteDatabase db, String prevTs, ManagerMeetProvider managerMeetProvider, ManagerMeetExtProvider managerMeetExtProvider, CodeUserProfileProvider codeUserProfileProvider, ExpositionProvider expositionProvider) throws Exception{

		RawGetManagerMeets rawGetManagerMeets;

		rawGetManagerMeets = communicator.getManagerMeets(prevTs);
		if (rawGetManagerMeets.RES.equals("ERROR"))
			throw new Exception(rawGetManagerMeets.MESSAGE);

		HashMap<Long, Boolean> mayVisitByExpositionId = expositionProvider.selectAllExpositionsVisitorStatus();

		for (int i=0; i<rawGetManagerMeets.RECORDITEMS.size(); i++){
			long apiMeetId = rawGetManagerMeets.RECORDITEMS.get(i).id;
			long trash = rawGetManagerMeets.RECORDITEMS.get(i).trash;
			DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "%d updateManagerMeets %d", rawGetManagerMeets.RECORDITEMS.size() - i, apiMeetId));

			ManagerMeet managerMeet = managerMeetProvider.selectByApiMeetId(apiMeetId);

			if (trash == 1){
				if(managerMeet != null){
                    managerMeetExtProvider.deleteByInternalMeetId(managerMeet.getInternalId());
                    managerMeetProvider.deleteByMeetId(apiMeetId);
				}
				continue;
			}

			boolean isNeedToInsert = false;
			if (managerMeet == null){
				managerMeet = new ManagerMeet(apiMeetId);
                isNeedToInsert = true;
			}

			managerMeet.setCartGuid(rawGetManagerMeets.RECORDITEMS.get(i).cart_guid);
			managerMeet.setExpositionId(rawGetManagerMeets.RECORDITEMS.get(i).exposition_id);
			managerMeet.setDate(SystemUtils.StringToDateLong(rawGetManagerMeets.RECORDITEMS.get(i).date));
			managerMeet.setStatus(rawGetManagerMeets.RECORDITEMS.get(i).status);
			managerMeet.setOtherManager(rawGetManagerMeets.RECORDITEMS.get(i).other_manager);
			managerMeet.setIsArchived(false);
			managerMeet.setCompanyId(rawGetManagerMeets.RECORDITEMS.get(i).company_id);
			managerMeet.setMeetNum(rawGetManagerMeets.RECORDITEMS.get(i).meet_num);
			managerMeet.setOtherManager(rawGetManagerMeets.RECORDITEMS.get(i).other_manager);

			if(isNeedToInsert)
				managerMeet.setInternalId(managerMeetProvider.insert(managerMeet));
			else
				managerMeetProvider.updateByInternalMeetId(managerMeet);

            // Meetings for expositions with no stored visitor status are treated as not visitable.
            Boolean mayVisit = false;
            Long meetExpoId = managerMeet.getExpositionId();
            if( mayVisitByExpositionId.containsKey(meetExpoId)){
                mayVisit = mayVisitByExpositionId.get(meetExpoId);
            }

			updateManagerMeetExt(communicator, managerMeet, managerMeetExtProvider, codeUserProfileProvider, mayVisit);

		}
	}

    /**
     * Refreshes one meeting's attachments by server ID. The profile behind the meeting code is
     * fetched before the empty-list check, so it is updated even when there are no attachments.
     */
    private static void updateManagerMeetExt(BackendCommunicator communicator, ManagerMeet managerMeet, ManagerMeetExtProvider managerMeetExtProvider, CodeUserProfileProvider cupProvider, boolean mayVisit) throws Exception{

		RawGetManagerMeetExt rawGetManagerMeetExt = communicator.getManagerMeetExt(managerMeet.getId());
		if (rawGetManagerMeetExt.RES.equals("ERROR"))
			throw new Exception(rawGetManagerMeetExt.MESSAGE);

        getUserProfile(cupProvider, communicator, managerMeet.getCartGuid(), managerMeet.getExpositionId(), mayVisit);
		
		if (rawGetManagerMeetExt.RECORDITEMS == null || rawGetManagerMeetExt.RECORDCOUNT <= 0)
			return;

		for (int i=0; i<rawGetManagerMeetExt.RECORDITEMS.size(); i++){
			long apiMeetExtId = rawGetManagerMeetExt.RECORDITEMS.get(i).id;
			long trash = rawGetManagerMeetExt.RECORDITEMS.get(i).trash;

			ManagerMeetExt managerMeetExt = managerMeetExtProvider.selectByApiMeetExtId(apiMeetExtId);

			if (trash == 1){
				if(managerMeetExt != null){
					managerMeetExtProvider.deleteByInternalMeetExtId( managerMeetExt.getInternalMeetExtId());
				}
			}else {

				boolean isNeedInsert = false;
				if (managerMeetExt == null) {
					managerMeetExt = new ManagerMeetExt(apiMeetExtId);
					isNeedInsert = true;
				}

				managerMeetExt.setInternalMeetId(managerMeet.getInternalId());
				managerMeetExt.setType(rawGetManagerMeetExt.RECORDITEMS.get(i).type);
				managerMeetExt.setDateCreated(SystemUtils.StringToDateLong(rawGetManagerMeetExt.RECORDITEMS.get(i).created));
				managerMeetExt.setDateCheck(SystemUtils.StringToDateLong(rawGetManagerMeetExt.RECORDITEMS.get(i).datecheck));
				managerMeetExt.setMsg(rawGetManagerMeetExt.RECORDITEMS.get(i).msg);
				managerMeetExt.setFilePath(rawGetManagerMeetExt.RECORDITEMS.get(i).filepath);
				managerMeetExt.setTrash(rawGetManagerMeetExt.RECORDITEMS.get(i).trash);
				managerMeetExt.setAuthorId(rawGetManagerMeetExt.RECORDITEMS.get(i).author_id);

				if (isNeedInsert)
					managerMeetExtProvider.insert(managerMeetExt);
				else
					managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
			}
		}
	}

	/**
	 * Stores the profile behind a visitor or meeting code for one exposition. Does nothing for a
	 * null or empty code. The raw JSON is kept only when the app is in VipTex mode, when the
	 * visitor may not visit, or when the profile counts as an exhibitor. Otherwise the message is
	 * stored as null. The profile is written only when the server answers "OK", so an error leaves
	 * the old row untouched.
	 */
	public static void getUserProfile(CodeUserProfileProvider cupProvider, BackendCommunicator communicator, String code, long OtherExpositionId, boolean mayVisit) throws Exception{

		if( code == null || code.length() == 0 ) return;

		RawIndex2GetUserProfile rg = communicator.getCodeUserProfile(OtherExpositionId, code);

		if(rg.RES.equals("OK")){
			CodeUserProfile cup = new CodeUserProfile();
			cup.setVisitorStatusId(rg.getVisitorCardId());
			if(AppContract.isVipTex() || !mayVisit || cup.isExhibitor() ) {
				cup.setMessage(rg.getJSONString());
				cup.calcValues();
			}else{
				cup.setMessage(null);
			}
			cup.setExpositionId((int) OtherExpositionId);
			cup.setCode(code);
			cupProvider.insertOrReplace(cup);
		}
	}


    public static ArrayList<SurveyQuestion> getSurveyQuestions(BackendCommunicator communicator, int expositionId, int companyId, int surveyId) throws Exception {
        RawGetSurveyQuestions rgsqs = communicator.getSurveyQuestions( expositionId, companyId, surveyId);
        ArrayList<SurveyQuestion> res = new ArrayList<SurveyQuestion>();
        if(rgsqs.RES.equals("ERROR"))
            throw new Exception(rgsqs.MESSAGE);
        if(rgsqs.RECORDCOUNT  < 1)
            return res;			// Non error - nothing to do for other

        for (int s =0 ; s< rgsqs.RECORDITEMS.size(); s++){
            res.add( rgsqs.RECORDITEMS.get( s ).toSurveyQuestion(surveyId) );
        }
        return res;
    }
	/**
	 * Company surveys are returned with the exposition ID set, because the server items do not
	 * carry it.
	 */
	public static ArrayList<Survey> getSurveys(BackendCommunicator communicator, int expositionId, int id) throws Exception {
        RawGetSurveys rgss = communicator.getSurveys( expositionId, id);
		ArrayList<Survey> res = new ArrayList<Survey>();
		if(rgss.RES.equals("ERROR"))
			throw new Exception(rgss.MESSAGE);
		if(rgss.RECORDCOUNT  < 1)
			return res;			// Non error - nothing to do for other

		for (int s =0 ; s< rgss.RECORDITEMS.size(); s++){
            Survey rgssItem = rgss.RECORDITEMS.get( s ).toSurvey(false);
            rgssItem.setExpositionId((long) expositionId);
			res.add( rgssItem );
		}
		return res;
	}

    public static ArrayList<Anket> getAnket(BackendCommunicator communicator, int expositionId) throws Exception{
        RawGetAnket rga = communicator.getAnket( expositionId );

        ArrayList<Anket> res = new ArrayList<Anket>();
        if(rga.RES.equals("ERROR"))
            throw new Exception(rga.MESSAGE);
        if(rga.RECORDCOUNT  < 1)
            return res;			// Non error - nothing to do for other

        for (int s = 0 ; s< rga.RECORDITEMS.size(); s++){
			RawGetAnket.GetAnketRecordItem a = rga.RECORDITEMS.get( s );
			// Trashed ankets are left out.
			Anket an = a.toAnket();
			if(!an.isTrash())
            	res.add( rga.RECORDITEMS.get( s ).toAnket() );
        }
        return res;
    }

	public static boolean sendSetDeviceToken(String token, BackendCommunicator communicator) {
		boolean res = false;
		try {
			res = communicator.setDeviceToken( -1L, token );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return res;
	}
	
	public static boolean sendSetMeetStatus(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		SetMeetStatusProvider setMeetStatusProvider = new SetMeetStatusProvider(db, AuxManager.getInstance( context ).getDesiredLanguage() );
		ArrayList<SetMeetStatus> setMeetStatuses = setMeetStatusProvider.selectAll();
		ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
		boolean res = false;
		for (SetMeetStatus sms: setMeetStatuses) {

			try {
				ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(sms.getInternalMeetId());

				if (managerMeet == null)
					continue;
				boolean result = communicator.setMeetStatus(managerMeet.getId(), sms.getStatus(), sms.getMessage(), SystemUtils.dateLongToString(sms.getDateCheck(), "yyyy-MM-dd HH:mm:ss"));
				if (result) {// если значение вернулось, то удаляем его
					res = true;
					setMeetStatusProvider.delete( sms.getId() );
					DranomexHelper.logVerbose("LOG", "Удаляем sendSetMeetStatus "+sms.getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
				DranomexHelper.logError("UpdateDataProcessor", "", e);

			}
		}
		return res;
	}
	
	/**
	 * Shows an indeterminate progress notification. The percentage argument is only logged. On API
	 * 26 and above, a low-importance channel with lights and vibration off is created each time.
	 */
	public static void sendNotificationProgress(Context context, int progressval, int percentage, boolean isIndeterminate){
		Log.d("LOG_TAG", ""+progressval+" "+percentage+" "+isIndeterminate);		
		try{
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification.Builder  builder_O;
			
			if (Build.VERSION.SDK_INT >= 26) { // notification channel is required on API 26 and above
                String appName = context.getResources().getString(R.string.app_name);
                String id = "notification_" + NOTIFICATION_ID;
				NotificationChannel channel = new NotificationChannel(id, appName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                nm.createNotificationChannel(channel);

				builder_O = new Notification.Builder(context, id);
			}else{
				builder_O = new Notification.Builder(context);
			}
            
			Intent notificationIntent = new Intent(context, StartActivity.class);
			PendingIntent intent;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				intent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
		        intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
			builder_O.setAutoCancel(true);

			builder_O.setContentTitle(context.getString(R.string.notify_title));

			builder_O.setSmallIcon(R.drawable.ic_stat_logo_symbol);

			builder_O.setContentIntent(intent);
			String text = context.getString(R.string.notify_load_in_progress);
			
			builder_O.setProgress(progressval, progressval, true);
			
			
			nm.notify( NOTIFICATION_ID, builder_O.build());
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public static void clearNotification(Context context){
	    NotificationManager notificationManager = (NotificationManager)
	            context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.cancel(NOTIFICATION_ID);
	}
}

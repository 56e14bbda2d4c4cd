/*
 * Runs the app's sync commands against the backend and the local SQLite database. onCommand picks
 * a path from the COMMAND_NAME extra: optionally wipe local data and cached files first, refresh
 * the exposition list, upload only, or run the full sync. A full sync first pushes queued local
 * changes through the upload methods. Then, unless under 15 minutes have passed with nothing
 * uploaded, it pulls the expositions with all their sections, followed by the manager meetings.
 * Start dates in AppPrefs and timestamps in ParamsStore decide whether the server sends changes or
 * full data. Most writes run in non-exclusive transactions that yield to other threads.
 */
package sync;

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
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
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
import com.dranomex.cemat_russia.communicator.RawGetNovelty;
import com.dranomex.cemat_russia.communicator.RawGetPointCount;
import com.dranomex.cemat_russia.communicator.RawGetPoints;
import com.dranomex.cemat_russia.communicator.RawGetProgramQuestions;
import com.dranomex.cemat_russia.communicator.RawGetRubricators;
import com.dranomex.cemat_russia.communicator.RawGetSpeakers;
import com.dranomex.cemat_russia.communicator.RawGetSurveyQuestions;
import com.dranomex.cemat_russia.communicator.RawGetSurveys;
import com.dranomex.cemat_russia.communicator.RawIndex2GetUserProfile;
import com.dranomex.cemat_russia.communicator.RawMobAppImages;
import com.dranomex.cemat_russia.communicator.RawSchemeObjects;
import com.dranomex.cemat_russia.communicator.RawVisitorAvals;
import com.dranomex.cemat_russia.communicator.RawVisitors;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import app.config.FeatureFlags;
import app.db2.AddVisit;
import app.db2.AddVisitDao;
import app.db2.AttachmentDao;
import app.db2.AutoprintCartDao;
import app.db2.BroadcastDao;
import app.db2.ChatMessageDao;
import app.db2.CodeUserProfileStore;
import app.db2.CompGalleryStore;
import app.db2.CompanyDao;
import app.db2.Directory;
import app.db2.DirectoryDao;
import app.db2.EventCard;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpoState;
import app.db2.ExpositionDao;
import app.db2.FaqDao;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.FormFieldRepository;
import app.db2.GalleryDao;
import app.db2.ImageDao;
import app.db2.ItemDao;
import app.db2.ItemRecord;
import app.db2.LocalizedFields;
import app.db2.MediaFile;
import app.db2.MeetDao;
import app.db2.MeetExt;
import app.db2.MeetExtDao;
import app.db2.MeetStatus;
import app.db2.MeetStatusDao;
import app.db2.NewsDao;
import app.db2.NoveltyDao;
import app.db2.ParamsStore;
import app.db2.Person;
import app.db2.PointRecordDao;
import app.db2.Preview;
import app.db2.Profile;
import app.db2.ProfileDao;
import app.db2.ProgramQuestion;
import app.db2.ProgramQuestionStore;
import app.db2.Question;
import app.db2.RecordItem;
import app.db2.RegistrationRecord;
import app.db2.RegistrationStore;
import app.db2.RubricatorDao;
import app.db2.ScanItem;
import app.db2.SchemeObjectDao;
import app.db2.Session;
import app.db2.SpeakerDao;
import app.db2.SupportRequest;
import app.db2.SupportRequestDao;
import app.db2.SurveyDao;
import app.db2.SurveyQuestionDao;
import app.db2.TextHolder;
import app.db2.VisitorAnswerDao;
import app.db2.VisitorDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.session.AvatarStore;
import compat.BuilderCompat;
import compat.ChannelCompat;
import logging.Logger;
import utils.DateUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tries to receive data from server and save it into app database
 * @see BackendCommunicator
 */
public class SyncDataProcessor implements SyncHandler {
	
	/**
	 * Tag for the Logger calls in onCommand and updateMeets; the upload helpers log under their
	 * own literal tags instead.
	 */
	private static final String LOG_TAG = "SyncDataProcessor";
	/**
	 * Id of the single sync progress notification. sendNotificationProgress posts under it and
	 * also builds the channel id from it ("notification_" plus this value), and cancelNotification
	 * removes it.
	 */
	public static final int NOTIFICATION_ID = 48975435;
	/**
	 * The four instance fields are set at the top of onCommand and read only there; every static
	 * helper gets its database, context and communicator as arguments instead.
	 */
	private DatabaseManager mDatabaseManager;
	private Context mContext;
	private AppSession mUserProfile;
	private BackendCommunicator mCommunicator;
	/**
	 * Entry point for one sync command. A null intent skips every named branch and runs the timed
	 * full sync. Exceptions from updateExpositions or updateMeets propagate out of here before
	 * SERVER_DT and DATE_LAST_UPDATE are written, so the next run repeats the same range.
	 */
	@Override
	public void onCommand(Context context, Intent intent) throws Exception {
		Logger.log(LOG_TAG, "Started"+intent);
		mContext=context;
		mUserProfile = AppSession.getInstance();
		// Opens the database named by the current session; every DAO created below shares this one
		// SQLiteDatabase.
		mDatabaseManager = DatabaseManager.getInstance(context, mUserProfile.getDatabaseName());
		mCommunicator = CommunicatorFactory.createBackendCommunicator();
		mCommunicator.initialize(mContext);
		// Holds SERVER_DT and DATE_LAST_UPDATE, which are written below either as "0" or as
		// String.valueOf of epoch milliseconds, and parsed back with Long.parseLong.
		ParamsStore params = new ParamsStore(mDatabaseManager.getDatabase());
		AppPrefs auxManager = AppPrefs.getInstance(mContext);
		// The desired language is passed to most DAOs here and in the static helpers, so rows are
		// read and written for that language.
		String desiredLanguage = auxManager.getDesiredLanguage();
		ExpositionDao expositionProvider = new ExpositionDao(mDatabaseManager.getDatabase(), desiredLanguage);
		MeetExtDao managerMeetExtProvider = new MeetExtDao(mDatabaseManager.getDatabase(), desiredLanguage);
		MeetDao managerMeetProvider = new MeetDao( mDatabaseManager.getDatabase() );
		SurveyDao surveyProvider = new SurveyDao( mDatabaseManager.getDatabase(), desiredLanguage);
		CodeUserProfileStore codeUserProfileProvider = new CodeUserProfileStore(mDatabaseManager.getDatabase(), desiredLanguage);
		FaqDao faqProvider = new FaqDao(mDatabaseManager.getDatabase(), desiredLanguage);
		ExhibitorDao exhibitorProvider = new ExhibitorDao(mDatabaseManager.getDatabase(), desiredLanguage);
		BroadcastDao broadcastProvider = new BroadcastDao(mDatabaseManager.getDatabase(), desiredLanguage);
		RubricatorDao rubricatorProvider = new RubricatorDao(mDatabaseManager.getDatabase(), desiredLanguage);
		ImageDao mobAppImageProvider = new ImageDao(mDatabaseManager.getDatabase(), desiredLanguage);

		// Stays null unless the RELOAD_DATA branch completes its upload; a null value later means
		// the run still has to upload pending data before the timeout check.
		Boolean isUploaded = null;
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")){
			// Зачищаем даты обновления всех данных
			final AppPrefs am = AppPrefs.getInstance(mContext);
			// Clearing the saved server token makes uploadNewData treat the local push token as
			// new and send it again, since equalsIgnoreCase(null) is false.
			am.saveServerToken(null);
			try {
				// Pending local changes are uploaded before the tables are wiped, so edits made
				// offline reach the server instead of being deleted along with the data.
				isUploaded = uploadNewData(mDatabaseManager.getDatabase(), context, mCommunicator);
				// Glide requires clearDiskCache to be called off the main thread, which the
				// network calls in this handler need as well.
				Glide.get(context).clearDiskCache();

				// Cached files of each stored exposition are removed first, while the exposition
				// rows that locate them still exist; those rows are deleted further down.
				for(ExpoConfig ex : expositionList(expositionProvider.getMapById())){
					ex.deleteCachedFile(mContext);
					ex.deletePdf(mContext);
					ex.deleteTicketPdf(mContext);
					// parseSchedule yields TextHolder entries whose text is passed to
					// getFileForUrl; each one that maps to an existing local file is deleted, and
					// null texts are skipped.
					for(Object region: ex.parseSchedule()){
						String filename = ((TextHolder) region).getText();
						if(filename != null){
							File f = ex.getFileForUrl(mContext, filename);
							if(f != null && f.exists())
								f.delete();
						}
					}
				}
				// For each image, its files are deleted first and then its row, so no file is left
				// behind without a row.
				for(Object image: mobAppImageProvider.listAll()){
					MediaFile mobApp = (MediaFile) image;
					mobApp.deleteFiles(context, am);
					mobAppImageProvider.deleteById(mobApp.getId());
				}
				for(Object ext: managerMeetExtProvider.getAll()){
					MeetExt mm = (MeetExt) ext;
					try {
						// Only extensions already sent to the server (a positive api id) have
						// their file deleted; a failure on one entry is printed and the loop goes
						// on.
						if (mm.getApiMeetExtId() > 0) {
							mm.deleteFile();
						}
					}catch (Exception e2){
						e2.printStackTrace();
					}
				}
				ProgramQuestionStore programQuestionsProvider = new ProgramQuestionStore(mDatabaseManager.getDatabase(), desiredLanguage);
				PointRecordDao pointRecordProvider = new PointRecordDao(mDatabaseManager.getDatabase(), desiredLanguage);
				// Every synced table is cleared here; local changes already went up in the call
				// above, and ParamsStore is reset afterwards.
				programQuestionsProvider.deleteAll();
				managerMeetExtProvider.deleteAllLinked();
				managerMeetProvider.deleteAll();
				codeUserProfileProvider.deleteAll();
				pointRecordProvider.deleteAll();
				broadcastProvider.deleteAll();
				rubricatorProvider.deleteAll();
				exhibitorProvider.deleteAll();
				expositionProvider.deleteAll();
				faqProvider.deleteAll();
				NewsDao newsProvider = new NewsDao(mDatabaseManager.getDatabase(), desiredLanguage);
				GalleryDao expoGalleryProvider = new GalleryDao(mDatabaseManager.getDatabase(), desiredLanguage);
				CompGalleryStore compGalleryProvider = new CompGalleryStore(mDatabaseManager.getDatabase(), desiredLanguage);
				newsProvider.deleteAll();
				expoGalleryProvider.deleteAll();
				compGalleryProvider.deleteAll();
				SpeakerDao speakerProvider = new SpeakerDao(mDatabaseManager.getDatabase(), desiredLanguage);
				VisitorDao visitorProvider = new VisitorDao(mDatabaseManager.getDatabase(), desiredLanguage);
				VisitorAnswerDao visitorAvalProvider = new VisitorAnswerDao(mDatabaseManager.getDatabase(), desiredLanguage);
				speakerProvider.deleteAll();
				visitorProvider.deleteAll();
				visitorAvalProvider.deleteAll();
				FormFieldRepository anketProvider= new FormFieldRepository(mDatabaseManager.getDatabase(), desiredLanguage);
				anketProvider.deleteAll();
				new NoveltyDao(mDatabaseManager.getDatabase(), desiredLanguage).deleteAll();
				new SchemeObjectDao(mDatabaseManager.getDatabase(), desiredLanguage).deleteAll();

				// Setting both stamps to "0" makes dateCheckLong, which is read below, equal 0.
				// The timeout check then passes, because the difference from now far exceeds 15
				// minutes, and oldDateStr for updateMeets is built from time 0.
				params.setParam("SERVER_DT", "0");
				params.setParam("DATE_LAST_UPDATE", "0");
				params.save();
				ServiceDranomexApi.sendStatus(mContext, "", 400);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		// Refreshes the exposition list and, because isExpositionsOnly is false, the data of each
		// exposition too. It skips uploads, the timeout check and the timestamps.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("REFRESH_NEXT_EXPOSITIONS_ONLY")){
			sendNotificationProgress( mContext, 100, 0, true );
			updateExpositions(false, false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDatabase());
			cancelNotification( mContext );
			return;
		}

		// Read after the RELOAD_DATA reset, so a reload always sees 0 here.
		long dateCheckLong = Long.parseLong(params.getParam("DATE_LAST_UPDATE", "0"));
		long nowDateLong = System.currentTimeMillis();
		// SERVER_DT, formatted with the date_request_format resource, becomes the start of the
		// meetings request in updateMeets.
		String oldDateStr = DateUtils2.formatDateTime(Long.parseLong(params.getParam("SERVER_DT", "0")),  mContext.getString(R.string.date_request_format));

		// Same work as REFRESH_NEXT_EXPOSITIONS_ONLY. It returns before the timestamps are
		// written, so the next timed sync is not postponed by it.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("GET_NEXT_EXPOSITIONS")){
			sendNotificationProgress( mContext, 100, 0, true );
			updateExpositions(false, false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDatabase());
			cancelNotification( mContext );
			return;
		}
		
		// Uploads queued local changes only, without pulling any data or touching the timestamps.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("UPLOAD_DATA")){
			sendNotificationProgress( mContext, 100, 0, true );
			uploadNewData(mDatabaseManager.getDatabase(), context, mCommunicator);
			cancelNotification( mContext );
			return;
		}
		// First of all - upload data from local DB if it's not uploaded properly
		if(isUploaded == null){
			// After a RELOAD_DATA whose upload finished, isUploaded is already set and this second
			// upload is skipped; an upload that throws counts as nothing uploaded.
			try {
				isUploaded = uploadNewData( mDatabaseManager.getDatabase(), mContext, mCommunicator);
			}catch(Exception e){
				e.printStackTrace();
				isUploaded = false;
			}
		}

		// Logging only; any exception thrown while building these lines is printed and ignored.
		try{
			Logger.log(LOG_TAG, "DiffTime: "+Math.abs(nowDateLong-dateCheckLong)+", threshold: "+900000L);
			Logger.log(LOG_TAG, "DiffTime check: "+(Math.abs(nowDateLong-dateCheckLong) > 900000L));
			Logger.log(LOG_TAG, "isUploaded check: "+isUploaded);
			Logger.log(LOG_TAG, "command check: "+(( intent != null && intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT"))));
		}catch(Exception e){
			e.printStackTrace();
		}
		// Check timeout. If not - return and upload(done)
		if(Math.abs(nowDateLong-dateCheckLong) <= 900000L
		 && isUploaded != true
		 && ( intent == null || !intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT")))
		{
			// The sync stops here only when all three hold: at most 900000 ms (15 minutes) since
			// DATE_LAST_UPDATE, nothing uploaded, and no SYNC_DATA_NO_TIMEOUT command. Example:
			// last update 600000 ms ago, nothing uploaded, null intent; the log shows 10, the
			// minutes elapsed, and the method returns. Math.abs also counts a clock set back as
			// elapsed time.
			Logger.log(LOG_TAG, String.format(Locale.US, "To early. Wait %d min more (threshold %d)", ((nowDateLong-dateCheckLong) / 1000 / 60), 15));
			return;
		}

		sendNotificationProgress( mContext, 100, 0, true );
		// Then - request data from server(nearest exposition,  all items for other)
		Logger.log(LOG_TAG, "Start");

		// RELOAD_DATA, and the first sync into a user's new database (the start dates are settings
		// kept across users), pass true, which clears the saved data and chat start dates so the
		// server sends full data instead of changes.
		if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA"))
			updateExpositions(true, false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDatabase());
		else
			updateExpositions(dateCheckLong == 0, false, mContext, desiredLanguage, params, mCommunicator, mDatabaseManager.getDatabase());
		// Meetings are pulled after the expositions, so the exposition rows that updateMeets reads
		// for the may-visit flags are already current.
		updateMeets(mCommunicator, mDatabaseManager.getDatabase(), oldDateStr, managerMeetProvider, managerMeetExtProvider, codeUserProfileProvider, expositionProvider);

		// Both stamps take the time captured before the sync began, so server changes made while
		// it ran fall inside the next window; DATE_LAST_UPDATE also restarts the 15-minute wait.
		params.setParam("SERVER_DT", String.valueOf(nowDateLong));
		params.setParam("DATE_LAST_UPDATE", String.valueOf(nowDateLong));
		params.save();
		Logger.log(LOG_TAG, "Stop. Server time:" + String.valueOf(nowDateLong));
		cancelNotification( mContext );
		return;
	}

	/**
	 * The expositions of a map filled by ExpositionDao.getMapById, as a typed list.
	 */
	private static ArrayList<ExpoConfig> expositionList(HashMap<?, ?> byId) {
		ArrayList<ExpoConfig> list = new ArrayList<ExpoConfig>();
		for (Object ex : byId.values()) {
			list.add((ExpoConfig) ex);
		}
		return list;
	}

	/**
	 * Refreshes surveys, their questions and the form fields of the given expositions, without the
	 * other sections of syncExpositions. It asks for SURVEYS from the fixed start "2010-01-01", so
	 * the answer covers the full list, and then deletes each stored survey not seen in this run.
	 * An empty collection returns at once.
	 */
	public static void syncSurveys(String lang, SQLiteDatabase  db, BackendCommunicator communicator, final Collection<ExpoConfig> expositions) throws Exception {
		if(expositions.size() == 0 ) return;

		SurveyDao surveyProvider = new SurveyDao( db, lang);
		SurveyQuestionDao surveyQuestionProvider = new SurveyQuestionDao( db, lang);
		HashSet<Integer> questionIds = new HashSet<Integer>();
		HashSet<Integer> surveyIds = new HashSet<Integer>();
		HashSet<Integer> companyIds = new HashSet<Integer>();
		HashSet<Long> expositionIds = new HashSet<Long>();
		StringBuilder expositionIdsStr = new StringBuilder();

		// Builds the comma-separated id list for the request; for example, expositions 12 and 15
		// give "12,15".
		for (ExpoConfig ex : expositions) {
			if (expositionIdsStr.length() > 0)
				expositionIdsStr.append(",");
			companyIds.add((int) ex.getCompanyId());
			expositionIdsStr.append(ex.getId());
			expositionIds.add(ex.getId());
		}

		RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), "SURVEYS", "2010-01-01"
		);
		// The passed sets are read before any insert, so surveys and questions the user already
		// completed keep that state when their rows are rewritten.
		HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.getPassedIds();
		HashSet<Integer> completedSurveyIds = surveyProvider.getPassedIds();

		// In a non-exclusive transaction, yieldIfContendedSafely may commit the work done so far
		// to let other threads in, so a later failure only undoes rows written since the last
		// yield.
		db.beginTransactionNonExclusive();
		try {
			for (RawGetSurveys.SurveyRecordItem item : rawGetExpositionsData.SURVEYS.RECORDITEMS) {

				ExpoState survey = item.toSurvey( true );
				// A survey counts as passed if the server says so or if its type id is in the set
				// completed locally.
				survey.setPassed(survey.isPassed() || completedSurveyIds.contains(survey.getType()));

				surveyProvider.insert(survey);
				surveyIds.add(survey.getType());

				db.yieldIfContendedSafely();
			}

			// SURVEY_QUESTIONS may be missing from the response; in that case stored questions are
			// left untouched.
			if (rawGetExpositionsData.SURVEY_QUESTIONS != null && rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS != null){
				for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS){
					Question surveyQuestion = item.toSurveyQuestion(item.survey_id);
					surveyQuestion.setPassed(completedSurveyQuestionIds.contains(surveyQuestion.getQuestionId()));

					surveyQuestionProvider.insert( surveyQuestion );
					db.yieldIfContendedSafely();
				}
			}

			db.yieldIfContendedSafely();

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The transaction is marked successful in finally, so rows written before an exception
			// are committed rather than rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		//анкеты
		try {
			// Form fields are replaced per exposition: the old rows are deleted before the fetch,
			// and a failure for one exposition is printed without stopping the others.
			db.beginTransactionNonExclusive();
			FormFieldRepository anketProvider = new FormFieldRepository(db, lang);
			for (ExpoConfig ex : expositions) {
				try {

					// If getAnket then throws, this exposition is left without form fields once
					// the transaction commits.
					anketProvider.deleteByExposition(ex.getId());
					ArrayList<ScanItem> al = getAnket(communicator, Long.valueOf(ex.getId()).intValue());
					for (ScanItem anket : al) {
						anketProvider.insertField(anket);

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
			// Surveys of the managing company, fetched with one request per exposition and one
			// more per survey for its questions.
			db.beginTransactionNonExclusive();
			for (ExpoConfig ex : expositions) {
				if(ex.getManagerCompId() <= 0) continue; // если нет анкет то не трогаем
				// получаем анкеты
				ArrayList<ExpoState> al = getSurveys(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId());
				for (ExpoState s : al) {
					s.setPassed(completedSurveyIds.contains(s.getType()));

					surveyProvider.insert(s);
					surveyIds.add(s.getType());

					db.yieldIfContendedSafely();

					// получаем вопросы
					ArrayList<Question> sQuestions = getSurveyQuestions(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId(), s.getType());
					// Question ids stored for this survey before the insert. Each id the server
					// returns is removed from the set, and the ids left over are deleted. Example:
					// stored {1,2,3}, server {1,3}; question 2 is deleted.
					HashSet<Integer> old_questions = surveyQuestionProvider.getQuestionIdsBySurvey(s.getType());

					for (Question surveyQuestion : sQuestions) {
						surveyQuestion.setPassed(completedSurveyQuestionIds.contains(surveyQuestion.getQuestionId()));
						surveyQuestionProvider.insert(surveyQuestion);

						old_questions.remove(surveyQuestion.getQuestionId());
						db.yieldIfContendedSafely();
					}
					// проверяем все старые вопросы, удаляем те что не пришли в обновленных данных
					for(Integer qId: old_questions){
						surveyQuestionProvider.deleteQuestion(s.getType(), qId);
					}
				}
			}
			// Reached only if no exception escaped the loop; otherwise endTransaction rolls back
			// what was written since the last yield.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		// определяем, какие анкеты удалены
		db.beginTransactionNonExclusive();
		// Every stored survey whose type id was not added to surveyIds by the blocks above is
		// deleted together with its questions. Example: stored {5,7,9}, seen {5,9}; survey 7 goes.
		HashSet<Integer> allSurveyIds = surveyProvider.getAllIds();
		for(Integer allSurveyId: allSurveyIds){
			if(!surveyIds.contains(allSurveyId)){
				// удаляем данные об анкете и ее вопросах
				surveyProvider.deleteById(allSurveyId);
				surveyQuestionProvider.deleteBySurvey( allSurveyId );
			}
			db.yieldIfContendedSafely();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Pulls every section of the given expositions into the database. Visitor codes and their
	 * files come first, then one combined request for the main sections, then VISITORS and
	 * VISITOR_AVALS, form fields and manager surveys, each in its own transaction. The three flags
	 * add DIRECTORY, FAQ and COMP_CONTACTS to the request. An empty collection returns at once.
	 */
	public static void syncExpositions(String lang, SQLiteDatabase  db, BackendCommunicator communicator, final Collection<ExpoConfig> expositions, boolean isRefreshFaq, boolean isRefreshDirectory, boolean isRefreshCompContacts) throws Exception{
		if(expositions.size() == 0 ) return;
		AppPrefs auxManager = AppPrefs.getInstance( communicator.getContext());

		CodeUserProfileStore codeUserProfileProvider = new CodeUserProfileStore(db, lang);
        RubricatorDao rubricatorProvider = new RubricatorDao(db, lang);
        BroadcastDao broadcastProvider = new BroadcastDao(db, lang);
        SurveyDao surveyProvider = new SurveyDao( db, lang);
        SurveyQuestionDao surveyQuestionProvider = new SurveyQuestionDao( db, lang);
        ExpoProgramDao expoProgramItemProvider = new ExpoProgramDao(db, lang);
        ExhibitorDao exhibitorProvider = new ExhibitorDao(db, lang);
        CompanyDao companyProvider = new CompanyDao(db, lang);
        DirectoryDao directoryProvider = new DirectoryDao(db, lang);
        FaqDao faqProvider = new FaqDao(db, lang);
		ItemDao itemProvider = new ItemDao(db, lang);
		AttachmentDao attachProvider = new AttachmentDao(db, lang);

        HashSet<Integer> surveyIds = new HashSet<Integer>();
        // companyIds collects the companies returned in COMPANY; companyIdsFromExpoProgram starts
        // with the companies named by the expositions and, after removeAll below, holds the ones
        // still missing.
        HashSet<Integer> companyIds = new HashSet<Integer>();
        HashSet<Integer> companyIdsFromExpoProgram = new HashSet<Integer>();
    	HashSet<Long> expositionIds = new HashSet<Long>();

        StringBuilder expositionIdsStr = new StringBuilder();

		for ( ExpoConfig ex: expositions ) {
			if( expositionIdsStr.length() > 0 )
				expositionIdsStr.append(",");
			companyIdsFromExpoProgram.add( (int) ex.getCompanyId());
			expositionIdsStr.append( ex.getId() );
			expositionIds.add(ex.getId());

			// A visitor code makes the app fetch that visitor's profile, and the vcard and ticket
			// PDF for the exposition.
			String vis = ex.getVisitorCode();
			if( !TextUtils.isEmpty(vis)){
				try{
					StringBuilder sb = new StringBuilder();
					sb.append(vis);
					// A 12-character code gets a check digit. Characters at even positions,
					// counting from 1 at the left, are weighted 3 and the rest 1, and the digit
					// brings the sum up to a multiple of 10. Example: "000000000001" has its 1 at
					// position 12, weight 3, giving a sum of 3, so 7 is appended.
					if (sb.length() == 12) {
						//generate check digit
						int odd = 0;
						int even = 0;
						// odd holds the running weighted sum; even is the constant 0 that i % 2 is
						// compared with.
						for (int i = 12; i >= 1; i--) {
							int digit;
							if (i % 2 == even)
								digit = Character.getNumericValue(vis.charAt(i-1)) * 3;
							else
								digit = Character.getNumericValue(vis.charAt(i-1));
							odd += digit;
						}
						// A sum that already ends in 0 gives 0 rather than 10, so the appended
						// digit is always a single character.
						int checkDigit = odd % 10 == 0 ? 0 : 10 - (odd % 10);
						sb.append(checkDigit);
					}
					// The profile key is the code, a dash and the exposition id, for example
					// "0000000000017-12" for exposition 12.
					sb.append("-");
					sb.append(ex.getId());
					saveUserProfile(codeUserProfileProvider, communicator, sb.toString(), ex.getId(), false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The file is downloaded only when it is missing, so an existing copy is never
			// refreshed here.
			if( !TextUtils.isEmpty( ex.getVisitorCode()) &&  !ex.getVcardFile(communicator.getContext()).exists() ){
				InputStream ins = null;

				try{
					ins = communicator.downloadFile(ex.getVcardUrl()).byteStream();
					File f = ex.getVcardFile(((BackendCommunicatorApi) communicator).getContext());
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						copyInputStreamToFile(ins, f);
						ins.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					// This finally closes the stream on every path; the close inside the if only
					// runs earlier, on success.
					if( ins != null )
						ins.close();
				}
			}
			// The ticket PDF follows the same pattern: it is downloaded only if the file does not
			// exist yet.
			if( !TextUtils.isEmpty( ex.getVisitorCode()) &&  !ex.getTicketPdfFile(communicator.getContext()).exists() ){
				InputStream ins = null;

				try{
					ins = communicator.downloadFile(ex.getTicketUrl()).byteStream();
					File f = ex.getTicketPdfFile(((BackendCommunicatorApi) communicator).getContext());
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						copyInputStreamToFile(ins, f);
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
		// Sections every full sync asks for. The flags below append optional ones, and
		// PROGRAM_QUESTIONS always comes last; with only isRefreshFaq set, the string ends
		// ",SURVEYS,FAQ,PROGRAM_QUESTIONS".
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
			"NOVELTY," +
			"SCHEME_OBJECTS," +
			"SURVEYS";

		if(isRefreshDirectory)
			apiStr_Directory += ",DIRECTORY";
		if(isRefreshFaq)
			apiStr_Directory += ",FAQ";
		if(isRefreshCompContacts)
			apiStr_Directory += ",COMP_CONTACTS";
		apiStr_Directory+= ",PROGRAM_QUESTIONS";

		// updateExpositions clears this with saveDateStart(null) for a full load; otherwise it
		// holds the SERVER_DT saved at the end of the main block below.
		String dateStart = auxManager.getDateStart();
		rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), apiStr_Directory, dateStart
		);

        // Read before the rewrite, so locally completed surveys and questions stay marked as
        // passed.
        HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.getPassedIds();
        HashSet<Integer> completedSurveyIds = surveyProvider.getPassedIds();

		// One transaction covers all main sections. It is marked successful in finally, so
		// whatever was written before a failure is committed even when the start date is not
		// advanced.
		db.beginTransactionNonExclusive();
		try {
            if (isRefreshDirectory) {
                // Trashed directory entries are deleted by id; all others are inserted.
                for (RawGetDirectory.DirectoryItem item : rawGetExpositionsData.DIRECTORY.RECORDITEMS) {
					final Directory directory = item.toDirectory();
					if (directory.isTrash())
						directoryProvider.deleteById(directory.getId());
					else
                    	directoryProvider.insert( directory );
                    db.yieldIfContendedSafely();
                }
            }

        	if( isRefreshFaq ) {
				// index is the record's position in the FAQ list and is passed to toFaq.
				int index = 0;
				for (RawGetFaq.FaqRecordItem item : rawGetExpositionsData.FAQ.RECORDITEMS) {
					final LocalizedFields faq = item.toFaq(index);
					// Entries with getEnabled() true or getSelected() false are removed; only the
					// others are stored.
					if( faq.getEnabled() || !faq.getSelected()) {
						faqProvider.deleteById(faq.getId().intValue());
					}else {
						faqProvider.insert(faq);
					}
					db.yieldIfContendedSafely();
					index++;
				}
			}
			
			for (RawGetExhibitors.GetExhibitorsRecordItem item : rawGetExpositionsData.EXHIBITORS.RECORDITEMS) {
				exhibitorProvider.insert(item.toExhibitor() );

				db.yieldIfContendedSafely();
			}
			
			// Existing program rows, keyed by id, so a program that comes back updates its stored
			// Session in place instead of being rebuilt from the record.
			HashMap<Long, Session> oldMap = expoProgramItemProvider.getAllById();

			HashSet<Long> oldIds = new HashSet<Long>(oldMap.keySet());
			HashSet<Long> newIds = new HashSet<Long>();
			
			for (RawGetExpoProgram.ExpoProgramItemRecordItem item : rawGetExpositionsData.PROGRAMS.RECORDITEMS) {
				Session item1 = oldMap.get(item.id);
				if (item1 != null) {
					item.updateExpoProgramItem(item1);
				}else{
					item1 = item.toExpoProgramItem();
				}
				newIds.add(item1.getItemId());
				expoProgramItemProvider.save(item1);

				db.yieldIfContendedSafely();
			}

			// The ids are loaded once and extended with each new company, so a second record for
			// the same id in this answer takes the update path.
			HashSet<Long> companyIdsInDb = companyProvider.getAllIds();
			for (RawGetCompanies.GetCompaniesRecordItem item : rawGetExpositionsData.COMPANY.RECORDITEMS) {
				EventCard item1;
				if (companyIdsInDb.contains(item.id)) {
					item1 = companyProvider.findById(item.id);
					item.updateCompany(item1);
				}else{
					item1 = item.toCompany();
					companyIdsInDb.add(item1.getEventId());
				}

				companyProvider.insert( item1 );
				// Every company id written from COMPANY; it is used below to find exposition
				// companies that were missing from the answer.
				companyIds.add((int) item1.getEventId());

				db.yieldIfContendedSafely();
			}

            for (RawGetItems.ItemRecordItem item : rawGetExpositionsData.ITEMS.RECORDITEMS) {
                itemProvider.insertItem(item.toItem());

                db.yieldIfContendedSafely();
            }
            for (RawGetAttaches.AttachRecordItem item : rawGetExpositionsData.ATTACHES.RECORDITEMS) {
                attachProvider.insertAttach(item.toAttach());

                db.yieldIfContendedSafely();
            }

			// определяем, какие компании не вошли в COMPANY, и получаем их отдельно
			companyIdsFromExpoProgram.removeAll(companyIds);//находим те компании, которых нет в COMPANY
			companyIdsFromExpoProgram.remove(0); // 0: the exposition names no company
			// Each missing company costs one getCompany request; these requests run inside the
			// transaction, with no yield between them.
			for(Integer id_: companyIdsFromExpoProgram){
				// получаем данные об этой компании
				EventCard company = communicator.getCompany(id_.intValue()).toCompany();
				// сохраняем ее
				companyProvider.insert(company);
			}

			// контакты компаний сохраняются в JSON компании
			if (isRefreshCompContacts) {
				// Contacts are grouped per company into a JSON array, which is stored as that
				// company's persons JSON and replaces the earlier value. Example: two contacts of
				// company 40 give one array of two objects. Contacts of companies not in
				// companyIdsInDb are dropped.
				HashMap<Long, JSONArray> personsByCompanyId = new HashMap<Long, JSONArray>();
				for (RawGetCompanyContacts.CompanyPersonRecordItem item : rawGetExpositionsData.COMP_CONTACTS.RECORDITEMS) {
					if (!companyIdsInDb.contains(item.company_id))
						continue;
					if (personsByCompanyId.get(item.company_id) == null)
						personsByCompanyId.put(item.company_id, new JSONArray());
					personsByCompanyId.get(item.company_id).put(item.toJSONObject());
				}
				for (Map.Entry<Long, JSONArray> entry : personsByCompanyId.entrySet()) {
					EventCard company = companyProvider.findById(entry.getKey());
					// A company id from the map that has no stored row is skipped.
					if (company == null)
						continue;
					company.setPersonsJson(entry.getValue().toString());
					companyProvider.update(company);
					db.yieldIfContendedSafely();
				}
			}

            for (RawGetBroadcasts.BroadcastRecordItem item : rawGetExpositionsData.BROADCASTS.RECORDITEMS) {
                broadcastProvider.insert(item.toBroadcast());

                db.yieldIfContendedSafely();
            }

            for (RawGetRubricators.RubricatorRecordItem item : rawGetExpositionsData.RUBRICATORS.RECORDITEMS) {
                rubricatorProvider.insert(item.toRubricator());

                db.yieldIfContendedSafely();
            }

            FavCompanyDao favCompProvider = new FavCompanyDao(db,lang);
            for (RawGetFavComp.FavCompRecordItem item : rawGetExpositionsData.FAV_COMP.RECORDITEMS) {
                // A favourite removed on the server comes back trashed and is removed here too.
                if (item.trash == 1)
                    favCompProvider.deleteByExpoAndCompany(item.exposition_id, item.company_id);
                else
                    favCompProvider.insert(item.toFavComp());

                db.yieldIfContendedSafely();
            }

            // Favourite programs arrive without an exposition id, so it is taken from the stored
            // program. A program that is not stored gives null, and the NullPointerException that
            // follows is caught, so only that record is skipped.
            HashMap<Long, Long> programIdToExpoIdMap = expoProgramItemProvider.getExpositionIdsById();

            FavProgramDao favProgramProvider = new FavProgramDao(db,lang);
            for (RawGetFavProgr.FavProgrRecordItem item : rawGetExpositionsData.FAV_PROGR.RECORDITEMS) {
				try {
					if (item.trash == 1)
						favProgramProvider.remove(programIdToExpoIdMap.get(item.program_id).longValue(), item.program_id);
					else
						favProgramProvider.insert(item.toFavProgr(programIdToExpoIdMap.get(item.program_id).longValue()));
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}

                db.yieldIfContendedSafely();
            }
			ChatMessageDao chatMsgProvider = new ChatMessageDao(db,lang);
			// Hash codes of the message texts already seen in this answer. A record whose text
			// hash repeats is not inserted; instead, the row whose id equals that record's
			// getCompanyId() is deleted.
			HashSet<Integer> unicHashMsg = new HashSet<Integer>();
			for (RawGetChatMsg.ChatMsgRecordItem item : rawGetExpositionsData.CHATMSG.RECORDITEMS) {
				try {
					Person item1 = item.toChatMsg();
					int hash = item1.getMessage().hashCode();
					if (unicHashMsg.contains(hash)) {
						chatMsgProvider.deleteById((int) item1.getCompanyId());
						continue;
					} else {
						unicHashMsg.add(hash);
						chatMsgProvider.insertIgnore(item1);
					}

					db.yieldIfContendedSafely();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			NewsDao newsProvider = new NewsDao(db,lang);
			for (RawGetNews.NewsItem item : rawGetExpositionsData.NEWS.RECORDITEMS) {
				newsProvider.insertNews(item.toNews());

				db.yieldIfContendedSafely();
			}

			GalleryDao expoGalleryProvider = new GalleryDao(db,lang);
			for (RawExpoGallery.ExpoGalleryRecordItem item : rawGetExpositionsData.EXPO_GALLERY.RECORDITEMS) {
				expoGalleryProvider.insert(item.toExpoGallery());

				db.yieldIfContendedSafely();
			}

			CompGalleryStore compGalleryProvider = new CompGalleryStore(db,lang);
			for (RawCompGallery.CompGalleryRecordItem item : rawGetExpositionsData.COMP_GALLERY.RECORDITEMS) {
				compGalleryProvider.insertOrReplace(item.toCompGallery());

				db.yieldIfContendedSafely();
			}

			ImageDao mobAppImageProvider = new ImageDao(db,lang);
			// Each image row is stored first, then up to three files are downloaded, one per
			// language, and each is written only if missing. A failed download skips the remaining
			// languages of that image, but the row is kept.
			for (RawMobAppImages.MobAppImagesItem item : rawGetExpositionsData.MOBAPPIMAGES.RECORDITEMS) {
				InputStream ins = null;

				MediaFile image = item.toMobAppImage(communicator.getContext());
				mobAppImageProvider.insertImage(image);

				try {
					ins = communicator.downloadFile(image.getImage()).byteStream();
					File f = image.fileFor(communicator.getContext(), MediaFile.Language.ru);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						copyInputStreamToFile(ins, f);
					}
					ins.close();
					// The previous stream is closed before ins is reused for the next download;
					// the finally closes the last one.
					ins = communicator.downloadFile(image.getImageEn()).byteStream();
					f = image.fileFor(communicator.getContext(), MediaFile.Language.en);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						copyInputStreamToFile(ins, f);
					}
					ins.close();
					ins = communicator.downloadFile(image.getImageLang3()).byteStream();
					f = image.fileFor(communicator.getContext(), MediaFile.Language.lang3);
					if( f != null && !f.exists() ) {
						f.getParentFile().mkdirs();
						f.createNewFile();
						copyInputStreamToFile(ins, f);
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


			SpeakerDao speakerProvider = new SpeakerDao(db,lang);
			for (RawGetSpeakers.SpeakersRecordItem item : rawGetExpositionsData.SPEAKERS.RECORDITEMS) {
				speakerProvider.insertSpeaker(item.toSpeaker());

				db.yieldIfContendedSafely();
			}

			ProgramQuestionStore programQuestionsProvider = new ProgramQuestionStore(db,lang);
			for (RawGetProgramQuestions.ProgramQuestionRecordItem item : rawGetExpositionsData.PROGRAM_QUESTIONS.RECORDITEMS) {
				programQuestionsProvider.insert(item.toProgramQuestion());

				db.yieldIfContendedSafely();
			}

			// Novelties and scheme objects come only from servers that know these sections, so a
			// missing section is skipped.
			if (rawGetExpositionsData.NOVELTY != null && rawGetExpositionsData.NOVELTY.RECORDITEMS != null) {
				NoveltyDao noveltyDao = new NoveltyDao(db, lang);
				for (RawGetNovelty.NoveltyRecordItem item : rawGetExpositionsData.NOVELTY.RECORDITEMS) {
					noveltyDao.insert(item.toNovelty());

					db.yieldIfContendedSafely();
				}
			}
			if (rawGetExpositionsData.SCHEME_OBJECTS != null && rawGetExpositionsData.SCHEME_OBJECTS.RECORDITEMS != null) {
				SchemeObjectDao schemeObjectDao = new SchemeObjectDao(db, lang);
				for (RawSchemeObjects.SchemeObjectRecordItem item : rawGetExpositionsData.SCHEME_OBJECTS.RECORDITEMS) {
					schemeObjectDao.insert(item.toSchemeObject());

					db.yieldIfContendedSafely();
				}
			}

			//анкеты
			try {
	            // Survey errors are caught in this inner try, so they cannot skip saving the start
	            // date below.
	            for (RawGetSurveys.SurveyRecordItem item : rawGetExpositionsData.SURVEYS.RECORDITEMS) {

	                ExpoState survey = item.toSurvey( true );
	                survey.setPassed(survey.isPassed() || completedSurveyIds.contains(survey.getType()));

	                surveyProvider.insert(survey);
	                surveyIds.add(survey.getType());

	                db.yieldIfContendedSafely();
	            }

	            if (rawGetExpositionsData.SURVEY_QUESTIONS != null && rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS != null){
	                for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : rawGetExpositionsData.SURVEY_QUESTIONS.RECORDITEMS){
	                    Question surveyQuestion = item.toSurveyQuestion(item.survey_id);
	                    surveyQuestion.setPassed(completedSurveyQuestionIds.contains(surveyQuestion.getQuestionId()));

	                    surveyQuestionProvider.insert( surveyQuestion );
	                    db.yieldIfContendedSafely();
	                }
	            }
			}catch(Exception e){
				e.printStackTrace();
			}

			db.yieldIfContendedSafely();

			// Advanced only when every section above was processed without an exception escaping;
			// otherwise the same start is used again next time, so no changes are skipped.
			auxManager.saveDateStart(rawGetExpositionsData.SERVER_DT);
			// Notifies listeners that chat messages changed, since CHATMSG was part of this
			// answer.
			ServiceDranomexApi.broadcastStatus(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		

        // Посетители
        try{
            // Visitors and their availability come in separate requests, but with the same
            // dateStart as the main request, read before it was advanced.
            db.beginTransactionNonExclusive();

            rawGetExpositionsData = communicator.getExpositionsData(
                    expositionIdsStr.toString(), "VISITORS", dateStart
            );

            // A null VISITORS section is skipped. index is each visitor's position in the answer
            // and is passed to toVisitor.
            if (rawGetExpositionsData.VISITORS != null) {
                VisitorDao visitorProvider = new VisitorDao(db,lang);
                int index = 0;
                for (RawVisitors.VisitorRecordItem item : rawGetExpositionsData.VISITORS.RECORDITEMS) {
                    visitorProvider.insert(item.toVisitor(index));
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

            VisitorAnswerDao visitorAvalProvider = new VisitorAnswerDao(db,lang);
            // Unlike VISITORS, this section is not null-checked. A missing one throws, is printed,
            // and the transaction ends without being marked successful.
            for (RawVisitorAvals.VisitorAvalRecordItem item : rawGetExpositionsData.VISITOR_AVALS.RECORDITEMS) {
                visitorAvalProvider.insert(item.toVisitorAval());
                db.yieldIfContendedSafely();
            }

            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }

        // Встроенный справочник для режима Иннопром
        if(FeatureFlags.isInnopromMode()) {
            // In Innoprom mode, a fixed set of directory rows is inserted on every sync: three
            // rows with pid 0 plus rows that point at a parent pid, each with a Russian and an
            // English title. Ids and pids are strings in the JSON and are parsed into Long.
            try {
                db.beginTransactionNonExclusive();
                JSONArray jsonArray = new JSONArray("[{\"id\":\"58182\",\"pid\":\"0\",\"alias\":\"Position levels\",\"title_ru\":\"Уровни должностей\",\"title_en\":\"Position levels\",\"order\":\"0\"},{\"id\":\"58230\",\"pid\":\"0\",\"alias\":\"Goals\",\"title_ru\":\"Цели\",\"title_en\":\"Goals\",\"order\":\"0\"},{\"id\":\"58251\",\"pid\":\"0\",\"alias\":\"Kind of activity\",\"title_ru\":\"Вид деятельности\",\"title_en\":\"Kind of activity\",\"order\":\"0\"},{\"id\":\"58179\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Машиностроение\",\"title_en\":\"Mechanical engineering\",\"order\":\"1\"},{\"id\":\"58176\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Металлургия и производство материалов\",\"title_en\":\"Metallurgy and materials production\",\"order\":\"2\"},{\"id\":\"58173\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Химическая промышленность\",\"title_en\":\"Chemical industry\",\"order\":\"3\"},{\"id\":\"58170\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"4\"},{\"id\":\"58167\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"5\"},{\"id\":\"58164\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Энергетика\",\"title_en\":\"\u200b\u200bEnergy\",\"order\":\"6\"},{\"id\":\"58161\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"7\"},{\"id\":\"58158\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Легкая промышленность\",\"title_en\":\"Light industry\",\"order\":\"8\"},{\"id\":\"58155\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"9\"},{\"id\":\"58152\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Услуги для промышленности\",\"title_en\":\"Services for industry\",\"order\":\"10\"},{\"id\":\"58185\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Председатель правления \\/ председатель совета директоров \\/ президент \\/ собственник\",\"title_en\":\"Chairman of the Management Board \\/ Chairman of the Board of Directors \\/ President \\/ Owner\",\"order\":\"1\"},{\"id\":\"58188\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Генеральный \\/ исполнительный \\/ управляющий директор\",\"title_en\":\"General \\/ Executive \\/ Managing Director\",\"order\":\"2\"},{\"id\":\"58191\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Технический директор\",\"title_en\":\"Technical Director\",\"order\":\"3\"},{\"id\":\"58194\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Коммерческий директор\",\"title_en\":\"Commercial Director\",\"order\":\"4\"},{\"id\":\"58197\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Финансовый директор\",\"title_en\":\"Finance Director\",\"order\":\"5\"},{\"id\":\"58200\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор направления\",\"title_en\":\"Director of the direction\",\"order\":\"6\"},{\"id\":\"58203\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Руководитель департамента \\/ отдела\",\"title_en\":\"Head of Department \\/ Department\",\"order\":\"7\"},{\"id\":\"58206\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Менеджер \\/ специалист по продажам\",\"title_en\":\"Sales Manager \\/ Specialist\",\"order\":\"8\"},{\"id\":\"58209\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Инженер \\/ технический специалист\",\"title_en\":\"Engineer \\/ Technical Specialist\",\"order\":\"9\"},{\"id\":\"58212\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ заместитель министра федерального \\/ центрального ведомства\",\"title_en\":\"Minister \\/ Deputy Minister of the Federal \\/ Central Department\",\"order\":\"10\"},{\"id\":\"58215\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ директор департамента регионального ведомства\",\"title_en\":\"Minister \\/ Director of the Department of the Regional Department\",\"order\":\"11\"},{\"id\":\"58218\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Губернатор \\/ хоким \\/ заместитель главы субъекта \\/ региона\",\"title_en\":\"Governor \\/ Khokim \\/ Deputy head of the subject \\/ region\",\"order\":\"12\"},{\"id\":\"58221\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор департамента \\/ управления федерального \\/ центрального ведомства\",\"title_en\":\"Director of the Department \\/ Department of the Federal \\/ Central Department\",\"order\":\"13\"},{\"id\":\"58224\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Начальник отдела\",\"title_en\":\"Head of Department\",\"order\":\"14\"},{\"id\":\"58227\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Специалист\",\"title_en\":\"Specialist\",\"order\":\"15\"},{\"id\":\"58233\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Ознакомление с представленными продуктами и технологиями\",\"title_en\":\"Familiarization with the presented products and technologies\",\"order\":\"1\"},{\"id\":\"58236\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Решение задач по закупке оборудования и услуг\",\"title_en\":\"Solving tasks for the purchase of equipment and services\",\"order\":\"2\"},{\"id\":\"58239\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Установление новых деловых контактов и поддержание имеющихся\",\"title_en\":\"Establishing new business contacts and maintaining existing ones\",\"order\":\"3\"},{\"id\":\"58242\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Участие в мероприятиях деловой программы\",\"title_en\":\"Participation in business program events\",\"order\":\"4\"},{\"id\":\"58245\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Изучение выставки с целью будущего участия со стендом\",\"title_en\":\"Visiting the exhibition with a view to future participation with the stand\",\"order\":\"5\"},{\"id\":\"58248\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Личный интерес, не связанный с профессиональной деятельностью\",\"title_en\":\"Personal interest not related to a professional activity\",\"order\":\"6\"},{\"id\":\"58254\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Органы власти\",\"title_en\":\"Authorities\",\"order\":\"1\"},{\"id\":\"58257\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Бизнес\",\"title_en\":\"Business\",\"order\":\"2\"},{\"id\":\"58260\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Некоммерческая организация\",\"title_en\":\"Non-profit organization\",\"order\":\"3\"}]");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject row = jsonArray.getJSONObject(i);
                    final Long id = Long.valueOf(row.getString("id"));
                    final Long pid = Long.valueOf(row.getString("pid"));
                    final String alias = row.getString("alias");
                    final String titleRu = row.getString("title_ru");
                    final String titleEn = row.getString("title_en");
                    // "RU" and the Russian title go to the constructor; the English title is set
                    // separately.
                    final Directory directory = new Directory("RU", id.longValue(), pid.longValue(), alias, titleRu);
                    directory.setTitleEn(titleEn);
                    directoryProvider.insert(directory);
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
			// Form fields are refreshed here exactly as in syncSurveys, after the main sections
			// and the visitors.
			db.beginTransactionNonExclusive();
			FormFieldRepository anketProvider = new FormFieldRepository(db, lang);
			for (ExpoConfig ex : expositions) {
				try {

					anketProvider.deleteByExposition(ex.getId());
					ArrayList<ScanItem> al = getAnket(communicator, Long.valueOf(ex.getId()).intValue());
					for (ScanItem anket : al) {
						anketProvider.insertField(anket);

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
			// The same survey and question pass as in syncSurveys, reusing the passed sets that
			// were read before the main transaction.
			db.beginTransactionNonExclusive();
			for (ExpoConfig ex : expositions) {
				if(ex.getManagerCompId() <= 0) continue; // если нет анкет то не трогаем
				// получаем анкеты
				ArrayList<ExpoState> al = getSurveys(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId());
				for (ExpoState s : al) {
					s.setPassed(completedSurveyIds.contains(s.getType()));

					surveyProvider.insert(s);
					surveyIds.add(s.getType());

					db.yieldIfContendedSafely();

					// получаем вопросы
					ArrayList<Question> sQuestions = getSurveyQuestions(communicator, Long.valueOf(ex.getId()).intValue(), ex.getManagerCompId(), s.getType());
					HashSet<Integer> old_questions = surveyQuestionProvider.getQuestionIdsBySurvey(s.getType());

					for (Question surveyQuestion : sQuestions) {
						surveyQuestion.setPassed(completedSurveyQuestionIds.contains(surveyQuestion.getQuestionId()));
						surveyQuestionProvider.insert(surveyQuestion);

						old_questions.remove(surveyQuestion.getQuestionId());
						db.yieldIfContendedSafely();
					}
					// проверяем все старые вопросы, удаляем те что не пришли в обновленных данных
					for(Integer qId: old_questions){
						surveyQuestionProvider.deleteQuestion(s.getType(), qId);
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
        HashSet<Integer> allSurveyIds = surveyProvider.getAllIds();
        for(Integer allSurveyId: allSurveyIds){
            // Surveys missing from surveyIds are deleted only when dateStart is empty, meaning
            // this was a full load. A change-only answer leaves out unchanged surveys, so their
            // absence from it says nothing.
            if(TextUtils.isEmpty(dateStart) && !surveyIds.contains(allSurveyId)){
                // удаляем данные об анкете и ее вопросах
                surveyProvider.deleteById(allSurveyId);
                surveyQuestionProvider.deleteBySurvey( allSurveyId );
            }
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
	}
    /**
     * Replaces the stored program questions with the full list for one exposition, requested from
     * the fixed start "2010-01-01". The table is cleared and refilled in one transaction. Because
     * it is marked successful in finally, a failure after deleteAll commits a cleared or partly
     * filled table.
     */
    public static void syncProgramQuestions(String lang, SQLiteDatabase  db, BackendCommunicator communicator, Long expositionId) throws Exception{

        RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(
				expositionId + "", "PROGRAM_QUESTIONS", "2010-01-01"
        );
        db.beginTransactionNonExclusive();
        try {
			ProgramQuestionStore programQuestionsProvider = new ProgramQuestionStore(db,lang);
			programQuestionsProvider.deleteAll();
			for (RawGetProgramQuestions.ProgramQuestionRecordItem item : rawGetExpositionsData.PROGRAM_QUESTIONS.RECORDITEMS) {
				programQuestionsProvider.insert(item.toProgramQuestion());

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
	 * Pushes every kind of queued local change, then the push token. It returns true if any
	 * counted step reported an upload; onCommand uses that to skip the 15-minute wait.
	 * uploadVisitors always returns false, and the favourite and rating results are not counted,
	 * since those steps resend their full lists on every call.
	 */
	public static boolean uploadNewData(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		boolean isSomethingUploaded = false;
		// Order matters: uploadMeets stores the server id of new meetings, which
		// uploadMeetStatuses, uploadMeetExts and uploadMeetExtDeletions read to send their rows in
		// the same pass.
		Logger.log(LOG_TAG, "CalleduploadNewData()");

		// AddCart
		isSomethingUploaded |= uploadVisitors(db, context, communicator);
		
		// AddMeet
		isSomethingUploaded |= uploadMeets(db, context, communicator);

		// AddSurveyAnswers
		isSomethingUploaded |= uploadSurveyAnswers(db, context, communicator);
		
		// SetMeetStatus
		isSomethingUploaded |= uploadMeetStatuses(db, context, communicator);

		//AddMeetExt
		isSomethingUploaded |= uploadMeetExts(db, context, communicator);

		//DelMeetExt
		isSomethingUploaded |= uploadMeetExtDeletions(db, context, communicator);

		//AddMessage
		isSomethingUploaded |= uploadMessages(db, context, communicator);

		//ChatMsg: written and deleted chat messages, read marks (through the chat server)
		isSomethingUploaded |= app.format.ChatManager.getInstance().uploadPending(db, communicator);

		//AddVisit
		isSomethingUploaded |= uploadVisits(db, context, communicator);

		//AddProgramQuestion
		isSomethingUploaded |= uploadProgramQuestions(db, context, communicator);

		//DeleteProgramQuestion
		isSomethingUploaded |= uploadProgramQuestionDeletions(db, context, communicator);

		//AutoprintCart
		isSomethingUploaded |= uploadAutoprintCarts(db, context, communicator);

		//AddFavoriteCompanies
		uploadFavCompanies(db, context, communicator);

		//AddFavoritePrograms
		uploadFavPrograms(db, context, communicator);

		//SetProgramRating (every rated session, as the favourites are sent whole)
		uploadProgramRatings(db, context, communicator);

		// The push token goes up only when it differs, ignoring case, from the last token the
		// server accepted; on success it is saved, so later calls skip it. A null local token
		// sends nothing.
		AppPrefs am = AppPrefs.getInstance(context);
		String savedToken = am.getServerToken();
		String token = am.getLocalPushToken();
		if( token != null ) {
			if( !token.equalsIgnoreCase(savedToken) ) {
				if( uploadDeviceToken( token, communicator ) ) {
					am.saveServerToken(token);
				}
			}
		}

		return isSomethingUploaded;
	}
	
	/**
	 * Requests the upcoming expositions and returns them keyed by exposition id cast to int, each
	 * marked with setIsNext(1). An ERROR answer throws before anything is saved; otherwise
	 * GET_EXPOSITIONS_LAST_UPDATE is set to now, even when the list is empty.
	 */
	public static HashMap<Integer, ExpoConfig> fetchNextExpositions(Context context, ParamsStore params, BackendCommunicator communicator) throws Exception{	
		RawGetNextExpositions rgne = communicator.getNextExpositions();
		HashMap<Integer, ExpoConfig> res = new HashMap<Integer, ExpoConfig>();
		if(rgne.RES.equals("ERROR"))
			throw new Exception(rgne.MESSAGE);
		
		// Mark last updates time
		params.setParam("GET_EXPOSITIONS_LAST_UPDATE", String.valueOf(System.currentTimeMillis()));
		params.save();
		
		if(rgne.RECORDCOUNT < 1)
			return res;			// Non error - nothing to do for other
		for (int i =0 ; i<rgne.RECORDITEMS.size(); i++) {
			ExpoConfig ex = rgne.RECORDITEMS.get(i).toExposition(context);
			ex.setIsNext(1);
			res.put((int) ex.getId(), ex);
		}
		return res;
	}
	
	/**
	 * Pulls only CHATMSG for every stored exposition, starting from a chat start date kept apart
	 * from the data start date. That date is advanced to the answer's SERVER_DT only if every
	 * message was processed, while the transaction itself is committed in finally in any case.
	 */
	public static void getChatMsg(String lang, BackendCommunicator communicator, SQLiteDatabase  db) throws Exception{
		ChatMessageDao chatMsgProvider = new ChatMessageDao( db, lang );
		ExpositionDao expositionProvider = new ExpositionDao(db, lang);

		HashSet<Integer> expositionIds = new HashSet<Integer>(expositionProvider.getMapById().keySet());


		StringBuilder expositionIdsStr = new StringBuilder();

		for ( Integer ex: expositionIds ) {
			if( expositionIdsStr.length() > 0 )
				expositionIdsStr.append(",");
			expositionIdsStr.append( ex );
		}

		RawGetExpositionsData rawGetExpositionsData;
		String apiStr_Directory = "CHATMSG";

		AppPrefs auxManager = AppPrefs.getInstance( communicator.getContext());
		String dateStart = auxManager.getChatDateStart();

		rawGetExpositionsData = communicator.getExpositionsData(
				expositionIdsStr.toString(), apiStr_Directory, dateStart
		);

		boolean isInserted = false;
		db.beginTransactionNonExclusive();
		try {

			for (RawGetChatMsg.ChatMsgRecordItem item : rawGetExpositionsData.CHATMSG.RECORDITEMS) {
				chatMsgProvider.insertIgnore(item.toChatMsg());

				db.yieldIfContendedSafely();
			}

			ServiceDranomexApi.broadcastStatus(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
			isInserted = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		if (isInserted)
			auxManager.saveChatDateStart(rawGetExpositionsData.SERVER_DT);
	}

	/**
	 * Loads the point records of one exposition and the point totals. The records replace the
	 * stored ones with the same key; the totals are only returned. A server without the
	 * POINT_COUNT section gives an empty list, never null.
	 */
	public static RawGetPointCount fetchPointCount(int expositionId, String userId, BackendCommunicator communicator, SQLiteDatabase db) throws Exception{
		RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(
				String.valueOf(expositionId), "POINTS,POINT_COUNT", "2010-01-01"
		);
		// RES is null-checked here, so an answer without it is accepted as it is.
		if(rawGetExpositionsData.RES != null && rawGetExpositionsData.RES.equals("ERROR"))
			throw new Exception(rawGetExpositionsData.MESSAGE);

		if (rawGetExpositionsData.POINTS != null && rawGetExpositionsData.POINTS.RECORDITEMS != null) {
			// This DAO is built with userId in the place where the other DAOs take the language.
			PointRecordDao pointRecordDao = new PointRecordDao(db, userId);
			db.beginTransactionNonExclusive();
			// There is no catch here: an insert failure skips setTransactionSuccessful,
			// endTransaction rolls back, and the exception reaches the caller.
			try {
				for (RawGetPoints.PointItem item : rawGetExpositionsData.POINTS.RECORDITEMS) {
					pointRecordDao.insert(item.toPointRecord());
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		RawGetPointCount result = rawGetExpositionsData.POINT_COUNT;
		if (result == null) {
			result = new RawGetPointCount();
		}
		if (result.RECORDITEMS == null) {
			result.RECORDITEMS = new ArrayList<RawGetPointCount.PointCountItem>();
		}
		return result;
	}

	/**
	 * Copies in 8 KB chunks, overwriting the file (append false). The output is closed by
	 * try-with-resources; the input stays open for the caller to close.
	 */
	private static void copyInputStreamToFile(InputStream in, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file, false)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
	}
	
	/**
	 * Updates basic information for exposition list (all parameters that can change)
	 * @param context
	 * @param params
	 * @throws Exception
	 */
	public static void updateExpositions(Boolean isNeedReload, boolean isExpositionsOnly, Context context, String lang, ParamsStore params, BackendCommunicator communicator, SQLiteDatabase  db) throws Exception{
		
		// Order: fetch the list (which throws on an ERROR answer before anything changes), clear
		// the start dates if reloading, save the list, sync each exposition's data, then delete
		// expositions the server no longer returns.
		ExpositionDao expositionProvider = new ExpositionDao(db, lang);
		ExhibitorDao exhibitorProvider = new ExhibitorDao(db, lang);
		ExpoProgramDao expoProgramItemProvider = new ExpoProgramDao(db, lang);
		
		HashMap<Integer, ExpoConfig> newExpositionsHashMap = fetchNextExpositions(context, params, communicator);
		HashMap<Integer, ExpoConfig> oldExpositionsHashMap = expositionProvider.getMapById();
		Set<ExpoConfig> newExpositions = new HashSet<ExpoConfig>();
		
		// Cleared before syncExpositions reads the data start, so it requests full data; the chat
		// start is cleared for the next getChatMsg.
		if(isNeedReload){
			AppPrefs.getInstance( context ).saveDateStart(null);
			AppPrefs.getInstance( context ).saveChatDateStart(null);
		}

		// Each listed exposition is saved, inserted if new and updated otherwise; the stored map
		// is only read to choose between the two.
		for(Map.Entry<Integer, ExpoConfig> entry: newExpositionsHashMap.entrySet()) {
			ExpoConfig ex = oldExpositionsHashMap.get(entry.getKey());
			ExpoConfig servEx = entry.getValue();
			if( ex == null){
				expositionProvider.insert( servEx );
			}else{
				expositionProvider.update(servEx);
			}
			newExpositions.add(servEx);
		}

		// With isExpositionsOnly the list itself is refreshed and the data of each exposition is
		// left for the next full sync.
		if(!isExpositionsOnly)
			syncExpositions(lang, db, communicator, newExpositionsHashMap.values(), true, true, true );
		
		// The stored map is left holding only the expositions the server dropped. Example: stored
		// {1,2,3}, server {2,3,4}; 4 is inserted, 2 and 3 are updated, and 1 is deleted with its
		// exhibitors and program items.
		oldExpositionsHashMap.keySet().removeAll(newExpositionsHashMap.keySet());
		
		for(Integer id: oldExpositionsHashMap.keySet()){
			expositionProvider.deleteById(id.intValue());
			exhibitorProvider.deleteByExpositionId( id.intValue() );
			expoProgramItemProvider.deleteByExposition( id.intValue() );
		}
	}
	
	public static void getCompany(BackendCommunicator communicator, CompanyDao companyProvider, long companyId){
		EventCard company = communicator.getCompany( companyId).toCompany();

		companyProvider.insert(company);
	}

	/**
	 * Stores the exhibitors of one exposition and returns the raw answer. An ERROR answer throws;
	 * a record that fails to convert or insert is skipped, and the rest still go in.
	 */
	public static RawGetExhibitors getExhibitors(BackendCommunicator communicator, ExhibitorDao exhibitorProvider, long expositionId) throws Exception{
		RawGetExhibitors rgl = communicator.getExhibitors(expositionId);
		if(rgl.RES.equals("ERROR"))
			throw new Exception(rgl.MESSAGE);
		for ( int i = 0; i < rgl.RECORDITEMS.size(); i++){
			try {
				exhibitorProvider.insert(rgl.RECORDITEMS.get(i).toExhibitor());
			}
			catch (Exception e){
				// the record is skipped
			}
		}
		
		return rgl;
	}
	
	/**
	 * Saves each program item of one exposition. An ERROR answer throws; a RECORDCOUNT below 1
	 * returns with nothing written.
	 */
	public static void getExpoProgramItems(BackendCommunicator communicator, ExpoProgramDao expoProgramItemProvider, long expositionId) throws Exception{
		RawGetExpoProgram rawGetExpoProgram = communicator.getExpoProgram(expositionId);
		if(rawGetExpoProgram.RES.equals("ERROR"))
			throw new Exception(rawGetExpoProgram.MESSAGE);
		if(rawGetExpoProgram.RECORDCOUNT < 1)
			return;			// Non error - nothing to do for other
		for (int i =0 ; i<rawGetExpoProgram.RECORDITEMS.size(); i++) {
			Session epi = rawGetExpoProgram.RECORDITEMS.get(i).toExpoProgramItem();
			expoProgramItemProvider.save( epi );
		}
	}
	/**
	 * Sends deletions of meeting extensions that are marked as trashed. res becomes true once a
	 * request completes without an exception, even if the server declined it; a declined row stays
	 * and is sent again next time.
	 */
	public static boolean uploadMeetExtDeletions(SQLiteDatabase db, Context context,
										  BackendCommunicator communicator) {
		MeetExtDao managerMeetExtProvider = new MeetExtDao(
				db, AppPrefs.getInstance(context).getDesiredLanguage());
		MeetDao managerMeetProvider = new MeetDao(db);
		boolean res = false;
		for (Object trashed : managerMeetExtProvider.getTrashed()) {
			MeetExt mm = (MeetExt) trashed;
			try {
				ItemRecord managerMeet = managerMeetProvider.findById(mm.getInternalMeetId());
				// Rows whose meeting is missing or was never uploaded are deleted locally only.
				if(managerMeet == null || managerMeet.getDateCheck() <= 0){
					managerMeetExtProvider.deleteById(mm.getId());
					continue;
				}
				boolean result = communicator.delMeetExt(mm, managerMeet.getDateCreated(), managerMeet.getDateCheck());
				if (result) {// если значение вернулось, то удаляем его
					managerMeetExtProvider.deleteById(mm.getId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	
	/**
	 * Sends each row of the survey_answers table and deletes it once the server returns true.
	 * Returns true if at least one row was accepted; an empty table returns false.
	 */
	public static boolean uploadSurveyAnswers(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		Cursor ansCursor = db.query("survey_answers", null, null, null, null, null, null);

		if (ansCursor.moveToFirst())
		{
		    // Answer times are sent as "yyyy-MM-dd HH:mm:ss" in Moscow time; the same formatter
		    // and Date are reused for every row.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		    formatter.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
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
					// The timestamp column holds seconds, which are multiplied by 1000 for Date.
					date.setTime(ansCursor.getLong(ansCursor.getColumnIndex("timestamp")) * 1000);
					String formattedDate = formatter.format(date);

		            String lang = ansCursor.getString(ansCursor.getColumnIndex("lang"));

					boolean result = communicator.addSurveyAnswer(companyId, expositionId, surveyId, cardKey, questionId, answerValues, answerValueOther, formattedDate, lang);
					if( result ){ // если значение вернулось, то удаляем его
						db.delete("survey_answers", "_id = ?", new String[]{String.valueOf(rowId)});
					}
					res |= result;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("UpdateDataProcessor", "", e);
				}
		    } while (ansCursor.moveToNext());
			ansCursor.close();
		    return res;
		}
		ansCursor.close();
		return false;
	}

	public static boolean uploadProgramQuestions(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProgramQuestionStore provider = new ProgramQuestionStore( db, AppPrefs.getInstance(context).getDesiredLanguage() );
		boolean res = false;
		// findUnlinked gives the questions the server has not numbered yet, and an OK answer
		// stores the returned ID on the row. res is true once any request completes, accepted or
		// not.
		for( Object unlinked : provider.findUnlinked() ){
			ProgramQuestion q = (ProgramQuestion) unlinked;
			try {
				RawAddProgramQuestion rawAddProgramQuestion = communicator.apiAddProgramQuestion(q.getProgramId(), q.getSpeakerId(), q.getPidQuestion(), q.getQuestionText());
				if( rawAddProgramQuestion.RES.equalsIgnoreCase("OK") ){
					q.setProgramQuestionId(rawAddProgramQuestion.ID);
					provider.updateProgramQuestionId(q);
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	public static boolean uploadProgramQuestionDeletions(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProgramQuestionStore provider = new ProgramQuestionStore( db, AppPrefs.getInstance(context).getDesiredLanguage() );
		boolean res = false;
		// Hidden questions are deleted on the server by their server id, and locally only after an
		// OK answer.
		for( Object hidden : provider.findHidden() ){
			ProgramQuestion q = (ProgramQuestion) hidden;
			try {
				if( communicator.apiDelProgramQuestion(q.getProgramQuestionId()).RES.equalsIgnoreCase("OK")){
					provider.deleteById(q.getRecordId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	public static boolean uploadVisits(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		AddVisitDao provider = new AddVisitDao( db );

		boolean res = false;
		// Each queued visit is sent and then deleted on success; res is true once any request
		// completes without an exception.
		for( Object visit : provider.findAll() ){
			AddVisit av = (AddVisit) visit;
			try {
				boolean res_ = communicator.apiAddVizit(av.getCardkey(), av.getDateCheck(), av.getCompId(), av.getExpoId(), av.getItems());
				if( res_ ) {
					provider.deleteById(av.getId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	/**
	 * Sends the full favourite company list of every exposition, grouped by exposition id into
	 * comma lists; stored expositions without favourites are sent an empty string. Example:
	 * favourites (10,5) and (10,7), with stored expositions 10 and 11, send "5,7" for 10 and ""
	 * for 11. An exception stops the remaining requests.
	 */
	public static boolean uploadFavCompanies(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
		boolean res = false;
		FavCompanyDao provider = new FavCompanyDao( db, AppPrefs.getInstance(context).getDesiredLanguage() );
		ArrayList<FavCompany> favComps = provider.getAll();
		HashMap<Long, StringBuilder> hm = new HashMap<Long, StringBuilder>();
		for( FavCompany fc : favComps ) {
			if( hm.get( fc.getExpoId() ) == null ) {
				hm.put( fc.getExpoId(), new StringBuilder() );
			}
			StringBuilder sb = hm.get( fc.getExpoId() );
			if (sb.length() > 0) sb.append(",");
			sb.append(fc.getCompanyId());
		}
		try {
			ExpositionDao expositionProvider = new ExpositionDao(db, AppPrefs.getInstance(context).getDesiredLanguage());
			HashSet<Integer> expo_ids = new HashSet<Integer>(expositionProvider.getMapById().keySet());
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
			Logger.e("UpdateDataProcessor", "", e);
		}
		return res;
	}

	/**
	 * Uses the same scheme as uploadFavCompanies for favourite programs: one comma list of program
	 * ids per exposition, and an empty string for stored expositions without favourites.
	 */
	public static boolean uploadFavPrograms(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
		boolean res = false;
		FavProgramDao provider = new FavProgramDao( db, AppPrefs.getInstance(context).getDesiredLanguage() );
		ArrayList<FavProgram> favProgrs = provider.findAll();
		HashMap<Long, StringBuilder> hm = new HashMap<Long, StringBuilder>();
		for( FavProgram fp : favProgrs ) {
			if( hm.get( fp.getExpoId() ) == null ) {
				hm.put( fp.getExpoId(), new StringBuilder() );
			}
			StringBuilder sb = hm.get( fp.getExpoId() );
			if (sb.length() > 0) sb.append(",");
			sb.append(fp.getProgramId());
		}

		try{
			ExpositionDao expositionProvider = new ExpositionDao(db, AppPrefs.getInstance(context).getDesiredLanguage());
			HashSet<Integer> expo_ids = new HashSet<Integer>(expositionProvider.getMapById().keySet());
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
			Logger.e("UpdateDataProcessor", "", e);
		}
		return res;
	}

	/**
	 * Sends the rating and comment of each rated session, and returns true if any answer was OK. A
	 * failure is printed and the loop moves on.
	 */
	public static boolean uploadProgramRatings(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		boolean res = false;
		for( Object rated : new ExpoProgramDao( db, AppPrefs.getInstance(context).getDesiredLanguage() ).getRated() ){
			Session s = (Session) rated;
			try {
				res |= communicator.setProgramRating(s.getExpositionId(), s.getItemId(), s.getUserRating().intValue(), s.getRatingComment()).RES.equals("OK");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	/**
	 * Sends each queued support message; a row is deleted after an OK answer and otherwise kept
	 * for the next run.
	 */
	public static boolean uploadMessages(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		SupportRequestDao provider = new SupportRequestDao( db, AppPrefs.getInstance( context ).getDesiredLanguage());

		boolean res = false;
		for( Object request : provider.getAll() ){
			SupportRequest am = (SupportRequest) request;
			try {
				if( communicator.addMessage(am.getMessage()).RES.equals("OK") ){ // если значение вернулось, то удаляем его
					provider.deleteById(am.getId());
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);
			}
		}
		return res;
	}

	/**
	 * Sends each locally created profile with addCart and deletes it when the call returns true,
	 * then sends the registrations. Always returns false, so these uploads never shorten the
	 * 15-minute wait in onCommand.
	 */
	public static boolean uploadVisitors(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		ProfileDao provider = new ProfileDao(db, AppPrefs.getInstance( context ).getDesiredLanguage() );
		ArrayList<Profile> meets = provider.getAll();
		for (Profile p: meets) {
			try {
				if( communicator.addCart( p ) ){ // если значение вернулось, то удаляем его
					provider.deleteById( p.getId() );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Visitors registered on site wait in Registrations and go up with them.
		uploadCartSg(db, context, communicator);
		return false;
	}
    
    /**
     * Sends the registrations not sent yet, each as the answers of its form plus its card key,
     * exposition, time and language. A sent registration stays in the table, marked as sent, so
     * the counts of sent and unsent ones stay right. Always returns false, like uploadVisitors.
     */
    public static boolean uploadCartSg(SQLiteDatabase db, Context context, BackendCommunicator communicator){
        RegistrationStore provider = new RegistrationStore(db);
        ArrayList<RegistrationRecord> meets = provider.findUnsent();
        for (RegistrationRecord p: meets) {
            try {
                // Form answers are copied first as strings, with missing values as "", and the
                // fixed keys are put afterwards. A form field named cartkey, expo_id, datecheck or
                // lang is therefore overwritten by the record's own value.
                HashMap<String, String> postParams = new HashMap<String, String>();
                JSONObject params = p.getParams();
                if (params != null) {
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        postParams.put(key, params.optString(key, ""));
                    }
                }
                postParams.put("cartkey", p.getCardKey());
                postParams.put("expo_id", String.valueOf(p.getExpositionId()));
                if (p.getDateCheck() != null) postParams.put("datecheck", p.getDateCheck());
                if (p.getLanguage() != null) postParams.put("lang", p.getLanguage());
                RawApiAnswer answer = communicator.addCartSg( postParams );
				if( answer != null && "OK".equals(answer.RES) ) { // если значение вернулось, то отмечаем его
					p.setSent(true);
					provider.replace( p );
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the visitors queued for badge printing at the exposition. A row is removed once the
     * server accepts it.
     */
    public static boolean uploadAutoprintCarts(SQLiteDatabase db, Context context, BackendCommunicator communicator){
        AutoprintCartDao provider = new AutoprintCartDao(db);
        boolean res = false;
        for (Object queued : provider.getAll()) {
            Preview p = (Preview) queued;
            try {
                RawApiAnswer answer = communicator.autoprintCart( p );
                // res is set only when a row is accepted, unlike the uploads that count any
                // request that completed.
                if( answer != null && "OK".equals(answer.RES) ) {
                    provider.deleteById( p.getId() );
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }
	
	/**
	 * Creates on the server each meeting that exists only locally. The returned id (0 or more) is
	 * stored with setDateCheck and the row is untrashed; the meeting status, extension and
	 * deletion uploads later read that value as the server meeting id. A negative result leaves
	 * the row for the next run.
	 */
	public static boolean uploadMeets(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		MeetDao provider = new MeetDao(db);
		ArrayList<ItemRecord> meets = provider.findLocal();
		boolean res = false;
		for (ItemRecord mm: meets) {

			try {
				long result = communicator.addMeet(mm.getRating(), mm.getImage(), mm.getDateCreated(), mm.getCompanyId());
				if (result >= 0) {// встреча создана на сервере - сохраняем ее id
					res = true;
					mm.setDateCheck(result);
					mm.setTrash(false);
					provider.replace(mm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Uploads the new avatar set in the session, if there is one. On an OK answer the local file
	 * at the avatar path is deleted; any exception gives false.
	 */
	public static boolean uploadAvatar(Context context, BackendCommunicator communicator) {
		AppSession ui = AppSession.getInstance();
		communicator.getUserProfile(ui.getEmail());
		final AvatarStore upm = new AvatarStore( context );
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
					Logger.log("uploadAvatar", "Удаляем файл: "+f.getAbsolutePath()+", результат = "+b);
				}
			}

			return res;

		}
		catch (Exception e){
			Logger.e("LOG_TAG", "Unable to uploadAvatar", e);
		}

		return false;
	}

	/**
	 * Sends meeting extensions that are not yet synced. An extension waits while its meeting has
	 * no server id, that is while getDateCheck() is 0 or less. On success the server id is saved,
	 * and when the answer names a file, its path replaces the local one on the row.
	 */
	public static boolean uploadMeetExts(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		MeetExtDao managerMeetExtProvider = new MeetExtDao(db, AppPrefs.getInstance(context).getDesiredLanguage());
		ArrayList<MeetExt> meetsExt = managerMeetExtProvider.getUnsynced();
		MeetDao managerMeetProvider = new MeetDao(db);
		boolean res = false;
		for (MeetExt mm: meetsExt) {

			try {
				ItemRecord managerMeet = managerMeetProvider.findById(mm.getInternalMeetId());
				long apimeetid = managerMeet.getDateCheck();
				if ( apimeetid <= 0){
					Logger.log("uploadMeetExts", "apiMeetId is null");
					continue;
				}

				RawAddMeetExt result = communicator.addMeetExt(managerMeet.getDateCreated(), apimeetid, mm.getType(), mm.getMsg(), mm.getFilePath(), mm.getDateCheck());
				if (result.meet_ext_id > 0) {
					res = true;
					managerMeetExtProvider.updateApiMeetExtId(mm.getId(), result.meet_ext_id);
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
						Logger.log("uploadMeetExts", "Удаляем файл: "+f.getAbsolutePath()+", результат = "+b);
					}
				}

			}
			catch (Exception e){
				Logger.e("LOG_TAG", "Unable to add_meet_ext", e);
			}

		}
		return res;
	}
	
	/**
	 * Pulls meetings changed since prevTs. A trashed record deletes the local meeting and its
	 * extensions; any other record is inserted, or replaces the stored row while keeping its local
	 * id. An ERROR answer, or a failing updateMeetExts, throws out of the loop and leaves the
	 * later meetings for the next run.
	 */
	public static void updateMeets(BackendCommunicator communicator, SQLiteDatabase db, String prevTs, MeetDao managerMeetProvider, MeetExtDao managerMeetExtProvider, CodeUserProfileStore codeUserProfileProvider, ExpositionDao expositionProvider) throws Exception{

		RawGetManagerMeets rawGetManagerMeets;

		rawGetManagerMeets = communicator.getManagerMeets(prevTs);
		if (rawGetManagerMeets.RES.equals("ERROR"))
			throw new Exception(rawGetManagerMeets.MESSAGE);

		// Maps each exposition id to the may-visit flag handed to saveUserProfile; an exposition
		// missing from the map gives false.
		HashMap<Long, Boolean> mayVisitByExpositionId = expositionProvider.getNamesById();

		for (int i=0; i<rawGetManagerMeets.RECORDITEMS.size(); i++){
			long apiMeetId = rawGetManagerMeets.RECORDITEMS.get(i).id;
			long trash = rawGetManagerMeets.RECORDITEMS.get(i).trash;
			// Logs a countdown: the number of records left, counting this one, followed by the
			// server meeting id.
			Logger.log(LOG_TAG, String.format(Locale.US, "%d updateMeets %d", rawGetManagerMeets.RECORDITEMS.size() - i, apiMeetId));

			ItemRecord managerMeet = managerMeetProvider.findByMeetId(apiMeetId);

			if (trash == 1){
				if(managerMeet != null){
                    managerMeetExtProvider.deleteByInternalMeetId(managerMeet.getId());
                    managerMeetProvider.deleteByMeetId(apiMeetId);
				}
				continue;
			}

			// The server record replaces the stored one, and a stored meeting keeps its local row.
			boolean isNeedToInsert = false;
			ItemRecord serverMeet = rawGetManagerMeets.RECORDITEMS.get(i).toManagerMeet();
			if (managerMeet == null){
                isNeedToInsert = true;
			}else{
				// Giving the server object the stored local id makes update overwrite that row
				// instead of adding a new one.
				serverMeet.setId(managerMeet.getId());
			}
			managerMeet = serverMeet;

			if(isNeedToInsert)
				managerMeet.setId(managerMeetProvider.insert(managerMeet));
			else
				managerMeetProvider.update(managerMeet);

            Boolean mayVisit = false;
            // getDateCreated is the value looked up here as the meeting's exposition id.
            Long meetExpoId = managerMeet.getDateCreated();
            if( mayVisitByExpositionId.containsKey(meetExpoId)){
                mayVisit = mayVisitByExpositionId.get(meetExpoId);
            }

			updateMeetExts(communicator, managerMeet, managerMeetExtProvider, codeUserProfileProvider, mayVisit);

		}
	}

    /**
     * Fetches the extensions of one meeting by its server id, taken from getDateCheck, and applies
     * each record the way updateMeets does. Trashed ones are deleted by server id; the others are
     * inserted or updated and linked to the meeting's local id.
     */
    private static void updateMeetExts(BackendCommunicator communicator, ItemRecord managerMeet, MeetExtDao managerMeetExtProvider, CodeUserProfileStore cupProvider, boolean mayVisit) throws Exception{

		RawGetManagerMeetExt rawGetManagerMeetExt = communicator.getManagerMeetExt(managerMeet.getDateCheck());
		if (rawGetManagerMeetExt.RES.equals("ERROR"))
			throw new Exception(rawGetManagerMeetExt.MESSAGE);

        // getImage is passed as the visitor code and getDateCreated as the exposition id.
        saveUserProfile(cupProvider, communicator, managerMeet.getImage(), managerMeet.getDateCreated(), mayVisit);
		
		// The profile is saved even when the meeting has no extensions, since this check comes
		// after saveUserProfile.
		if (rawGetManagerMeetExt.RECORDITEMS == null || rawGetManagerMeetExt.RECORDCOUNT <= 0)
			return;

		for (int i=0; i<rawGetManagerMeetExt.RECORDITEMS.size(); i++){
			long apiMeetExtId = rawGetManagerMeetExt.RECORDITEMS.get(i).id;
			long trash = rawGetManagerMeetExt.RECORDITEMS.get(i).trash;

			MeetExt managerMeetExt = managerMeetExtProvider.findByApiMeetExtId(apiMeetExtId);

			if (trash == 1){
				if(managerMeetExt != null){
					managerMeetExtProvider.deleteById( managerMeetExt.getId());
				}
			}else {

				boolean isNeedInsert = false;
				MeetExt serverMeetExt = rawGetManagerMeetExt.RECORDITEMS.get(i).toManagerMeetExt();
				if (managerMeetExt == null) {
					isNeedInsert = true;
				}else{
					serverMeetExt.setId(managerMeetExt.getId());
				}
				managerMeetExt = serverMeetExt;

				managerMeetExt.setInternalMeetId(managerMeet.getId());

				if (isNeedInsert)
					managerMeetExtProvider.insert(managerMeetExt);
				else
					managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
			}
		}
	}

	/**
	 * Looks up the visitor profile for a code at an exposition and stores it when the answer is
	 * OK. An empty code returns at once, and any other answer stores nothing.
	 */
	public static void saveUserProfile(CodeUserProfileStore cupProvider, BackendCommunicator communicator, String code, long OtherExpositionId, boolean mayVisit) throws Exception{

		if( code == null || code.length() == 0 ) return;

		RawIndex2GetUserProfile rg = communicator.getCodeUserProfile(OtherExpositionId, code);

		if(rg != null && rg.RES.equals("OK")){
			RecordItem cup = new RecordItem();
			cup.setVisitorStatusId(rg.getVisitorCardId());
			// isBlocked is checked right after the status id is set, so it depends only on that
			// id. The full profile JSON is stored and parsed in VipTex mode, when mayVisit is
			// false, or for a blocked card; otherwise the message is cleared.
			if(FeatureFlags.isVipTex() || !mayVisit || cup.isBlocked() ) {
				cup.setMessage(rg.getJSONString());
				cup.parseJson();
			}else{
				cup.setMessage(null);
			}
			cup.setExpoId((int) OtherExpositionId);
			cup.setCode(code);
			cupProvider.insert(cup);
		}
	}


    /**
     * Converts the questions of one survey. An ERROR answer throws; a RECORDCOUNT below 1 gives an
     * empty list.
     */
    public static ArrayList<Question> getSurveyQuestions(BackendCommunicator communicator, int expositionId, int companyId, int surveyId) throws Exception {
        RawGetSurveyQuestions rgsqs = communicator.getSurveyQuestions( expositionId, companyId, surveyId);
        ArrayList<Question> res = new ArrayList<Question>();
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
	 * Converts the surveys of one company at an exposition and sets the exposition id on each. An
	 * ERROR answer throws; a count below 1 gives an empty list.
	 */
	public static ArrayList<ExpoState> getSurveys(BackendCommunicator communicator, int expositionId, int id) throws Exception {
        RawGetSurveys rgss = communicator.getSurveys( expositionId, id);
		ArrayList<ExpoState> res = new ArrayList<ExpoState>();
		if(rgss.RES.equals("ERROR"))
			throw new Exception(rgss.MESSAGE);
		if(rgss.RECORDCOUNT  < 1)
			return res;			// Non error - nothing to do for other

		for (int s =0 ; s< rgss.RECORDITEMS.size(); s++){
            ExpoState rgssItem = rgss.RECORDITEMS.get( s ).toSurvey(false);
            rgssItem.setEventId((long) expositionId);
			res.add( rgssItem );
		}
		return res;
	}

    /**
     * Returns the form fields of one exposition, keeping only records whose converted ScanItem
     * reports isEnabled() false; each kept record is converted a second time for the list.
     */
    public static ArrayList<ScanItem> getAnket(BackendCommunicator communicator, int expositionId) throws Exception{
        RawGetAnket rga = communicator.getAnket( expositionId );

        ArrayList<ScanItem> res = new ArrayList<ScanItem>();
        if(rga.RES.equals("ERROR"))
            throw new Exception(rga.MESSAGE);
        if(rga.RECORDCOUNT  < 1)
            return res;			// Non error - nothing to do for other

        for (int s = 0 ; s< rga.RECORDITEMS.size(); s++){
			RawGetAnket.GetAnketRecordItem a = rga.RECORDITEMS.get( s );
			ScanItem an = a.toAnket();
			if(!an.isEnabled())
            	res.add( rga.RECORDITEMS.get( s ).toAnket() );
        }
        return res;
    }

	/**
	 * Registers the push token with -1L as the first argument. An exception is printed and gives
	 * false, so the token stays unsaved and is tried again by the next uploadNewData.
	 */
	public static boolean uploadDeviceToken(String token, BackendCommunicator communicator) {
		boolean res = false;
		try {
			res = communicator.setDeviceToken( -1L, token );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Sends queued status changes of meetings, using the meeting's server id and the status time
	 * as "yyyy-MM-dd HH:mm:ss". A status whose meeting row is gone is skipped and kept; an
	 * accepted one is deleted.
	 */
	public static boolean uploadMeetStatuses(SQLiteDatabase db, Context context, BackendCommunicator communicator){
		MeetStatusDao setMeetStatusProvider = new MeetStatusDao(db, AppPrefs.getInstance( context ).getDesiredLanguage() );
		ArrayList<MeetStatus> setMeetStatuses = setMeetStatusProvider.getAll();
		MeetDao managerMeetProvider = new MeetDao(db);
		boolean res = false;
		for (MeetStatus sms: setMeetStatuses) {

			try {
				ItemRecord managerMeet = managerMeetProvider.findById(sms.getInternalMeetId());

				if (managerMeet == null)
					continue;
				boolean result = communicator.setMeetStatus(managerMeet.getDateCheck(), sms.getStatusId(), sms.getMessage(), DateUtils2.formatDateTime(sms.getDatecheck(), "yyyy-MM-dd HH:mm:ss"));
				if (result) {// если значение вернулось, то удаляем его
					res = true;
					setMeetStatusProvider.deleteById( sms.getId() );
					Logger.log("LOG", "Удаляем uploadMeetStatuses "+sms.getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("UpdateDataProcessor", "", e);

			}
		}
		return res;
	}
	
	/**
	 * Posts or replaces the sync notification under NOTIFICATION_ID. The bar is always
	 * indeterminate, because setProgress gets progressval as both max and current, plus true;
	 * percentage and isIndeterminate are only logged. Any failure is printed, so a notification
	 * problem never stops the sync.
	 */
	public static void sendNotificationProgress(Context context, int progressval, int percentage, boolean isIndeterminate){
		Log.d("LOG_TAG", ""+progressval+" "+percentage+" "+isIndeterminate);		
		try{
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification.Builder  builder_O;
			
			// From API 26, notifications need a channel, which is created with low importance and
			// no lights or vibration. Creating it again with the same id keeps the settings the
			// user already gave that channel.
			if (Build.VERSION.SDK_INT >= 26) { // notification channel is required on API 26 and above
                String appName = context.getResources().getString(R.string.app_name);
                String id = "notification_" + NOTIFICATION_ID;
				MainInterface.prepare();
				NotificationChannel channel = ChannelCompat.createChannel(id, appName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                nm.createNotificationChannel(channel);

				NotificationSetup.prepare();
				builder_O = BuilderCompat.createBuilder(context, id);
			}else{
				builder_O = new Notification.Builder(context);
			}
            
			Intent notificationIntent = new Intent(context, StartActivity.class);
			PendingIntent intent;
			
			// FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31;
			// older versions use FLAG_UPDATE_CURRENT alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				intent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
		        intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
			// Tapping the notification opens StartActivity and, with auto-cancel, removes the
			// notification.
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
	
	/**
	 * Removes the progress notification; onCommand calls this at the end of each branch that
	 * showed it, when that branch completes normally.
	 */
	public static void cancelNotification(Context context){
	    NotificationManager notificationManager = (NotificationManager)
	            context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.cancel(NOTIFICATION_ID);
	}
}

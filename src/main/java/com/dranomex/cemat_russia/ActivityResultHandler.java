/*
 * Routes results from screens started by the main activity, acting only on RESULT_OK with a
 * non-null data intent, to the main activity's own actions. The extras present in the returned
 * intent pick the branch, tested in a fixed order so the first match wins: barcode, photo, new
 * meeting, company/item/exhibition visit, bottom tab, question, map. The visit branch runs on the
 * main activity's executor, records a visit, uploads it, and then opens either an item detail
 * screen or a company dialog. Every branch reads shared state held on MainActivity: profile,
 * dataSession, currentExpoId, apiClient, executor and alertDialog.
 */
package com.dranomex.cemat_russia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetItem;

import app.session.AppSession;
import logging.Logger;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.AddVisit;
import app.db2.AddVisitDao;
import app.db2.CompanyDao;
import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.ItemDao;
import app.db2.ItemRecord;
import app.db2.Participant;
import app.form.CompanyDetailFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sync.SyncDataProcessor;

/**
 * Handles results from MainActivity sub-activities.
 */
class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    /**
     * Package-visible so that CompanyInfoCallback can reach the activity's profile through this
     * handler.
     */
    final MainActivity mainActivity;

    /**
     * Keeps the activity so that each result can be routed back to its methods and fields.
     */
    ActivityResultHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {

        // Cancelled or failed results are dropped without any action.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {

            Intent intent = activityResult.getData();

            if (intent != null) {

                // reading data from barcode scanner
                if (intent.hasExtra("barcode")) {

                    // The manager company id of the current profile serves as the type id for the
                    // new record.
                    int typeID = mainActivity.profile.getManagerCompId();

                    String key = intent.getStringExtra("barcode");

                    // A barcode extra that is present but null is ignored, so nothing is created.
                    if (key != null) {

                        // Appending the profile id keeps keys apart per profile; for example,
                        // barcode "ABC" scanned under profile 7 gives "ABC-7".
                        String keyValueTemp = key + "-" + mainActivity.profile.getId();

                        // create a record for the scanned key
                        ItemRecord recordTemp = MainActivity.createRecord(mainActivity.dataSession.getDatabase(), mainActivity, mainActivity.profile.getId(), typeID, keyValueTemp, null);

                        // A photo taken together with the scan is prepared and attached to the
                        // record just created, so the record must exist first.
                        if (intent.hasExtra("outputPhoto")) {
                            String outputPhoto = intent.getStringExtra("outputPhoto");
                            MainActivity.preparePhoto(outputPhoto);
                            MainActivity.attachPhoto(mainActivity.dataSession.getDatabase(), mainActivity, recordTemp, outputPhoto, false, 6);
                        }

                        // The list is reloaded before the record opens, so the new entry is
                        // already in it.
                        mainActivity.loadMyList(false);
                        mainActivity.openRecord(recordTemp, true, false);
                    }
                } else {

                    // action is photo
                    if (intent.hasExtra("outputPhoto")) {
                        // A photo without a barcode goes to the activity's general photo handling
                        // rather than to a record.
                        mainActivity.handlePhoto(intent.getStringExtra("outputPhoto"));
                    } else if (intent.getBooleanExtra("create_new_meet", false)) {
                        mainActivity.createMeeting();
                    } else if (intent.hasExtra("comp_id") && intent.hasExtra("item_id") && intent.hasExtra("expo_id")) {
                        // A missing extra reads as -1, although this branch is only reached when
                        // all three keys exist.
                        int expo_id = intent.getIntExtra("expo_id", -1);
                        int item_id = intent.getIntExtra("item_id", -1);
                        int comp_id = intent.getIntExtra("comp_id", -1);
                        // Runs on the executor because it does database and network work. The
                        // startActivity call inside it therefore runs off the main thread; show is
                        // posted to the main thread.
                        mainActivity.executor.submit(() -> {
                            // Opens the database for the session's user GUID; later steps use both
                            // this handle and mainActivity.dataSession.
                            DatabaseManager session = DatabaseManager.getInstance(mainActivity, AppSession.getInstance().getUserGuid());
                            try {
                                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                                backendCommunicator.initialize(mainActivity);

                                // write a card into the Visits table
                                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                String date = dateformat.format(new Date()); // gets local time when the entry is written
                                // The card key joins the API user id and the profile id; for
                                // example, user 42 with profile 7 gives "USER42-7".
                                String cardKey = "USER" + mainActivity.apiClient.getUserId() + "-" + mainActivity.profile.getId();
                                AddVisit visit = new AddVisit();
                                visit.setCardkey(cardKey);
                                visit.setDateCheck(date);
                                visit.setCompId((long) comp_id);
                                // A stand id of -1 is stored for visits recorded from this path.
                                visit.setStandId(-1L);
                                visit.setExpoId((long) expo_id);
                                visit.setItems(String.valueOf(item_id));
                                AddVisitDao addVisitDao = new AddVisitDao(session.getDatabase());
                                // The visit is stored locally first, then the upload sends the
                                // pending visits to the backend.
                                addVisitDao.insert(visit);
                                SyncDataProcessor.uploadVisits(session.getDatabase(), mainActivity, backendCommunicator);

                                // A positive item id means a product was chosen; zero or -1 falls
                                // through to marking the company as a favourite.
                                if (item_id > 0) {
                                    // The third argument is ten characters, positions 3 to 12, of
                                    // the hash of "<userId>-<itemId>-MPItemData".
                                    RawGetItem rawGetItem = backendCommunicator.getItem(expo_id, item_id, Logger.hash(AppSession.getInstance().getUserId() + "-" + item_id + "-MPItemData").substring(3, 13));
                                    ItemDao itemDao = new ItemDao(session.getDatabase(), AppPrefs.getInstance(mainActivity).getDesiredLanguage());
                                    // Only the first returned record is used. An empty list
                                    // throws, the catch below ends the task, and no screen opens.
                                    Participant participantCompare = rawGetItem.RECORDITEMS.get(0).toItem(expo_id);
                                    // The company id from the result intent overrides whatever
                                    // company the backend record carries.
                                    participantCompare.setCompanyId((long) comp_id);

                                    // The item is replaced locally before the detail screen opens,
                                    // because that screen loads the item from the database by id.
                                    itemDao.replaceItem(participantCompare);
                                    Intent intentItems = new Intent(mainActivity, ItemDetailsActivity.class);
                                    // Put as a long because ItemDetailsActivity reads "itemId"
                                    // with getLongExtra.
                                    intentItems.putExtra("itemId", (long) item_id);
                                    mainActivity.startActivity(intentItems);
                                } else {
                                    FavCompanyDao favCompanyDao = new FavCompanyDao(mainActivity.dataSession.getDatabase(), AppPrefs.getInstance(mainActivity).getDesiredLanguage());
                                    // The favourite uses the activity's current exhibition, not
                                    // the expo_id from the result.
                                    FavCompany favCompany = new FavCompany(mainActivity.currentExpoId, comp_id);
                                    favCompanyDao.upsert(favCompany);
                                    SyncDataProcessor.uploadFavCompanies(session.getDatabase(), mainActivity, backendCommunicator);
                                    ExhibitorDao expositionDao = new ExhibitorDao(mainActivity.dataSession.getDatabase(), AppPrefs.getInstance(mainActivity).getDesiredLanguage());
                                    // If no exhibitor matches, the calls on expoCurrent below
                                    // throw, the catch ends the task, and no dialog appears.
                                    Exhibitor expoCurrent = expositionDao.findByExpositionAndCompany(mainActivity.currentExpoId, comp_id);
                                    CompanyDao companyDao = new CompanyDao(mainActivity.dataSession.getDatabase(), AppPrefs.getInstance(mainActivity).getDesiredLanguage());
                                    EventCard eventCard = companyDao.findById(comp_id);

                                    // The callback receives the company card so that favourite
                                    // toggles in the dialog update it; the card may be null.
                                    CompanyDetailFragment companyDetailListFragment = CompanyDetailFragment.newInstance(expoCurrent.getCompanyId(), expoCurrent.getSpaceNumber(), 0, mainActivity.profile.getId(), -1L, new CompanyInfoCallback(this, eventCard));
                                    // Fragment transactions must run on the main thread, so the
                                    // show is posted there.
                                    mainActivity.runOnUiThread(() -> companyDetailListFragment.show(mainActivity.getSupportFragmentManager(), "companyInfoDialogFragment"));
                                }
                            } catch (Exception e) {
                                // Any failure in the task, whether database, network or lookup, is
                                // printed and otherwise ends the task quietly.
                                e.printStackTrace();
                            }
                        });
                    } else if (intent.hasExtra("bottom_item_id")) {
                        // A nested screen's bottom tab was chosen; the same tab opens here.
                        mainActivity.openMenuItem(intent.getIntExtra("bottom_item_id", -1));
                    } else if (intent.hasExtra("questionId")) {
                        // A missing questionId reads as -1, but this branch only runs when the key
                        // is present.
                        mainActivity.openQuestion(intent.getLongExtra("questionId", -1));
                    } else if (intent.hasExtra("mapFromId") && intent.hasExtra("mapExpoId")) {
                        // A map from another exhibition is refused with a notice instead of being
                        // opened.
                        if (intent.getLongExtra("mapExpoId", -1) != mainActivity.currentExpoId) {
                            if (mainActivity.alertDialog != null) {
                                // Dismisses any dialog already on screen so that only one is ever
                                // held in mainActivity.alertDialog.
                                mainActivity.alertDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setTitle(R.string.oops);
                            builder.setMessage(R.string.maps_and_program_are_from_different_events);
                            // The listener does nothing; tapping the button just closes the
                            // dialog.
                            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // Keeps the shown dialog so a later result can dismiss it.
                            mainActivity.alertDialog = builder.show();
                        } else {
                            // The map opens at the requested starting id.
                            mainActivity.openMap(true, intent.getLongExtra("mapFromId", -1));
                        }
                    }
                }
            }
        }
    }
}

/*
 * Runs a visitor self-registration form: a RecyclerView driven by ProfileFormAdapter, with
 * FormCallbacks relaying adapter events back here. On submit, the feature flags and the expo's
 * email-check setting pick a path: verifyEmail asks the server about the address and then goes on
 * to saveRegistration (local store, badge print, background upload) or addToCart (a server cart
 * request). Background work runs on one single-thread executor and posts results to the main
 * looper, where the shared dialog field holds whichever alert is showing. Avatar photos pass from
 * camera or gallery through photoPath into the cropper, then into the session and an upload. Setup
 * needs onAttach first, for context, host and session, then onViewCreated to read the arguments
 * and build the list.
 */
package app.form;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.dranomex.cemat_russia.BaseActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.ProfileFormAdapter;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SelfRegistrationActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAddMeetExt;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.communicator.RawCheckEmailData;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.ui.GradientButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.AppSession;
import app.session.AvatarStore;

import app.db2.CodeUserProfileStore;
import app.db2.Directory;
import app.db2.DirectoryDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.FormFieldRepository;
import app.db2.ItemRecord;
import app.db2.JournalDao;
import app.db2.MeetDao;
import app.db2.PrintTask;
import app.db2.PrintTaskDao;
import app.db2.RecordItem;
import app.db2.RegistrationRecord;
import app.db2.RegistrationStore;
import app.db2.ScanItem;
import app.db2.UserProfile;
import app.db2.VisitorAnswer;
import app.db2.VisitorAnswerDao;
import app.db2.VisitorDao;

import app.expo.screens.TrackedFragment2;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.format.PrintManager;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.config.FeatureFlags;

import logging.Logger;

import sync.SyncDataProcessor;

import utils.DateUtils2;

/**
 * The attaching Context must implement RegistrationHost; the fields context, host, dialog, adapter
 * and expo are package-visible so FormCallbacks can use them.
 */
public class SelfRegistrationFragment extends TrackedFragment2 {

    private ProgressBar progressBar;
    /**
     * Exposition id from the arguments; onViewCreated stops setting up the screen when it is zero
     * or negative.
     */
    private long expoId;
    /**
     * Path of the local image file that the camera writes to or a gallery pick is copied into; the
     * crop result overwrites it, and saveCroppedPhoto clears it after handing it to the session.
     */
    private String photoPath;
    /**
     * Auto-close timer started after a badge print; it is cancelled by the print dialog's close
     * button, by starting a new timer and in onDetach.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cart key of an existing visitor; when non-empty (see hasCartKey) the form edits that visitor
     * instead of creating a new one.
     */
    private String cartKeyFull;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached window.
     */
    Context context;
    RegistrationHost host;
    /**
     * The one alert this screen shows at a time: each method that opens a new alert first
     * dismisses this one and then stores the new one here, and onPause dismisses it.
     */
    AlertDialog dialog;
    /**
     * Created in setupRecyclerView; submit and the picker callback read and rebuild its visible
     * items, so it must exist before any click.
     */
    ProfileFormAdapter adapter;
    private GradientButton submitButton;
    private RecyclerView recyclerView;
    /**
     * Messages from the arguments; msgRu and msgEn become the success text after a cart request,
     * picked by the desired language.
     */
    private String msgRu, msgEn, msgLang3;
    /**
     * Inflated once and then reused, so views such as the RecyclerView survive when the fragment's
     * view is created again.
     */
    private View rootView;
    ExpoConfig expo;
    private DatabaseManager session;
    /**
     * A single worker thread, so email checks, cart requests, visitor uploads and avatar uploads
     * run one after another in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Contract the attaching activity must fulfil; onAttach casts the Context to it and throws
     * ClassCastException otherwise.
     */
    public interface RegistrationHost {
        AppSession getApiClient();
        String getSessionToken();
        AvatarStore getAvatarStore();
        AppConfig getConfig();
        void openVisitor(long i);
        void finishFlow();
        void onVisitorUpdated(long i);
    }

    /**
     * Packs the arguments under the keys that onViewCreated reads back; a null or empty
     * cartKeyFull means a new registration rather than an edit.
     */
    public static SelfRegistrationFragment newInstance(long expoId, String cartKeyFull, String ru, String en, String lang3) {
        Bundle args = new Bundle();
        args.putLong("expoId", expoId);
        args.putString("cart_key_full", cartKeyFull);
        args.putString("msg_ru", ru);
        args.putString("msg_en", en);
        args.putString("msg_lang3", lang3);
        SelfRegistrationFragment frag = new SelfRegistrationFragment();
        frag.setArguments(args);
        return frag;
    }

    private void initList() {
        setupRecyclerView();
    }

    /**
     * Sets the layout, spacing and adapter, then, in badge print mode with a cart key, fills the
     * form from the stored visitor; the adapter must exist before that fill because the fill reads
     * the adapter's visible items.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) ) ;
        // Because rootView is reused, the same RecyclerView can come back through here; adding the
        // decoration only when none exists keeps the spacing from stacking up.
        if(recyclerView.getItemDecorationCount()==0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view,
                           RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    // Offsets can be asked for before an adapter is set; returning early leaves
                    // the rect unchanged.
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int count = parent.getAdapter().getItemCount();

                    // Pixel sizes follow the screen density: at a density of 2.0, 10dp is 20px and
                    // 82dp is 164px, and intValue drops any fraction.
                    final int size10dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                    final int size82dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82f, getResources().getDisplayMetrics())).intValue();

                    // Only the first row gets space above it.
                    if (itemPosition == 0) {
                        outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                    }

                    // Every row but the last gets 10dp below it, while the last gets 82dp: with
                    // five rows, positions 0 to 3 get 10dp and position 4 gets 82dp.
                    if (itemPosition < count-1) {
                        outRect.bottom = size10dp;
                    }
                    else {
                        FeatureFlags.isBadgePrintMode();
                        outRect.bottom = size82dp;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }


        // The desired language from preferences is handed to each repository built below.
        AppPrefs prefs = AppPrefs.getInstance(context);
        String isIndividualSetup = prefs.getDesiredLanguage();

        FormFieldRepository formFieldRepository = new FormFieldRepository(session.getDatabase(),isIndividualSetup);
        DirectoryDao directoryDao = new DirectoryDao(session.getDatabase(), isIndividualSetup);
        adapter = new ProfileFormAdapter(
                context,
                expoId,
                formFieldRepository,
                directoryDao,
                new FormCallbacks(this, prefs)
        );
        recyclerView.setAdapter(adapter);

        // The form is prefilled only when an existing visitor is edited in badge print mode.
        if (FeatureFlags.isBadgePrintMode() && !TextUtils.isEmpty(cartKeyFull)) {
            fillFormFromVisitor();
        }
    }

    /**
     * Checks required fields and, if all are filled, sends the answers as a server cart request on
     * the executor; otherwise it marks the first empty required field and shows a message. Each
     * answer is the field's tags joined with commas, or its note when it has no tags: tags 5 and 7
     * give "5,7", a note "Ann" gives "Ann".
     */
    private void addToCart(ArrayList scanItemArrayList) {
        boolean isFullFill = true;
        int count = 0;
        HashMap<String, Object> answersMap = new HashMap();

        for (Object item : scanItemArrayList)
        {
            // count is the number of fields visited so far, so count - 1 is the position of the
            // current field when the loop stops.
            count++;
            ScanItem field = (ScanItem) item;

            String inputData = field.getTags().size() > 0
                    ? TextUtils.join(",", field.getTags()) : field.getNote();
            answersMap.put(field.getName(), inputData);

            // A selected field counts as required here and needs at least one tag or a non-empty
            // note. The loop stops at the first one that fails, so fields after it are neither put
            // in the map nor have their dirty flag reset.
            if (field.isSelected()) {
                if (field.getTags().size() <=0 && TextUtils.isEmpty(field.getNote())) {
                    isFullFill = false;
                    field.setDirty(true);
                    recyclerView.scrollToPosition(count-1);
                    break;
                } else
                    field.setDirty(false);
            }
        }
        // Redraws the fields so the dirty flags set above become visible.
        adapter.rebuildVisibleFields();

        if (isFullFill) {
            // The fixed request keys go in after the loop, so they replace any form field of the
            // same name.
            answersMap.put("cartkey", "generate");
            answersMap.put("code", "generate");
            answersMap.put("expo_id", String.valueOf(expoId));
            answersMap.put("regtype", "9");

            // The status value sent depends on this feature flag.
            if (FeatureFlags.useAlternateVisitorStatus())
                answersMap.put("visitor_status_id", "818");
            else
                answersMap.put("visitor_status_id", "509");

            // The network call must leave the main thread; sendCartRequest posts its results back
            // to it.
            executor.submit(() -> { sendCartRequest(answersMap); });
        } else {
            // Any open alert is replaced by the missing-field message.
            if (dialog != null) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.required_field_missing);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            });

            dialog = builder.show();
        }
    }

    /**
     * Runs on the executor thread, so each dialog it shows is posted to the main looper. It sends
     * the answers to the server cart endpoint; an OK reply shows the localized success text, whose
     * close button ends the flow through the host.
     */
    private void sendCartRequest(HashMap<String, Object> answersMap) {
        try {
            // Null answers become empty strings before sending. Only values change, so writing to
            // the map while walking its keys does not disturb the iteration.
            for (String key: answersMap.keySet()) {
                // The cast holds because addToCart stores only strings; any exception here or in
                // the request falls through to the catch below.
                String value = ((String)answersMap.get(key));
                if (value == null) {
                    answersMap.put(key, "");
                }
            }

            BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
            backendCommunicator.initialize(context);
            RawApiAnswer response = backendCommunicator.addCartSr((HashMap) answersMap);

            // RES is compared without regard to case, so "ok" also counts as success.
            if (response.RES.equalsIgnoreCase("OK")) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Logger.localizedColumn chooses between msgRu and msgEn by the desired
                    // language; this success dialog is not stored in the dialog field.
                    builder.setMessage(Logger.localizedColumn(msgRu, msgEn, AppPrefs.getInstance(context).getDesiredLanguage()));
                    builder.setPositiveButton(R.string.is_close, (dialog, id) -> {
                        host.finishFlow();
                    });
                    builder.show();
                });

            } else {
                // Any reply other than OK shows the server's MESSAGE text in the shared dialog.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(response.MESSAGE);
                    builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
                    });
                    dialog = builder.show();
                });
            }
        } catch (Exception e) {
            // Failures, including an unreadable or missing reply, show the exception's message.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(e.getMessage());
                builder.setPositiveButton(R.string.ok, (dialog12, which) -> {
                });
                dialog = builder.show();
            });
        }
    }

    /**
     * Validates the form and saves a registration on the device: registration record, a meet
     * record for a new visitor, a code profile and a visitor profile, then a badge print for a new
     * visitor and a background upload. When editing (hasCartKey), stored records under cartKeyFull
     * are replaced instead of new ones being inserted.
     */
    private void saveRegistration(ArrayList scanItemArrayList) {
        boolean isFullFill = true, isEmailCorrect = true, isPhoneCorrect = true;
        // emailNum and phoneNum start at -1 and grow by one per field until their field is found,
        // so each ends at that field's position: with email as the third field, emailNum goes to 2
        // and stays there. If the field is absent, each ends at the last field visited.
        int count = 0, emailNum = -1, phoneNum = -1;
        String emailValue = null, phoneValue = null;
        ScanItem emailField = null, phoneField = null;
        Long statusId = null;
        HashMap<String, Object> answersMap = new HashMap();

        for (Object item : scanItemArrayList)
        {
            count++;
            ScanItem field = (ScanItem) item;

            if (emailValue == null) {
                emailNum++;
                if (field.getName().equalsIgnoreCase("email")) {
                    emailValue = field.getNote();
                    emailField = field;
                }
            }

            // The status is the first tag of the visitor_status_id field, taken as a Long.
            if (field.getName().equalsIgnoreCase("visitor_status_id")){
                statusId = (Long) field.getTags().iterator().next();
            }

            if (phoneValue == null) {
                phoneNum++;
                // Both spellings of the mobile phone field name are accepted.
                if (field.getName().equalsIgnoreCase("mobilephone") || field.getName().equalsIgnoreCase("mobile_phone")) {
                    phoneValue = field.getNote();
                    phoneField = field;
                }
            }

            String inputData = field.getTags().size() > 0
                    ? TextUtils.join(",", field.getTags()) : field.getNote();
            answersMap.put(field.getName(), inputData);

            // Same required-field rule as addToCart: the first selected field with no tag and no
            // note stops the loop, so an email, phone or status field after it is not read.
            if (field.isSelected()) {
                if (field.getTags().size() <=0 && TextUtils.isEmpty(field.getNote())) {
                    isFullFill = false;
                    field.setDirty(true);
                    recyclerView.scrollToPosition(count-1);
                    break;
                } else
                    field.setDirty(false);
            }
        }
        // regtype is set after the loop and replaces any form field of that name.
        answersMap.put("regtype", "9");
        VisitorDao visitorDao = new VisitorDao(session.getDatabase(),AppPrefs.getInstance(context).getDesiredLanguage());
        UserProfile profile = null;

        // A single "-" stands for a deliberately empty email or phone and skips that value's
        // format check below.
        boolean isAnon = "-".equals(emailValue);
        boolean isNoPhone = "-".equals(phoneValue);

        // When editing, the visitor is found by cart key; otherwise by email within this expo,
        // except for the "-" email, which looks nothing up.
        if (hasCartKey() && !TextUtils.isEmpty(cartKeyFull)) {
            profile = visitorDao.findByCartGuid(cartKeyFull);
        } else if(!isAnon) {
            profile = visitorDao.findByEmail(emailValue,expoId);
        }

        // A visitor found by email blocks a new registration: the alert offers to open that
        // visitor, and the method returns before any validation or saving. When editing, the
        // profile found by cart key passes through and is updated further down.
        if(profile != null) {//has uid
            if(isAnon || hasCartKey()) {
                // the existing visitor is updated below
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                final long uid = profile.getUserId();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.email_is_already_registered);

                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    host.openVisitor(uid);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, i) -> {
                    // Uses this.dialog because the lambda's own parameter is also named dialog.
                    this.dialog.dismiss();
                });
                dialog = builder.show();
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
        // The email must match Patterns.EMAIL_ADDRESS unless it is "-". A form without an email
        // field leaves emailValue null, which fails this check.
        if (!isAnon && (TextUtils.isEmpty(emailValue) || !Patterns.EMAIL_ADDRESS.matcher(emailValue).matches())) {
            isEmailCorrect = false;
            if (emailField != null)
                emailField.setDirty(true);
        } else {
            if (emailField != null)
                emailField.setDirty(false);
        }

        // The phone follows the same rule with Patterns.PHONE, so a form without a phone field
        // fails here as well.
        if (!isNoPhone && (TextUtils.isEmpty(phoneValue) || !Patterns.PHONE.matcher(phoneValue).matches())) {
            isPhoneCorrect = false;
            if (phoneField != null)
                phoneField.setDirty(true);
        } else {
            if (phoneField != null)
                phoneField.setDirty(false);
        }

        // Redraws the fields so the email and phone dirty flags set above are shown.
        adapter.rebuildVisibleFields();

        if (isFullFill && isEmailCorrect && isPhoneCorrect) {

            RegistrationRecord itemReg;

            RegistrationRecord existingItem = null;
            // When editing, the stored registration with this cart key is reused so that replace
            // below overwrites it; otherwise a new record is built.
            if (hasCartKey())
                existingItem = (new RegistrationStore(session.getDatabase())).findByCardKey(cartKeyFull);

            if (existingItem == null)
                itemReg = new RegistrationRecord();
            else
                itemReg = existingItem;

            String isIndividualSetup = AppPrefs.getInstance(context).getDesiredLanguage();
            itemReg.setLanguage(isIndividualSetup);
            Date createdAt = new Date();
            // The check time is stored as text in yyyy-MM-dd HH:mm:ss form, in the device's
            // default time zone.
            itemReg.setDateCheck(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createdAt));

            /* generate data */
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Calendar.MONTH counts from zero, so adding 11 turns index 2 into 13.
            int month = (calendar.get(Calendar.MONTH) + 11);
            // The code is month, day and hour as two digits each, plus a random number from 0 to
            // 999998 padded to six digits. With month 13, day 5, hour 14 and random 42 it reads
            // 130514000042; the check symbol is then appended, followed by "-77" for expo 77.
            String codeItem = String.format(Locale.ENGLISH, "%02d%02d%02d%06d",
                    month,
                    day,
                    hour,
                    (new Random()).nextInt(999999)
            );
            codeItem += MainActivity.getCheckSymbol(codeItem); //add control character
            codeItem += "-"+expoId;

            itemReg.setSent(false);
            // An edited visitor keeps its cart key, while a new one gets the generated code, which
            // also becomes the badge key and the meet record's image value.
            final String cardKey = hasCartKey() ? cartKeyFull : codeItem;
            itemReg.setCardKey(cardKey);
            itemReg.setExpositionId(expoId);

            // save json registration
            try {
                // The answer map is copied into a JSON object; a JSONException is only printed,
                // and the params are then left unset.
                JSONObject data = new JSONObject();
                for (String key : answersMap.keySet()) {
                    data.put(key, answersMap.get(key));
                }
                itemReg.setParams(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RegistrationStore registrationStore = new RegistrationStore(session.getDatabase());
            // Editing replaces the stored record, while a new registration is inserted together
            // with a meet record tied to the card key.
            if (hasCartKey())
                registrationStore.replace(itemReg);
            else {
                registrationStore.insert(itemReg);

                MeetDao meetDao = new MeetDao(session.getDatabase());
                ItemRecord meet = new ItemRecord();
                meet.setTrash(true);
                meet.setExpoId((new Date()).getTime());
                meet.setDateCreated(expoId);
                meet.setCompanyId(expo.getStandId(context));
                meet.setTitle(context.getResources().getString(R.string.visit_stand));
                meet.setImage(cardKey);
                meetDao.insert(meet);
            }

            CodeUserProfileStore codeUserProfileStore = new CodeUserProfileStore(
                    session.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            // The code profile record holds the answers and localized labels under fixed keys; the
            // text is set, then parsed with parseJson, then stored with replace.
            RecordItem code = new RecordItem();
            code.setCode(cardKey);
            code.setExpoId(Long.valueOf(expoId).intValue());
            // Answers are escaped before they go into the JSON text. A missing answer shows up as
            // the word null.
            String datForCardRegCodeUserProfile = String.format(
                    "{\"RECORDITEMS\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"},\"FIELDNAMES\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"}}",
                    // map
                    jsonText(answersMap.get("lastname")),
                    jsonText(answersMap.get("firstname")),
                    jsonText(answersMap.get("secondname")),
                    jsonText(answersMap.get("email")),
                    "",  // email biz
                    jsonText(answersMap.get("city")),
                    jsonText(answersMap.get("mobilephone")),
                    "",  // phone city
                    "",  // website
                    jsonText(answersMap.get("company")),

                    // names
                    getResources().getString(R.string.lastname),
                    getResources().getString(R.string.firstname),
                    getResources().getString(R.string.secondname),
                    getResources().getString(R.string.email),
                    getResources().getString(R.string.email_biz),
                    getResources().getString(R.string.city),
                    getResources().getString(R.string.mobilephone),
                    getResources().getString(R.string.phone),
                    getResources().getString(R.string.website),
                    getResources().getString(R.string.company)
            );
            code.setMessage(datForCardRegCodeUserProfile);
            code.parseJson();
            codeUserProfileStore.replace(code);

            // When editing, the profile is reloaded by card key so the changes update that stored
            // visitor; a new profile is made only when none is found.
            if (hasCartKey())
                profile = visitorDao.findByCartGuid(cardKey);
            if (profile == null) {
                profile = new UserProfile(isIndividualSetup);
            }
            profile.setVisited(true);
            profile.setCity((String) answersMap.get("city"));
            profile.setCompany((String) answersMap.get("company"));
            profile.setEmail((String) answersMap.get("email"));
            String firstname = (String) answersMap.get("firstname");
            profile.setFirstName(firstname);
            profile.setSecondname((String) answersMap.get("secondname"));
            profile.setLastName((String) answersMap.get("lastname"));

            // Without a visitor_status_id field, the status falls back to 509.
            profile.setVisitorStatusId(statusId != null ? statusId.intValue() : 509);
            profile.setExpositionId(expoId);
            profile.setCartGuid(cardKey);
            profile.setCountry(AppPrefs.getInstance(context).getDesiredLanguage());
            profile.setMobilePhone((String) answersMap.get("mobilephone"));
            profile.setPost((String) answersMap.get("post"));
            profile.setTrash(false);
            profile.computeSearchKey();
            // A new visitor gets a negative id made from month, day, hour and a random number
            // below 9999, for example -1305140042. The negative sign keeps it apart from server
            // ids. An id that a stored visitor already holds is drawn again.
            if (!hasCartKey()) {
                // random new uid
                do {
                    profile.setUserId(Long.parseLong("-"+String.format(Locale.ENGLISH, "%02d%02d%02d%04d",
                            month,
                            day,
                            hour,
                            (new Random()).nextInt(9999)
                    )));
                } while (visitorDao.findById(profile.getUserId()) != null);
            }
            // Saved after the id is assigned, so a new visitor is stored under its fresh negative
            // id.
            visitorDao.save(profile);

            // Only a new visitor gets a badge here; printBadge shows its own dialog and ends the
            // flow.
            if (!hasCartKey()) {
                printBadge(itemReg.getCardKey(), profile);
            }

            // The communicator is built and initialized on the main thread and then used on the
            // executor.
            BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
            backendCommunicator.initialize(context);

            // send to the server
            executor.submit(() -> {
                // Uploads happen only when the device is online; meets are uploaded only for a new
                // visitor, since editing adds no meet record.
                if (DateUtils2.isOnline(context)) {
                    SyncDataProcessor.uploadVisitors(session.getDatabase(), context, backendCommunicator);
                    if (!hasCartKey()) {
                        SyncDataProcessor.uploadMeets(session.getDatabase(), context, backendCommunicator);
                    }
                }
            });

            final JournalDao journalDao = new JournalDao(session.getDatabase());
            // Editing adds a journal entry with code 4 for the visitor's cart key and tells the
            // host which visitor changed.
            if (hasCartKey()) {
                journalDao.addEntry(profile.getCartGuid(), 4);
                host.onVisitorUpdated(profile.getUserId());
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }

            // Scrolls to the first problem in this order: a bad email, then a bad phone, then the
            // field where the required check stopped.
            if (!isEmailCorrect)
                recyclerView.scrollToPosition(emailNum);
            else if(!isPhoneCorrect)
                recyclerView.scrollToPosition(phoneNum);
            else
                recyclerView.scrollToPosition(count-1);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.required_field_missing);

            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            });

            dialog = builder.show();
            progressBar.setVisibility(View.GONE);
        }
    }

    /** The value as it stands between a JSON string's quotes: quotes, backslashes and controls escaped. */
    public static String jsonText(Object value) {
        // JSONObject.quote always wraps the text in quotes, and substring strips them: the text He
        // said "hi" comes back as He said \"hi\".
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Called by the submit button and by the adapter's apply callback. It finds the first email
     * field and, if it has text, asks the server on the executor whether the address may register,
     * then carries on on the main thread: to saveRegistration in local registration mode,
     * otherwise to addToCart. A blank or missing email shows the missing-field alert at once.
     */
    void verifyEmail(ArrayList scanItemArrayList) {
        progressBar.setVisibility(View.VISIBLE);

        int count = 0;
        String emailValue = null;
        ScanItem emailField = null;

        // count ends at the email field's position, or at the list size when there is no email
        // field.
        for (Object item:scanItemArrayList) {
            ScanItem field = (ScanItem) item;
            if (field.getName().equalsIgnoreCase("email")) {
                emailValue = field.getNote();
                emailField = field;
                break;
            }
            count++;
        }

        // If no email field exists, emailField is null here. The else branch then skips marking
        // it.
        if (!TextUtils.isEmpty(emailValue) && emailField != null) {
            emailField.setDirty(false);
            // Final copies let the lambdas capture values that were reassigned in the loop.
            String finalEmailValue = emailValue;
            ScanItem finalEmailField = emailField;
            int emailNumField = count;
            executor.submit(() -> {
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(context);
                // Runs on the worker thread; everything that touches views is posted to the main
                // looper below.
                RawCheckEmailData response = backendCommunicator.checkEmailData(expoId, finalEmailValue);

                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // Hidden first, so the spinner goes away whatever the outcome.
                        progressBar.setVisibility(View.GONE);

                        boolean isSend = response.RES.equalsIgnoreCase("OK");
                        boolean isEmailFree = response.email_valid.equals("1");
                        boolean isEmailInbase = response.email_exists.equals("1");
                        // A missing or empty data_exists counts as not cart.
                        boolean isCartPassAccess = !TextUtils.isEmpty(response.data_exists)
                                ? response.data_exists.equalsIgnoreCase("cart") : false;

                        // Access needs an OK reply and a valid email, and is refused only when the
                        // email already exists and its data is of type cart. email_exists "1" with
                        // data_exists "cart" refuses; email_exists "1" with any other data_exists,
                        // or email_exists "0", allows.
                        boolean isAccessAllowed = isSend && isEmailFree && (!isEmailInbase || !isCartPassAccess);
                        // Local registration mode saves on this device, while the other mode sends
                        // a cart request to the server.
                        if (FeatureFlags.isLocalRegistration()) {
                            if (!isAccessAllowed) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finalEmailField.setDirty(true);
                                recyclerView.scrollToPosition(emailNumField);

                                AlertDialog.Builder errorMsg = new AlertDialog.Builder(context);

                                // A reply that is not OK shows the generic unable-to-verify
                                // string; otherwise the server's view_msg with its HTML stripped,
                                // or a fixed fallback text when view_msg is empty.
                                errorMsg.setMessage(!isSend
                                        ? context.getResources().getString(R.string.unable_to_verify_mail)
                                        : (TextUtils.isEmpty(response.view_msg) ? "Ошибка проверки e-mail.\n" : Html.fromHtml(response.view_msg).toString()));
                                errorMsg.setPositiveButton(R.string.is_close, (dialog2, btnId) -> {
                                    // actions after closing error message
                                });
                                dialog = errorMsg.show();
                            } else {
                                // Reads the visible items again from the adapter instead of using
                                // the list passed in.
                                saveRegistration(adapter.getVisibleItems());
                            }
                        } else {
                            if (!isAccessAllowed) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finalEmailField.setDirty(true);
                                recyclerView.scrollToPosition(emailNumField);

                                AlertDialog.Builder errorMsg = new AlertDialog.Builder(context);

                                // In this mode an invalid email shows the server's view_msg as it
                                // is, and a valid email that already has cart data shows a fixed
                                // text.
                                errorMsg.setMessage(!isSend
                                        ? context.getResources().getString(R.string.unable_to_verify_mail)
                                        : (!isEmailFree
                                        ? response.view_msg : "Уважаемый участник! На ваш email уже зарегистрирована учетная запись.\n" +
                                        "Вам ранее было отправлено письмо с подтверждением регистрации."));
                                errorMsg.setPositiveButton(R.string.ok, (dialog2, btnId) -> {
                                    // actions after closing error message
                                });
                                dialog = errorMsg.show();

                            } else {
                                finalEmailField.setDirty(false);

                                // Uses the list that was passed to verifyEmail.
                                addToCart(scanItemArrayList);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while reading the reply is only printed; the progress bar
                        // has already been hidden.
                        ex.printStackTrace();
                    }
                });
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Without an email field there is nothing to mark, and the scroll goes to count, which
            // is then the list size.
            if (emailField != null)
                emailField.setDirty(true);
            recyclerView.scrollToPosition(count);

            AlertDialog.Builder errorMsg = new AlertDialog.Builder(context);

            errorMsg.setMessage(R.string.required_field_missing);
            errorMsg.setPositiveButton(R.string.is_close, (dialog2, btnId) -> {
                // actions after closing error message
            });
            dialog = errorMsg.show();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-null, non-empty cart key.
     */
    private boolean hasCartKey() {
        return !TextUtils.isEmpty(cartKeyFull);
    }

    /**
     * Fills the visible fields from the stored visitor found by cart key. Core fields come from
     * the profile itself, and the others from the visitor's stored answers keyed by each field's
     * exhibitor id. Nothing is filled when no visitor matches.
     */
    private void fillFormFromVisitor() {
        String isIndividualSetup = AppPrefs.getInstance(context).getDesiredLanguage();
        VisitorDao visitorDao = new VisitorDao(session.getDatabase(),isIndividualSetup);
        UserProfile profile = visitorDao.findByCartGuid(cartKeyFull);
        if (profile == null) {
            return;
        }

        VisitorAnswerDao visitorAnswerDao = new VisitorAnswerDao(session.getDatabase(),isIndividualSetup);
        RegistrationStore oldRegistrationStore = new RegistrationStore(session.getDatabase());
        RegistrationRecord oldRegistration = oldRegistrationStore.findByCardKey(cartKeyFull);
        DirectoryDao directoryDao = new DirectoryDao(session.getDatabase(),isIndividualSetup);

        // Answers are looked up by the visitor's user id; a null map leaves every field as it was,
        // but the adapter is still refreshed.
        HashMap answers = visitorAnswerDao.findByCartId(profile.getUserId());
        if (answers != null) {
            final ArrayList<ScanItem> items = adapter.getVisibleItems();

            for (ScanItem field : items) {
                if (field.getName().equalsIgnoreCase("email")) {
                    field.setNote(profile.getEmail());
                }
                else if (field.getName().equalsIgnoreCase("firstname")) {
                    field.setNote(profile.getFirstName());
                }
                else if (field.getName().equalsIgnoreCase("secondname")) {
                    field.setNote(profile.getSecondname());
                }
                else if (field.getName().equalsIgnoreCase("lastname")) {
                    field.setNote(profile.getLastName());
                }
                else if (field.getName().equalsIgnoreCase("company")) {
                    field.setNote(profile.getCompany());
                }
                else if (field.getName().equalsIgnoreCase("visitor_status_id")) {
                    // The status field's tags and history are replaced with the profile's single
                    // status and its directory entry.
                    long refVal = profile.getVisitorStatusId();
                    Directory refModelObject = directoryDao.findById(refVal);
                    field.getTags().clear();
                    field.getTags().add(refVal);
                    field.getHistory().clear();
                    field.getHistory().add(refModelObject);
                }
                else if (field.getName().equalsIgnoreCase("mobilephone") || field.getName().equalsIgnoreCase("mobile_phone")){
                    field.setNote(profile.getMobilePhone());
                }
                else {
                    VisitorAnswer visitorAnswer = (VisitorAnswer) answers.get(field.getExhibitorId());
                    if (visitorAnswer != null) {
                        String value = visitorAnswer.getValue();
                        String otherValue = visitorAnswer.getValueOther();
                        // A free-text other value takes precedence over selected ids.
                        if (!TextUtils.isEmpty(otherValue)) {
                            field.setNote(otherValue);
                        } else if (!TextUtils.isEmpty(value)) {
                            // The value is a comma-separated list of ids, each parsed as a long:
                            // "12,40" adds tags 12 and 40, plus their directory entries where they
                            // are found. These are appended to any tags the field already holds.
                            String[] refKey = value.split(",");
                            for (String s : refKey) {
                                Long refVal = Long.parseLong(s);
                                field.getTags().add(refVal);
                                Directory refModelObject = directoryDao.findById(refVal);
                                if (refModelObject != null) {
                                    field.getHistory().add(refModelObject);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Redraws the whole list after the fill.
        adapter.notifyDataSetChanged();
    }

    /**
     * Records the cropped file as the session's new avatar path, persists the session, then
     * uploads on the executor.
     */
    private void saveCroppedPhoto() {
        AppSession apiClient = host.getApiClient();
        AvatarStore avatarStore = host.getAvatarStore();

        apiClient.setNewAvatarPath(photoPath);
        avatarStore.save();

        executor.submit(() -> {
            uploadAvatar();
        });
        // Clearing photoPath does not affect the queued upload, which reads the path back from the
        // session.
        photoPath = null;
    }

    /**
     * Runs on the executor. On an OK reply the session keeps the server's file value as the avatar
     * and clears the pending path; any other reply leaves the pending path in place. Exceptions
     * are only printed.
     */
    private void uploadAvatar() {
        try {
            BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
            backendCommunicator.initialize(context);

            AppSession apiClient = host.getApiClient();
            AvatarStore avatarStore = host.getAvatarStore();

            RawAddMeetExt response = backendCommunicator.updUserAvatar(apiClient.getNewAvatarPath(), "");
            if (response.RES.equalsIgnoreCase("OK")) {
                apiClient.setAvatar(response.file);
                apiClient.setNewAvatarPath("");
                avatarStore.save();

                new Handler(Looper.getMainLooper()).post(() -> {
                    // View work goes back to the main thread, and only the first row is refreshed.
                    adapter.notifyItemChanged(0);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region cropper
    private final int requestCode = 4431;

    /**
     * Receives the cropper's result: it decodes the cropped image, re-encodes it as JPEG at
     * quality 75, writes it over photoPath and hands it to saveCroppedPhoto. Any failure, such as
     * a crop with no output, stops before saving and is only printed.
     */
    ActivityResultLauncher<CropImageContractOptions> cropLauncher = registerForActivityResult(new CropImageContract(),
            result -> {
                CropImageView.CropResult r = result;
                Uri imageUri = r.getUriContent();
                try {
                    Bitmap originalImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    originalImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    // The old file at photoPath is deleted and created again so the compressed
                    // bytes replace it.
                    deleteFile(photoPath);
                    File testFile = new File(photoPath);

                    try {
                        testFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(testFile);
                        fos.write(stream.toByteArray());
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveCroppedPhoto();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
    );

    /**
     * The cropper is offered one image source only: the camera for a camera shot, the gallery
     * otherwise.
     */
    private void startCrop(Uri uri, boolean isFromCamera) {
        try {
            CropImageOptions cropOptions = new CropImageOptions();
            cropOptions.imageSourceIncludeGallery=!isFromCamera;
            cropOptions.imageSourceIncludeCamera= isFromCamera;
            CropImageContractOptions cropRequest = new CropImageContractOptions(uri, cropOptions);
            cropLauncher.launch(cropRequest);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    //endregion cropper

    //region take photo
    ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            ActivityResult cameraData = result;
            // Anything other than an OK result, such as a cancelled capture, is ignored.
            if (cameraData.getResultCode() == -1) { // Ok

                try {
                    // The camera wrote straight to photoPath. Cropping uses a URI made from that
                    // same path, and the file is replaced once the crop is done.

                    Uri photoURI;
                    // From Android N on, a file has to be shared as a FileProvider content URI;
                    // older versions accept a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(context, "com.example.app.provider", new File(photoPath));
                    } else {
                        photoURI = Uri.fromFile(new File(photoPath));
                    }

                    startCrop(photoURI, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Needs permissions and a camera app. The image file is created first and its path stored in
     * photoPath, because the camera writes the full-size picture to the URI passed in EXTRA_OUTPUT
     * and the result callback reads it from there. If the file cannot be created, nothing is
     * launched.
     */
    final void takePhoto() {
        if (MainActivity.checkPermissions(getActivity())) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = MainActivity.createImageFile(context);
                    photoPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Logger.e("LOG_TAG", "Error creating image file", ex);
                }
                if (photoFile != null) {
                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        photoURI = FileProvider.getUriForFile(context, "com.example.app.provider", photoFile);
                    } else {
                        photoURI = Uri.fromFile(photoFile);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePhotoLauncher.launch(takePictureIntent);
                }
            }
        }
    }

    private void deleteFile(String filePath) {
        MainActivity.deleteImageFile(filePath);
    }

    /**
     * Target file for a gallery pick, created before the picker opens.
     */
    private File photoFile=null;
    /**
     * For a picked image, decodes it, writes a JPEG copy at quality 75 into photoPath and crops
     * that copy, so the cropper always works on a local file. Only an OK result that carries data
     * is handled.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            ActivityResult r = result;
            Intent data = r.getData();
            if (r.getResultCode() == -1 && data != null) {
                try {
                    Uri uri = data.getData();

                    Bitmap originalImage = null;
                    originalImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    originalImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                    File testFile = new File(photoPath);

                    try {
                        testFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(testFile);
                        fos.write(stream.toByteArray());
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(context, "com.example.app.provider", new File(photoPath));
                    } else {
                        photoURI = Uri.fromFile(new File(photoPath));
                    }
                    startCrop(photoURI, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Needs permissions and an app that handles ACTION_PICK on external images. The copy target is
     * created first so the result callback has a path to write to; the picker itself gets no
     * output URI.
     */
    final void pickFromGallery() {
        if (MainActivity.checkPermissions(getActivity())) {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    photoFile = MainActivity.createImageFile(context);
                    photoPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Logger.e("LOG_TAG", "Error creating image file", ex);
                }

                if (photoFile != null) {
                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(context, "com.example.app.provider", photoFile);
                    } else {
                        photoURI = Uri.fromFile(photoFile);
                    }
                    pickImageLauncher.launch(intent);
                }
            }
        }
    }
    //endregion take photo

    private void printBadge(String cartKey, UserProfile profile) {
        // Builds a print task from the saved profile, renders the badge into the hidden WebView
        // prepared in onViewCreated, and prints once rendering hands back the file. Meanwhile a
        // progress dialog shows, and either its close button or the four-second timer ends the
        // flow.
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        PrintManager printManager = PrintManager.create(
                context,
                session,
                new PrintTaskDao(session.getDatabase()),
                new JournalDao(session.getDatabase())
        );

        PrintTask printTask = new PrintTask();
        printTask.setExpoId(expoId);

        // A fixed default title is replaced by the status's directory title when the status id is
        // found.
        String statustTitle = "Посетитель";
        int statusId = profile.getVisitorStatusId();
        Directory statusReferenceDic = (new DirectoryDao(session.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage())).findById(statusId);
        if (statusReferenceDic != null) {
            statustTitle = statusReferenceDic.getTitle();
        }
        printTask.setVisitorStatus(statustTitle);

        printTask.setFirstName(profile.getFirstName());
        printTask.setSecondName(profile.getSecondname());
        printTask.setLastName(profile.getLastName());
        printTask.setFullName(profile.getFullName());
        printTask.setCompany(profile.getCompany());
        printTask.setCartKey12(cartKey);
        printTask.setRegistrationPrint(true);

        try {
            WebView myWebView = (WebView) rootView.findViewById(R.id.ex_visit_webview);

            // Printing runs in the render callback, so it waits for the badge to be drawn; render
            // errors are only printed, and the dialog still shows.
            printTask.renderBadge(context, expo.getBadgeTemplate(context), myWebView, profile, file -> printManager.print(printTask));
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.setTitle(getResources().getString(R.string.printing_badge));
        View linearLayout = new ProgressBar(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Closing early cancels the timer so finishFlow is not called a second time, then asks the
        // upload service to send pending data.
        builder.setPositiveButton(R.string.is_close, (dialog1, which) -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            host.finishFlow();
            context.startService(new Intent(context, ServiceDranomexApi.class)
                    .putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        });

        builder.setView(linearLayout);
        dialog = builder.show();
        // The timer starts after the dialog is stored in the dialog field, which onFinish
        // dismisses.
        startDismissTimer();

    }

    /**
     * Counts four seconds in one-second ticks, doing nothing per tick; on finish it dismisses the
     * current dialog and ends the flow. Any earlier timer is cancelled first, so only one runs.
     */
    private void startDismissTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(4), TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
                host.finishFlow();
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The cast enforces the RegistrationHost contract; a Context that lacks it fails here
            // with a ClassCastException that carries a message.
            host = (RegistrationHost) context;
            // The session is opened with the host's token; onViewCreated fetches it again the same
            // way.
            session = DatabaseManager.getInstance(this.context, host.getSessionToken());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString()
                    + " must implement RegistrationInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, which keeps the list
        // and its decoration.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.self_register_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is cancelled before host is cleared, so onFinish cannot reach a null host.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        context = null;
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("RegistrationFragment", "OnPause::: " + this);

        // Dismissing on pause keeps an alert from outliving the visible screen.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        //custom label of framer
        BaseActivity base = (BaseActivity)getActivity();
        ActionBar actionBar = base.getSupportActionBar();
        AppConfig config = host.getConfig();
        // A registration title from the host's config, in the current language, overrides the
        // default string.
        if (config != null && config.getInterfaceStrings().get(AppointmentType.REGISTRATION) != null) {
            ConfigItem registrationItem = config.getInterfaceStrings().get(AppointmentType.REGISTRATION);
            Language currentLanguage = Language.fromContext(context);
            actionBar.setTitle(registrationItem.get(currentLanguage, context));
        } else {
            actionBar.setTitle(getResources().getString(R.string.registration));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = view.findViewById(R.id.registration_button);

        Bundle args = getArguments();

        if (args != null) {
            cartKeyFull = args.getString("cart_key_full");
            msgRu = args.getString("msg_ru");
            msgEn = args.getString("msg_en");
            msgLang3 = args.getString("msg_lang3");
            expoId = args.getLong("expoId");
        }
        // A missing or non-positive expo id leaves the screen unset: no list, no adapter and no
        // submit listener.
        if (expoId <= 0L) {
            return;
        }

        sessionKey = "SelfRegistration";
        fromId = expoId;

        recyclerView =  view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.progress_loading);
        session =  DatabaseManager.getInstance(this.context,host.getSessionToken());
        // The expo is loaded before initList, whose callbacks hand it to the adapter, and before
        // any submit can read its email-check setting.
        expo = (new ExpositionDao(session.getDatabase(),AppPrefs.getInstance(context).getDesiredLanguage())).getById(expoId);

        submitButton.setOnClickListener(view1 -> {
            // In badge print or local registration mode the email check runs only when the expo
            // enables it; in any other mode every submit goes through verifyEmail.
            if (FeatureFlags.isBadgePrintMode() || FeatureFlags.isLocalRegistration()) {
                //if have to check email
                if (expo.isEmailCheckEnabled(context)) {
                    verifyEmail(adapter.getVisibleItems());
                } else {
                    saveRegistration(adapter.getVisibleItems());
                }
            } else {
                verifyEmail(adapter.getVisibleItems());
            }
        });

        if (FeatureFlags.isBadgePrintMode()) {
            // The button reads print badge for a new visitor and register when an existing one is
            // edited.
            if (TextUtils.isEmpty(cartKeyFull)) {
                submitButton.setText(R.string.print_badge);
            } else {
                submitButton.setText(R.string.register);
            }

            // The badge WebView is measured and laid out off-screen at 640 by 360 dp with its
            // drawing cache on, so printBadge can render into it; at density 2.0 that is 1280 by
            // 720 pixels.
            final int size640dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 640, this.context.getResources().getDisplayMetrics())).intValue();
            final int size360dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, this.context.getResources().getDisplayMetrics())).intValue();
            WebView myWebView = (WebView) rootView.findViewById(R.id.ex_visit_webview);
            myWebView.measure(View.MeasureSpec.makeMeasureSpec(size640dp, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size360dp, View.MeasureSpec.EXACTLY));
            myWebView.layout(0, 0, size640dp, size360dp);
            myWebView.setDrawingCacheEnabled(true);
            myWebView.buildDrawingCache(false);
        }

        // Built last, after session, expo and cartKeyFull are set, since the adapter and the
        // prefill use them.
        initList();

        // Only inside SelfRegistrationActivity is the list padded for system bars: 10dp plus the
        // bottom inset under the list, while the submit button gets side margins equal to the
        // insets and a bottom margin of 20dp plus the bottom inset. With a 48px bottom bar at
        // density 2.0, the list's bottom padding is 20 + 48 = 68px.
        if (getActivity() instanceof SelfRegistrationActivity)
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (recyclerView, windowInset) -> {
                Insets inset = windowInset.getInsets(WindowInsetsCompat.Type.systemBars());
                final int padding0 = Float.valueOf(0.0F).intValue();
                final int padding10 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                recyclerView.setPadding(padding0, 0, padding0, padding10 + inset.bottom);
                final int margin20dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())).intValue();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) submitButton.getLayoutParams();
                lp.leftMargin = inset.left;
                lp.bottomMargin = margin20dp + inset.bottom;
                lp.rightMargin = inset.right;
                submitButton.setLayoutParams(lp);
                // Returning CONSUMED stops the insets from reaching the list's children.
                return WindowInsetsCompat.CONSUMED;
            });
    }
}

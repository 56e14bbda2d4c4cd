/*
 * Shows the details of one exhibition program item: its name, time, labels, speakers, favorite
 * toggle, rating, broadcast link, quiz list and threaded audience questions. The item and its
 * favorite operations come from the ExpoTourDialog listener, and other data comes from local
 * database providers. The host activity, cast to MainFragmentInterface in onAttach, supplies the
 * user identity, the demo-mode check and alerts. onViewCreated binds the views and starts a
 * background loop that syncs questions with the backend every 10 seconds until onDestroy shuts the
 * executor. New questions, replies and deletions are written locally first, then an upload command
 * goes to the API service and the list is rebuilt.
 */
package com.dranomex.cemat_russia.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StreamingActivity;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.dialogs.ExpoTourDialog;
import com.dranomex.cemat_russia.dialogs.RatingDialogFragment;
import com.dranomex.cemat_russia.dialogs.SurveyResultsDialogFragment;
import com.dranomex.cemat_russia.providers.Broadcast;
import com.dranomex.cemat_russia.providers.BroadcastProvider;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ExpoProgramItemProvider;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.ProgramQuestion;
import com.dranomex.cemat_russia.providers.ProgramQuestionsProvider;
import com.dranomex.cemat_russia.providers.Speaker;
import com.dranomex.cemat_russia.providers.SpeakerProvider;
import com.dranomex.cemat_russia.providers.SurveyQuestion;
import com.dranomex.cemat_russia.providers.SurveyQuestionProvider;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.service.SyncDataProcessor;
import com.dranomex.cemat_russia.ui.CenteredImageSpan;
import com.dranomex.cemat_russia.ui.CustomListView;
import com.dranomex.cemat_russia.ui.GradientButton;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExpoProgramItemDetailsFragment extends Fragment {
    /**
     * Bundle key for the exposition id passed to SurveyActivity, both from the quiz button and
     * from a quiz row click.
     */
    public static final String EXPOSITION_ID = "exposition_id";
    public static final String EXPO_PROGRAM_ITEM_ID = "expo_program_item_id";
    /**
     * Key of the empty fragment result posted to the parent fragment manager at the end of every
     * successful bindViews run.
     */
    public static final String RESULT_KEY = "EXPO_PROGRAM_DETAILS_RESULT";
    private static final String LOG_TAG = "ExpoProgramItemDetailsFragment";
    private Context mContext;
    /**
     * Host activity seen through its callback interface; set in onAttach and cleared in onDetach,
     * so code that can run after detach must check it for null.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Supplies the program item shown here, and handles favorite changes and list refreshes in the
     * caller; it is set by newInstance and never cleared.
     */
    private ExpoTourDialog.ExpoTourDialogInterface mExhibitorListener;
    private View mView;
    private ImageView mImageView;
    private TextView mPrenameTextView;
    private CheckBox mCheckBox;
    private TextView mDateTextView;
    private TextView mDurationTextView;
    private TextView mHallNameTextView;
    private TextView mNameTextView;
    private LinearLayout mSpeakersLinearLayout;
    private TextView mSpeakersTextView;
    private TextView mDescriptionTextView;
    private Button mMoreImageButton;
    private Button mQizImageButton;
    private TextView mLabelsTextView;
    private TextView mQuizTextView;
    private CustomListView mQuizListView;
    private TextView mProgramQuestionsTextView;
    private CustomListView mProgramQuestionsListView;
    private GradientButton mAskAQuestionButton; // ask a question to speaker
    private EditText mQuestionEditText;

    private GradientButton mRatingButton; // rate expo program item
    private GradientButton mBroadcastButton; // view broadcast

    private DatabaseManager mDatabaseManager;

    /**
     * Id of the quiz question the user last tapped; showQuizResults reads it both on a direct tap
     * of a passed question and when SurveyActivity returns RESULT_OK.
     */
    private long mLastClickedQuizQuestionId;
    /**
     * Single-thread executor, so sync rounds run one after another and never overlap; onDestroy
     * shuts it down, which ends the repeating sync.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * The one dialog this fragment tracks, so it can be dismissed before a new one opens and in
     * onPause.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Runs one backend sync of program questions on the executor, reposts a list refresh to the
     * main thread, then schedules itself again 10 seconds later. The chain repeats until the
     * executor is shut down or the sync throws.
     */
    private void syncProgramQuestions() {
        // Once onDestroy has called shutdownNow, this check fails, so the delayed call scheduled
        // by the previous round does nothing and the loop ends.
        if (!mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // sync program questions with backend
                    final DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
                    final ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                    try {
                        // A new communicator is created and initialized on every round, on the
                        // executor thread, not once per fragment.
                        final BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                        backendCommunicator.initialize(mContext);

                        // Questions are synced for the whole exposition of the current item; the
                        // refresh that follows still filters them down to this item by program id.
                        SyncDataProcessor.synchronizeProgramQuestions(AuxManager.getInstance(mContext).getDesiredLanguage(), databaseManager.getDb(),
                                backendCommunicator, mExhibitorListener.getExpoProgramItem().getExpositionId());

                        // refresh program questions on main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh is posted to the main thread because list adapters
                                // must be set there; it is skipped when the fragment is no longer
                                // visible, while the sync itself still ran.
                                if (!isVisible()) return;

                                setProgramQuestionsAdapter();
                            }
                        });

                        // The next round is posted only after a round succeeds; if the
                        // communicator or the sync throws, the empty catch swallows it and no
                        // further round is scheduled.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                syncProgramQuestions();
                            }
                        }, 10000);
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    public ExpoTourDialog.ExpoTourDialogInterface getExhibitorListener() {
        return mExhibitorListener;
    }

    /**
     * Must be called before the view is created, since bindViews and every adapter read the
     * program item through this listener.
     */
    public void setExhibitorListener(ExpoTourDialog.ExpoTourDialogInterface exhibitorListener) {
        mExhibitorListener = exhibitorListener;
    }


    public ExpoProgramItemDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The listener goes into a field and not into the arguments bundle, so the fragment only has
     * an item while this instance stays alive.
     */
    public static ExpoProgramItemDetailsFragment newInstance(ExpoTourDialog.ExpoTourDialogInterface exhibitorListener) {
        ExpoProgramItemDetailsFragment fragment = new ExpoProgramItemDetailsFragment();
        fragment.setExhibitorListener(exhibitorListener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment's view is created again, but
        // all view fields are looked up again on every call.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_expo_program_item_details, container, false);

        mRatingButton = mView.findViewById(R.id.ratingButton);
        mBroadcastButton = mView.findViewById(R.id.broadcastImageButton);

        mImageView = mView.findViewById(R.id.imageView);
        mPrenameTextView = mView.findViewById(R.id.prenameTextView);
        mDateTextView = mView.findViewById(R.id.dateTextView);
        mDurationTextView = mView.findViewById(R.id.durationTextView);
        mHallNameTextView = mView.findViewById(R.id.hallNameTextView);
        mNameTextView = mView.findViewById(R.id.nameTextView);
        mSpeakersLinearLayout = mView.findViewById(R.id.speakersLinearLayout);
        mSpeakersTextView = mView.findViewById(R.id.speakersTextView);
        mDescriptionTextView = mView.findViewById(R.id.descriptionTextView);
        mMoreImageButton = mView.findViewById(R.id.moreImageButton);
        mQizImageButton = mView.findViewById(R.id.quizImageButton);
        mLabelsTextView = mView.findViewById(R.id.labelsTextView);
        mCheckBox = mView.findViewById(R.id.checkBox);

        mQuizListView = mView.findViewById(R.id.quizListView);
        mQuizTextView = mView.findViewById(R.id.quizTextView);

        mProgramQuestionsListView = mView.findViewById(R.id.programQuestionsListView);
        mProgramQuestionsTextView = mView.findViewById(R.id.programQuestionsTextView);

        mAskAQuestionButton = mView.findViewById(R.id.askAQuestionButton);
        mQuestionEditText = mView.findViewById(R.id.questionEditText);

        return mView;
    }

    /**
     * Fills every view from the current program item and wires all click handlers; it runs from
     * onViewCreated and again from onSyncCompleted. Any exception in the body is printed and the
     * rest of the binding is skipped, including the result posted to the parent.
     */
    private void bindViews() {
        try {
            AuxManager 	mAuxManager = AuxManager.getInstance(mContext);
            // Assumes the host is MainActivity; any other host makes this cast throw, and the
            // catch at the end abandons the whole bind.
            ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
            final ExpoProgramItem  expoProgramItem = mExhibitorListener.getExpoProgramItem();
            // The HTML hall name is parsed and converted back to plain text, so tags are stripped
            // from the action bar title.
            actionBar.setTitle(Html.fromHtml(expoProgramItem.getHallNameLocalizedStripped(mAuxManager)).toString());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            final ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            SimpleDateFormat dateDurationFormatter = new SimpleDateFormat("d MMMM",  Locale.getDefault());
            dateDurationFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            // Both formatters use Moscow time, so times show as at the venue whatever the device
            // time zone is; month names still follow the device locale, giving, for example, "5
            // March" or "10:00".
            SimpleDateFormat durationFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM",  Locale.getDefault());
            durationFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            dateFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            int dpAsPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();

            String host = mAuxManager.getApiHost();
            String language = mAuxManager.getDesiredLanguage();
            int color = Color.BLACK;

            // Existing speaker rows are removed first, because bindViews can run several times on
            // the same cached view.
            mSpeakersLinearLayout.removeAllViews();
            if (expoProgramItem.getSpeakers().size() > 0) {
                mSpeakersLinearLayout.setVisibility(View.VISIBLE);
                mSpeakersTextView.setVisibility(View.GONE);

                for (final Speaker speaker : expoProgramItem.getSpeakers()) {
                    try {
                        // A failure building one speaker row is printed and that speaker is
                        // skipped, without stopping the other rows or the bind.
                        View itemView = ExpoProgramItemAdapter.getSpeakerView(mContext, mAuxManager, host, language, speaker, color);

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getActivity can be null if the fragment was detached between
                                // binding and the tap, so the check avoids a crash.
                                MainActivity mainActivity = (MainActivity) getActivity();

                                if (mainActivity != null)
                                    mainActivity.showSpeakerDetailsFragment(speaker.getId().intValue());
                            }
                        });

                        mSpeakersLinearLayout.addView(itemView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mSpeakersLinearLayout.setVisibility(View.GONE);
                mSpeakersTextView.setVisibility(View.GONE);
            }

            mQizImageButton.setVisibility(View.GONE);// квиз-кнопку прячем

            // In this mode the name is shown upper-cased and bold; a null name is passed on
            // unchanged to Html.fromHtml.
            if (AppContract.isInnopromMode()) { // upper case bold name
                String cname = expoProgramItem.getNameLocalized(mAuxManager);
                if (cname != null)
                    cname = cname.toUpperCase();

                mNameTextView.setText(Html.fromHtml(cname));
                mNameTextView.setTypeface(mNameTextView.getTypeface(), Typeface.BOLD);
            } else
                mNameTextView.setText(Html.fromHtml(expoProgramItem.getNameLocalized(mAuxManager)));

            // desciption
            if (!TextUtils.isEmpty(expoProgramItem.getDescriptionLocalized(mAuxManager))) {
                // The description is parsed from HTML, reduced to plain text and trimmed, so
                // leading and trailing blank lines from the markup disappear.
                mDescriptionTextView.setText(Html.fromHtml(expoProgramItem.getDescriptionLocalized(mAuxManager)).toString().trim());
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setText(null);
                mDescriptionTextView.setVisibility(View.GONE);
            }

            // labels
            String s = expoProgramItem.getLabels();
            // Labels are one comma-separated string; a lone comma, possibly with spaces around it,
            // counts as having no labels.
            if (!TextUtils.isEmpty(s) && !s.trim().equalsIgnoreCase(",")) { // set labels
                SpannableStringBuilder spn = new SpannableStringBuilder();
                // split drops trailing empty strings, so "A,B," yields two labels, and each
                // becomes a line of "⬤ A\n⬤ B\n".
                String pieces[] = s.split(",");
                for(String item: pieces) {
                    String label = item.trim();
                    SpannableString spannable = new SpannableString("⬤ ");
                    // The span covers only index 0, the dot, so each dot takes the label's color
                    // while the label text keeps the default color.
                    spannable.setSpan(new ForegroundColorSpan(DranomexHelper.getColorForLabelLabMed(label)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.append(spannable);
                    spn.append(label);
                    spn.append("\n");
                }
                mLabelsTextView.setText(spn);
                mLabelsTextView.setVisibility(View.VISIBLE);
            } else
                mLabelsTextView.setVisibility(View.GONE);

            // A range is shown only when start and end differ, for example "10:00 — 11:30"; when
            // they are equal only "10:00" appears. Locale.US only fixes the pattern formatting,
            // while the times themselves come from the Moscow-zone formatter.
            if (!expoProgramItem.getLocalDateStart().equals(expoProgramItem.getLocalDateEnd()))
                mDurationTextView.setText(String.format(Locale.US, "%s — %s", durationFormatter.format(expoProgramItem.getLocalDateStart()), durationFormatter.format(expoProgramItem.getLocalDateEnd())));
            else
                mDurationTextView.setText(String.format(Locale.US, "%s", durationFormatter.format(expoProgramItem.getLocalDateStart())));

            // Only the start date is shown, so an item that runs past midnight still shows its
            // first day.
            mDateTextView.setText(dateFormatter.format(expoProgramItem.getLocalDateStart()));
            mDateTextView.setVisibility(View.VISIBLE);

            mHallNameTextView.setText(Html.fromHtml(expoProgramItem.getHallNameStrippedLocalized(mAuxManager)));
            mHallNameTextView.setVisibility(View.VISIBLE);
            mHallNameTextView.setVisibility(View.GONE);

            // Html.fromHtml is applied before the empty check, so markup that renders to no text
            // also hides the prename view.
            String prename = Html.fromHtml(expoProgramItem.getPrenameLocalized(mAuxManager)).toString();
            if (!TextUtils.isEmpty(prename)) {
                mPrenameTextView.setText(prename);
                mPrenameTextView.setVisibility(View.VISIBLE);
            } else
                mPrenameTextView.setVisibility(View.GONE);

            // The old listener is removed before setChecked, so the programmatic state change on
            // rebind does not call setFavorite or refresh the caller's list.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(expoProgramItem.isFavorite(expoProgramItem.getExpositionId()));
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // In demo mode the toggle is reverted at once and an alert is shown, so the
                    // stored favorite never changes.
                    if (mCallbackListener.isDemoMode()) { // check if favorite is alloved
                        mCallbackListener.showNotAuthorizedAlert();
                        buttonView.setChecked(!isChecked);
                        return;
                    }

                    // The listener stores the favorite and refreshes the caller's list so the
                    // change also shows there.
                    mExhibitorListener.setFavorite(isChecked);
                    mExhibitorListener.updateRecyclerView();
                }
            });

            mMoreImageButton.setVisibility(View.GONE);
            mMoreImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Animates maxLines from its current value up to the full line count over 300
                    // ms, then hides the button so the expand happens once.
                    ObjectAnimator mAnimation = ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", mDescriptionTextView.getLineCount());
                    mAnimation.setDuration(300).start();
                    view.setVisibility(View.GONE);
                }
            });

            // The quiz button was hidden above, but its handler is still set: it opens
            // SurveyActivity with the item's whole question list and reports back through
            // someActivityResultLauncher.
            mQizImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallbackListener.isDemoMode()) { // for demo
                        mCallbackListener.showNotAuthorizedAlert();

                        return;
                    }

                    Bundle bundle = new Bundle();
                    // передаем список анкет
                    bundle.putString("quiz_questions_list", expoProgramItem.getQuestionsList());
                    bundle.putLong(EXPOSITION_ID, expoProgramItem.getExpositionId());

                    final Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtras(bundle);
                    someActivityResultLauncher.launch(intent);
                }
            });

            // adapters
            setAdapters();

            // ask a question
            mQuestionEditText.setVisibility(View.GONE);
            // The ask button is shown only in these two modes; setProgramQuestionsAdapter copies
            // its visibility onto the questions header, so the header follows the same rule.
            if (AppContract.isLeadERExpo() || AppContract.isLabmed())
                mAskAQuestionButton.setVisibility(View.VISIBLE);
            else
                mAskAQuestionButton.setVisibility(View.GONE);

            mAskAQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallbackListener.isDemoMode()) {
                        mCallbackListener.showNotAuthorizedAlert();
                        return;
                    }

                    showAskAQuestionDialog();
                }
            });

            // The rating dialog receives both the program and exposition ids; when it posts
            // RATING_RESULT, initRating redraws the button from the item's updated rating.
            mRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallbackListener.isDemoMode()) {
                        mCallbackListener.showNotAuthorizedAlert();
                        return;
                    }

                    Bundle args = new Bundle();
                    args.putLong("EXPO_PROGRAM_ID", expoProgramItem.getId());
                    args.putLong("EXPO_ID", expoProgramItem.getExpositionId());

                    RatingDialogFragment fragment = RatingDialogFragment.newInstance(args, expoProgramItem);

                    // The listener is registered on the child manager with this fragment as
                    // lifecycle owner; registering again for the same key replaces the earlier
                    // listener, so repeated taps do not stack callbacks.
                    getChildFragmentManager().setFragmentResultListener("RATING_RESULT", ExpoProgramItemDetailsFragment.this, new FragmentResultListener() {
                        @Override
                        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                            initRating();
                        }
                    });

                    fragment.show(getChildFragmentManager(), "ratingDialogFragment");
                }
            });

            // check broadcast link
            if (TextUtils.isEmpty(expoProgramItem.getLink()))
                mBroadcastButton.setVisibility(View.GONE);
            else
                mBroadcastButton.setVisibility(View.VISIBLE);

            // The broadcast is looked up by the item's page link at tap time; when no local
            // broadcast matches, the tap does nothing.
            mBroadcastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BroadcastProvider provider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                    Broadcast broadcast = provider.selectByPageLink(expoProgramItem.getLink());

                    if (broadcast == null)
                        return;

                    Bundle bundle = new Bundle();
                    bundle.putLong("broadcastId", broadcast.getId());
                    final Intent intent = new Intent(mContext, StreamingActivity.class);
                    intent.putExtras(bundle);

                    Activity activity = ExpoProgramItemDetailsFragment.this.getActivity();
                    if (activity != null)
                        activity.startActivity(intent);
                }
            });

            // init button
            initRating();

            // Tells the parent that binding finished; this line is reached only when nothing above
            // threw.
            getParentFragmentManager().setFragmentResult(RESULT_KEY, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the rating button in one of two states from the item's current rating: a prompt with a
     * white star when the user has not rated yet, or the given score with a colored star.
     */
    private void initRating() {
        final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();

        Float userRating = expoProgramItem.getUserRating();
        Float avgRating = expoProgramItem.getAvgRating();
        String ratingComment = expoProgramItem.getRatingComment();

        // centered button text
        mRatingButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        // Both null and a stored 0 count as not yet rated.
        if (userRating == null || userRating == 0) {
            final String text = "  " + mContext.getResources().getString(R.string.rating_button);
            CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.drawable.rating_star_colored_24_white);
            SpannableString spannableString = new SpannableString(text);
            // The text starts with two spaces and the star image replaces the first one, leaving
            // one space between the star and the label.
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mRatingButton.setText(spannableString);

            mRatingButton.changeBackgroundColor(mContext.getResources().getColor(R.color.colorRating));
            mRatingButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            // The score is truncated by intValue, so 4.7 shows as 4; the text ends in two spaces,
            // for example "<label> 4  ".
            final String text = mContext.getResources().getString(R.string.rating_button_was_rated) + " " + userRating.intValue() + "  ";
            CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.drawable.rating_star_colored_24);
            SpannableString spannableString = new SpannableString(text);
            // The star replaces the last of the two trailing spaces, so it sits one space after
            // the number.
            spannableString.setSpan(imageSpan, text.length()-1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mRatingButton.setText(spannableString);

            // The rated state swaps the colors of the unrated state: a light background with
            // rating-colored text.
            mRatingButton.changeBackgroundColor(mContext.getResources().getColor(R.color.eeeeefColor));
            mRatingButton.setTextColor(mContext.getResources().getColor(R.color.colorRating));
        }
    }

    /**
     * Opens a dialog for a speaker's answer to a question; pidQuestion is that question's server
     * id, which links the reply to its parent in setProgramQuestionsAdapter.
     */
    private void showReplyAQuestionDialog(long pidQuestion) {
        // Any dialog still open is dismissed first, so mAlertDialog always refers to the only
        // dialog shown.
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);

        // 8 dp converted to pixels and truncated; at density 2.0 this gives 16 px of padding on
        // each side.
        int dpAsPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        final EditText edittext = new EditText(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        edittext.setLayoutParams(layoutParams);
        edittext.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));

        edittext.setHint(mContext.getString(R.string.program_question_answer_hint));
        edittext.setSingleLine(false);
        // setLines sets both the minimum and maximum to 2, and the next two calls override them,
        // so the field grows from 3 to 5 lines.
        edittext.setLines(2);
        edittext.setMinLines(3);
        edittext.setMaxLines(5);
        edittext.setGravity(Gravity.START);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        builder.setMessage(null);
        builder.setTitle(mContext.getString(R.string.program_question_reply));
        linearLayout.addView(edittext);
        builder.setView(linearLayout);

        builder.setPositiveButton(mContext.getResources().getString(R.string.program_question_reply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable editable = edittext.getText();
                // Empty text is ignored and the dialog just closes, so no blank reply is saved.
                if (editable != null) {
                    final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
                    final ProgramQuestionsProvider provider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                    // crate a new answer...
                    final String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        final ProgramQuestion question = new ProgramQuestion();
                        question.setProgramId(expoProgramItem.getId());
                        question.setAuthorName(mCallbackListener.getUserProfile().getNameLastName());
                        question.setUserId(mCallbackListener.getCurrentUserId());
                        question.setQuestionText(text);

                        // A positive parent id marks this row as a reply; the creation time is the
                        // device's current time in epoch milliseconds.
                        question.setPidQuestion(pidQuestion);
                        question.setCreated(new Date().getTime());

                        // The reply is saved locally first; the service call then asks the
                        // background service to upload pending data, and the list is rebuilt at
                        // once from the database.
                        provider.insertOrReplace(question);
                        mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                        // reset adapter
                        setProgramQuestionsAdapter();
                    }
                }
            }
        });

        // The cancel handler is empty, since the dialog closes itself on any button.
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        mAlertDialog = builder.show();
    }

    /**
     * Same dialog as the reply dialog, but it saves a top-level question: its parent id is 0, so
     * it is grouped as a parent in the list.
     */
    private void showAskAQuestionDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);

        int dpAsPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        final EditText edittext = new EditText(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        edittext.setLayoutParams(layoutParams);
        edittext.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));

        edittext.setHint(mContext.getString(R.string.program_question_hint));
        edittext.setSingleLine(false);
        edittext.setLines(2);
        edittext.setMinLines(3);
        edittext.setMaxLines(5);
        edittext.setGravity(Gravity.START);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        builder.setMessage(null);
        builder.setTitle(mContext.getString(R.string.ask_a_question));
        linearLayout.addView(edittext);
        builder.setView(linearLayout);

        builder.setPositiveButton(mContext.getResources().getString(R.string.ask_a_question), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable editable = edittext.getText();
                if (editable != null) {
                    final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
                    final ProgramQuestionsProvider provider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                    // create a new question...
                    final String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        final ProgramQuestion question = new ProgramQuestion();
                        question.setProgramId(expoProgramItem.getId());

                        question.setQuestionText(text);
                        question.setPidQuestion(0);
                        question.setUserId(mCallbackListener.getCurrentUserId());

                        question.setAuthorName(mCallbackListener.getUserProfile().getNameLastName());
                        question.setCreated(new Date().getTime());

                        // save question
                        provider.insertOrReplace(question);
                        mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                        // reset adapter
                        setProgramQuestionsAdapter();
                    }
                }
            }
        });

        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // The shown dialog is kept so onPause or the next dialog can dismiss it.
        mAlertDialog = builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps a dialog from outliving the fragment when it leaves the screen.
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    /**
     * Rebuilds the question list from the database for the current program item: top-level
     * questions in stored order, each followed directly by its replies. It returns early after
     * onDetach or when no item listener is set, and it is called after every local change and
     * after each sync.
     */
    private void setProgramQuestionsAdapter() {
        if (mExhibitorListener == null)
            return;
        if (mCallbackListener == null)
            return;

        final ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        final SpeakerProvider speakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<ProgramQuestion> list = programQuestionsProvider.selectByProgramId(mExhibitorListener.getExpoProgramItem().getId());
        // The header follows the ask button, so it is hidden in modes without asking even when
        // questions exist.
        mProgramQuestionsTextView.setVisibility(mAskAQuestionButton.getVisibility());

        // group replies under their parent questions
        final LinkedHashMap<Long, ProgramQuestion> parents = new LinkedHashMap<>();
        final LinkedHashMap<Long, ArrayList<ProgramQuestion>> replies = new LinkedHashMap<>();
        for(ProgramQuestion pq: list) {
            // Any parent id of 0 or below counts as top-level. A reply whose parent is not in this
            // list is never displayed.
            // A question not yet synced has no server id, so it is keyed by a negative value
            // derived from its local id.
            if (pq.getPidQuestion() <= 0)
                parents.put(pq.getProgramQuestionId() > 0 ? pq.getProgramQuestionId() : -1 - pq.getInternalId(), pq);
            else {
                // Replies are bucketed by parent server id, in the order the provider returned
                // them.
                if (replies.get(pq.getPidQuestion()) == null)
                    replies.put(pq.getPidQuestion(), new ArrayList<ProgramQuestion>());

                replies.get(pq.getPidQuestion()).add(pq);
            }
        }

        // Example: Q1 (server id 10), R1 (parent 10), Q2 unsynced with local id 3, R2 (parent 10)
        // gives parents {10: Q1, -4: Q2} and replies {10: [R1, R2]}, so the rows are Q1, R1, R2,
        // Q2.
        final ArrayList<ProgramQuestion> programQuestionsToDisplay = new ArrayList<>();
        for(long pid: parents.keySet()) {
            programQuestionsToDisplay.add(parents.get(pid));

            ArrayList<ProgramQuestion> list2replyOf = replies.get(pid);
            if (list2replyOf != null)
                programQuestionsToDisplay.addAll(list2replyOf);
        }

        // Checked once per rebuild; a speaker can delete any question and reply to synced ones.
        final boolean userIsSpeaker = speakerProvider.isUserSpeaker(mCallbackListener.getCurrentUserId());
        int dpAsPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics())).intValue();
        // Each row is shaped by its position in a thread, so a question and its replies draw as
        // one rounded card.
        mProgramQuestionsListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return programQuestionsToDisplay.size();
            }

            @Override
            public Object getItem(int i) {
                return programQuestionsToDisplay.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Row ids are local database ids, because unsynced rows have no server id yet.
                final ProgramQuestion pq = (ProgramQuestion) getItem(i);

                return pq.getInternalId();
            }

            // Looks up replies by the question's server id, so a question that is not yet synced
            // never reports replies.
            public boolean hasReplies(int i) {
                final ProgramQuestion pq = (ProgramQuestion) getItem(i);
                if (replies.get(pq.getProgramQuestionId()) != null && replies.get(pq.getProgramQuestionId()).size() > 0)
                    return true;

                return false;
            }
            
            // Only called for rows whose parent id is positive; every such row was added to the
            // replies bucket for that parent, so the list lookup is never null there.
            public boolean isLastReply(int i) {
                final ProgramQuestion pq = (ProgramQuestion) getItem(i);

                final ArrayList<ProgramQuestion> list = replies.get(pq.getPidQuestion());
                final int idx = list.indexOf(pq);
                
                return idx == (list.size()-1);
            }

            @Override
            public View getView(int i, View cell, ViewGroup viewGroup) {
                final ProgramQuestion pq = (ProgramQuestion) getItem(i);
                // A positive parent id picks the reply layout; recycled cells are reused as passed
                // in.
                final boolean isReply = pq.getPidQuestion() > 0;

                if (cell == null) {
                    if (isReply)
                        cell = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_program_question_reply, viewGroup, false);
                    else
                        cell = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_program_question, viewGroup, false);
                }

                TextView textView = cell.findViewById(R.id.textView);
                TextView nameTextView = cell.findViewById(R.id.nameTextView);
                TextView dateTextView = cell.findViewById(R.id.dateTextView);
                Button replyButton = cell.findViewById(R.id.replyButton);
                // Delete shows for speakers and for the question's own author. Reply shows only to
                // speakers, on top-level questions that already have a server id, since a reply
                // stores that id as its parent.
                Button deleteButton = cell.findViewById(R.id.deleteButton);

                // delete button visibility
                if (userIsSpeaker || pq.getUserId() == mCallbackListener.getCurrentUserId())
                    deleteButton.setVisibility(View.VISIBLE);
                else
                    deleteButton.setVisibility(View.GONE);

                // reply button visibility
                if (!isReply && userIsSpeaker && pq.getProgramQuestionId() > 0)
                    replyButton.setVisibility(View.VISIBLE);
                else
                    replyButton.setVisibility(View.GONE);

                nameTextView.setText(pq.getAuthorName());

                // Creation times are shown in Moscow time as, for example, "5.03.24 14:30".
                SimpleDateFormat dateFormat = new SimpleDateFormat("d.MM.yy HH:mm", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

                dateTextView.setText(dateFormat.format(new Date(pq.getCreated())));
                textView.setText(pq.getQuestionText());

                // cell background
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {
                                mContext.getResources().getColor(R.color.textFieldBackgroundColor),
                                mContext.getResources().getColor(R.color.textFieldBackgroundColor)});

                // change ragious
                int topPadding = 20;
                // The eight values are x and y radii for the top-left, top-right, bottom-right and
                // bottom-left corners. A question with replies rounds only its top, the last reply
                // rounds only its bottom, middle replies stay square, and a question without
                // replies rounds every corner.
                if (hasReplies(i))
                    gradientDrawable.setCornerRadii(new float[]{ dpAsPixels,dpAsPixels, dpAsPixels, dpAsPixels, 0,0, 0,0});
                else if (isReply) {
                    if (isLastReply(i))
                        gradientDrawable.setCornerRadii(new float[]{ 0,0, 0, 0, dpAsPixels,dpAsPixels, dpAsPixels,dpAsPixels});
                    else
                        gradientDrawable.setCornerRadii(new float[]{ 0,0, 0, 0, 0,0, 0,0});
                    // Replies drop the 20 px top padding so they sit flush under their parent and
                    // the card has no gap.
                    topPadding = 0;
                }
                else
                    gradientDrawable.setCornerRadii(new float[]{ dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels});

                cell.findViewById(R.id.parentConstraintLayout).setBackground(gradientDrawable);
                cell.findViewById(R.id.containerConstraintLayout).setPadding(0, topPadding, 0, 0);

                // The reply opens with this row's server id as the new reply's parent id.
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReplyAQuestionDialog(pq.getProgramQuestionId());
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getResources().getString(R.string.dialog_ask_for_delete)  + "\n\n\"" + pq.getQuestionText() + "\"");

                        // The positive action of the delete dialog sits on the negative slot: it
                        // marks the question as deleted locally, rebuilds the list and asks the
                        // service to upload the change.
                        builder.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                programQuestionsProvider.markAsDeletedProgramQuestionId(pq);
                                setProgramQuestionsAdapter();
                                mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                            }
                        });

                        // The neutral button only closes the confirmation; it replaces any tracked
                        // dialog in mAlertDialog.
                        builder.setNeutralButton(R.string.cancel, null);
                        mAlertDialog = builder.show();
                    }
                });

                return cell;
            }
        });

        // The list is hidden when the filtered list is empty, so the section takes no space.
        mProgramQuestionsListView.setDividerHeight(0);
        if (mProgramQuestionsListView.getAdapter().getCount() == 0)
            mProgramQuestionsListView.setVisibility(View.GONE);
        else
            mProgramQuestionsListView.setVisibility(View.VISIBLE);

        // separator
        int[] colors = { 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF };
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        mProgramQuestionsListView.setDivider(grad);
        // 0 dp converts to 0 px, so the divider drawable is never visible and thread rows touch,
        // letting the corner shapes join into one card.
        int dpAsPixelsSeparator = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources().getDisplayMetrics())).intValue();
        mProgramQuestionsListView.setDividerHeight(dpAsPixelsSeparator);
    }

    /**
     * Rebuilds both lists: the program questions first, then the quiz list. It does nothing
     * without an item listener, and it runs from bindViews and again on every onResume.
     */
    private void setAdapters() {
        if (mExhibitorListener == null)
            return;

        AuxManager 	auxManager = AuxManager.getInstance(mContext);

        // program questions
        setProgramQuestionsAdapter();

        // quiz
        final SurveyQuestionProvider provider = new SurveyQuestionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        final ExpoProgramItem  expoProgramItem = mExhibitorListener.getExpoProgramItem();
        String language = AuxManager.getInstance(mContext).getDesiredLanguage();

        // The quiz questions come from the item's own question list; when none match, the quiz
        // title and list are both hidden.
        final ArrayList<SurveyQuestion> questions = provider.select(expoProgramItem.getQuestionsList());

        // quiz
        mQuizTextView.setVisibility(questions.size() > 0 ? View.VISIBLE : View.GONE);
        mQuizListView.setVisibility(questions.size() > 0 ? View.VISIBLE : View.GONE);
        mQuizListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public Object getItem(int i) {
                return questions.get(i);
            }

            @Override
            public long getItemId(int i) {
                SurveyQuestion question = (SurveyQuestion) getItem(i);
                // The id is narrowed to int and widened back to long; the click handler sends this
                // value to SurveyActivity as the quiz list.
                return question.getId().intValue();
            }

            @Override
            public View getView(int i, View cell, ViewGroup viewGroup) {
                if (cell == null)
                    cell = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_quiz, viewGroup, false);

                SurveyQuestion question = (SurveyQuestion) getItem(i);

                // Passed questions use grey text and the checked background, others use black text
                // and the plain background.
                int textColor = Color.parseColor("#666666");
                if (question.getIsPassed()) {
                    cell.findViewById(R.id.parentConstraintLayout)
                            .setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.grid_cell_background_quiz_checked, null));
                } else {
                    textColor = Color.parseColor("#000000");
                    cell.findViewById(R.id.parentConstraintLayout)
                            .setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.grid_cell_background_quiz, null));
                }

                TextView textView = cell.findViewById(R.id.textView);
                textView.setTextColor(textColor);
                textView.setText(question.getLocalizedTitle(auxManager));

                return cell;
            }
        });

        // separator
        int[] colors = { 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF };
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        mQuizListView.setDivider(grad);
        // The 8 dp divider separates quiz rows, unlike the questions list, whose divider has zero
        // height.
        int dpAsPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        mQuizListView.setDividerHeight(dpAsPixels);

        // A tap on a passed question opens its results directly; otherwise SurveyActivity runs for
        // that question alone, and a RESULT_OK return shows the results.
        mQuizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                final SurveyQuestion question = questions.get(i);
                // Stored before the branch, so both paths show the results of the question tapped.
                mLastClickedQuizQuestionId = question.getId().intValue();

                if (question.getIsPassed()) {
                    showQuizResults();

                    return;
                }

                // Only the tapped question's id, taken from the row id l, is sent as the quiz
                // list, not the item's whole list.
                Bundle bundle = new Bundle();
                // передаем анкету
                bundle.putString("quiz_questions_list", String.valueOf(l));
                bundle.putLong(EXPOSITION_ID, expoProgramItem.getExpositionId());

                final Intent intent = new Intent(mContext, SurveyActivity.class);
                intent.putExtras(bundle);
                someActivityResultLauncher.launch(intent);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onViewCreated");

        // bindViews needs the host cast and database manager from onAttach, which have run by this
        // point in the lifecycle.
        this.setHasOptionsMenu(true);
        bindViews();
        // Starts the repeating background sync; onDestroy stops it.
        syncProgramQuestions();
    }

    /**
     * Keeps the context and host interface and opens the database manager for the host's user
     * GUID. A host that does not implement the interface is rejected at once.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface)mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // The cast failure is turned into a ClassCastException that names the host context.
            throw new ClassCastException(this.mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdownNow interrupts a running round and rejects new ones, so a pending delayed call
        // finds the executor shut down and stops.
        mExecutorService.shutdownNow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        // Clearing these makes later refresh calls return early or fail; only
        // setProgramQuestionsAdapter checks the listener for null.
        mContext = null;
        mCallbackListener = null;
    }

    // заглушка для реализации фильтра
    public void onActionSearch(String q) {
    }

    MenuItem mFilterMenuItem;

    /**
     * Opens the results dialog for the exposition of the current item and the last tapped quiz
     * question.
     */
    private void showQuizResults() {
        SurveyResultsDialogFragment dialogFragment = SurveyResultsDialogFragment.newInstance(null, mExhibitorListener.getExpoProgramItem().getExpositionId(), mLastClickedQuizQuestionId);
        dialogFragment.show(getChildFragmentManager(), "SurveyResultsDialogFragment");
    }

    // survey activity result
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Any result other than RESULT_OK, such as the user backing out, shows nothing.
            if (result.getResultCode() == Activity.RESULT_OK) {
                showQuizResults();
            }
        }
    });

    // something has changed on sync data
    public void onSyncCompleted() {
        // Sync callbacks can arrive after the fragment is removed; isAdded guards against binding
        // views then.
        if (!isAdded()) // no more this fragment
            return;

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide search view
        if (mCallbackListener != null)
            mCallbackListener.setSearchVisibility(false);

        // Refreshing here makes pass states and question lists reflect changes made while the
        // fragment was in the background, such as a survey just completed.
        setAdapters();
    }
}

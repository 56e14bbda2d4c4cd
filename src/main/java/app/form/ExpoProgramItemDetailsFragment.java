/*
 * Shows the details of one program session: its title, speakers as clickable tags, description,
 * themes with colored dots, date and time, and buttons for rating, streaming, surveys and
 * comments. Listeners are bound in a fixed sequence: onAttach takes the host as
 * MainFragmentInterface and opens the database, onCreateView binds the views, and onViewCreated
 * fills them and starts a background loop. That loop syncs program questions every 10 seconds and
 * reloads the comment list on the main thread. New comments, replies, deletions and ratings are
 * written locally, then the API service is started with an upload command. currentDialog is shared
 * with CommentAdapter so every open dialog can be dismissed.
 */
package app.form;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StreamingActivity;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.ui.CustomListView;
import com.dranomex.cemat_russia.ui.GradientButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.FeatureFlags;

import app.expo.screens.ExpoTourDialog;
import app.expo.screens.QuizResultsDialogFragment;
import app.expo.screens.RatingDialogFragment;
import app.expo.screens.TrackedFragment2;

import app.db2.Speaker;
import app.db2.ExpositionDao;
import app.db2.ExpoProgramDao;
import app.db2.Question;
import app.db2.SpeakerDao;
import app.db2.Session;
import app.db2.SurveyQuestionDao;
import app.db2.Broadcast;
import app.db2.BroadcastDao;
import app.db2.ProgramQuestion;
import app.db2.ProgramQuestionStore;

import sync.SyncDataProcessor;

import app.main.MainFragmentInterface;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import config.AppointmentType;

import app.session.AppSession;

import logging.Logger;

import app.widget.CenteredImageSpan;

/**
 * Must be given its session data through newInstance or setProgramData before its view is created,
 * because populateDetails reads it without a null check.
 */
public class ExpoProgramItemDetailsFragment extends TrackedFragment2 {

    /**
     * Supplies the Session shown here and handles the subscription change through setConfirmed and
     * reload.
     */
    private ExpoTourDialog.ProgramItemListener programData;

    /**
     * Opened in onAttach with the host's database name; every DAO in this class reads through it.
     */
    private DatabaseManager dataProvider;

    /**
     * The host activity cast in onAttach and cleared in onDetach. loadComments checks it for null
     * so that calls after detach do nothing.
     */
    MainFragmentInterface mainInterface;

    /**
     * Set in onAttach and nulled in onDetach. Code that runs later, such as the background loop,
     * reads it from whenever it runs.
     */
    Context context;

    /**
     * Kept across view recreation, so the layout is inflated only once. The child views are still
     * looked up again on every onCreateView.
     */
    private View rootView;

    private ImageView coverImage;
    private TextView summaryText;
    private TextView dateView;
    private TextView dateRangeView;
    private TextView venueView;
    private TextView themesText;
    private Button ratingButton;
    private GradientButton streamButton;
    private Button surveyButton;
    private Button expandButton;

    private TextView detailsText;
    private TextView titleView;

    private CheckBox subscribeCheck;


    private LinearLayout itemsContainer;
    private TextView emptyText;

    private CustomListView questionsList;
    private TextView questionsTitle;

    private CustomListView commentsList;
    private TextView commentsTitle;
    private GradientButton addCommentButton;

    private EditText commentInput;

    /**
     * A single thread, so sync runs never overlap. onDestroy shuts it down, and
     * refreshCommentsPeriodically then stops rescheduling itself.
     */
    private ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    // Текущий открытый диалог, для последующего закрытия
    AlertDialog currentDialog = null;

    /**
     * Registered in the constructor because an activity result launcher must be registered before
     * the fragment is created. Its callback shows results for selectedQuestionId.
     */
    ActivityResultLauncher<Intent> surveyLauncher;


    /**
     * The only place shown that supplies programData; the no-argument constructor leaves it null.
     */
    public static ExpoProgramItemDetailsFragment newInstance(ExpoTourDialog.ProgramItemListener programData) {

        ExpoProgramItemDetailsFragment pr = new ExpoProgramItemDetailsFragment();
        pr.setProgramData(programData);
        return pr;
    }

    public void setProgramData(ExpoTourDialog.ProgramItemListener programData) {
        this.programData = programData;
    }

    /**
     * Binds every view from the session and sets all click handlers. Everything sits in one try
     * block, so the first exception is printed and the rest of the binding is skipped.
     */
    private void populateDetails() {
        try {

            AppPrefs appPrefsInstance = AppPrefs.getInstance(context);

            // заголовок
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

            // All values below come from this one session object; the click handlers capture it,
            // so later taps use this same instance.
            Session session = programData.getExpoProgram();

            // Assigns sessionKey and fromId, which are not declared in this class. The key is the
            // enum name plus "Details", giving "PROGRAMSDetails", and the id is the session's item
            // id.
            sessionKey = AppointmentType.PROGRAMS.name() + "Details";
            fromId = session.getItemId();

            // HTML in the short tagline is parsed and reduced to plain text, because the action
            // bar shows the string as given.
            actionBar.setTitle(Html.fromHtml(session.localizedTaglineShort(appPrefsInstance)).toString());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            ExpoProgramDao dao = new ExpoProgramDao(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            dateOnlyFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            // Shows times only, in the same fixed zone as the comment dates; the date goes to a
            // separate view through dateOnlyFormatDif.
            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Дата без времени
            DateFormat dateOnlyFormatDif = new SimpleDateFormat("d MMMM", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            dateOnlyFormatDif.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            int cornerRadius = Float.valueOf(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7.0F,
                    context.getResources().getDisplayMetrics()
            )).intValue();


            String positionLabelRu = appPrefsInstance.getBaseUrl();
            String positionLabelEn = appPrefsInstance.getToken();

            // Cleared first so that repeated calls to populateDetails do not add a second copy of
            // every speaker tag.
            itemsContainer.removeAllViews();
            if (session.getSpeakers().size() > 0) {
                itemsContainer.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // строим теги
                ArrayList<Speaker> dms = session.getSpeakers();

                int backColor = context.getResources().getColor(R.color.teal_200);

                for (Speaker em : dms) {
                    try {
                        // Each speaker is handled inside its own try, so a tag that fails to build
                        // is skipped and the remaining speakers are still shown.
                        View tagView = ProgramItemAdapter.inflateTagView(context, appPrefsInstance,
                                positionLabelRu,
                                positionLabelEn, em, backColor);

                        // Re-checks the activity on click, because the fragment may have been
                        // detached since the tag was bound.
                        tagView.setOnClickListener(v -> {
                            MainActivity act = (MainActivity) ExpoProgramItemDetailsFragment.this.getActivity();
                            if (act != null)
                                act.showSpeakerDetailsFragment(em.getId());
                        });
                        itemsContainer.addView(tagView);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            } else {
                itemsContainer.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            // Hidden unconditionally here; the click handler bound below only acts if something
            // else makes the button visible.
            surveyButton.setVisibility(View.GONE);


            // Guards only toUpperCase against a null title; the bold style is added on top of the
            // view's current typeface.
            if (FeatureFlags.isUppercaseTitles()) {
                String ttl = session.localizedTitle(appPrefsInstance);
                if (ttl != null)
                    ttl = ttl.toUpperCase();
                titleView.setText(Html.fromHtml(ttl));
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            } else
                titleView.setText(Html.fromHtml(session.localizedTitle(appPrefsInstance)));


            if (!TextUtils.isEmpty(session.localizedDescription(appPrefsInstance))) {
                // Literal &quot; entities are turned into quotes before HTML parsing; links in the
                // keywords become clickable through the movement method.
                detailsText.setText(Html.fromHtml(session.localizedDescription(appPrefsInstance).replaceAll("&quot;", "\"")));
                detailsText.setVisibility(View.VISIBLE);
                detailsText.setMovementMethod(LinkMovementMethod.getInstance());

            }
            else {
                detailsText.setText(null);
                detailsText.setVisibility(View.GONE);
            }

            // Labels are comma separated. An empty string, or a lone comma surrounded by
            // whitespace, hides the view. For example, "Logistics, IT" gives two lines, each
            // starting with a colored dot.
            String place1 = session.getLabels();

            if (TextUtils.isEmpty(place1) || place1.trim().equalsIgnoreCase(",")) {
                themesText.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder ssbPlace = new SpannableStringBuilder();
                String[] list = place1.split(",");
                for (String s : list) {
                    String tagText = s.trim();

                    // Создаем строку из одного символа ⬤ с добавленным отступом
                    SpannableString circleSpan = new SpannableString("⬤ ");
                    // The span covers only index 0, the dot, whose color comes from
                    // Logger.colorFor of the trimmed tag text; the space and the tag keep the
                    // default text color.
                    circleSpan.setSpan(
                            new ForegroundColorSpan(Logger.colorFor(tagText)),
                            0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    ssbPlace.append(circleSpan);
                    ssbPlace.append(tagText);
                    ssbPlace.append("\n");
                }

                themesText.setText(ssbPlace);
                themesText.setVisibility(View.VISIBLE);
            }

            // Equal start and end show a single time such as "10:00"; otherwise a range such as
            // "10:00 — 11:30" is shown. Locale.US only affects how the format string is applied;
            // the times themselves are already formatted.
            if (!session.getStartDate().equals(session.getEndDate())) {
                dateRangeView.setText(String.format(Locale.US, "%s — %s",
                        timeFormat.format(session.getStartDate()),
                        timeFormat.format(session.getEndDate())));
            } else {
                dateRangeView.setText(String.format(Locale.US, "%s",
                        timeFormat.format(session.getStartDate())));
            }

            // Only the day and month name of the start date, so a session that crosses midnight
            // still shows its first day.
            dateView.setText(dateOnlyFormatDif.format(session.getStartDate()));
            dateView.setVisibility(View.VISIBLE);

            venueView.setText(Html.fromHtml(session.localizedPlainTagline(appPrefsInstance)));
            venueView.setVisibility(View.VISIBLE);
            venueView.setVisibility(View.GONE);


            // Строим Html Описание
            String descript = Html.fromHtml(session.localizedPrename(appPrefsInstance)).toString();
            // The prename is taken through Html.fromHtml as plain text, so markup alone counts as
            // empty and hides the view.
            if (!TextUtils.isEmpty(descript)) {
                summaryText.setText(descript);
                summaryText.setVisibility(View.VISIBLE);
            }
            else summaryText.setVisibility(View.GONE);


            // подписка
            subscribeCheck.setOnCheckedChangeListener(null);
            // The listener is removed before setChecked, so restoring the saved state does not run
            // the handler and reload the data.
            subscribeCheck.setChecked(session.isFavorite(session.getExpositionId()));
            subscribeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // While a sync is running the user's toggle is undone and a message is shown, so
                // the subscription state is not changed mid-sync.
                if (mainInterface.isSyncInProgress()) {
                    mainInterface.showSyncInProgressMessage();
                    buttonView.setChecked(!isChecked);
                    return;
                }
                // The new state goes to the session data holder, which then reloads.
                programData.setConfirmed(isChecked);
                programData.reload();
            });


            // Hidden here, but its handler still works if it is shown elsewhere: it animates
            // maxLines up to the current line count over 300 ms, then hides itself.
            expandButton.setVisibility(View.GONE);

            // кнопка раскрыть
            expandButton.setOnClickListener(v -> {
                ObjectAnimator.ofInt(detailsText, "maxLines", detailsText.getLineCount())
                        .setDuration(300)
                        .start();
                v.setVisibility(View.GONE);
            });



            // Opens the survey screen with the session's whole questions-list string and its
            // exposition id. The result returns through surveyLauncher.
            surveyButton.setOnClickListener(view -> {
                // для незавершенной загрузки
                if (mainInterface.isSyncInProgress()) {
                    mainInterface.showSyncInProgressMessage();
                    return;
                }
                // Передаем список вопросов в экран опроса
                Bundle bundle = new Bundle();
                bundle.putString("quiz_questions_list", session.getQuestionsList());
                bundle.putLong("exposition_id", session.getExpositionId());

                Intent intent = new Intent(context, SurveyActivity.class);
                intent.putExtras(bundle);

                surveyLauncher.launch(intent);
            });

            // Called while the add-comment button still has its layout visibility. loadComments,
            // which setupQuestions calls, copies that visibility to the comments title.
            setupQuestions();

            commentInput.setVisibility(View.GONE);

            // The add-comment button needs both the exposition's setting for this sort order and a
            // sort order of 0.
            if (mainInterface.getExposition().isAskQuestionShown(context, session.getSortOrder()) && session.getSortOrder() == 0) {
                addCommentButton.setVisibility(View.VISIBLE);
            } else
                addCommentButton.setVisibility(View.GONE);




            addCommentButton.setOnClickListener(v -> {
                if (mainInterface.isSyncInProgress()) {
                    mainInterface.showSyncInProgressMessage();
                    return;
                }
                showCommentDialog();
            });

            // Opens the rating dialog for this session. The result listener is registered on the
            // child fragment manager under "RATING_RESULT"; registering again on a later click
            // replaces the earlier listener for that key.
            ratingButton.setOnClickListener(v -> {
                // для незавершенной загрузки
                if (mainInterface.isSyncInProgress()) {
                    mainInterface.showSyncInProgressMessage();
                    return;
                }
                // Передаем ID в экран оценки
                Bundle bundle = new Bundle();
                bundle.putLong("EXPO_PROGRAM_ID", session.getItemId());
                bundle.putLong("EXPO_ID", session.getExpositionId());

                DialogFragment resultDialog = RatingDialogFragment.newInstance(bundle, session);

                getChildFragmentManager().setFragmentResultListener("RATING_RESULT", this, (requestKey, bndl) -> {
                    //обновить рейтинг
                    updateRatingButton();
                    requestDataUpload();
                });

                resultDialog.show(getChildFragmentManager(), "ratingDialogFragment");

            });



            // проверяем активность оценки для этого мероприятия
            ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), appPrefsInstance.getDesiredLanguage());
            // ищем это мероприятие в БД
            var exposition = expositionDao.getById(session.getExpositionId());
            // Rating availability is read from the session's own exposition, loaded by id, while
            // comment availability above uses the host's current exposition.
            if (exposition.isRatingShown(context, session.getSortOrder())) {
                ratingButton.setVisibility(View.VISIBLE);
            } else
                ratingButton.setVisibility(View.GONE);

            // Runs after the visibility checks above and can only hide. A button stays hidden if
            // the session's item id is in the exposition's hidden set for this sort order.
            if (FeatureFlags.isAlternativeDesign()) {

                // SET accessable buttons
                HashSet hiddenComments = mainInterface.getExposition().getHiddenAskIds(context, session.getSortOrder());
                HashSet hiddenRatings = mainInterface.getExposition().getHiddenRateIds(context, session.getSortOrder());

                if (hiddenComments.contains(session.getItemId()))
                    addCommentButton.setVisibility(View.GONE);

                if (hiddenRatings.contains(session.getItemId()))
                    ratingButton.setVisibility(View.GONE);
            }

            // The stream button is shown whenever a link exists, even if no broadcast matches it;
            // the lookup happens only on click.
            if (TextUtils.isEmpty(session.getLink())) {
                streamButton.setVisibility(View.GONE);
            } else
                streamButton.setVisibility(View.VISIBLE);

            // Finds the broadcast by the session's page link at tap time. If there is no match or
            // no activity, the tap does nothing.
            streamButton.setOnClickListener(v -> {
                // пытаемся найти трансляцию по Page link
                BroadcastDao broadcastDao = new BroadcastDao(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                Broadcast item = broadcastDao.getByPageLink(session.getLink());

                if (item != null) {

                    Bundle bundle = new Bundle();
                    bundle.putLong("broadcastId", item.getId());

                    Intent intent = new Intent(context, StreamingActivity.class);
                    intent.putExtras(bundle);

                    Activity act = ExpoProgramItemDetailsFragment.this.getActivity();

                    if (act != null) {
                        act.startActivity(intent);

                    }
                }
            });

            updateRatingButton();

            // Sends an empty bundle to the parent under "EXPO_PROGRAM_DETAILS_RESULT" each time
            // the details are bound; only the key carries meaning.
            Bundle resBundle = new Bundle();
            getParentFragmentManager().setFragmentResult("EXPO_PROGRAM_DETAILS_RESULT", resBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the rating button label in one of two styles. Rated: for a user rating of 4.6,
     * intValue gives 4, so the text is the rate string, " 4", then two spaces, and the final space
     * is replaced by a star image. Unrated, meaning null or 0: two spaces precede the invite
     * string and the first space becomes a gray star.
     */
    private void updateRatingButton() {

        Session session = programData.getExpoProgram();

        Float weight = session.getUserRating();
        session.getAvgRating();
        session.getRatingComment();

        ratingButton.setGravity(Gravity.CENTER);

        // A null rating and a rating of 0 both count as not yet rated.
        if (weight != null && weight != 0) {
            var temlate = context.getResources().getString(R.string.strRate) + " " + weight.intValue() + "  ";
            CenteredImageSpan bmpSpan = new CenteredImageSpan(context, R.drawable.yellow_star);
            SpannableString ratingNumber = new SpannableString(temlate);
            // Flag 34 with the range length-1 to length places the star over the last trailing
            // space; the other space keeps a gap before it.
            ratingNumber.setSpan(bmpSpan, temlate.length() - 1, temlate.length(), 34/*Spanned.SPAN_EXCLUSIVE_INCLUSIVE*/);
            ratingButton.setText(ratingNumber);
            if (FeatureFlags.isAlternativeDesign()) {
                ratingButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_gradient_button_rating, null));
                ratingButton.setTextColor(context.getResources().getColor(R.color.teal_200));
            }
            else {
                ((GradientButton)ratingButton).setGradientColor(context.getResources().getColor(R.color.green_300));
                ratingButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        } else {
            var temlate = "  " + context.getResources().getString(R.string.strRateWouveil);
            CenteredImageSpan bmpSpan = new CenteredImageSpan(context, R.drawable.star_no_vote);
            SpannableString ratingNumber = new SpannableString(temlate);
            // The star replaces the first of the two leading spaces, and the second space
            // separates it from the text.
            ratingNumber.setSpan(bmpSpan, 0, 1, 34/*Spanned.SPAN_EXCLUSIVE_INCLUSIVE*/);
            ratingButton.setText(ratingNumber);
            if (FeatureFlags.isAlternativeDesign()) {
                ratingButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_gradient_button_teal, null));
                ratingButton.setTextColor(context.getResources().getColor(R.color.teal_200));
            } else {
                ((GradientButton)ratingButton).setGradientColor(context.getResources().getColor(R.color.colorPrimary));
                ratingButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * Reloads the comments, then rebuilds the survey question list from the ids stored in the
     * session's questions-list string. Both the list and its title are hidden when no questions
     * are found.
     */
    private void setupQuestions() {
        if (programData == null) return;

        AppPrefs appPrefsInstance = AppPrefs.getInstance(context);

        loadComments();
        // список вопросов

        SurveyQuestionDao dao = new SurveyQuestionDao(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        final Session session = programData.getExpoProgram();

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        String rCode = appPrefs.getDesiredLanguage();

        ArrayList<Question> items = dao.getQuestionsByIds(session.getQuestionsList());

        questionsTitle.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        questionsList.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);

        // A fresh adapter over the items just loaded. The click handler below reads the same list,
        // so positions match.
        questionsList.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                Question question = (Question) getItem(position);
                return question.getQuestionId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View cView = convertView != null ? convertView :
                        LayoutInflater.from(context).inflate(R.layout.fragment_survey_title,
                                parent, false);
                // populate data from the object
                Question currentObject = (Question) getItem(position);

                // Answered questions get gray text on a gray card; unanswered ones get black text
                // on a white card, so open questions stand out.
                int textColor = Color.parseColor("#666666");
                if (currentObject.isPassed()) {
                    cView.findViewById(R.id.questionLayout).setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_gradient_button_gray, null));
                } else {
                    textColor = Color.parseColor("#000000");
                    cView.findViewById(R.id.questionLayout).setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_gradient_button_white, null));
                }


                TextView titleTextView = (TextView) cView.findViewById(R.id.title);
                titleTextView.setTextColor(textColor);

                titleTextView.setText(currentObject.formatTitle(appPrefsInstance));

                return cView;
            }
        });

        // прозрачный белый переходит в белый
        int[] colors = {
                0x00FFFFFF,
                Color.WHITE,
                Color.WHITE
        };
        // Divider that fades from transparent white to white, drawn 8dp high.
        GradientDrawable dividerDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                colors
        );

        int dividerHeight = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                context.getResources().getDisplayMetrics())).intValue();

        questionsList.setDivider(dividerDrawable);
        questionsList.setDividerHeight(dividerHeight);


        // Stores the id first, because both branches end in showSelectedSurveyResults: directly
        // for an answered question, or through the launcher callback after the survey returns
        // RESULT_OK. recId is the adapter's item id, which is the question id, so the survey gets
        // only this one question.
        questionsList.setOnItemClickListener((parent, view, position, recId) -> {
            Question currentObject = items.get(position);

            selectedQuestionId = currentObject.getQuestionId();

            if (currentObject.isPassed())
                showSelectedSurveyResults();
            else {
                // Передаем ID в экран опроса
                Bundle bundle = new Bundle();
                bundle.putString("quiz_questions_list", String.valueOf(recId));
                bundle.putLong("exposition_id", session.getExpositionId());

                Intent intent = new Intent(context, SurveyActivity.class);
                intent.putExtras(bundle);

                surveyLauncher.launch(intent);
            }
        });

    }

    //************************************************ Loading functions ****************************************************

    final void loadComments() {
        // Early exit if data not ready
        if (programData == null || mainInterface == null) return;

        // Builds a store and a speaker DAO in the current language, then reads only the items the
        // store returns as visible for this program item.
        ProgramQuestionStore store = new ProgramQuestionStore(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        SpeakerDao speakerDao = new SpeakerDao(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        ArrayList<ProgramQuestion> questions = store.findVisibleByProgram(programData.getExpoProgram().getItemId());

        // The title follows whatever visibility the add-comment button has at this moment, so its
        // result depends on when loadComments runs relative to populateDetails.
        commentsTitle.setVisibility(addCommentButton.getVisibility());

        // Organize comments
        LinkedHashMap<Long, ProgramQuestion> commentMap = new LinkedHashMap<>();
        LinkedHashMap<Long, ArrayList<ProgramQuestion>> replyMap = new LinkedHashMap<>();

        // Splits items into top-level and replies. For example, A(server id 5), B(server id 0,
        // record id 3), and C and D with parent 5 give commentMap {5: A, -4: B} and replyMap {5:
        // [C, D]}.
        for (ProgramQuestion question : questions) {
            if (question.getPidQuestion() <= 0) {
                // A comment not yet synced has no server id, so it is keyed by a negative value
                // derived from its local id.
                commentMap.put(question.getProgramQuestionId() > 0 ? question.getProgramQuestionId() : -1 - question.getRecordId(), question);
            } else {
                ArrayList<ProgramQuestion> replies = replyMap.get(question.getPidQuestion());

                if (replies == null) {
                    replies = new ArrayList<>();
                    replyMap.put(question.getPidQuestion(), replies);
                }
                replies.add(question);
            }
        }

        // Prepare final comment list
        ArrayList<ProgramQuestion> comments = new ArrayList<>();
        // Keeps the store's order for top-level items and puts each one's replies right after it;
        // the example above becomes [A, C, D, B]. A reply whose parent is not among the visible
        // top-level items is left out.
        for (long commentId : commentMap.keySet()) {
            comments.add(commentMap.get(commentId));
            ArrayList<ProgramQuestion> replies = replyMap.get(commentId);
            if (replies != null) {
                comments.addAll(replies);
            }
        }



        // Speaker rights come from whether any speaker record belongs to the current user; they
        // apply to every row.
        boolean isSpeaker = speakerDao.hasSpeakersForUser(mainInterface.getCurrentUserId());
        // 16dp in pixels; for example, a density of 3.0 gives 48. The adapter uses this value for
        // its rounded corners.
        final int cornerRadius = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                context.getResources().getDisplayMetrics())).intValue();

        // A new adapter replaces the old one on every reload, so rows always reflect the latest
        // store contents.
        commentsList.setAdapter(new CommentAdapter(ExpoProgramItemDetailsFragment.this, comments, replyMap, isSpeaker, cornerRadius, store));
        commentsList.setDividerHeight(0);

        // Asks the adapter that was just set, so an empty thread hides the whole list.
        if (commentsList.getAdapter().getCount() == 0)
            commentsList.setVisibility(View.GONE);
        else
            commentsList.setVisibility(View.VISIBLE);

        // прозрачный белый переходит в белый
        int[] colors = {
                0x00FFFFFF,
                Color.WHITE,
                Color.WHITE
        };
        GradientDrawable dividerDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                colors
        );

        // 0dp converts to 0 pixels, so this divider takes no height and rows touch.
        int dividerHeight = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0,
                context.getResources().getDisplayMetrics())).intValue();

        commentsList.setDivider(dividerDrawable);
        commentsList.setDividerHeight(dividerHeight);

    }

    /**
     * Written by a question click and read by showSelectedSurveyResults, including the deferred
     * call from the survey launcher.
     */
    private long selectedQuestionId;




    /**
     * Dismisses any open dialog first, so only one dialog stays tracked, then builds a multi-line
     * input inside an 8dp-padded container.
     */
    private void showCommentDialog() {

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearLayout.setLayoutParams(layoutParams);

        int padding = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                context.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(padding, padding, padding, padding);

        // Create new input field programmatically
        EditText input = new EditText(context);
        input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setBackground(AppCompatResources.getDrawable(context, R.drawable.rounded_edittext));
        input.setHint(context.getString(R.string.strPrompt));
        input.setSingleLine(false);
        // Later calls override earlier ones: setLines(2) fixes the height at 2 lines, then
        // setMinLines(3) and setMaxLines(5) leave a box of 3 to 5 lines.
        input.setLines(2); // начальное количество строк
        input.setMinLines(3); // минимальное количество строк
        input.setMaxLines(5); // максимальное количество строк
        input.setGravity(Gravity.START); // прижать к левому краю
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        builder.setMessage(null);
        builder.setTitle(context.getString(R.string.strComment));

        linearLayout.addView(input);

        builder.setView(linearLayout);

        // Blank input is ignored. Otherwise a top-level item with parent id 0, the current user's
        // id and name, and the current time in milliseconds is inserted. The upload service is
        // started and the list is reloaded, so the item appears right away under its negative
        // local key.
        builder.setPositiveButton(context.getResources().getString(R.string.strComment),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    Editable newComment = input.getText();
                    // saving by query
                    if (newComment != null) {
                        final Session session = programData.getExpoProgram();
                        ProgramQuestionStore store = new ProgramQuestionStore(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                        final String strVal = newComment.toString();
                        if (!TextUtils.isEmpty(strVal)) {
                            ProgramQuestion question = new ProgramQuestion();
                            question.setProgramId(session.getItemId());
                            question.setQuestionText(strVal);
                            question.setPidQuestion(0L);
                            question.setUserId(mainInterface.getCurrentUserId());
                            question.setAuthorName(mainInterface.getSession().getFullName());
                            question.setCreated(new Date().getTime());
                            store.insert(question);

                            context.startService(new Intent(context, ServiceDranomexApi.class)
                                    .putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                            loadComments();
                        }
                    }
                });

        // Cancel only closes the dialog; nothing is stored.
        builder.setNegativeButton( context.getResources().getString(R.string.strCancel), (dialog, which) -> {
            // Действие при отмене
        });

        currentDialog = builder.show();
    }


    /**
     * Shows results for the exposition of this session and the last selected question id.
     */
    private void showSelectedSurveyResults() {
        QuizResultsDialogFragment quizDialog =
                QuizResultsDialogFragment
                      .newInstance(null, programData.getExpoProgram().getExpositionId(),
                                        selectedQuestionId);

        quizDialog.show(getChildFragmentManager(), "SurveyResultsDialogFragment");
    }

    /**
     * The same dialog for callers outside this fragment, given an explicit fragment manager and
     * ids.
     */
    public static void showSurveyResults(FragmentManager fm, Long expositionId, long questionId) {
        QuizResultsDialogFragment quizDialog =
                QuizResultsDialogFragment
                     .newInstance(null, expositionId,  questionId);

        quizDialog.show(fm, "SurveyResultsDialogFragment");
    }






    /**
     * commentId is the parent's server id from the adapter's reply button, and the inserted reply
     * stores it as its parent. The rest mirrors showCommentDialog, with a green input background
     * and reply labels.
     */
    final void showReplyDialog(long commentId) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearLayout.setLayoutParams(layoutParams);

        int padding = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                context.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(padding, padding, padding, padding);

        // Create new input field programmatically
        EditText input = new EditText(context);
        input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setBackground(AppCompatResources.getDrawable(context, R.drawable.rounded_gradient_button_green));
        input.setHint(context.getString(R.string.strAnswer));
        input.setSingleLine(false);
        input.setLines(2); // начальное количество строк
        input.setMinLines(3); // минимальное количество строк
        input.setMaxLines(5); // максимальное количество строк
        input.setGravity(Gravity.START); // прижать к левому краю
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        builder.setMessage(null);
        builder.setTitle(context.getString(R.string.strReply));

        linearLayout.addView(input);

        builder.setView(linearLayout);

        builder.setPositiveButton(context.getResources().getString(R.string.strReply),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    Editable newComment = input.getText();
                    // saving by query
                    if (newComment != null) {
                        final Session session = programData.getExpoProgram();
                        ProgramQuestionStore store = new ProgramQuestionStore(dataProvider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                        final String strVal = newComment.toString();
                        if (!TextUtils.isEmpty(strVal)) {
                            ProgramQuestion question = new ProgramQuestion();
                            question.setProgramId(session.getItemId());
                            question.setAuthorName(mainInterface.getSession().getFullName());
                            question.setUserId(mainInterface.getCurrentUserId());
                            question.setQuestionText(strVal);
                            // The positive parent id makes loadComments file this item under
                            // replyMap[commentId] and the adapter treat it as a reply.
                            question.setPidQuestion(commentId);
                            question.setCreated(new Date().getTime());
                            store.insert(question);

                            context.startService(new Intent(context, ServiceDranomexApi.class)
                                    .putExtra("COMMAND_NAME", "UPLOAD_DATA"));

                            loadComments();
                        }
                    }
                });

        builder.setNegativeButton( context.getResources().getString(R.string.strCancel), (dialog, which) -> {
            // Действие при отмене
        });

        currentDialog = builder.show();
    }

    // Метод для постоянной загрузки вопросов
    private void refreshCommentsPeriodically() {
        // Stops the loop once onDestroy has shut the executor down; submitting after shutdown
        // would be rejected.
        if (backgroundExecutor.isShutdown() || backgroundExecutor.isTerminated()) {
            return;
        }
        // Runs on the executor's thread. It opens the database by the session's database name,
        // syncs program questions for this exposition, and then always reschedules itself on the
        // main thread after 10 seconds, even after a failure.
        backgroundExecutor.submit(() -> {
            // Загружаем данные с сервера через BackendCommunicator
            DatabaseManager databaseManager
                    = DatabaseManager.getInstance(context,
                    AppSession.getInstance().getDatabaseName());

            ExpositionDao expositionDao = new ExpositionDao(databaseManager.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            BackendCommunicator bCommunicator;

            try {
                // A new communicator is created and initialized on each run.
                bCommunicator = CommunicatorFactory.createBackendCommunicator();
                bCommunicator.initialize(context);

                SyncDataProcessor.syncProgramQuestions(AppPrefs.getInstance(context).getDesiredLanguage(),
                        databaseManager.getDatabase(), bCommunicator,
                        programData.getExpoProgram().getExpositionId());

                // Обновляем списки на главном потоке
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The post may run after the fragment is gone, so it stops unless the fragment
                    // is still added.
                    if (!isAdded()) return;

                    // перезагружаем список вопросов
                    loadComments();
                });
                // Повторяем загрузку каждые 10 секунд
                new Handler(Looper.getMainLooper()).postDelayed(this::refreshCommentsPeriodically, 10000); // 10 sec

            } catch (Exception e) {
                // ошибки синхронизации логируются, загрузка повторяется через 10 секунд
                e.printStackTrace();
                // A failed sync is printed and retried after the same 10-second delay, so the loop
                // continues.
                new Handler(Looper.getMainLooper()).postDelayed(this::refreshCommentsPeriodically, 10000); // 10 sec
            }

        });
    }


    //*******************************************************************************************************

    /**
     * Sending data to backend
     */
    private void requestDataUpload() {
        // Starts the API service with the UPLOAD_DATA command; any failure to start it is only
        // printed.
        try {
            context.startService(new Intent(context, ServiceDranomexApi.class)
                            .putExtra("COMMAND_NAME", "UPLOAD_DATA")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only registers the survey launcher. Data comes through setProgramData, and views come in
     * onCreateView.
     */
    public ExpoProgramItemDetailsFragment () {
        surveyLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // показываем результаты опроса
                        showSelectedSurveyResults();
                    }
                }
        );
    }

    /**
     * Stores the context, then casts it to MainFragmentInterface and opens the database named by
     * the host. A host that does not implement the interface gets a ClassCastException naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        Logger.log("ExpoProgramItemDetailsFragment", "onAttach");

        try {
            mainInterface = (MainFragmentInterface) this.context;
            dataProvider = DatabaseManager.getInstance(this.context, mainInterface.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Binds every field that populateDetails uses, so those calls need this method to have run
     * first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_program_details, container, false);
        }

        ratingButton = (Button) rootView.findViewById(R.id.cardRatingButton);
        streamButton = (GradientButton) rootView.findViewById(R.id.streamButton);
        coverImage = (ImageView) rootView.findViewById(R.id.cardCover);
        summaryText = (TextView) rootView.findViewById(R.id.cardSummary);
        dateView = (TextView) rootView.findViewById(R.id.date);
        dateRangeView = (TextView) rootView.findViewById(R.id.cardDateRange);
        venueView = (TextView) rootView.findViewById(R.id.cardVenue);

        titleView = (TextView) rootView.findViewById(R.id.name);

        itemsContainer = (LinearLayout)rootView.findViewById(R.id.tagsContainer);
        emptyText  = (TextView) rootView.findViewById(R.id.emptyText);

        detailsText = (TextView) rootView.findViewById(R.id.cardDetails);
        expandButton = (Button) rootView.findViewById(R.id.cardExpandButton);

        surveyButton  = (Button) rootView.findViewById(R.id.cardSurveyButton);
        themesText = (TextView) rootView.findViewById(R.id.cardTagKeywords);
        subscribeCheck = (CheckBox) rootView.findViewById(R.id.cardSubscribeCheck);

        questionsList = (CustomListView)rootView.findViewById(R.id.items);
        questionsTitle  = (TextView) rootView.findViewById(R.id.questionsTitle);

        commentsList = (CustomListView)rootView.findViewById(R.id.comments);
        commentsTitle  = (TextView) rootView.findViewById(R.id.commentsTitle);
        addCommentButton = (GradientButton) rootView.findViewById(R.id.addCommentButton);

        commentInput = (EditText) rootView.findViewById(R.id.commentInput);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running sync and marks the executor shut down, which ends the
        // 10-second loop.
        backgroundExecutor.shutdownNow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("ExpoProgramItemDetailsFragment", "onDetach");
        // Both are cleared, so later callbacks see null: loadComments returns early, and the
        // main-thread post checks isAdded.
        this.context = null;
        mainInterface = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // закрыть, если открыто
        if (currentDialog != null) {
            // Closes any comment, reply or delete dialog when the screen is left; the reference
            // itself is kept.
            currentDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("ExpoProgramItemDetailsFragment", "onViewCreated");

        setHasOptionsMenu(true);

        // Binds the views and, through setupQuestions, loads the comment list for the first time.
        populateDetails();

        // Started once per view creation. Each run schedules the next one itself.
        refreshCommentsPeriodically();


    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainInterface != null)
            mainInterface.setSearchVisible(false);
        // Reloads the questions and comments on every resume, for example to show results saved
        // while the survey screen was open; on first display this repeats the load already done in
        // populateDetails.
        setupQuestions();
    }
}

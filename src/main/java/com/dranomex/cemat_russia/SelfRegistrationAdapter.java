/*
 * Builds a single-column self-registration form with a profile row at position 0, one row per
 * visible questionnaire question, and a register-button row last. The constructor loads the
 * exposition's self-registration questions and attaches to each one its directory and that
 * directory's sorted child items. It then computes the visible subset. A question is visible or
 * hidden according to its mapping rule, which checks the selected answers of another question.
 * Text and memo rows write typed text straight back into the question objects. The callback
 * listener supplies the user profile and language spinner setup, and receives the avatar,
 * select-search and register actions.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dranomex.cemat_russia.providers.Anket;
import com.dranomex.cemat_russia.providers.AnketProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.surveys.entities.MappingRule;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SelfRegistrationAdapter extends RecyclerView.Adapter<SelfRegistrationAnketViewHolder> {
    private static final String LOG_TAG = "SelfRegistrationAdapter";
    private final Context mContext;
    private SelfRegistrationAdapterCallbackListener mCallbackListener;
    /**
     * All loaded questions keyed by id, in the order the provider returned them; filtering looks
     * up each rule's linked question here.
     */
    private LinkedHashMap<Long, Anket> mAllAnketQuestions;
    /**
     * Visible questions sorted by ordering; adapter position p, for p from 1 to size, shows the
     * element at index p - 1.
     */
    private ArrayList<Anket> mFilteredAnkets = new ArrayList<>();
    int cornerRadius = 0;
    private HashMap<Long, TextWatcher> mTextWatchers = new HashMap<>();
    private String mDesiredLanguage;
    private String mApiHost;
    private AuxManager mAuxManager;
    private DirectoryProvider mDirectoryProvider;
    private AnketProvider mAnketProvider;
    private int mTextFieldColor;
    private Long mExpositionId;

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder picks one layout per kind.
     */
    private final static int PROFILE_VIEW_TYPE = 0;
    private final static int ANKET_VIEW_TYPE_TEXT = 1;
    private final static int ANKET_VIEW_TYPE_MEMO = 2;
    private final static int ANKET_VIEW_TYPE_SELECT_SEARCH = 3;
    private final static int REGISTRATION_BUTTON_VIEW_TYPE = 1000;

    public interface SelfRegistrationAdapterCallbackListener {
        void onClicked(int position);
        void setupLanguageSpinner(Spinner spinner);
        void onChangeAvatarClicked();
        void onSelectSearchClicked(Anket anketQuestion);
        void onRegisterButtonClicked(ArrayList<Anket> mFilteredAnkets);
        UserProfile getUserProfile();
    }

    /**
     * Host, language and text colour are read once here, so later changes to the desired language
     * are not reflected by an existing adapter. Questions are loaded synchronously through the
     * providers on the calling thread.
     */
    public SelfRegistrationAdapter(Context context, Long expositionId, AnketProvider anketProvider, DirectoryProvider directoryProvider, SelfRegistrationAdapterCallbackListener callbackListener) {
        mContext = context;
        mAnketProvider = anketProvider;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mCallbackListener = callbackListener;
        mExpositionId = expositionId;
        // Converting 0 dp to pixels gives 0 at any screen density.
        cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics())).intValue();
        mAuxManager =  AuxManager.getInstance(context);
        mDesiredLanguage = mAuxManager.getDesiredLanguage();
        mDirectoryProvider = directoryProvider;
        mTextFieldColor = context.getResources().getColor(R.color.textFieldColor);

        // Loading must come before filtering, because filtering iterates mAllAnketQuestions, which
        // stays null until it is loaded.
        initAllQuestions();
        filterAllAnketQuestions();
    }

    /**
     * Only questions with a positive directory id that the provider finds get a temp directory and
     * its child items. Every other question keeps none, which makes its select-search row skip the
     * option list.
     */
    private void initAllQuestions() {
        mAllAnketQuestions = mAnketProvider.selectForSelfRegistration(mExpositionId);

        for (Anket anketQuestion: mAllAnketQuestions.values()) {
            if (anketQuestion.getDirectoryId() > 0) {
                Directory directory = mDirectoryProvider.select(anketQuestion.getDirectoryId());
                if (directory != null) {

                    anketQuestion.setTempDirectory(directory);

                    // Ordering by _ID is the default and is kept only for directory ids 3 and 4.
                    String directories_orderBy = BaseColumns._ID + " ASC";
                    if (directory.getId() != 3 && directory.getId() != 4) {
                        // Directories other than 3 and 4 are sorted by localized title
                        directories_orderBy = DranomexHelper.getLocalizedString("title", "title_en", mDesiredLanguage) + " ASC";
                    }

                    // Child items are loaded per question, with the filter and order chosen above.
                    ArrayList<Directory> arrayList = mDirectoryProvider.selectAllFromCategoryForSelfRegistration(directory.getId(), directories_orderBy);
                    directory.setChildItems(arrayList);
                }
            }
        }
    }

    /**
     * Rebuilds the visible list from scratch on each call, so calling it again with unchanged
     * answers gives the same rows. Call it after answers change so that rules are re-evaluated.
     */
    public void filterAllAnketQuestions() {
        mFilteredAnkets.clear();

        for (Anket anketQuestion: mAllAnketQuestions.values()) {
            MappingRule mappingRule = anketQuestion.getMappingRule();
            if (mappingRule == null) {
                // There is no mapping rule, so add this question always
                mFilteredAnkets.add(anketQuestion);
                continue;
            }

            // The rule's question id is wrapped as a Long to match the map's key type.
            Anket questionAnketQuestion = mAllAnketQuestions.get(Long.valueOf(mappingRule.getQuestionId()));
            if (questionAnketQuestion == null) {
                // Linked question not found, so add it anyway
                mFilteredAnkets.add(anketQuestion);
                continue;
            }

            // True when the linked question currently has the rule's answer among its selected
            // ids. Example: with a rule for question 10, answer 55 and action show, the question
            // is listed only while question 10 has 55 selected; with action hide, only while it
            // does not.
            boolean isQuestionAnswersContainsAnswer = questionAnketQuestion.getTempSelectedAnswerIds().contains(Long.valueOf(mappingRule.getQuestionAnswer()));
            boolean questionFilter;
            switch (mappingRule.getAction()) {
                case show:
                    questionFilter = isQuestionAnswersContainsAnswer;
                    break;
                case hide:
                    questionFilter = !isQuestionAnswersContainsAnswer;
                    break;
                // Actions other than show and hide keep the question visible.
                default:
                    questionFilter = true;
            }

            if (questionFilter) {
                // Add question to filtered list only if filter is true
                mFilteredAnkets.add(anketQuestion);
            }
        }

        // Sort mFilteredAnketQuestions by ordering
        Collections.sort(mFilteredAnkets, new Comparator<Anket>() {
            // Collections.sort is stable, so questions with equal ordering keep the map's
            // insertion order. Explicit comparisons are used instead of subtraction, so large
            // values cannot overflow.
            @Override
            public int compare(Anket anketQuestion1, Anket anketQuestion2) {
                if (anketQuestion1.getOrdering() > anketQuestion2.getOrdering()) return 1;
                if (anketQuestion1.getOrdering() < anketQuestion2.getOrdering()) return -1;
                return 0;
            }
        });

        // A full refresh is needed because rows may appear, vanish or move after filtering.
        notifyDataSetChanged();

    }

    /**
     * Unknown view types fall back to the plain text layout.
     */
    @Override
    public SelfRegistrationAnketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case REGISTRATION_BUTTON_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_register, parent, false);
                break;
            case PROFILE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_profile, parent, false);
                break;
            case ANKET_VIEW_TYPE_SELECT_SEARCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_select_search, parent, false);
                break;
            case ANKET_VIEW_TYPE_MEMO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_memo, parent, false);
                break;
            case ANKET_VIEW_TYPE_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_text, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_selfregistration_text, parent, false);
                break;
        }

        SelfRegistrationAnketViewHolder anketViewHolder = new SelfRegistrationAnketViewHolder(view);

        return anketViewHolder;
    }

    /**
     * A tap on the avatar button is delegated to the listener. Only a non-null stored avatar
     * triggers a load. A newly picked local path takes priority; otherwise a value starting with
     * "/" is prefixed with the API host, for example "/media/a.png" becomes mApiHost +
     * "/media/a.png", and any other value is loaded as given. With disk caching off, every bind
     * fetches the image again instead of reusing a disk copy.
     */
    private void onBindViewHolderProfile(final SelfRegistrationAnketViewHolder viewHolder) {

        viewHolder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onChangeAvatarClicked();
            }
        });

        UserProfile userProfile = mCallbackListener.getUserProfile();
        String userAvatar = userProfile.getAvatar();
        String userNewAvatarPath = userProfile.getNewAvatarPath();

        if (userAvatar != null) {
            if (!TextUtils.isEmpty(userNewAvatarPath)) {
                // new avatar file path, so use it
                Glide.
                        with(mContext).
                        load(userNewAvatarPath).
                        placeholder(R.drawable.no_image_24_circle).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        transform(new MultiTransformation(new CircleCrop())).
                        into(viewHolder.mImageView);

            } else if (userAvatar.startsWith("/")) {
                // Add host to request url
                Glide.
                        with(mContext).
                        load(mApiHost + userAvatar).
                        placeholder(R.drawable.no_image_24_circle).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        transform(new MultiTransformation(new CircleCrop())).
                        into(viewHolder.mImageView);
            } else {
                // Load avatar image from cache or by full url
                Glide.
                        with(mContext).
                        load(userAvatar).
                        placeholder(R.drawable.no_image_24_circle).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        transform(new MultiTransformation(new CircleCrop())).
                        into(viewHolder.mImageView);
            }
        }

        // Populate spinner with languages
        mCallbackListener.setupLanguageSpinner(viewHolder.mLanguageSpinner);
    }

    /**
     * Memo rows bind exactly like text rows; only the inflated layout differs.
     */
    private void onBindViewHolderMemo(SelfRegistrationAnketViewHolder viewHolder, Anket anketQuestion) {
        onBindViewHolderText(viewHolder, anketQuestion);
    }

    /**
     * The title turns red when the question's last check failed, and returns to the normal field
     * colour otherwise.
     */
    private void onBindViewHolderText(final SelfRegistrationAnketViewHolder viewHolder, final Anket anketQuestion) {
        viewHolder.mTextView.setText(anketQuestion.getTitleLocalizedWithRequiredCheck(mAuxManager));
        viewHolder.mEditText.setHint(null);

        if (anketQuestion.isTempCheckFailed()) {
            viewHolder.mTextView.setTextColor(Color.RED);
        } else {
            viewHolder.mTextView.setTextColor(mTextFieldColor);
        }

        // Watchers left from earlier bindings of this recycled view are cleared first, so that the
        // setText below is not written into a previously bound question.
        viewHolder.mEditText.clearTextChangedListeners();
        viewHolder.mEditText.setText(anketQuestion.getTempSelectedOther());
        // The watcher is attached only after setText, so loading the stored text does not echo
        // back into the question.
        viewHolder.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit stores the whole current text on the question; visibility is not
                // re-filtered here.
                anketQuestion.setTempSelectedOther(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * The button text joins the localized titles of the selected directories with ", ". For
     * example, A and B give "A, B". With nothing selected, the button shows the "add" string. A
     * tap hands this question to the listener.
     */
    private void onBindViewHolderSelectSearch(SelfRegistrationAnketViewHolder viewHolder, Anket anketQuestion) {
        viewHolder.mTextView.setText(anketQuestion.getTitleLocalizedWithRequiredCheck(mAuxManager));
        if (anketQuestion.isTempCheckFailed()) {
            viewHolder.mTextView.setTextColor(Color.RED);
        } else {
            viewHolder.mTextView.setTextColor(mTextFieldColor);
        }

        String answerText = "";
        for (Directory directory : anketQuestion.getTempSelectedAnswerDirectories()) {
            if (!TextUtils.isEmpty(answerText)) {
                answerText += ", ";
            }
            answerText += directory.getLocalizedTitle(mAuxManager);
        }

        if (!TextUtils.isEmpty(answerText)) {
            viewHolder.mButton.setText(answerText);
        } else {
            viewHolder.mButton.setText(mContext.getResources().getString(R.string.add));
        }

        viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onSelectSearchClicked(anketQuestion);
            }
        });

        Directory directory = anketQuestion.getTempDirectory();
        // Questions that got no directory in initAllQuestions stop here.
        if (directory == null) {
            return;
        }

        // Build list of answers
        ArrayList<Directory> answeredDirectories = directory.getChildItems();

        // Parallel arrays sized to the child count: the leveled title of each child, and whether
        // that child's id is among the selected answer ids.
        String anketAnswerTexts[] = new String[answeredDirectories.size()];
        boolean anketAnswersChecked[] = new boolean[answeredDirectories.size()];

        int i = 0;
        ArrayList<String> anketAnswers = new ArrayList<>();
        for (Directory answeredDirectory: answeredDirectories) {
            anketAnswerTexts[i] = answeredDirectory.getLeveledTitle(mAuxManager);
            anketAnswersChecked[i] = anketQuestion.getTempSelectedAnswerIds().contains(answeredDirectory.getId());

            anketAnswers.add(answeredDirectory.getLeveledTitle(mAuxManager));

            i++;
        }

    }

    /**
     * The listener receives the adapter's own visible list, not a copy. It therefore reflects the
     * current filtering and any text typed into the questions.
     */
    private void onBindViewHolderRegister(SelfRegistrationAnketViewHolder viewHolder) {
        viewHolder.mGradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onRegisterButtonClicked(mFilteredAnkets);
            }
        });
    }

    /**
     * Dispatches by row kind; the question for a row is looked up from its position.
     */
    @Override
    public void onBindViewHolder(final SelfRegistrationAnketViewHolder viewHolder, final int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case PROFILE_VIEW_TYPE:
                onBindViewHolderProfile(viewHolder);
                break;
            case ANKET_VIEW_TYPE_TEXT:
                onBindViewHolderText(viewHolder, getAnketQuestionByPosition(position));
                break;
            case ANKET_VIEW_TYPE_SELECT_SEARCH:
                onBindViewHolderSelectSearch(viewHolder, getAnketQuestionByPosition(position));
                break;
            case ANKET_VIEW_TYPE_MEMO:
                onBindViewHolderMemo(viewHolder, getAnketQuestionByPosition(position));
                break;
            case REGISTRATION_BUTTON_VIEW_TYPE:
                onBindViewHolderRegister(viewHolder);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One profile row plus one button row plus the visible questions. For example, 3 questions
        // give 5 rows, at positions 0 to 4.
        return 2 + mFilteredAnkets.size();
    }

    /**
     * Shifts past the profile row, and returns null for position 0 and for the button position.
     */
    private Anket getAnketQuestionByPosition(int position) {
        if (position >= 1 && position - 1 < mFilteredAnkets.size()) {
            return mFilteredAnkets.get(position - 1);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return PROFILE_VIEW_TYPE;
        }

        // With 3 visible questions, position 4 is the register button.
        if (position == mFilteredAnkets.size() + 1) {
            return REGISTRATION_BUTTON_VIEW_TYPE;
        }

        Anket anketQuestion = getAnketQuestionByPosition(position);
        // Positions with no question fall back to the text type.
        if (anketQuestion == null) {
            return ANKET_VIEW_TYPE_TEXT;
        }

        // Question types 3, 4 and 16 use the select-search row, type 6 uses the memo row, and
        // every other type uses a plain text row.
        switch (anketQuestion.getType()) {
            case 3:
            case 4:
            case 16:
                return ANKET_VIEW_TYPE_SELECT_SEARCH;
            case 6:
                return ANKET_VIEW_TYPE_MEMO;
            default:
                return ANKET_VIEW_TYPE_TEXT;
        }
    }

}

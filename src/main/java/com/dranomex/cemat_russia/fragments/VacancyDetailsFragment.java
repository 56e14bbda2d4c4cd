/*
 * Shows one program item: its title, company block, description, coloured labels, favourite
 * checkbox and a threaded list of questions and replies. onAttach takes the host as
 * MainFragmentInterface and opens the user's DatabaseManager, and onCreateView finds the views.
 * onViewCreated then calls bindViews, which pulls the ExpoProgramItem from mExhibitorListener and
 * fills the screen. The ask and reply dialogs write a ProgramQuestion through
 * ProgramQuestionsProvider, start ServiceDranomexApi with the UPLOAD_DATA command and rebuild the
 * question list. Every dialog shares the single mAlertDialog slot, which is dismissed before a new
 * ask or reply dialog opens and again in onPause.
 */
package com.dranomex.cemat_russia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.dranomex.cemat_russia.CompanyDetailsActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.VacancyDetailsActivity;
import com.dranomex.cemat_russia.dialogs.ExpoTourDialog;
import com.dranomex.cemat_russia.dialogs.SurveyResultsDialogFragment;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ProgramQuestion;
import com.dranomex.cemat_russia.providers.ProgramQuestionsProvider;
import com.dranomex.cemat_russia.providers.SpeakerProvider;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.ui.CustomListView;
import com.dranomex.cemat_russia.ui.GradientButton;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

public	class	VacancyDetailsFragment	extends	Fragment
{
			private	static	final	String	LOG_TAG="VacancyDetailsFragment";
			private		Context mContext;
			/**
			 * Supplies the displayed ExpoProgramItem and receives favourite toggles and list
			 * refresh requests; most binding and question code reads the item through it on each
			 * call.
			 */
			private		ExpoTourDialog.ExpoTourDialogInterface	mExhibitorListener;
			/**
			 * Host activity cast in onAttach; gives the current user's id, name and GUID and
			 * controls search visibility. It is cleared in onDetach.
			 */
			private		ExpositionFragment.MainFragmentInterface	mCallbackListener=null;
			MenuItem	mFilterMenuItem;

			private View mView;
			private ImageView	mImageView;
			private TextView mNameTextView;
			private TextView mSpeakersTextView;
			private TextView mDescriptionTextView;
			private Button mMoreImageButton;
			private TextView mLabelsTextView;
			private LinearLayout mSpeakersLinearLayout;
			private CheckBox mCheckBox;
			private TextView mDateTextView;
			private TextView mDurationTextView;
			private TextView mHallNameTextView;
			private TextView mPrenameTextView;
			private Button	mQizImageButton;
			private CustomListView		mQuizListView;
			private TextView	mQuizTextView;
			private CustomListView mProgramQuestionsListView;
			private TextView mProgramQuestionsTextView;
			private GradientButton	mAskAQuestionButton;
			private EditText mQuestionEditText;
			/**
			 * Opened in onAttach for the current user's GUID; every ProgramQuestionsProvider and
			 * SpeakerProvider here is built on its database.
			 */
			private DatabaseManager mDatabaseManager;

			/**
			 * Holds the most recently shown dialog, so a new ask or reply dialog, or onPause, can
			 * dismiss it first.
			 */
			private AlertDialog	mAlertDialog=null;
			/**
			 * Question id that showQuizResults passes to SurveyResultsDialogFragment.
			 */
			private	long mLastClickedQuizQuestionId;
			public TextView mCompanyTypeTextView;
			public TextView mCompanyTextView;
			public ImageView mCompanyLogoImageView;
			public GradientButton mDetailsGradientButton;
			/**
			 * Registered in a field initializer because registerForActivityResult must be called
			 * before the fragment is created. A RESULT_OK result opens the survey results dialog;
			 * any other result code is ignored.
			 */
			ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					new ActivityResultCallback<ActivityResult>() {
						@Override
						public void onActivityResult(ActivityResult result)
						{
							if (result.getResultCode() == Activity.RESULT_OK) 
							{
								showQuizResults();
							}
						}
					});			

			public			static	final	String	EXPO_PROGRAM_ITEM_ID	= "expo_program_item_id";
			public			static	final	String	EXPOSITION_ID	= "exposition_id";
				
			public ExpoTourDialog.ExpoTourDialogInterface getExhibitorListener()
			{
				return mExhibitorListener;
			}
			public void setExhibitorListener(ExpoTourDialog.ExpoTourDialogInterface exhibitorListener)
			{
				this.mExhibitorListener = exhibitorListener;
			}
			/**
			 * The listener is stored only in a field of the new instance and is the fragment's
			 * source for the program item shown.
			 */
			public	static	VacancyDetailsFragment	newInstance(ExpoTourDialog.ExpoTourDialogInterface listener)
			{
				VacancyDetailsFragment    fragment = new VacancyDetailsFragment();

				fragment.setExhibitorListener(listener);

				return fragment;
			}

	@Override
	public	View	onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		// The inflated view is kept, so a later onCreateView returns the same tree rather than
		// inflating a new one.
		if (mView==null) {
			mView =    layoutInflater.inflate(R.layout.fragment_vacancy_details,    viewGroup, false);
		}

		// The lookups run on every onCreateView call, so the fields always point into the view
		// that is returned.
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
		mCompanyLogoImageView = mView.findViewById(R.id.companyLogoImageView);
		mCompanyTypeTextView = mView.findViewById(R.id.companyTypeTextView);
		mCompanyTextView = mView.findViewById(R.id.companyTextView);
		mDetailsGradientButton = mView.findViewById(R.id.detailsGradientButton);

		return	mView;
	}

	/**
	 * Fills every part of the screen from the listener's current ExpoProgramItem. It is safe to
	 * call again (onSyncCompleted does) because each section sets both its content and its
	 * visibility.
	 */
	private	void	bindViews()	{
		try
		{
			// Inside VacancyDetailsActivity the company details button is hidden.
			if (this.getActivity() instanceof VacancyDetailsActivity) {
				mDetailsGradientButton.setVisibility(View.GONE);
			}

			ActionBar actionBar	= ((AppCompatActivity) this.getActivity()).getSupportActionBar();
			ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
			AuxManager aux = AuxManager.getInstance(mContext);

			// Html.fromHtml followed by toString leaves plain text without markup for the action
			// bar title.
			actionBar.setTitle(Html.fromHtml(expoProgramItem.getNameLocalized(aux)).toString());
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			String host = AuxManager.getInstance(mContext).getApiHost();

			Company company = expoProgramItem.getCompany();

			// A null company hides the logo, the company name and the type label together.
			if (company != null) {
				mCompanyLogoImageView.setVisibility(View.VISIBLE);
				mCompanyTextView.setVisibility(View.VISIBLE);
				mCompanyTypeTextView.setVisibility(View.VISIBLE);

				if (mCompanyLogoImageView!=null) {
					String url = company.getLogo();

					if (!TextUtils.isEmpty(url)) {
						// Absolute http or https URLs load as they are; any other value is treated
						// as a path on the API host, so "/img/a.png" loads from host +
						// "/img/a.png". The comparison ignores case.
						if (url.toLowerCase().startsWith("http://")||url.toLowerCase().startsWith("https://")) {
							Glide.with(mContext).load(url)

									.transform(new MultiTransformation<Bitmap>(new CenterInside()))
									.into(mCompanyLogoImageView);
						} else {
							Glide.with(mContext).load(host+url)

									.transform(new MultiTransformation<Bitmap>(new CenterInside()))
									.into(mCompanyLogoImageView);
						}
					} else {
						// With no logo URL the bundled no_image drawable goes through the same
						// CenterInside transform.
						Drawable d = mContext.getDrawable(R.drawable.no_image);
						Glide.with(mContext).load(d)

								.transform(new MultiTransformation<Bitmap>(new CenterInside()))
								.into(mCompanyLogoImageView);
					}
				}

				mCompanyTypeTextView.setText(mContext.getResources().getString(R.string.vacance_company_type_participant));
				mCompanyTextView.setText(Html.fromHtml(company.getNameLocalized(aux)));
			} else {
				mCompanyLogoImageView.setVisibility(View.GONE);
				mCompanyTextView.setVisibility(View.GONE);
				mCompanyTypeTextView.setVisibility(View.GONE);
			}

			Float topCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics()));
			AuxManager.getInstance(mContext).getDesiredLanguage();

			mNameTextView.setText(Html.fromHtml(expoProgramItem.getNameLocalized(aux)));

			// Description HTML becomes trimmed plain text, and the view is hidden when the
			// localized description is empty.
			if (!TextUtils.isEmpty(expoProgramItem.getDescriptionLocalized(aux))) {
				mDescriptionTextView.setText(Html.fromHtml(expoProgramItem.getDescriptionLocalized(aux)).toString().trim());
				mDescriptionTextView.setVisibility(View.VISIBLE);
			} else {
				mDescriptionTextView.setText(null);
				mDescriptionTextView.setVisibility(View.GONE);
			}


			final String labels = expoProgramItem.getLabels();

			// A labels value of "A, B" becomes two lines, "⬤ A" and "⬤ B", each ending in a
			// newline. Null, empty or a lone comma (blanks around it are trimmed) hides the view.
			if (!TextUtils.isEmpty(labels) && !labels.trim().equalsIgnoreCase(",")) {
				SpannableStringBuilder spanBuilder = null;
				spanBuilder = new SpannableStringBuilder();
				String[] names = labels.split(",");
				for (String name : names) {
					name = name.trim();
					final String bullet = "⬤ ";
					SpannableString bulletSpan = new SpannableString(bullet);
					// The span covers index 0 to 1, so only the bullet glyph takes the label's
					// colour; the space and the name keep the default colour.
					bulletSpan.setSpan(new ForegroundColorSpan(DranomexHelper.getColorForLabelLabMed(name)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanBuilder.append(bulletSpan);
					spanBuilder.append(name);
					spanBuilder.append("\n");
				}
				mLabelsTextView.setText(spanBuilder);
				mLabelsTextView.setVisibility(View.VISIBLE);
			} else {
				mLabelsTextView.setVisibility(View.GONE);
			}

			String prenameLocalized = expoProgramItem.getPrenameLocalized(aux);
			if (!TextUtils.isEmpty(prenameLocalized)) {
				mPrenameTextView.setText(prenameLocalized);
				mPrenameTextView.setVisibility(View.VISIBLE);
			} else {
				mPrenameTextView.setVisibility(View.GONE);
			}

			// The listener is removed before setChecked so that restoring the stored state does
			// not call setFavorite; it is attached again afterwards.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(expoProgramItem.isFavorite(expoProgramItem.getExpositionId()));
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The favourite is saved through the listener first, and only then is the list
					// asked to refresh, so the refresh sees the new state.
					mExhibitorListener.setFavorite(isChecked);
					mExhibitorListener.updateRecyclerView();
				}
			});

			mDetailsGradientButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Opens the item's company with position 0; the "exposition_id" key is the
					// same string as EXPOSITION_ID.
					Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
					intent.putExtra("company_id", Long.valueOf(expoProgramItem.getCompanyId()));
					intent.putExtra("company_position", 0);
					intent.putExtra("exposition_id", Long.valueOf(expoProgramItem.getExpositionId()));
					mContext.startActivity(intent);
				}
			});

		} catch (Exception e) {
			// Any exception ends binding at the failing step and is only printed: views bound
			// earlier show the new item, and views after it keep whatever they showed before.
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog whose text is stored as a reply to question pidQuestion. It shares the rest
	 * of its steps with showAskAQuestionDialog.
	 */
	private void showReplyAQuestionDialog(long pidQuestion) {
		// Only one dialog is tracked at a time; an earlier one is closed before the new one
		// replaces it in mAlertDialog.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 8dp in pixels, cut to an int by intValue; at a density of 2.75 that is 22.0, which stays
		// 22 px.
		float margin8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
		int margin8int = Float.valueOf(margin8).intValue();
		mainLayout.setPadding(margin8int, margin8int, margin8int, margin8int);

		final EditText editText = new EditText(mContext);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));
		editText.setHint(mContext.getString(R.string.program_question_answer_hint));
		editText.setSingleLine(false);
		// The later setMinLines and setMaxLines calls override the 2 set here, so the box shows
		// three to five lines.
		editText.setLines(2);
		editText.setMinLines(3);
		editText.setMaxLines(5);
		editText.setGravity(Gravity.START);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		alertDialog.setMessage(null);
		alertDialog.setTitle(mContext.getString(R.string.program_question_reply));

		mainLayout.addView(editText);

		alertDialog.setView(mainLayout);
		alertDialog.setPositiveButton(mContext.getResources().getString(R.string.program_question_reply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editable text = editText.getText();
				// Empty input saves nothing and the dialog simply closes; only non-empty text
				// becomes a ProgramQuestion.
				if (text != null) {
					ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
					ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
					String questionText = text.toString();
					if (!TextUtils.isEmpty(questionText)) {
						ProgramQuestion programQuestion = new ProgramQuestion();
						programQuestion.setProgramId(expoProgramItem.getId());
						programQuestion.setAuthorName(mCallbackListener.getCurrentUsername());
						programQuestion.setUserId(mCallbackListener.getCurrentUserId());
						programQuestion.setQuestionText(questionText);
						// A positive pid marks the row as a reply to that question;
						// setProgramQuestionsAdapter nests it under its parent.
						programQuestion.setPidQuestion(pidQuestion);
						programQuestion.setCreated(new Date().getTime());
						programQuestionsProvider.insertOrReplace(programQuestion);
						// The row is written locally first, and the service is then asked to
						// upload pending data.
						mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
						// The list is rebuilt from the database so the new reply appears at once.
						setProgramQuestionsAdapter();
					}
				}
			}
		});
		// Cancel has no action of its own; the dialog closes by itself.
		alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// show() returns the dialog, which is kept so it can be dismissed later.
		mAlertDialog = alertDialog.show();
	}

	/**
	 * Same flow as the reply dialog, with its own title and hint, but the saved row has pid 0, so
	 * it is listed as a top-level question.
	 */
	private void showAskAQuestionDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		float margin8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
		int margin8int = Float.valueOf(margin8).intValue();
		mainLayout.setPadding(margin8int, margin8int, margin8int, margin8int);

		final EditText editText = new EditText(mContext);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));
		editText.setHint(mContext.getString(R.string.program_question_hint));
		editText.setSingleLine(false);
		editText.setLines(2);
		editText.setMinLines(3);
		editText.setMaxLines(5);
		editText.setGravity(Gravity.START);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		alertDialog.setMessage(null);
		alertDialog.setTitle(mContext.getString(R.string.ask_a_question));

		mainLayout.addView(editText);

		alertDialog.setView(mainLayout);
		alertDialog.setPositiveButton(mContext.getResources().getString(R.string.ask_a_question), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editable text = editText.getText();
						if (text != null) {
							ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
							ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
							String questionText = text.toString();
							if (!TextUtils.isEmpty(questionText)) {
								ProgramQuestion programQuestion = new ProgramQuestion();
								programQuestion.setProgramId(expoProgramItem.getId());
								programQuestion.setQuestionText(questionText);
								// Pid 0 puts the question at the top level in
								// setProgramQuestionsAdapter.
								programQuestion.setPidQuestion(0L);
								programQuestion.setUserId(mCallbackListener.getCurrentUserId());
								programQuestion.setAuthorName(mCallbackListener.getCurrentUsername());
								programQuestion.setCreated(new Date().getTime());
								programQuestionsProvider.insertOrReplace(programQuestion);
								mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
								setProgramQuestionsAdapter();
							}
						}
					}
				});
		alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mAlertDialog = alertDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any open question dialog when the fragment pauses, so it does not stay on screen
		// over a paused fragment.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Reads every question of the current program and orders them as threads: each top-level
	 * question is followed by its replies. It then installs a two-type adapter whose rows offer
	 * reply and delete depending on the current user.
	 */
	private void setProgramQuestionsAdapter() {

		// Without the listener there is no program id to query, so the list is left as it is.
		if (mExhibitorListener == null) return;

		final ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
		final SpeakerProvider speakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
		ArrayList<ProgramQuestion> all = programQuestionsProvider.selectByProgramId(mExhibitorListener.getExpoProgramItem().getId());
		// The list hides when there are no questions, but its heading stays visible, presumably so
		// the ask button area still makes sense.
		mProgramQuestionsListView.setVisibility(all.size() > 0 ? View.VISIBLE : View.GONE);
		mProgramQuestionsTextView.setVisibility(View.VISIBLE);

		// Top-level questions and their replies, grouped by parent question id
		LinkedHashMap<Long, ProgramQuestion> pidQuestions = new LinkedHashMap<>();
		LinkedHashMap<Long, ArrayList<ProgramQuestion>> replies = new LinkedHashMap<>();
		for (ProgramQuestion programQuestion : all) {
			// Rows with pid 0 or less are top-level and keyed by their own id; a later row with
			// the same id replaces the earlier one but keeps the first position. Other rows are
			// collected under their pid.
			if (programQuestion.getPidQuestion() <= 0) {
				pidQuestions.put(programQuestion.getProgramQuestionId(), programQuestion);
			} else {
				if (replies.get(programQuestion.getPidQuestion()) == null) {
					replies.put(programQuestion.getPidQuestion(), new ArrayList<ProgramQuestion>());
				}
				replies.get(programQuestion.getPidQuestion()).add(programQuestion);
			}
		}

		final ArrayList<ProgramQuestion> programQuestionsToDisplay = new ArrayList<>();
		// Input Q5, R(pid 5), Q7, R2(pid 5) gives Q5, R, R2, Q7. Replies whose parent id is not
		// among the top-level questions are left out.
		for (Long pidQuestionId : pidQuestions.keySet()) {
			ProgramQuestion pidQuestion = pidQuestions.get(pidQuestionId);
			programQuestionsToDisplay.add(pidQuestion);
			ArrayList<ProgramQuestion> replyLevel = replies.get(pidQuestionId);
			if (replyLevel != null) {
				programQuestionsToDisplay.addAll(replyLevel);
			}
		}

		// Looked up once per rebuild and shared by every row's button visibility.
		boolean isCurrentUserSpeaker = speakerProvider.isUserSpeaker(mCallbackListener.getCurrentUserId());

		mProgramQuestionsListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return programQuestionsToDisplay.size();
			}

			@Override
			public Object getItem(int position) {
				return programQuestionsToDisplay.get(position);
			}

			@Override
			public long getItemId(int position) {
				return ((ProgramQuestion) getItem(position)).getInternalId();
			}

			@Override
			public int getViewTypeCount() {
				// Top-level rows and replies use different layouts, so the list keeps two
				// recycling pools and never hands a reply row to a question.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Type 1 for replies (pid above 0), type 0 for top-level questions; this matches
				// the isReply test in getView.
				return ((ProgramQuestion) getItem(position)).getPidQuestion() > 0 ? 1 : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ProgramQuestion programQuestion = (ProgramQuestion) getItem(position);
				boolean isReply = programQuestion.getPidQuestion() > 0;
				View row = convertView;

				// Recycled rows always come from the same view type, so the layout is picked only
				// when a new row is inflated.
				if (row == null) {
					int resource = isReply ? R.layout.grid_cell_program_question_reply : R.layout.grid_cell_program_question;
					row = LayoutInflater.from(mContext).inflate(resource, parent, false);
				}

				TextView textView = row.findViewById(R.id.textView);
				TextView nameTextView = row.findViewById(R.id.nameTextView);
				TextView dateTextView = row.findViewById(R.id.dateTextView);
				Button replyButton = row.findViewById(R.id.replyButton);
				Button deleteButton = row.findViewById(R.id.deleteButton);

				// Delete shows for a speaker on every row, and for anyone else only on rows they
				// wrote themselves.
				deleteButton.setVisibility(isCurrentUserSpeaker || programQuestion.getUserId() == mCallbackListener.getCurrentUserId() ? View.VISIBLE : View.GONE);
				// Only a speaker sees Reply, and only on top-level rows, so replies never nest
				// deeper than one level.
				replyButton.setVisibility(isReply || !isCurrentUserSpeaker ? View.GONE : View.VISIBLE);

				nameTextView.setText(programQuestion.getAuthorName());
				// Day without a leading zero, two-digit month and year, and 24-hour time, always
				// shown in Moscow time whatever the device's zone.
				SimpleDateFormat fmt = new SimpleDateFormat("d.MM.yy HH:mm", Locale.getDefault());
				TimeZone timeZone = TimeZone.getTimeZone("Europe/Moscow");
				fmt.setTimeZone(timeZone);
				dateTextView.setText(fmt.format(new Date(programQuestion.getCreated())));
				textView.setText(programQuestion.getQuestionText());
				replyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showReplyAQuestionDialog(programQuestion.getProgramQuestionId());
					}
				});
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
						alertDialog.setMessage(mContext.getResources().getString(R.string.dialog_ask_for_delete) + "\n\n" + "\"" + programQuestion.getQuestionText() + "\"");
						// The negative button, labelled with the agree string, is the one that
						// deletes; the neutral button cancels.
						alertDialog.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is only marked as deleted. The list is rebuilt from the
								// database, and then the upload service is started to send the
								// change.
								programQuestionsProvider.markAsDeletedProgramQuestionId(programQuestion);

								setProgramQuestionsAdapter();

								mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
							}
						});
						alertDialog.setNeutralButton(R.string.cancel, null);
						// Stored so that onPause can close the confirmation too.
						mAlertDialog = alertDialog.show();
					}
				});
				return row;
			}
		});
		// ARGB colours: with RIGHT_LEFT, fully transparent white at the right edge fades into
		// opaque white across the rest of the divider.
		int[] colors = {0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
		GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		mProgramQuestionsListView.setDivider(divider);
		// Divider height is 8dp turned into whole pixels.
		float value = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
		int dividerHeightPixels = Float.valueOf(value).intValue();
		mProgramQuestionsListView.setDividerHeight(dividerHeightPixels);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		DranomexHelper.logVerbose(LOG_TAG, "onViewCreated");

		setHasOptionsMenu(true);
		// Binding runs here because the view fields found in onCreateView are ready and onAttach
		// has already set mContext and mExhibitorListener's host.
		bindViews();
	}
	/**
	 * Методы {@link Fragment} жизненного цикла фрагмента
	 */

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		mContext = context;
		DranomexHelper.logVerbose(LOG_TAG, "onAttach");
		try {

			// The host activity must implement MainFragmentInterface; otherwise attaching fails
			// with a ClassCastException that names the context.
			mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
			// The database is chosen by the current user's GUID, so the questions shown are that
			// user's local data.
			mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
		}
		catch (ClassCastException ccx)	{
			throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DranomexHelper.logVerbose(LOG_TAG, "onDetach");
		// Context and host are released here; later calls that reach them depend on the fragment
		// being attached again.
		mContext = null;
		mCallbackListener = null;
	}

	private void showQuizResults() {
		// The first argument is passed as null; the exposition comes from the current item and the
		// question from mLastClickedQuizQuestionId.
		SurveyResultsDialogFragment resultsDialogFragment = SurveyResultsDialogFragment.newInstance(null, mExhibitorListener.getExpoProgramItem().getExpositionId(), mLastClickedQuizQuestionId);
		resultsDialogFragment.show(getChildFragmentManager(), "SurveyResultsDialogFragment");
	}

	public void onSyncCompleted(){
		// A sync can finish while the fragment is detached and mContext is null, so binding
		// happens only while it is added.
		if (!isAdded()) {
			return;
		}
		bindViews();
	}

	/**
	 * Does nothing; this screen does not filter by search query.
	 */
	public void onActionSearch(String query) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the host's search while this screen is shown. The null check covers a call after
		// onDetach has cleared the host.
		if (mCallbackListener != null) {
			mCallbackListener.setSearchVisibility(false);
		}
	}
}

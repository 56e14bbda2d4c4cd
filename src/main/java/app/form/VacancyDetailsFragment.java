/*
 * Fills a vacancy detail screen from the Session item that an ExpoTourDialog.ProgramItemListener
 * presenter supplies. newInstance sets the presenter, and onAttach requires the host to implement
 * MainFragmentInterface and opens its database. onCreateView looks up the views, and onViewCreated
 * calls bindVacancyDetails to write the title, company block, description, skills, salary and
 * favorite state. Toggling the favorite box writes back through the presenter and asks it to
 * reload, and a result-OK return from a launched activity opens the quiz results dialog.
 */
package app.form;

import app.main.MainFragmentInterface;
import app.db2.EventCard;
import app.db2.Session;
import app.expo.screens.ExpoTourDialog;
import app.expo.screens.QuizResultsDialogFragment;
import app.expo.screens.TrackedFragment2;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.CompanyDetailsActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.VacancyDetailsActivity;
import com.dranomex.cemat_russia.ui.CustomListView;
import com.dranomex.cemat_russia.ui.GradientButton;

import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class VacancyDetailsFragment extends TrackedFragment2 {

    /**
     * Host activity cast in onAttach; used to hide navigation on resume and cleared on detach.
     */
    private MainFragmentInterface hostListener;
    /**
     * Dismissed on pause when set.
     */
    private AlertDialog dialog = null;

    private ImageView logoView;
    private LinearLayout detailsLayout;
    private TextView timeView, dateView, locationView, descriptionView, addressView, workHoursView, skillsView, salaryView, similarTitleView, relatedTitleView;
    public TextView companyLabel, companyNameView;
    private Button applyButton;
    private Button shareButton;
    private CheckBox favoriteCheckBox;
    private CustomListView similarListView;
    private CustomListView relatedListView;
    private EditText inputView;
    private GradientButton actionButton;
    public GradientButton companyButton;
    public ImageView companyLogo;


    private Context context;
    private View rootView;
    /**
     * Source of the vacancy shown and target of favorite changes; it must be set before the view
     * is created, because bindVacancyDetails reads it.
     */
    private ExpoTourDialog.ProgramItemListener presenter;
    private DatabaseManager session;

    /**
     * Passed to the quiz results dialog as its third argument.
     */
    private long expositionId;

    // -1 is Activity.RESULT_OK
    ActivityResultLauncher resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if(result.getResultCode() == -1)
            showSurveyResults();
    });

    static public VacancyDetailsFragment newInstance(ExpoTourDialog.ProgramItemListener listener) {
        VacancyDetailsFragment vacancyDetailsFragment = new VacancyDetailsFragment();

        vacancyDetailsFragment.setListener(listener);

        return vacancyDetailsFragment;
    }

    /**
     * Runs once per view creation; the whole body sits in one try, so an exception stops binding
     * at that point and later views keep their layout defaults.
     */
    private void bindVacancyDetails() {

        try {

            // When the host is the vacancy details activity, the button that leads to the company
            // is hidden.
            if (requireActivity() instanceof VacancyDetailsActivity)
                companyButton.setVisibility(View.GONE);

            // The host must be an AppCompatActivity with a support action bar; otherwise the cast
            // or setTitle fails into the catch.
            ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();

            Session vacancy = presenter.getExpoProgram();

            AppPrefs localeKey = AppPrefs.getInstance(context);

            // HTML in the title is parsed and flattened to plain text for the action bar.
            actionBar.setTitle(Html.fromHtml(vacancy.localizedTitle(localeKey)).toString());

            // Inherited tracking fields that name this screen and the vacancy shown.
            sessionKey = "VacancyDetails";
            fromId = vacancy.getItemId();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            String serverHost = AppPrefs.getInstance(context).getApiHost();

            // A null venue means there is no company, and the logo, label and name are hidden.
            EventCard company = vacancy.getVenue();

            if (company != null) {
                companyLogo.setVisibility(View.VISIBLE);
                companyNameView.setVisibility(View.VISIBLE);
                companyLabel.setVisibility(View.VISIBLE);

                if (companyLogo != null) {

                    String src = company.getLogo();

                    // relative logo paths are resolved against the server address
                    if (!TextUtils.isEmpty(src)) {
                        if (src.toLowerCase().startsWith("http://") || src.toLowerCase().startsWith("https://"))
                            Glide.with(context)
                                .load(src)
                                .transform(new MultiTransformation(new CenterCrop()))
                                .into(companyLogo);
                        else
                            Glide.with(context)
                                .load(serverHost + src)
                                .transform(new MultiTransformation(new CenterCrop()))
                                .into(companyLogo);
                    } else
                        Glide.with(context)
                            .load(context.getDrawable(R.drawable.ic_video_black_24dp))
                            .transform(new MultiTransformation(new CenterCrop()))
                            .into(companyLogo);
                }

                companyLabel.setText(context.getResources().getString(R.string.company_content_description));
                companyNameView.setText(Html.fromHtml(company.getDisplaySpeaker(localeKey)));

            } else {
                companyLogo.setVisibility(View.GONE);
                companyNameView.setVisibility(View.GONE);
                companyLabel.setVisibility(View.GONE);
            }

            int spacingPx = Float
                .valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics()))
                .intValue();

            AppPrefs.getInstance(context).getDesiredLanguage();

            // The description view shows the title as formatted HTML, while the address view below
            // gets the description as trimmed plain text.
            descriptionView.setText(Html.fromHtml(vacancy.localizedTitle(localeKey)));

            if (!TextUtils.isEmpty(vacancy.localizedDescription(localeKey))) {
                addressView.setText(Html.fromHtml(vacancy.localizedDescription(localeKey)).toString().trim());
                addressView.setVisibility(View.VISIBLE);
            } else {
                addressView.setText(null);
                addressView.setVisibility(View.GONE);
            }

            String skills = vacancy.getLabels();

            // A skills string that holds only a comma has nothing to list.
            if (!TextUtils.isEmpty(skills) && !skills.trim().equalsIgnoreCase(",")) {

                SpannableStringBuilder str = new SpannableStringBuilder();

                String[] skillsList = skills.split(",");

                for (String skill : skillsList) {

                    skill = skill.trim();

                    // The span covers index 0 to 1, only the dot, colored by Logger.colorFor; the
                    // skill text keeps the default color. Example: "Java, SQL" gives the lines "⬤
                    // Java" and "⬤ SQL", each ending in a newline.
                    SpannableString tmpString = new SpannableString("⬤ ");
                    int skillColor = Logger.colorFor(skill);
                    tmpString.setSpan(new ForegroundColorSpan(skillColor), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    str.append(tmpString);
                    str.append(skill);
                    str.append("\n");
                }

                skillsView.setText(str);
                skillsView.setVisibility(View.VISIBLE);
            } else {
                skillsView.setVisibility(View.GONE);
            }

            // Salary text comes from localizedPrename; an empty value hides the view.
            String salary = vacancy.localizedPrename(localeKey);

            if (!TextUtils.isEmpty(salary)) {
                salaryView.setText(salary);
                salaryView.setVisibility(View.VISIBLE);
            } else
                salaryView.setVisibility(View.GONE);

            // The listener is removed first so that setting the stored state does not fire
            // setConfirmed and reload.
            favoriteCheckBox.setOnCheckedChangeListener(null);
            // Favorite state is looked up for the vacancy's own exposition id.
            favoriteCheckBox.setChecked(vacancy.isFavorite(vacancy.getExpositionId()));
            favoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                presenter.setConfirmed(isChecked);

                presenter.reload();
            });

            companyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, CompanyDetailsActivity.class);
                    // Ids are boxed as Long so the extras are stored as long values; the position
                    // is fixed at 0.
                    intent.putExtra("company_id", Long.valueOf(vacancy.getCompanyId()));
                    intent.putExtra("company_position", 0);
                    intent.putExtra("exposition_id", Long.valueOf(vacancy.getExpositionId()));

                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSurveyResults() {
        // The first argument is null; the tag lets the fragment manager find the dialog.
        QuizResultsDialogFragment.newInstance(null, presenter.getExpoProgram().getExpositionId(), expositionId).show(getParentFragmentManager(), "SurveyResultsDialogFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, but the lookups below run every time so the fields point at
        // the current hierarchy.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.view_vacancy_details, container, false);

        logoView = (ImageView)rootView.findViewById(R.id.logo_image_view);
        salaryView = (TextView) rootView.findViewById(R.id.salary_text_view);
        timeView= (TextView) rootView.findViewById(R.id.chat_message_time);
        locationView = (TextView) rootView.findViewById(R.id.location_wrap_view);
        dateView = (TextView) rootView.findViewById(R.id.date_text_view);
        descriptionView = (TextView) rootView.findViewById(R.id.description_text_view);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);
        workHoursView = (TextView) rootView.findViewById(R.id.details_time_view);
        addressView = (TextView) rootView.findViewById(R.id.location_text_view);

        applyButton = (Button) rootView.findViewById(R.id.apply_button);
        shareButton = (Button) rootView.findViewById(R.id.share_button);
        skillsView = (TextView) rootView.findViewById(R.id.skills_text_view);
        favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.favorite_check_box);
        similarListView = (CustomListView) rootView.findViewById(R.id.similar_custom_list_view);
        similarTitleView = (TextView) rootView.findViewById(R.id.similar_head_view);
        relatedListView = (CustomListView) rootView.findViewById(R.id.related_custom_list_view);
        relatedTitleView = (TextView) rootView.findViewById(R.id.related_head_view);
        actionButton = (GradientButton) rootView.findViewById(R.id.action_button);
        inputView = (EditText) rootView.findViewById(R.id.agenda_search_edit_text);

        companyLogo = (ImageView)rootView.findViewById(R.id.company_logo_view);
        companyLabel = (TextView)rootView.findViewById(R.id.company_label_view);
        companyNameView = (TextView)rootView.findViewById(R.id.company_name_view);
        companyButton = (GradientButton)rootView.findViewById(R.id.company_button_view);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.log("VacancyDetailsFragment", "onDetach");

        context = null;
        this.hostListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any dialog held so it does not outlive the paused screen.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host may be null after detach, and the check skips the call then.
        if (this.hostListener != null)
            this.hostListener.setNavigationVisible(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("VacancyDetailsFragment", "onViewCreated");
        // Lets the fragment take part in the options menu, such as the home arrow enabled in
        // bindVacancyDetails.
        setHasOptionsMenu(true);
        bindVacancyDetails();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        Logger.log("VacancyDetailsFragment", "onAttach");

        try {
            // A host that does not implement MainFragmentInterface fails here, and the error is
            // rethrown naming the context.
            this.hostListener = (MainFragmentInterface) this.context;

            // The database is chosen by the host's database name.
            this.session = DatabaseManager.getInstance(context, this.hostListener.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * The presenter is not kept in the arguments, so a fragment the system recreates has none
     * until this is called again.
     */
    public void setListener(ExpoTourDialog.ProgramItemListener presenter) {
        this.presenter = presenter;
    }
}

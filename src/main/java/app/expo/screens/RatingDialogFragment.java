/*
 * Shows a dialog where the user rates a session with one to five stars and a comment, then saves
 * it to the local database. The Session object is passed to newInstance and kept only in a field.
 * Without it, onCreate dismisses and onCreateDialog returns the default dialog. showRating draws
 * the stars and wires their taps back to itself through selectedRating. The submit button writes
 * the session through ExpoProgramDao, posts an empty RATING_RESULT fragment result to the parent
 * fragment manager and dismisses.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.GradientButton;

import app.db2.ExpoProgramDao;
import app.db2.Session;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import config.AppointmentType;
import app.session.AppSession;

public class RatingDialogFragment extends TrackedFragment {

    private EditText commentField;

    private TextView titleView;
    private GradientButton submitButton;
    private ImageButton star1, star2, star3, star4, star5;

    private Session session;

    private Context context;

    private DatabaseManager repository;
    /**
     * The star picked in this dialog. It is 0 until a star is tapped, and 0 means the session's
     * stored rating is kept.
     */
    private Float selectedRating = 0f;

    /**
     * Draws the stars from the stored rating. With no session nothing is drawn and the stars get
     * no listeners.
     */
    private void applyCurrentRating() {
        if (session == null)
            return;
        showRating(session.getUserRating());
    }

    public static RatingDialogFragment newInstance(Bundle arguments, Session session) {
        RatingDialogFragment fragment = new RatingDialogFragment();
        fragment.setArguments(arguments);

        // Kept in a field rather than in the arguments, so it is null after the system recreates
        // the fragment.
        fragment.session = session;

        return fragment;
    }

    /**
     * Redraws the five stars and reinstalls their listeners on every call. A star is active once
     * value reaches its number. Example: 3 lights stars one to three, 3.5 also lights only three
     * since 3.5 < 4, and 0 leaves all normal. Each tap sets selectedRating and redraws with it.
     */
    private void showRating(final float value) {
        star1.setOnClickListener(view -> {
            selectedRating = 1f;
            showRating(selectedRating);
        });
        star2.setOnClickListener(view -> {
            selectedRating = 2f;
            showRating(selectedRating);
        });
        star3.setOnClickListener(view -> {
            selectedRating = 3f;
            showRating(selectedRating);
        });
        star4.setOnClickListener(view -> {
            selectedRating = 4f;
            showRating(selectedRating);
        });
        star5.setOnClickListener(view -> {
            selectedRating = 5f;
            showRating(selectedRating);
        });

        if (value >= 1) {
            star1.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_active, null)
            );
        } else {
            star1.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_normal, null)
            );
        }

        if (value >= 2) {
            star2.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_active, null)
            );
        } else {
            star2.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_normal, null)
            );
        }

        if (value >= 3) {
            star3.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_active, null)
            );
        } else {
            star3.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_normal, null)
            );
        }

        if (value >= 4) {
            star4.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_active, null)
            );
        } else {
            star4.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_normal, null)
            );
        }

        if (value >= 5) {
            star5.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_active, null)
            );
        } else {
            star5.setImageDrawable(
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_star_small_normal, null)
            );
        }

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog has found the stars and redraws them once more from the stored
        // rating.
        applyCurrentRating();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getLong("EXPO_PROGRAM_ID");
            getArguments().getLong("EXPO_ID");
        }

        // Opened before the session check; the submit button saves through it.
        repository = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());

        if (session == null) {
            // k2() only dismisses, so return before session is used.
            dismiss();
            return;
        }
        screenName = AppointmentType.PROGRAMS.name() + "Rating";
        objectId = session.getItemId();
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();

        // Each time the dialog resumes, the window background is set from the rounded-background
        // color resource. A dialog without a window is left alone.
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        window.setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                        context.getResources(), (R.color.window_rounded_background), null
                )
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same guard as in onCreate: with no context or session, the base dialog is returned
        // instead of the rating layout.
        if (context == null || session == null)
            return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.fragment_session_rating, null);

        titleView = view.findViewById(R.id.title);

        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        star4 = view.findViewById(R.id.star4);
        star5 = view.findViewById(R.id.star5);

        commentField = view.findViewById(R.id.street);

        submitButton = view.findViewById(R.id.save);

        submitButton.setGradientColor(context.getResources().getColor(R.color.colorPrimary));

        // The comment field starts with the stored comment, so submitting without edits keeps it.
        commentField.setText(session.getRatingComment());
        submitButton.setOnClickListener(v -> {
            // The rating and comment are saved once a star has been chosen or the session
            // already has a rating. The result is always sent and the dialog always closes.
            if ((selectedRating != null && selectedRating > 0) || session.getUserRating() > 0) {

                // Example: with a stored rating of 4 and no tap, only the current comment is saved
                // and the rating stays 4; with a stored 0 and no tap, nothing is saved.
                if (selectedRating != null && selectedRating > 0)
                    session.setUserRating(selectedRating);
                session.setRatingComment(commentField.getText().toString());

                ExpoProgramDao expoProgramDao =
                        new ExpoProgramDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                expoProgramDao.save(session);
            }

            // Sent on every submit, even when nothing was saved, so any listener registered for
            // RATING_RESULT on the parent fragment manager hears of each submit.
            getParentFragmentManager().setFragmentResult("RATING_RESULT", new Bundle());

            dismiss();
        });
        builder.setView(view);

        // Draws the stored rating and installs the star listeners before the dialog is shown.
        applyCurrentRating();

        builder.setCancelable(true);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

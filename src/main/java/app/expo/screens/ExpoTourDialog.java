/*
 * Shows one program session in a dialog, then loads its place count in the background and fills in
 * the booking controls. onAttach stores the context. onCreateDialog binds the views and calls
 * populate(null). onActivityCreated starts LoadPlacesTask, whose listener calls populate again
 * with the counts. The confirm and cancel buttons run ConfirmTask, whose listener shows a toast,
 * dismisses the dialog and updates the provider. Both tasks report through their listener
 * interfaces on the main thread, and every callback reads the shared context field, which is null
 * after onDetach.
 */
package app.expo.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.communicator.RawAppointments;
import com.dranomex.cemat_russia.communicator.RawGetExpoProgramPlaceCount;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.db2.DateRange;
import app.db2.Session;
import com.bumptech.glide.load.MultiTransformation;
import app.format.AppPrefs;
import config.AppointmentType;

/**
 * Dialog showing one program session with its free places, and buttons to book or give back a
 * place. The provider is kept only in a field, not in the arguments bundle, so it must be set
 * through newInstance or setProvider. onActivityCreated skips loading when it is null.
 */
public class ExpoTourDialog extends TrackedDialogFragment {

    private TextView descriptionView;
    private TextView detailView;
    private TextView titleView;
    private TextView footerView;
    private ImageView imageView;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Shown while either task runs and hidden when its result arrives.
     */
    private ProgressBar progressBar;

    private ProgramItemListener provider;
    /**
     * Set in onAttach and cleared in onDetach. populate and both listeners read it, and their try
     * blocks print whatever is thrown when it is missing.
     */
    private Context context;
    private AlertDialog dialog;


    /**
     * populate reads the provider directly, so if none is set before onCreateDialog, the dialog
     * shows unfilled views.
     */
    public void setProvider(ProgramItemListener pv) {
        provider = pv;
    }

    /**
     * The owner of the dialog supplies the session and the id used for the appointments query.
     * After a successful confirm or cancel it is told the new state and asked to reload.
     */
    public interface ProgramItemListener {
        Session getExpoProgram();

        /**
         * Receives true after a place is booked and false after a place is given back, before
         * reload is called.
         */
        void setConfirmed(boolean cfrm);

        void reload();

        long getId();
    }

    /**
     * Use this rather than the bare constructor, so the provider is set before the fragment is
     * shown.
     */
    public static ExpoTourDialog newInstance(ProgramItemListener provider) {
        ExpoTourDialog result = new ExpoTourDialog();
        result.setProvider(provider);
        return result;
    }

    /**
     * Fills the views from the provider's session. program holds the place counts; null means they
     * are not loaded yet, so both buttons stay hidden. This runs once from onCreateDialog with
     * null and again when the load succeeds, setting the click listeners anew each time. Any
     * exception is printed and leaves the views partly filled.
     */
    private void populate(RawGetExpoProgramPlaceCount program) {
        try {
            // The prefs supply the base URL and the language choice for the localized texts below.
            AppPrefs prefs = AppPrefs.getInstance(context);
            String baseurl = prefs.getBaseUrl();

            Session expoProgram = provider.getExpoProgram();
            String momentimg = expoProgram.getImage();

            // Corner radius of 7 dp in pixels, truncated; at a display density of 3.0 this is 21
            // px.
            int px = Float.valueOf(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7,
                    context.getResources().getDisplayMetrics()
            )).intValue();

            if (!TextUtils.isEmpty(momentimg)) {
                if (momentimg.toLowerCase().startsWith("http://") || momentimg.toLowerCase().startsWith("https://")) {
                    Glide.with(context)
                            .load(momentimg)
                            .transform(new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(px)
                            ))
                            .into(imageView);
                } else {
                    // A relative image path is appended to the base URL with no separator added.
                    Glide.with(context)
                            .load(baseurl + momentimg)
                            .transform(new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(px)
                            ))
                            .into(imageView);
                }
            } else {
                // An empty image loads the placeholder drawable with the same crop and rounding,
                // so all three branches look alike.
                Glide.with(context)
                        .load(context.getDrawable(R.drawable.placeholder_photo))
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCorners(px)
                        ))
                        .into(imageView);
            }

            // Only the first record counts. Free places are places minus places_confirm, so 20 and
            // 20 leave none. user_confirm equal to 1 means the user already holds a place: cancel
            // is shown and confirm hidden, even when places remain.
            if (program != null && program.RECORDITEMS.size() != 0) {
                // A negative difference, such as 18 places with 20 confirmed, also counts as no
                // free place.
                boolean substract = (program.RECORDITEMS.get(0).places - program.RECORDITEMS.get(0).places_confirm) > 0;

                // Any user_confirm value other than 1, such as 0, counts as not booked.
                if (substract && program.RECORDITEMS.get(0).user_confirm != 1) {
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
                if (program.RECORDITEMS.get(0).user_confirm == 1) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    // A user without a place is told that none are free instead of seeing the
                    // confirm button.
                    if (!substract) {
                        AlertDialog.Builder finalInstance  = new AlertDialog.Builder(context);
                        finalInstance .setMessage(context.getResources().getString(R.string.sorryFewPlaces));
                        // The OK handler is empty, so pressing it only closes the alert.
                        finalInstance .setPositiveButton(
                                context.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                        // Kept in dialog so onDestroyView can dismiss it; the field holds only the
                        // alert shown last.
                        dialog = finalInstance .show();
                    }
                    // A user without a place never sees cancel.
                    cancelButton.setVisibility(View.GONE);
                }
            } else {
                // With no counts yet, or an empty record list, neither booking button is shown.
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            }

            String title = expoProgram.localizedTitle(prefs);
            // Upper-cased before HTML parsing; a null title is passed on unchanged.
            if (title != null) title = title.toUpperCase();
            titleView.setText(Html.fromHtml(title));
            // Bold is applied to the current typeface after the text is set.
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);

            String detailUrl = expoProgram.getLabels();
            // A place that is empty, or only a comma with surrounding spaces, hides the place
            // view.
            if (!TextUtils.isEmpty(detailUrl) && !detailUrl.trim().equalsIgnoreCase(",")) {
                // The labels text is parsed as HTML, like the title.
                detailView.setText(Html.fromHtml(detailUrl));
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }

            // description must not be null: replaceAll would throw, and populate would stop before
            // the footer and the button listeners are set.
            String description = expoProgram.localizedDescription(prefs);
            // Unescape HTML-encoded quotes before rendering
            description = description.replaceAll("&quot;", "\"");
            descriptionView.setText(Html.fromHtml(description));
            // Lets the links in the description HTML be tapped.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

            // The footer uses the localized prename and shows only when that text is non-empty.
            String footer = expoProgram.localizedPrename(prefs);
            if (!TextUtils.isEmpty(footer)) {
                footerView.setText(footer);
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }

            // confirm is the value that was sent: 1 to book, -1 to cancel. On success the strings
            // and toast come before dismiss(), since onDetach sets context to null once the
            // fragment goes away; the provider is then updated and reloaded. On failure the server
            // MESSAGE is shown, or failedLoad when no answer arrived.
            ConfirmListener confirmListener = new ConfirmListener() {
                @Override
                public void onStart() {
                    // Shows progress while the booking request runs.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(boolean success, RawApiAnswer answer, int confirm) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            String res;
                            // The toast text depends only on the value that was sent, not on the
                            // content of the server answer.
                            if (confirm == 1) {
                                res = context.getResources().getString(R.string.appointmentConfirmed);
                            } else {
                                res = context.getResources().getString(R.string.appointmentUnconfirmed);
                            }
                            Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                            dismiss();
                            provider.setConfirmed(confirm == 1);
                            // reload runs after dismiss(), so the owner refreshes while this
                            // dialog is closing.
                            provider.reload();
                        } else {
                            String message;
                            if (answer == null) {
                                message = context.getResources().getString(R.string.failedLoad);
                            } else {
                                message = answer.MESSAGE;
                            }
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Failures here, such as a missing context after detach, are only printed.
                        e.printStackTrace();
                    }
                }
            };
            // Booking needs a second tap. Only the positive button starts ConfirmTask with 1; the
            // neutral one just closes the alert. The session is read from the provider at that
            // moment.
            confirmButton.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = context.getResources().getString(R.string.alertConfirm);
                builder.setMessage(message);
                builder.setNeutralButton(R.string.about, null);
                builder.setPositiveButton(R.string.yes, (dialog, which) ->
                        new ConfirmTask(context, provider.getExpoProgram(), 1, confirmListener)
                                .execute());
                // Stored in the field, so onDestroyView also closes this prompt if it is still
                // open.
                dialog = builder.show();
            });
            // Same as confirming, but sends -1 to give the place back.
            cancelButton.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = context.getResources().getString(R.string.alertUnconfirm);
                builder.setMessage(message);
                builder.setNeutralButton(R.string.about, null);
                builder.setPositiveButton(R.string.yes, (dialog, which) ->
                                new ConfirmTask(context, provider.getExpoProgram(), -1, confirmListener)
                                        .execute());
                dialog = builder.show();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        // With no provider, no load is started, and both buttons stay hidden as populate(null)
        // left them.
        if (provider == null) {
            return;
        }

        // On success, the counts go to populate, which fills the views again and sets the buttons.
        // On failure, a toast shows the task's MESSAGE, such as programEventIsAlreadyBusy, or
        // failedLoad.
        LoadListener listener = new LoadListener() {
            @Override
            public void onStart() {
                // Shows progress while the appointments and place counts load.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean success, RawGetExpoProgramPlaceCount program) {
                try {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        // This second populate call, now with counts, sets the button visibility
                        // and listeners again.
                        populate(program);
                    } else {
                        String message;
                        // program is null only when the task threw before creating a result. A
                        // non-OK or empty answer still carries its MESSAGE.
                        if (program == null) {
                            message = context.getResources().getString(R.string.failedLoad);
                        } else {
                            message = program.MESSAGE;
                        }
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // provider.getId() is the programId for the user's appointments.
        new LoadPlacesTask(context, provider.getExpoProgram(), provider.getId(), listener)
                .execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateDialog depends on this having run, since it uses this context for inflation,
        // prefs and alerts.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached context. Callbacks that run
        // later see null.
        context = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the last alert opened from this dialog together with the view.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not attached yet, so a plain dialog without these views or listeners is returned.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with a null parent, because the AlertDialog supplies the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_program_item, null);
        builder.setView(view);
        // Views must be bound before populate(null), which sets their text and visibility.
        progressBar = view.findViewById(R.id.progressBar);
        confirmButton = view.findViewById(R.id.confirmButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        descriptionView = view.findViewById(R.id.descriptionView);
        detailView = view.findViewById(R.id.detailView);
        titleView = view.findViewById(R.id.titleView);
        footerView = view.findViewById(R.id.footerView);
        imageView = view.findViewById(R.id.imageView);
        // Fills the title, image and texts straight away, with both booking buttons hidden until
        // the counts arrive.
        populate(null);
        // This neutral button only closes the dialog; booking is done with the buttons in the
        // layout.
        builder.setNeutralButton(R.string.about, (di, which) -> di.dismiss());
        Dialog created = builder.create();
        Window window = created.getWindow();
        if (window != null) {
            // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the keyboard
            // does not cover it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Gives "GUESTTOURSDetails".
        screenName = AppointmentType.GUESTTOURS.name() + "Details";
        if (provider != null && provider.getExpoProgram() != null) {
            // objectId stays unset when there is no provider or the provider has no session.
            objectId = provider.getExpoProgram().getItemId();
        }
        return created;
    }

    /**
     * Callbacks of LoadPlacesTask: onStart runs before the background work, onResult after it.
     */
    public interface LoadListener {
        void onStart();

        /**
         * Whenever success is true, program is non-null, its RES is OK and it holds at least one
         * record.
         */
        void onResult(boolean success, RawGetExpoProgramPlaceCount program);
    }

    public interface ConfirmListener {
        void onStart();

        void onResult(boolean success, RawApiAnswer answer, int confirm);
    }

    /**
     * Sends the confirm value for the session, identified by its creation time and item id.
     * success is true only when RES equals "OK". Any exception leaves it false and answer possibly
     * null, which the listener reports as failedLoad. onPreExecute and onPostExecute run on the
     * main thread, so the listener may touch views.
     */
    public static class ConfirmTask extends AsyncTask<Void, Void, Void> {

        private Session session;
        private Context context;
        private int confirm;
        private RawApiAnswer answer;
        /**
         * Starts false and becomes true only on an OK answer.
         */
        private boolean success = false;
        private ConfirmListener listener;

        /**
         * The listener is required, because onPreExecute and onPostExecute call it without a null
         * check.
         */
        public ConfirmTask(Context context, Session session, int confirm, ConfirmListener listener) {
            this.context = context;
            this.session = session;
            this.confirm = confirm;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new communicator is created and initialized for every request.
                BackendCommunicator bf = CommunicatorFactory.createBackendCommunicator();
                bf.initialize(context);
                // Sends the session's exposition id and item id together with the confirm value,
                // unchanged.
                answer = bf.setExpoProgramConfirm(session.getExpositionId(), session.getItemId(), confirm);
                // A null answer or a null RES throws here and leaves success false.
                success = answer.RES.equals("OK");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listener.onResult(success, answer, confirm);
        }
    }


    /**
     * Before loading free places, checks the user's appointments. When the session's start day is
     * not among their date ranges, the task fails with programEventIsAlreadyBusy and no place
     * count is requested.
     */
    public static class LoadPlacesTask extends AsyncTask<Void, Void, Void> {

        private Session session;
        private Context context;
        /**
         * Id passed to getAppointmentsUser; the dialog takes it from provider.getId().
         */
        private long programId;
        private RawGetExpoProgramPlaceCount result;
        private boolean success = false;
        private LoadListener listener;
        private boolean checked = false;

        public LoadPlacesTask(Context context, Session session, long programId, LoadListener listener) {
            this.context = context;
            this.session = session;
            this.listener = listener;
            this.programId = programId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                BackendCommunicator bf = CommunicatorFactory.createBackendCommunicator();
                bf.initialize(context);
                // Appointments are fetched first, and their date ranges decide whether the place
                // count is fetched at all.
                RawAppointments appointments = bf.getAppointmentsUser(session.getExpositionId(), programId);
                // Keyed by Date, so a lookup matches only an identical instant.
                HashMap<Date, DateRange> dateRanges = appointments.toWorkTimeHashMap();
                // The key is the start date with hour, minute and second set to zero in the
                // default time zone, so a start at 14:30 is looked up at 00:00:00 of that day.
                Calendar date = Calendar.getInstance();
                date.setTime(session.getStartDate());
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                if (!dateRanges.containsKey(date.getTime())) {
                    success = false;
                    // This new result carries only the message, which the listener then shows in a
                    // toast.
                    result = new RawGetExpoProgramPlaceCount();
                    result.MESSAGE = context.getResources().getString(R.string.programEventIsAlreadyBusy);
                } else {
                    // The exposition id and item id select the session, as in ConfirmTask.
                    result = bf.getExpoProgramPlaceCount(session.getExpositionId(), session.getItemId());
                    // Success also needs at least one record, so populate always gets a non-empty
                    // list from here.
                    success = result.RES.equals("OK") && result.RECORDITEMS.size() > 0;
                }
            } catch (Exception e) {
                // An exception leaves success false and result as it was, possibly null, which the
                // listener reports as failedLoad.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so the listener may touch views.
            listener.onResult(success, result);
        }
    }
}

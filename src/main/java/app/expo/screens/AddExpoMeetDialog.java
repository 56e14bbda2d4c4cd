/*
 * Shows a meeting dialog with three buttons that each report the tap to a listener and then close
 * it. Separately, it builds a stand-alone promo-code prompt that activates the entered code on a
 * background task. newInstance puts the exposition id in the arguments bundle and the listener in
 * a field. onAttach keeps the context that onCreateDialog later needs to inflate the layout, bind
 * the buttons and wire them through setupButtons. createPromocodeDialog is static and needs no
 * fragment: its OK button starts a PromocodeActivationTask, which may rewrite the stored API
 * address, calls the backend, refreshes expositions on success, sends progress statuses and
 * reports the outcome on the main thread through the start, failure and success runnables.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawActivatePromocode;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import app.db2.ParamsStore;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import sync.SyncDataProcessor;

import utils.DateUtils2;

import app.session.AppSession;

import logging.Logger;

/**
 * Extends TrackedFragment, so a resume logs a screen event only when screenName is set, and this
 * class never sets it.
 */
public class AddExpoMeetDialog extends TrackedFragment {

    /**
     * Set in onAttach and cleared in onDetach. onCreateDialog falls back to the default dialog
     * while it is null.
     */
    private Context context = null;
    /**
     * Set only by newInstance. When it is null, each button just dismisses the dialog.
     */
    private PromocodeListener listener;
    private Button confirmButton;
    private Button neutralButton;
    private Button cancelButton;
    private ImageButton closeButton;
    private ProgressBar progressBar;
    /**
     * Stays -1 until onViewCreated finds an "expoId" argument.
     */
    private Long expoId = -1L;

    /**
     * Each click notifies the listener first and then dismisses. The three button fields must be
     * bound before this runs, because it dereferences them. It is called from both onCreateDialog
     * and onViewCreated, so listeners are attached to whichever view's buttons each call found.
     */
    private void setupButtons() {

        confirmButton.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
            dismiss();
        });
        neutralButton.setOnClickListener(v -> {
            if (listener != null) listener.onNeutral();
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });
    }

    /**
     * The add-meeting dialog for an exposition; the listener gets the tapped button.
     */
    public static AddExpoMeetDialog newInstance(long expoId, PromocodeListener listener) {
        // The id goes into the arguments bundle, which the fragment keeps across recreation; the
        // listener is only a plain field.
        Bundle args = new Bundle();
        args.putLong("expoId", expoId);
        AddExpoMeetDialog dialog = new AddExpoMeetDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Создаёт и показывает диалог активации Promocode
     *
     * @param context       контекст вызова
     * @param onStart       слушатель перед началом запроса
     * @param onFailure     слушатель в случае неудачи
     * @param onSuccessTask слушатель в случае удачи
     * @return AlertDialog
     */
    public static AlertDialog createPromocodeDialog(
            Context context,
            Runnable onStart,
            Runnable onFailure,
            Runnable onSuccessTask) {
        // Connectivity is checked before anything is built. When offline, a toast is shown and
        // null is returned, so callers must handle a null dialog.
        if (!DateUtils2.isOnline(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return null;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final TextInputLayout layout = new TextInputLayout(context);
        LinearLayout container = new LinearLayout(context);

        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 8 dp to pixels for the padding. At density 2.0 this is 16 px; at density 1.75
        // it is 14.0, and intValue truncates any fraction.
        int _8dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        container.setPadding(_8dp, _8dp, _8dp, _8dp);

        final TextInputEditText input = new TextInputEditText(layout.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBoxBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        layout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_FILLED);

        input.setHint(context.getString(R.string.promocode));
        // setAllCaps only changes how the text is drawn. getText still returns the characters as
        // entered, and those are what the task receives.
        input.setAllCaps(true);
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        layout.addView(input);

        alertDialog.setMessage("");
        alertDialog.setTitle(context.getString(R.string.promocode_question));
        alertDialog.setView(container);
        container.addView(layout);

        // Connectivity is checked again because it may have dropped while the prompt was open. A
        // new task is built on every tap because an AsyncTask can execute only once.
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
            if (DateUtils2.isOnline(context)) {
                PromocodeActivationTask activationTask = new AddExpoMeetDialog.PromocodeActivationTask(context);
                activationTask.onStartListener = onStart;
                activationTask.onFailureListener = onFailure;
                activationTask.onSuccessListener = onSuccessTask;
                Editable editable = input.getText();
                // If getText returns null, nothing runs, not even onStart. An empty string is
                // still sent to the task.
                if (editable != null) {
                    activationTask.execute(editable.toString());
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
        // The empty handler relies on the dialog's own dismissal when a button is pressed.
        alertDialog.setNegativeButton(context.getResources().getString(R.string.action_cancel), (dialog, which) -> {
        });
        // show() creates and displays the dialog, so callers receive one that is already visible.
        return alertDialog.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // onCreateDialog reads this later; it returns the plain superclass dialog if it finds null
        // here.
        this.context = context;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout that onCreateDialog inflates for the dialog itself.
        return inflater.inflate(R.layout.fragment_dialog_add_expo_meet_modal_bottom_sheet, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = this.getArguments();
        // A missing bundle or key leaves expoId at -1.
        if ((b != null) && b.containsKey("expoId")) {
            this.expoId = b.getLong("expoId");
        }
        // The view from onCreateView replaces the dialog's content, so its buttons are the shown ones.
        confirmButton = view.findViewById(R.id.confirmButton);
        neutralButton = view.findViewById(R.id.neutralButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        setupButtons();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an attached context the superclass dialog is returned, and no buttons are bound
        // or wired in this method.
        if (this.context == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        // The parent is null because the builder, not a parent view, holds this view, so the
        // root's layout params from XML are not applied.
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.fragment_dialog_add_expo_meet_modal_bottom_sheet, null);
        dialogBuilder.setView(contentView);

        confirmButton = contentView.findViewById(R.id.confirmButton);
        neutralButton = contentView.findViewById(R.id.neutralButton);
        cancelButton = contentView.findViewById(R.id.cancelButton);
        closeButton = contentView.findViewById(R.id.closeButton);
        progressBar = contentView.findViewById(R.id.progressBar);
        // Wires the listeners to the buttons inflated here. onViewCreated may later point the
        // fields at another view's buttons.
        setupButtons();

        // This Close button only dismisses; the listener gets no callback from it.
        dialogBuilder.setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = dialogBuilder.create();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // ADJUST_RESIZE shrinks the window while the keyboard is open, so the content stays
            // above it.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }



    /**
     * Интерфейс для обратного вызова при нажатии кнопок
     */
    public interface PromocodeListener {
        void onConfirm();

        void onNeutral();

        void onCancel();
    }

    /**
     * Активация Promocode
     */
    private static class PromocodeActivationTask extends AsyncTask<String, Integer, RawActivatePromocode> {

        /**
         * createPromocodeDialog assigns these before execute. A null listener is skipped.
         */
        public Runnable onStartListener = null;
        public Runnable onFailureListener = null;
        public Runnable onSuccessListener = null;

        private String code;
        private Context context;

        private PromocodeActivationTask(Context context) {
            // The application context outlives any activity, so the task holds no reference to the
            // screen that started it.
            this.context = context.getApplicationContext();
        }

        protected RawActivatePromocode activatePromocode(String... codes) {
            // Only the first argument is used and stored in code, which showResult later puts into
            // the success message.
            code = codes[0];
            RawActivatePromocode result = null;
            // Four reserved codes, compared ignoring case, replace the stored API address before
            // the communicator is created and initialized. Any other code leaves the address
            // unchanged. Every code, reserved ones included, is still sent for activation below.
            if (code.equalsIgnoreCase("DEMOLOCAL")) {
                AppPrefs.getInstance(context).setApiUrl("https://192.168.0.19");
            } else if (code.equalsIgnoreCase("DEMOGLOBAL")) {
                AppPrefs.getInstance(context).setApiUrl("https://api.backend.example");
            } else if (code.equalsIgnoreCase("SERVERDE")) {
                AppPrefs.getInstance(context).setApiUrl("https://api.backend.example");
            } else if (code.equalsIgnoreCase("SERVERRU")) {
                AppPrefs.getInstance(context).setApiUrl("https://api.backend.example");
            }
            AppSession session = AppSession.getInstance();
            // The session's database is opened up front but is used only by the exposition refresh
            // on success.
            DatabaseManager manager = DatabaseManager.getInstance(context, session.getDatabaseName());
            try {
                try {
                    BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                    communicator.initialize(context);
                    result = communicator.activatePromoCode(code);
                    // Status 100 is sent right after the activation call returns and before its
                    // result is checked. If that call throws, status 100 is skipped.
                    ServiceDranomexApi.sendStatus(context, "GET_NEXT_EXPOSITIONS", 100);   // Передаем статус - старт загрузки выставок
                    // A null result throws here and is caught below. Status order: OK gives 100
                    // then 200; a rejected code gives 100, 300, 200; a throwing call gives 300
                    // then 200. The finally block adds 200 in every case.
                    if (result.RES.equals("OK")) {
                        // Refreshes the expositions through the same communicator, in the
                        // preferred language, using the session database. If this throws, the
                        // catch sends 300, but result still holds OK, so the success message is
                        // shown.
                        SyncDataProcessor.updateExpositions(false, false, context, AppPrefs.getInstance(context).getDesiredLanguage(),
                                new ParamsStore(manager.getDatabase()), communicator, manager.getDatabase());
                    } else {
                        ServiceDranomexApi.sendStatus(context, "GET_NEXT_EXPOSITIONS", 300);   // Передаем статус - завершение загрузки выставок по ошибке
                    }
                } catch (Exception ex) {
                    Logger.e("AddExpoMeetDialog", "Ошибка фонового задания GetMeetNum", ex);
                    ServiceDranomexApi.sendStatus(context, "GET_NEXT_EXPOSITIONS", 300);   // Передаем статус - завершение загрузки выставок по ошибке
                }
            } finally {
                ServiceDranomexApi.sendStatus(context, "GET_NEXT_EXPOSITIONS", 200);   // Передаем статус - завершение загрузки выставок
            }
            // This is null when the backend call threw before assigning it.
            return result;
        }

        @Override
        protected RawActivatePromocode doInBackground(String... codes) {
            return activatePromocode(codes);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(RawActivatePromocode result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (onStartListener != null) {
                onStartListener.run();
            }
        }

        public void showResult(RawActivatePromocode result) {
            try {
                // For a null result, reading RES throws and the catch runs: the error is logged,
                // the failure listener runs and a generic problem toast is shown. For a rejected
                // code, the failure listener runs before the server's MESSAGE is shown.
                if (!result.RES.equals("OK")) {
                    if (onFailureListener != null) {
                        onFailureListener.run();
                    }
                    Toast.makeText(context, result.MESSAGE, Toast.LENGTH_LONG).show();
                } else {
                    // The entered code is formatted into the success string with the US locale,
                    // and only then does the success listener run.
                    Toast.makeText(context, String.format(java.util.Locale.US, context.getResources().getString(R.string.promocode_activation_result), code), Toast.LENGTH_LONG).show();
                    if (onSuccessListener != null) {
                        onSuccessListener.run();
                    }
                }
            } catch (Exception ex) {
                Logger.e("AddExpoMeetDialog", "Ошибка задачи RawActivatePromocode", ex);
                if (onFailureListener != null) {
                    onFailureListener.run();
                }
                Toast.makeText(context, context.getResources().getString(R.string.promocodeActivationProblem), Toast.LENGTH_LONG).show();
            }
        }
    }
}

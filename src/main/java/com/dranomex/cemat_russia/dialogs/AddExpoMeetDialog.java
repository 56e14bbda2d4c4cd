/*
 * Presents a dialog offering three ways to start a new meeting (scan a QR code, take a photo or
 * create one by hand) and passes each choice to a registered callback before closing itself.
 * onAttach stores the context, onCreateDialog uses it to look up the buttons, and setupWidgets
 * then wires their clicks, so wiring must follow view lookup. A separate static helper shows a
 * promo-code input dialog and, on confirmation, runs a background task. That task may switch the
 * API host for special codes, activates the code on the backend and, on an "OK" result,
 * synchronizes upcoming expositions, reporting progress through broadcasts.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawActivatePromocode;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.providers.DranomexParams;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.service.SyncDataProcessor;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * Диалог способов создания новой встречи
 */
public class AddExpoMeetDialog extends DialogFragment {

    private static final String LOG_TAG = "AddExpoMeetDialog";
    /**
     * Bundle key for the exposition id; onActivityCreated reads it from the fragment arguments
     * when present.
     */
    private static final String EXPOSITION_ID_KEY = "expoId";

    private Button mReadQrButton;
    private Button mTakeAPhotoButton;
    private Button mCreateNewMeetingButton;
    private ImageButton mAddPromoCodeImageButton;
    private ProgressBar mPromoCodeProgressBar;

    /**
     * May be null; every click handler checks it before calling and dismisses the dialog either
     * way.
     */
    private AddMeetDialogInterface mCallbackListener;

    /**
     * Stays -1 when the arguments carry no exposition id.
     */
    private Long mNextExpositionId = -1L;
    /**
     * Set in onAttach and cleared in onDetach; onCreateDialog falls back to a default dialog while
     * it is null.
     */
    private Context mContext;

    /**
     * Метод включения/выключения кнопок
     *
     * @param state Состояние кнопок
     */
    public void setButtonsState(boolean state) {
        // The button fields are assigned in onCreateDialog, so this must be called after the
        // dialog has been created; the promo-code button and progress bar are left as they are.
        mReadQrButton.setEnabled(state);
        mTakeAPhotoButton.setEnabled(state);
        mCreateNewMeetingButton.setEnabled(state);
    }

    /**
     * Показывает или скрывает ProgressBar и блокирует кнопки действий на время ожидания
     *
     * @param waitingMode включить режим ожидания
     */
    public void setWaitingMode(boolean waitingMode) {
        // Enabled state is the inverse of waitingMode: passing true shows the spinner and disables
        // the three action buttons, while the add-promo-code image button is not touched.
        mPromoCodeProgressBar.setVisibility(waitingMode ? View.VISIBLE : View.GONE);
        mReadQrButton.setEnabled(!waitingMode);
        mTakeAPhotoButton.setEnabled(!waitingMode);
        mCreateNewMeetingButton.setEnabled(!waitingMode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Returns null and only shows a toast when there is no network; otherwise returns the already
     * shown dialog. The three runnables are handed to the background task and run around its
     * execution.
     */
    public static AlertDialog showPromocodeDialog(final Context context,
                                                  final Runnable preExecuteRunnable,
                                                  final Runnable postExecuteSuccessRunnable,
                                                  final Runnable postExecuteFailRunnable) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            return null;
        }
        AlertDialog promocodeAlertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final TextInputLayout textInputLayout = new TextInputLayout(context);
        final LinearLayout topLinearLayout = new LinearLayout(context);
        topLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Resources r = context.getResources();
        // Converts 8 dp to pixels for the current screen density, e.g. 16.0 px at density 2.0;
        // intValue then truncates any fraction.
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8,
                r.getDisplayMetrics());
        final int pxValue = Float.valueOf(px).intValue();
        topLinearLayout.setPadding(pxValue, pxValue, pxValue, pxValue);
        final TextInputEditText edittext = new TextInputEditText(textInputLayout.getContext());
        textInputLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textInputLayout.setBoxBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_FILLED);
        edittext.setHint(context.getString(R.string.activity_main_promocode));

        edittext.setAllCaps(true);
        edittext.setSingleLine(true);
        edittext.setGravity(Gravity.CENTER_HORIZONTAL);
        // Caps input plus setAllCaps keeps the code typed and displayed in upper case, and
        // suggestions are turned off for the code field.
        edittext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        textInputLayout.addView(edittext);

        builder.setMessage("");
        builder.setTitle(context.getString(R.string.activity_main_promocode_dialog_title));
        topLinearLayout.addView(textInputLayout);
        builder.setView(topLinearLayout);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Network is checked again at press time, since the connection can drop while the
                // dialog is open.
                if (SystemUtils.isNetworkAvailable(context)) {
                    ActivatePromoCodeQRAsyncTask activatePromoCodeQRAsyncTask = new ActivatePromoCodeQRAsyncTask(context);
                    activatePromoCodeQRAsyncTask.mPreExecuteRunnable = preExecuteRunnable;
                    activatePromoCodeQRAsyncTask.mPostExecuteSuccessRunnable = postExecuteSuccessRunnable;
                    activatePromoCodeQRAsyncTask.mPostExecuteFailRunnable = postExecuteFailRunnable;
                    Editable editable = edittext.getText();
                    // If the field yields no text, the task is never executed and none of the
                    // runnables run.
                    if (editable != null) {
                        activatePromoCodeQRAsyncTask.execute(editable.toString());
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The listener is empty because AlertDialog buttons dismiss the dialog on their own.
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show() builds and displays the dialog in one step.
        promocodeAlertDialog = builder.show();
        return promocodeAlertDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_add_meet, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional; without them the exposition id keeps its -1 default.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXPOSITION_ID_KEY)) {
                mNextExpositionId = args.getLong(EXPOSITION_ID_KEY);
            }
        }
        // setupWidgets also runs in onCreateDialog; setOnClickListener replaces the earlier
        // listener, so wiring twice leaves one listener per button.
        setupWidgets();
    }

    /**
     * Each handler notifies the callback first and then dismisses, so the callback runs while the
     * dialog is still attached.
     */
    private void setupWidgets() {
        mReadQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onReadQRButtonClicked();
                }
                dismiss();
            }
        });

        mTakeAPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onTakeAPhotoButtonClicked();
                }
                dismiss();
            }
        });

        mCreateNewMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onCreateNewMeetButtonClicked();
                }
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Before onAttach or after onDetach the default Dialog is returned and no button fields
        // are assigned.
        if (mContext == null) return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent because the AlertDialog becomes the view's container through
        // setView.
        View contentView = inflater.inflate(R.layout.dialog_add_meet, null);
        builder.setView(contentView);

        mReadQrButton = (Button) contentView.findViewById(R.id.read_qr_button);
        mTakeAPhotoButton = (Button) contentView.findViewById(R.id.take_a_photo_button);
        mCreateNewMeetingButton = (Button) contentView.findViewById(R.id.create_new_meeting_button);
        mAddPromoCodeImageButton = contentView.findViewById(R.id.addPromoCodeImageButton);
        mPromoCodeProgressBar = contentView.findViewById(R.id.promoCodeProgressBar);
        // Must come after the findViewById calls above, which fill the fields it uses.
        setupWidgets();
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog result = builder.create();
        // getWindow can return null; when a window exists, ADJUST_RESIZE shrinks it so the soft
        // keyboard does not cover the content.
        Window dialogWindow = result.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return result;
    }

    /**
     * The listener lives only in this field, not in the arguments Bundle, so a fragment the system
     * re-creates has no listener until this is called again.
     */
    public void setCallbackListener(AddMeetDialogInterface callbackListener) {
        mCallbackListener = callbackListener;
    }

    public static AddExpoMeetDialog newInstance(AddMeetDialogInterface callback) {
        AddExpoMeetDialog result = new AddExpoMeetDialog();
        result.setCallbackListener(callback);
        return result;
    }

    /**
     * The Bundle built here is filled with the id, and the callback is set the same way as in the
     * single-argument overload.
     */
    public static AddExpoMeetDialog newInstance(AddMeetDialogInterface callback, long expoId) {
        AddExpoMeetDialog result = new AddExpoMeetDialog();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_KEY, expoId);
        result.setCallbackListener(callback);
        return result;
    }

    /**
     * Each method is invoked once per matching button click, just before the dialog dismisses
     * itself.
     */
    public interface AddMeetDialogInterface {
        void onReadQRButtonClicked();

        void onTakeAPhotoButtonClicked();

        void onCreateNewMeetButtonClicked();
    }

    /**
     * Takes the promo code as its single string parameter and delivers the backend's activation
     * result to onPostExecute on the main thread.
     */
    private static class ActivatePromoCodeQRAsyncTask extends AsyncTask<String, Void, RawActivatePromocode> {
        private String mPromoCode;
        private Context mContext;

        public Runnable mPreExecuteRunnable;
        public Runnable mPostExecuteSuccessRunnable;
        public Runnable mPostExecuteFailRunnable;

        private ActivatePromoCodeQRAsyncTask(Context context) {
            // Holds the application context rather than the passed one, so the task does not keep
            // the dialog's activity referenced while it runs.
            mContext = context.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, letting callers enter a waiting state
            // such as setWaitingMode(true).
            if (mPreExecuteRunnable != null) mPreExecuteRunnable.run();
        }

        @Override
        protected RawActivatePromocode doInBackground(String... params) {
            // Only the first parameter is used; it is kept for the success toast in onPostExecute.
            mPromoCode = params[0];
            // Служебные промокоды переключают хост API
            if (mPromoCode.equalsIgnoreCase(AppContract.DEMO_LOCAL_CODE)) {
                // Codes match case-insensitively; DEMOLOCAL points the app at the local demo
                // server, while the other three service codes all save DEFAULT_API_HOST. The host
                // is saved before the backend communicator is created below.
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEMO_LOCAL_SERVER);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.DEMO_GLOBAL_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEFAULT_API_HOST);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.SERVER_DE_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEFAULT_API_HOST);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.SERVER_RU_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEFAULT_API_HOST);
            }
            // The database is opened for the current user's GUID and its handle is shared by the
            // params object and the sync call.
            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
            RawActivatePromocode activatePromocode = null;
            try {
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(mContext);
                activatePromocode = backendCommunicator.activatePromoCode(mPromoCode);

                // Broadcast sequence: 100 before syncing, 300 on a non-OK result or any exception,
                // and 200 always from finally. A failure therefore sends 300 followed by 200.
                ServiceDranomexApi.sendStartBroadcast(mContext, "GET_NEXT_EXPOSITIONS", 100);

                if (activatePromocode.RES.equals("OK")) {
                    // Only an "OK" activation triggers the full sync of upcoming expositions with
                    // surveys, program, exhibitors and companies in the desired language.
                    SyncDataProcessor.getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false,
                            mContext, AuxManager.getInstance(mContext).getDesiredLanguage(),
                            new DranomexParams(databaseManager.getDb()),
                            backendCommunicator, databaseManager.getDb());
                } else
                    ServiceDranomexApi.sendStartBroadcast(mContext, "GET_NEXT_EXPOSITIONS", 300);
            } catch (Exception e) {
                DranomexHelper.logError("AddExpoMeetDialog", "Ошибка фонового задания GetMeetNum", e);
                ServiceDranomexApi.sendStartBroadcast(mContext, "GET_NEXT_EXPOSITIONS", 300);
            } finally {
                ServiceDranomexApi.sendStartBroadcast(mContext, "GET_NEXT_EXPOSITIONS", 200);
            }
            // Returns null when an exception occurred before the backend call assigned a result.
            return activatePromocode;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(RawActivatePromocode rawActivatePromocode) {
            // A null result makes the RES access throw, which lands in the catch and shows the
            // generic no-connection toast.
            try {
                if (!rawActivatePromocode.RES.equals("OK")) {
                    // On a non-OK result, the server's MESSAGE text is shown to the user after the
                    // runnable in mPostExecuteSuccessRunnable runs.
                    if (mPostExecuteSuccessRunnable != null) mPostExecuteSuccessRunnable.run();
                    Toast.makeText(mContext, rawActivatePromocode.MESSAGE, Toast.LENGTH_LONG).show();
                } else {
                    // The success string is formatted with Locale.US and receives the promo code
                    // as its argument.
                    Toast.makeText(mContext, String.format(Locale.US, mContext.getResources().getString(R.string.activity_main_promocode_activation_successfull), mPromoCode), Toast.LENGTH_LONG).show();
                    if (mPostExecuteFailRunnable != null) mPostExecuteFailRunnable.run();
                }
            } catch (Exception e) {
                // Logged under LOG_TAG so errors from this task share the dialog's tag.
                DranomexHelper.logError(LOG_TAG, "Ошибка задачи RawActivatePromocode", e);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }
}

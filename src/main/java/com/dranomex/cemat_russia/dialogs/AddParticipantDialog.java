/*
 * Collects a new participant's contact details in an AlertDialog form, checks the required fields,
 * and passes a built Profile plus a text summary to a registered listener. onCreateDialog inflates
 * the form and binds every field, then onStart replaces the positive button's handler so that
 * checkForm runs first and the dialog closes only after valid input. The exposition id arrives in
 * the arguments bundle written by newInstance and feeds both the profile and its generated card
 * key. The context saved in onAttach serves toasts, resources and AuxManager lookups until
 * onDetach clears it.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Profile;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddParticipantDialog extends DialogFragment {
    private static final String LOG_TAG = "AddParticipantDialog";

    /**
     * Bundle key that newInstance writes and onCreateDialog reads back with getInt.
     */
    public static final String EXPOSITION_ID_KEY = "last_expo_id";

    private EditText mEmailEditText, mMobilePhoneEditText, mCityEditText, mLastnameEditText, mFirstnameEditText, mSecondnameEditText,
            mCompanyEditText, mPostEditText, mWorkPhoneEditText, mCorporateEditText, mWebSiteEditText;
    /**
     * The required array drives the loop in checkForm; its order sets the order in which fields
     * are checked.
     */
    private EditText[] mAllFieldsEditText, mRequiredFieldsEditText;

    private Context mContext;

    private Toast mToast;

    /**
     * Set by the positive button handler: false when checkForm fails, true when it passes, and
     * only a true value leads to dismiss.
     */
    private boolean mWantToDismiss = false;

    /**
     * Becomes 0 when the fragment has no arguments.
     */
    private Integer mExpositionId;

    /**
     * The listener receives the freshly built profile and the multi-line "hint : value" summary
     * from getMessageString.
     */
    public interface AddParticipantDialogInterface {
        void onProfileSaved(Profile profile, String message);
    }

    private AddParticipantDialogInterface mCallbackListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the dialog's content entirely to the AlertDialog built in
        // onCreateDialog.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an attached context, the default dialog is returned and none of the form fields
        // are bound.
        if (mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_participant, null);
        alertDialogBuilder.setView(root);
        if(getArguments()!=null){
            // Bundle.getInt yields 0 when the key is absent, which matches the no-arguments branch
            // below.
            mExpositionId=getArguments().getInt(EXPOSITION_ID_KEY);
        }else{
            mExpositionId=0;
        }
        mEmailEditText=root.findViewById(R.id.emailEditText);
        mMobilePhoneEditText=root.findViewById(R.id.mobilePhoneEditText);
        mCityEditText=root.findViewById(R.id.cityEditText);
        mLastnameEditText=root.findViewById(R.id.lastnameEditText);
        mFirstnameEditText=root.findViewById(R.id.firstnameEditText);
        mSecondnameEditText=root.findViewById(R.id.secondnameEditText);
        mCompanyEditText=root.findViewById(R.id.companyEditText);
        mPostEditText=root.findViewById(R.id.postEditText);
        mWorkPhoneEditText=root.findViewById(R.id.workPhoneEditText);
        mCorporateEditText=root.findViewById(R.id.corporateEditText);
        mWebSiteEditText=root.findViewById(R.id.websiteEditText);

        mAllFieldsEditText= new EditText[]{
                mEmailEditText,
                mMobilePhoneEditText,
                mCityEditText,
                mLastnameEditText,
                mFirstnameEditText,
                mSecondnameEditText,
                mCompanyEditText,
                mPostEditText,
                mWorkPhoneEditText,
                mCorporateEditText,
                mWebSiteEditText
        };

        mRequiredFieldsEditText=new EditText[]{
                mEmailEditText,
                mFirstnameEditText,
                mLastnameEditText
        };

        alertDialogBuilder.setNeutralButton(R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // An empty listener is still registered so that AlertDialog creates the positive button,
        // which onStart then rewires.
        alertDialogBuilder.setPositiveButton(R.string.agree, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog resultDialog = alertDialogBuilder.create();
        // Resizes the dialog window when the soft keyboard opens, so the lower fields of the form
        // stay reachable.
        resultDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return resultDialog;
    }

    // Replaces the positive button's click handler so the dialog stays open while the form is invalid.
    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // checkForm also marks the bad fields and shows a toast, so returning here
                        // leaves the dialog open with the errors visible.
                        if (!checkForm()) {
                            mWantToDismiss = false;
                            return;
                        } else mWantToDismiss = true;
                    // getProfile is called at click time, so the card key and datecheck carry the
                    // moment the button was pressed.
                    if (mCallbackListener != null) {
                        mCallbackListener.onProfileSaved(getProfile(), getMessageString());
                    }
                    if (mWantToDismiss) {
                        dismiss();
                    }
                }
            });
        }
    }

    private void showMessage(String message) {
        // Cancelling the previous toast keeps repeated failed taps from queueing several messages.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    public static void setErrorOnEditText(Context context, EditText editText) {
        editText.setError(context.getResources().getString(R.string.required_field));
    }

    private void trimEmailField() {
        mEmailEditText.setText(mEmailEditText.getText().toString().replace(" ", ""));
    }

    private boolean isValidEmail(String email) {
        // A lone "-" is accepted as a placeholder for an address; empty text always fails.
        return !TextUtils.isEmpty(email) && (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.equalsIgnoreCase("-"));
    }

    /**
     * Returns true only if every required field passes; each failing field gets its own error
     * text, and a single toast is shown for the whole form.
     */
    private boolean checkForm() {
        Boolean validResult = true;
        for(EditText editText : mRequiredFieldsEditText) {
            // length counts spaces, so a name made only of spaces passes this check.
            if (editText.length() <= 0) {
                setErrorOnEditText(mContext, editText);
                validResult = false;
            } else {
                editText.setError(null);
            }

            // For the email field this check runs after the emptiness check and overrides its
            // error, so an empty email ends up showing the check_email text.
            if (editText == mEmailEditText) {
                trimEmailField();
                if (!isValidEmail(editText.getText().toString())) {
                    editText.setError(getResources().getString(R.string.check_email));
                    validResult = false;
                } else {
                    editText.setError(null);
                }
            }
        }
        if (!validResult) {
            showMessage(getResources().getString(R.string.add_user_fill_in_required_fields));
        }
        return validResult;
    }

    private Profile getProfile() {
        Profile profile = new Profile();
        String pattern1 = "yyMMddHHmmss";
        String pattern2 = "yyyy-MM-dd HH:mm:ss";
        // The key joins the device key, a 12-digit yyMMddHHmmss timestamp and the exposition id
        // with hyphens, e.g. "<device key>-<12 digits>-7" for exposition 7; Locale.US keeps the
        // digits ASCII on any device locale.
        profile.setCardKey(AuxManager.getInstance(mContext).getDeviceKey().concat("-")
                .concat(new SimpleDateFormat(pattern1, Locale.US).format(new Date()).concat("-")
                .concat(String.valueOf(mExpositionId))));
        profile.setExpositionId(mExpositionId);
        profile.setDatecheck(new SimpleDateFormat(pattern2, Locale.US).format(new Date()));
        profile.setEmail(mEmailEditText.getText().toString());
        profile.setMobilePhone(mMobilePhoneEditText.getText().toString());
        profile.setCity(mCityEditText.getText().toString());
        profile.setLastName(mLastnameEditText.getText().toString());
        profile.setSecondName(mSecondnameEditText.getText().toString());
        profile.setFirstName(mFirstnameEditText.getText().toString());
        profile.setCompany(mCompanyEditText.getText().toString());
        profile.setWebsite(mWebSiteEditText.getText().toString());
        profile.setPost(mPostEditText.getText().toString());
        profile.setPhone(mWorkPhoneEditText.getText().toString());
        profile.setEmailBiz(mCorporateEditText.getText().toString());
        // The profile's language is whatever AuxManager reports as desired, not anything entered
        // in the form.
        profile.setLanguage(AuxManager.getInstance(mContext).getDesiredLanguage());
        return profile;
    }

    /**
     * Builds one "hint : text" line per non-blank field in the fixed order below, leaving out the
     * website field.
     */
    private String getMessageString() {
        StringBuilder stringBuilder = new StringBuilder();
        EditText[] messageFields = new EditText[]{
                mEmailEditText,
                mMobilePhoneEditText,
                mCityEditText,
                mLastnameEditText,
                mFirstnameEditText,
                mSecondnameEditText,
                mCompanyEditText,
                mPostEditText,
                mWorkPhoneEditText,
                mCorporateEditText
        };
        for(EditText editText : messageFields) {
            // Fields that hold only spaces are skipped, but kept fields are appended untrimmed.
            if (editText.getText().toString().trim().length() != 0) {
                if (stringBuilder.toString().length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(String.format(Locale.US, "%s : %s", editText.getHint(), editText.getText()));
            }
        }
        return stringBuilder.toString();
    }

    public void setCallbackListener(AddParticipantDialogInterface listener) {
        mCallbackListener = listener;
    }

    /**
     * The listener is stored only in a field, not in the arguments; putInt unboxes expositionId,
     * so a null value throws NullPointerException.
     */
    public static AddParticipantDialog newInstance(AddParticipantDialogInterface listener,Integer expositionId) {
        AddParticipantDialog addParticipantDialog = new AddParticipantDialog();
        Bundle args = new Bundle();
        args.putInt(EXPOSITION_ID_KEY,expositionId);
        addParticipantDialog.setArguments(args);
        addParticipantDialog.setCallbackListener(listener);
        return addParticipantDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

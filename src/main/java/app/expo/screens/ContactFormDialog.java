/*
 * Shows a contact form in an alert dialog, checks the required fields and hands a Profile record
 * and a text summary to a listener. newInstance puts the exposition id in the arguments and stores
 * the listener only in a field. onCreateDialog inflates the form, binds eleven inputs and reads
 * the id back. onStart takes over the OK button, so a failed check keeps the dialog open. A valid
 * submit calls the listener with buildRecord's and buildSummary's results, then dismisses.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.db2.Profile;
import app.format.AppPrefs;

import com.dranomex.cemat_russia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContactFormDialog extends TrackedFragment {
    private EditText emailField;
    private EditText nameField;
    private EditText phoneField;
    private EditText fullNameField;
    private EditText companyField;
    private EditText cityField;
    private EditText positionField;
    private EditText addressField;
    private EditText countryField;
    private EditText websiteField;
    private EditText commentField;
    private EditText[] allFields;
    private EditText[] requiredFields;
    /**
     * Set to true only after validation passes; the click handler dismisses only while it is true.
     */
    private boolean submitted = false;
    private Integer lastExpoId;
    private OnSubmitListener listener;
    /**
     * The last toast shown is kept here so that the next one can cancel it first.
     */
    private Toast toast;
    /**
     * Set in onAttach and cleared in onDetach; validation, toasts and record building read it.
     */
    private Context context;

    public interface OnSubmitListener {
        void onSubmit(Profile record, String data);
    }

    private boolean validateInputs() {
        Boolean valid = true;

        for (EditText field : requiredFields) {
            int len = field.length();
            if (len <= 0) {
                valid = false;
                showEmptyError(context, field);
            } else {
                field.setError(null);
            }
            if (field == emailField) {
                trimEmail();
                if (!isValidEmail(field.getText().toString())) {
                    field.setError(getResources().getString(R.string.email_wrong_format));
                    valid = false;
                } else {
                    field.setError(null);
                }
            }
        }

        if (!valid)
            showToast(getResources().getString(R.string.fill_out_form));

        return valid;
    }

    private String buildSummary() {
        final EditText[] AllFields = {emailField, nameField, phoneField, fullNameField,
                companyField, cityField, positionField, addressField, countryField,
                websiteField};

        StringBuilder s = new StringBuilder();

        for (EditText f : AllFields) {
            if (!f.getText().toString().trim().isEmpty()) {
                if (!s.toString().isEmpty())
                    s.append("\n");
                s.append(String.format(Locale.US, "%s : %s", f.getHint(), f.getText()));
            }
        }

        return s.toString();
    }

    private Profile buildRecord() {
        Profile c = new Profile();

        AppPrefs k = AppPrefs.getInstance(context);

        //Creating card key
        StringBuilder cardKey = new StringBuilder();
        // The card key joins the device key, a 12-digit local timestamp and the exposition id with
        // hyphens.
        cardKey.append(k.getDeviceKey());
        cardKey.append("-");
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        String datecreated = sdf.format(new Date());
        cardKey.append(datecreated);
        cardKey.append("-");
        cardKey.append(lastExpoId);
        c.setCardKey(cardKey.toString());

        //Setting other fields
        c.setExpositionId(lastExpoId);
        // A second Date is read here, so datecheck is taken separately from the card key's
        // timestamp.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        c.setDatecheck(fmt.format(new Date()));
        c.setEmail(emailField.getText().toString());
        // The fields go into the record in a cross-wise order: the field names do not match the
        // setters (the layout's hints name what each is stored as), and positionField fills both
        // company and emailBiz.
        c.setMobilePhone(nameField.getText().toString());
        c.setCity(phoneField.getText().toString());
        c.setLastName(fullNameField.getText().toString());
        c.setSecondName(cityField.getText().toString());
        c.setFirstName(companyField.getText().toString());
        c.setCompany(positionField.getText().toString());
        c.setWebsite(commentField.getText().toString());
        c.setPost(addressField.getText().toString());
        c.setPhone(countryField.getText().toString());
        c.setEmailBiz(positionField.getText().toString());
        // Records the user's chosen language from AppPrefs along with the contact data.
        c.setLanguage(AppPrefs.getInstance(context).getDesiredLanguage());

        return c;
    }

    private boolean isValidEmail(String email) {
        // A well-formed address passes, and so does a lone "-"; empty or null text fails.
        return !TextUtils.isEmpty(email) && (Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.equalsIgnoreCase("-"));
    }

    public static ContactFormDialog newInstance(OnSubmitListener cb, Integer lastExpoId) {
        ContactFormDialog fra = new ContactFormDialog();

        Bundle bundle = new Bundle();
        // putInt unboxes the Integer, so lastExpoId must not be null here.
        bundle.putInt("last_expo_id", lastExpoId);
        fra.setArguments(bundle);
        fra.setListener(cb);

        return fra;
    }

    /**
     * Static so that other code can mark any EditText with the localized empty-field error.
     */
    public static void showEmptyError(Context c, EditText et) {
        et.setError(c.getResources().getString(R.string.field_is_empty));
    }

    private void showToast(String text) {
        // Cancelling the previous toast keeps repeated failed submits from queuing several long
        // toasts.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    private void trimEmail() {
        emailField.setText(emailField.getText().toString().replace(" ", ""));
    }

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference once the fragment is detached.
        this.context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no fragment view, all of the dialog's content comes from onCreateDialog.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The positive button gets its listener again in onStart, after the dialog is shown, replacing
        // the builder's empty one so an invalid form keeps the dialog open.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // in onStart.
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {

                boolean valid = validateInputs();

                // Returning here skips dismiss, so the user can correct the marked fields.
                if (!valid) {
                    submitted = false;
                    return;
                }
                submitted = true;

                if (listener != null) {
                    // Java evaluates the arguments left to right, so the record is built before
                    // the summary, and both read the same field values.
                    listener.onSubmit(buildRecord(), buildSummary());
                }

                if (submitted) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Before onAttach there is no context; the default dialog then has no form, and its fields
        // stay unbound.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.fragment_contact_dialog, null);

        builder.setView(v);

        // Falls back to 0 without arguments; getInt also gives 0 for a missing key.
        if (getArguments() != null) {
            lastExpoId = getArguments().getInt("last_expo_id");
        } else
            lastExpoId = 0;

        // Several fields are bound to views whose ids name other data: nameField to edt_phone,
        // phoneField to edt_city and cityField to edt_firstname.
        emailField = (EditText) v.findViewById(R.id.edt_email);
        nameField = (EditText) v.findViewById(R.id.edt_phone);
        phoneField = (EditText) v.findViewById(R.id.edt_city);
        fullNameField = (EditText) v.findViewById(R.id.edt_full_name);
        companyField = (EditText) v.findViewById(R.id.edt_company);
        cityField = (EditText) v.findViewById(R.id.edt_firstname);
        positionField = (EditText) v.findViewById(R.id.edt_position);
        addressField = (EditText) v.findViewById(R.id.edt_address);
        countryField = (EditText) v.findViewById(R.id.edt_country);
        websiteField = (EditText) v.findViewById(R.id.edt_website);
        commentField = (EditText) v.findViewById(R.id.edt_comment);

        allFields = new EditText[]{
                emailField,
                nameField,
                phoneField,
                fullNameField,
                companyField,
                cityField,
                positionField,
                addressField,
                countryField,
                websiteField,
                commentField
        };

        // Only these three must be filled in; validateInputs also checks the email's format.
        requiredFields = new EditText[]{
                emailField,
                companyField,
                fullNameField
        };

        builder.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        // The empty handler is needed so the OK button exists; onStart replaces it with the real logic.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> { });

        Dialog dialog = builder.create();
        // Resizing the window for the soft keyboard keeps the lower inputs reachable while typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }
    //endregion
}

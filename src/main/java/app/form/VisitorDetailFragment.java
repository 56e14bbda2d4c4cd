/*
 * Shows one visitor's profile from the local database: a photo, contact cards filtered by the
 * visitor's own list of visible contacts, and the visitor's answers to the exposition's form
 * fields as label and value rows. onAttach stores the context, the database manager and the host
 * listener. onCreateView inflates one of two layouts depending on print mode and caches the view
 * references. onViewCreated loads the visitor by id and calls populateDetails, which fills every
 * view and, in print mode, binds the status pill and the print and autoprint buttons through
 * bindButtons. All later steps read the context, dbHelper, listener and visitor fields, so they
 * rely on this lifecycle order.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dranomex.cemat_russia.BaseActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.button.MaterialButton;

import app.expo.screens.TrackedFragment2;
import app.db2.AutoprintCartDao;
import app.db2.DirectoryDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.FormFieldRepository;
import app.db2.JournalDao;
import app.db2.Preview;
import app.db2.PrintTask;
import app.db2.PrintTaskDao;
import app.db2.ScanItem;
import app.db2.UserProfile;
import app.db2.VisitorAnswer;
import app.db2.VisitorDao;
import app.db2.Directory;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.format.PrintManager;

import app.config.FeatureFlags;
import config.AppointmentType;
import app.main.MainFragmentInterface;
import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class VisitorDetailFragment extends TrackedFragment2 {
    /**
     * Stores the id under the "visitorId" key that onViewCreated reads back. A fragment built any
     * other way has no arguments, and onViewCreated then loads nothing and leaves every view
     * unpopulated.
     */
    public static VisitorDetailFragment newInstance(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("visitorId", userId);
        VisitorDetailFragment fragment = new VisitorDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onAttach from the host's database name. Every DAO in this class is built on its
     * database, so none can be created before attachment.
     */
    private DatabaseManager dbHelper;
    private ImageView photoView;
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView phoneLabel;
    private TextView emailLabel;
    private ImageButton shareButton;
    private TextView websiteLabel;
    private TextView websiteText;
    private TextView addressLabel;
    private TextView addressText;
    private CardView messengerCard;
    private TextView messengerText;
    private CardView whatsappCard;
    private TextView whatsappText;
    private CardView telegramCard;
    private TextView telegramText;
    private CardView mobileCard;
    private TextView mobileText;
    private CardView phoneCard;
    private TextView phoneNumberText;
    private LinearLayout detailsContainer;
    private Button visitButton;
    /**
     * Loaded once in onViewCreated, then read by populateDetails, bindButtons, bindStatus,
     * shareVisitor and the back handler. The register button and bindStatus also change it in
     * memory, and the register flow saves it.
     */
    private UserProfile visitor;
    /**
     * Holds whichever dialog was shown last, either print progress or autoprint removal. Each new
     * dialog dismisses the previous one before replacing it, and onPause dismisses it.
     */
    private AlertDialog dialog;
    private CountDownTimer dismissTimer;

    /**
     * Cancels any running timer first, so a second print tap does not let the earlier timer close
     * the newer dialog early. The timer runs 4000 ms with 1000 ms ticks that do nothing; only
     * onFinish acts, and it dismisses whatever dialog the field holds at that moment.
     */
    private void startDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        dismissTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Appends a stacked pair to detailsContainer: a semibold label and a bold value, both 14sp and
     * full width, both hidden from accessibility services. Bottom padding goes only under the
     * value, so it spaces one pair from the next. This method only appends; populateDetails clears
     * the container before the first call.
     */
    private void addDetailRow(String name, String value, int pixelPadding) {
        TextView nameView = new TextView(context);
        nameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        nameView.setText(name);
        LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        nameView.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semibold));
        nameView.setLayoutParams(nameViewParams);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setTextColor(context.getResources().getColor(R.color.detail_label_color));
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView valueView = new TextView(context);
        valueView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        valueView.setLayoutParams(valueParams);
        valueView.setText(value);
        valueView.setTextColor(context.getResources().getColor(R.color.text_color));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        valueView.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.BOLD);

        // Linkify runs only on non-empty text, so phone numbers, email addresses and web addresses
        // inside an answer become tappable links.
        if (!TextUtils.isEmpty(value)) {
            Linkify.addLinks(valueView, Linkify.ALL);
        }
        valueView.setPadding(0, 0, 0, pixelPadding);
        detailsContainer.addView(nameView);
        detailsContainer.addView(valueView);
    }

    /**
     * Gathers the full name, mobile and work phones, company, post and email, and passes them with
     * the displayed avatar bitmap to SpeakerDetailsFragment.addToAddressBook. The has* flags set
     * in populateDetails go along with them, so this depends on populateDetails having run for the
     * current visitor.
     */
    private void shareVisitor() {
        String name = visitor.getFullName();
        String mobilePhone = visitor.getMobilePhone();
        String workPhone = visitor.getPhone();
        String company = visitor.getCompany();
        String position = visitor.getPost();
        String email = visitor.getEmail();

        // Building the drawing cache makes getDrawingCache return the photo as drawn, after the
        // circular crop applied by Glide.
        photoView.buildDrawingCache();
        Bitmap image = photoView.getDrawingCache();

        SpeakerDetailsFragment.addToAddressBook(context, name, mobilePhone, workPhone, company, position, email, image, hasMobile, hasPhone, hasEmail);
    }

    /**
     * Set from the visitor's view-contacts string in populateDetails. They decide which contact
     * cards appear and are passed on when sharing. All start false, so a visitor with no such
     * string shows none of these cards.
     */
    private boolean hasWhatsapp = false;
    private boolean hasTelegram = false;
    private boolean hasEmail = false;
    private boolean hasMobile = false;
    private boolean hasPhone = false;

    /**
     * Fills the header, contact cards and detail rows from visitor. A card is shown only when its
     * flag is set and it has a value. The method never makes a card visible; it only moves cards
     * from the layout default to GONE. Any exception is caught and printed, so a failure partway
     * leaves the remaining views as the layout defined them.
     */
    private void populateDetails() {
        try {
            int dp5 = Float.valueOf(TypedValue.applyDimension(1, 7, context.getResources().getDisplayMetrics())).intValue();
            // The API host is prefixed to avatar paths that are not absolute URLs.
            String serverUrl = AppPrefs.getInstance(context).getApiHost();
            String currentLanguage = AppPrefs.getInstance(context).getDesiredLanguage();

            String name = null;
            String phone = null;
            String email = null;
            String website = null;
            String address = null;
            String whatsapp = null;
            String telegram = null;
            String mobile = null;
            String landline = null;
            String imageUrl = visitor.getAvatar();
            // The header name comes from getFullName, held in the local named company.
            String company = visitor.getFullName();

            // Share starts hidden and is shown again at the end only if an email, mobile or
            // landline card was filled.
            shareButton.setVisibility(View.GONE);

            if (visitor != null) {
                website = visitor.getAddress();
                address = visitor.getCity();
                email = visitor.getEmail();
                whatsapp = visitor.getWhatsapp();
                telegram = visitor.getTelegram();
                mobile = visitor.getMobilePhone();
                name = visitor.getCompany();
                phone = visitor.getPost();
                landline = visitor.getPhone();
                // Each flag is a case-insensitive substring test on the whole list. For example,
                // "telegram, phone" sets hasTelegram and hasPhone and leaves the other three
                // false.
                if (visitor.getViewContacts() != null) {
                    hasWhatsapp = visitor.getViewContacts().toUpperCase().contains("WHATSAPP");
                    hasTelegram = visitor.getViewContacts().toUpperCase().contains("TELEGRAM");
                    hasEmail = visitor.getViewContacts().toUpperCase().contains("EMAIL");
                    hasMobile = visitor.getViewContacts().toUpperCase().contains("MOBILE");
                    hasPhone = visitor.getViewContacts().toUpperCase().contains("PHONE");
                }

            } else {
                addressLabel.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);

                websiteLabel.setVisibility(View.GONE);
                websiteText.setVisibility(View.GONE);

                messengerCard.setVisibility(View.GONE);
                whatsappCard.setVisibility(View.GONE);
                telegramCard.setVisibility(View.GONE);
                mobileCard.setVisibility(View.GONE);

                shareButton.setVisibility(View.GONE);
                phoneCard.setVisibility(View.GONE);
            }


            boolean hasContact = false;

            // Picks the avatar source. Absolute http or https URLs load as they are. Any other
            // non-empty value is appended directly to the API host with no separator: "/img/a.png"
            // becomes serverUrl + "/img/a.png". An empty value falls back to the bundled profile
            // drawable. All three apply a center crop and then a circle crop.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://")) {
                    Glide.with(context)
                            .load(imageUrl)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(photoView);
                } else {
                    Glide.with(context)
                            .load(serverUrl + imageUrl)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(photoView);
                }
            } else {
                Glide.with(context)
                        .load(context.getDrawable(R.drawable.ic_profile_background))
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(photoView);
            }

            nameText.setText(company);
            // phoneText shows the getPost value and emailText shows the getCompany value. Each
            // label and its text are shown or hidden together.
            if (!TextUtils.isEmpty(phone)) {
                phoneText.setText(phone);
                phoneText.setVisibility(View.VISIBLE);
                phoneLabel.setVisibility(View.VISIBLE);
            } else {
                phoneText.setVisibility(View.GONE);
                phoneLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(name)) {
                emailText.setText(name);
                emailText.setVisibility(View.VISIBLE);
                emailLabel.setVisibility(View.VISIBLE);
            } else {
                emailText.setVisibility(View.GONE);
                emailLabel.setVisibility(View.GONE);
            }

            // Website and address are only hidden when empty and never set visible here, so they
            // keep the layout's default visibility.
            if (!TextUtils.isEmpty(website)) {
                websiteText.setText(website);
            } else {
                websiteText.setVisibility(View.GONE);
                websiteLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(address)) {
                addressText.setText(address);
            } else {
                addressText.setVisibility(View.GONE);
                addressLabel.setVisibility(View.GONE);
            }

            // The email card needs both the flag and a value. It counts toward hasContact, which
            // controls the share button.
            if (hasEmail && !TextUtils.isEmpty(email)) {
                messengerText.setText(email);
                Linkify.addLinks(messengerText, Linkify.EMAIL_ADDRESSES);
                hasContact = true;
            } else {
                messengerCard.setVisibility(View.GONE);
            }

            // The WhatsApp card depends on the flag and a number. When the dedicated value is empty,
            // the mobile number is used instead.
            if (hasWhatsapp && !(TextUtils.isEmpty(whatsapp) && TextUtils.isEmpty(mobile))) {
                // Uses the dedicated WhatsApp value, or the mobile number when that is empty. The
                // condition above guarantees at least one of them is non-empty.
                String phoneWhatsappNumber = whatsapp;
                if (TextUtils.isEmpty(whatsapp)) {
                    phoneWhatsappNumber = mobile;
                }
                // Strips spaces, parentheses, commas, dots, line breaks and tabs. A leading plus
                // then removes every plus sign. Example: "+7 (912) 345.67.89" becomes
                // "+79123456789" and then "79123456789".
                phoneWhatsappNumber = phoneWhatsappNumber.replaceAll("[ (),.\n\r\t]", "");

                if (phoneWhatsappNumber.indexOf("+") == 0) {
                    phoneWhatsappNumber = phoneWhatsappNumber.replaceAll("\\+", "");
                }
                whatsappText.setText(phoneWhatsappNumber);
                // The listener reads the displayed text when tapped, builds an api.whatsapp.com
                // send link and opens it with ACTION_VIEW. A missing handler is caught and
                // printed. This card does not set hasContact, so on its own it does not reveal
                // share.
                whatsappText.setOnClickListener(view -> {
                    String url = "https://api.whatsapp.com/send?phone=" + whatsappText.getText();
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                whatsappCard.setVisibility(View.GONE);
            }


            // Same source choice and stripping as WhatsApp, but a plus is added instead of
            // removed, and only when the result is entirely digits and plus signs. "8 912 345"
            // becomes "8912345" and then "+8912345". A username such as "john_doe" contains
            // letters, so it stays as is and the link becomes t.me/john_doe.
            if (hasTelegram && !(TextUtils.isEmpty(telegram) && TextUtils.isEmpty(mobile))) {
                String phoneTelegramNumber = telegram;
                if (TextUtils.isEmpty(telegram)) {
                    phoneTelegramNumber = mobile;
                }
                phoneTelegramNumber = phoneTelegramNumber.replaceAll("[ (),.\n\r\t]", "");
                if (phoneTelegramNumber.matches("[0-9+]+")) {
                    if (phoneTelegramNumber.indexOf("+") != 0) {
                        phoneTelegramNumber = "+" + phoneTelegramNumber;
                    }
                }

                telegramText.setText(phoneTelegramNumber);
                // The link is t.me/ followed by the displayed text, read when tapped.
                telegramText.setOnClickListener(view -> {
                    String url = "https://t.me/" + telegramText.getText();
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                telegramCard.setVisibility(View.GONE);
            }

            // The mobile text gets two passes. First Linkify.ALL runs. Then a ".*" pattern with
            // the tel: scheme and the platform's phone match and transform filters turns the value
            // into a tel: link when the match filter accepts it. LinkMovementMethod makes the
            // spans respond to taps.
            if (hasMobile && !TextUtils.isEmpty(mobile)) {
                mobileText.setText(mobile);
                Pattern phonePattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                mobileText.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mobileText, Linkify.ALL);
                Linkify.addLinks(mobileText, phonePattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                hasContact = true;
            } else {
                mobileCard.setVisibility(View.GONE);
            }


            // The landline card follows the same rule as mobile: the flag plus a non-empty value.
            // It is linked the same way and also counts as a contact.
            if (hasPhone && !TextUtils.isEmpty(landline)) {
                phoneNumberText.setText(landline);
                Pattern phonePattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                phoneNumberText.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(phoneNumberText, Linkify.ALL);
                Linkify.addLinks(phoneNumberText, phonePattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);

                hasContact = true;
            } else {
                phoneCard.setVisibility(View.GONE);
            }

            // In print mode, sharing is suppressed whatever contacts exist.
            if (FeatureFlags.isPrintMode()) {
                hasContact = false;
            }

            if (visitor == null || !hasContact) {
                hasContact = false;
            }

            // Share is visible only when an email, mobile or landline card was filled and print
            // mode is off. The nested print check gives the same outcome as the earlier reset.
            if (hasContact) {
                if (!FeatureFlags.isPrintMode()) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                shareButton.setVisibility(View.GONE);
            }

            // The listener is attached even when the button is hidden, so making it visible later
            // needs no rebinding.
            shareButton.setOnClickListener((view) -> shareVisitor());

            // Clearing first means a second call does not duplicate rows.
            detailsContainer.removeAllViews();

            // The detail rows, visit button, status pill and print buttons are all bound only when
            // extras are non-null. Without extras, none of them are set.
            if (visitor.getExtras() != null) {
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 10dp. At density 2.0 that is
                // 20 px; at 2.625 it is 26.25, which intValue truncates to 26.
                int pixelPadding = Float.valueOf(TypedValue.applyDimension(1, 10, context.getResources().getDisplayMetrics())).intValue();
                String location = visitor.buildRegionLine();
                if (!TextUtils.isEmpty(location)) {
                    addDetailRow(context.getString(R.string.detail_location), visitor.buildRegionLine(), pixelPadding);
                }
                // getCompanyEn is shown under the zip label and getPostEn under the house label,
                // each only when non-empty.
                String zip = visitor.getCompanyEn();
                if (!TextUtils.isEmpty(zip)) {
                    addDetailRow(context.getString(R.string.detail_zip), visitor.getCompanyEn(), pixelPadding);
                }
                String house = visitor.getPostEn();
                if (!TextUtils.isEmpty(house)) {
                    addDetailRow(context.getString(R.string.detail_house), visitor.getPostEn(), pixelPadding);
                }

                // In print mode, the email and mobile values are also added as rows, skipping
                // empty values and a lone "-".
                if(FeatureFlags.isPrintMode()) {
                    if(!TextUtils.isEmpty(visitor.getEmail()) && !visitor.getEmail().equalsIgnoreCase("-")) {
                        addDetailRow(context.getString(R.string.detail_work_phone), visitor.getEmail(), pixelPadding);
                    }
                    if(!TextUtils.isEmpty(visitor.getMobilePhone()) && !visitor.getMobilePhone().equalsIgnoreCase("-")) {
                        addDetailRow(context.getString(R.string.detail_mobile_phone), visitor.getMobilePhone(), pixelPadding);
                    }
                }

                DirectoryDao directoryDao = new DirectoryDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                FormFieldRepository formFieldRepository = new FormFieldRepository(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                // Loads the form fields of the visitor's exposition. Each field's exhibitor id is
                // the key used to look up the answer in extras.
                List<ScanItem> formFields = formFieldRepository.getFields(visitor.getExpositionId(), false);
                for (ScanItem formField : formFields) {
                    String questionText = formField.formatLabel(AppPrefs.getInstance(context));
                    long exhibitorId = formField.getExhibitorId();

                    // A field gets no row when it has no answer, or when both the value and the
                    // other-value are empty.
                    VisitorAnswer extra = (VisitorAnswer) visitor.getExtras().get(exhibitorId);
                    if (extra != null && (!TextUtils.isEmpty(extra.getValue()) || !TextUtils.isEmpty(extra.getValueOther()))) {
                        String answer = extra.getValue();
                        // For fields backed by a directory, a numeric value is resolved through
                        // getByIdsLocalized and the titles are joined with ", ". isNumeric rejects
                        // "12,15", so a value like that is shown as stored.
                        if (formField.getDirectoryId() > 0 && !TextUtils.isEmpty(extra.getValue()) && isNumeric(extra.getValue())) {
                            List<Directory> directoryList = directoryDao.getByIdsLocalized(extra.getValue(), AppPrefs.getInstance(context));
                            answer = TextUtils.join(", ", directoryList);
                        }
                        // If the value is empty, or directory lookup returned no entries, the
                        // free-text other-value is used. If that is also empty, the row is still
                        // added with an empty value and no links.
                        if (TextUtils.isEmpty(answer)) {
                            if (!TextUtils.isEmpty(extra.getValueOther())) {
                                answer = extra.getValueOther();
                            }
                        }
                        addDetailRow(questionText, answer, pixelPadding);
                    }
                }

                // Opens a meeting through MainActivity with the visitor's user id, start time and
                // full name. Any other host ignores the tap.
                visitButton.setOnClickListener(v -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).openMeeting(visitor.getUserId(), visitor.getStartTime(), visitor.getFullName(), false);
                    }
                });
                // The visit button shows only inside MainActivity, when the listener's current
                // user id differs from visitor.getStartTime(), and when the exposition's
                // matchmaking flag is on.
                if (getActivity() instanceof MainActivity && listener.getCurrentUserId() != visitor.getStartTime()) {
                    ExpositionDao expositionDao = new ExpositionDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                    ExpoConfig expoConfig = expositionDao.getById(visitor.getExpositionId());
                    Boolean matchmakingEnabled = expoConfig.isMatchmakingEnabled(context);
                    visitButton.setVisibility(matchmakingEnabled ? View.VISIBLE : View.GONE);
                } else {
                    visitButton.setVisibility(View.GONE);
                }
                // Binds the status pill after the visit button is set.
                bindStatus();

                // Print mode always hides the visit button and wires the print-layout buttons
                // instead.
                if (FeatureFlags.isPrintMode()) {
                    visitButton.setVisibility(View.GONE);
                    bindButtons();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the open, print and register buttons of the print layout. The register flow calls this
     * again after each change, which recomputes isRegistered and refreshes the button text and
     * tint.
     */
    private void bindButtons() {
        Button openBtn = rootView.findViewById(R.id.openBtn);
        MaterialButton registerBtn = rootView.findViewById(R.id.registerBtn);
        MaterialButton printBtn = rootView.findViewById(R.id.printBtn);

        AutoprintCartDao autoprintCartDao = new AutoprintCartDao(dbHelper.getDatabase());
        VisitorDao visitorDao = new VisitorDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

        // Asks the host to open the card identified by the visitor's cart guid.
        openBtn.setOnClickListener(v -> {
            listener.openCard(visitor.getCartGuid());
        });

        // Builds a PrintTask from the name parts, company, short device id, exposition and status
        // title. It renders the badge template into the badge WebView, and printing starts from
        // the render callback. A progress dialog is shown meanwhile and closed by the 4-second
        // timer, whether or not printing has finished.
        printBtn.setOnClickListener(v -> {
            PrintTask printTask = new PrintTask();
            printTask.setFullName(visitor.buildNameLine());
            printTask.setFirstName(visitor.getFirstName());
            printTask.setSecondName(visitor.getSecondname());
            printTask.setLastName(visitor.getLastName());
            printTask.setCompany(visitor.getCompany());
            printTask.setCartKey12(visitor.getShortDeviceId());
            printTask.setExpoId(visitor.getExpositionId());

            DirectoryDao directoryDao = new DirectoryDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            int statusCodeValue = visitor.getVisitorStatusId();
            Directory status = directoryDao.findById(statusCodeValue);
            // When the status id has no directory entry, a fixed fallback title is printed
            // instead.
            if (status != null) {
                printTask.setVisitorStatus(status.getTitle());
            } else {
                printTask.setVisitorStatus("Посетитель");
            }

            PrintManager printManager = PrintManager.create(context, dbHelper, new PrintTaskDao(dbHelper.getDatabase()), new JournalDao(dbHelper.getDatabase()));
            try {
                WebView badgeView = rootView.findViewById(R.id.badge);
                VisitorDao visitorDao1 = new VisitorDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                ExpositionDao expositionDao = new ExpositionDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                ExpoConfig expoConfig = expositionDao.getById(visitor.getExpositionId());
                // The profile passed to rendering is looked up by the task's buildBadgeName
                // result, used as a cart guid.
                UserProfile userProfile = visitorDao1.findByCartGuid(printTask.buildBadgeName());
                // printManager.print runs only from the render callback. Exceptions while
                // rendering are caught and printed, and the progress dialog is still shown.
                printTask.renderBadge(context, expoConfig.getBadgeTemplate(context), badgeView, userProfile, (v1) -> printManager.print(printTask));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.print_in_progress));
            ProgressBar progressBar = new ProgressBar(context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(lp2);
            // The handler is empty; AlertDialog dismisses itself when a button is pressed.
            builder.setNegativeButton(R.string.button_cancel, (dialog1, which) -> {

            });

            builder.setView(progressBar);
            dialog = builder.show();
            startDismissTimer();
        });

        // A visitor counts as registered when an autoprint entry exists for the cart guid or the
        // visitor is flagged visited. The value is captured once per call, and the listener below
        // uses that snapshot.
        boolean isRegistered = autoprintCartDao.existsByCardGuid(visitor.getCartGuid()) || visitor.isVisited();
        registerBtn.setOnClickListener(v -> {
            // Registering inserts a Preview with print zone 1, the cart guid, the current
            // language, the exposition and a local timestamp in yyyy-MM-dd HH:mm:ss. It then marks
            // the visitor visited, saves it and rebinds.
            if (!isRegistered) {
                Date today = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = dateFormat.format(today);
                Preview preview = new Preview();
                preview.setPrintzone(1);
                preview.setCardGuid(visitor.getCartGuid());
                preview.setLang(AppPrefs.getInstance(context).getDesiredLanguage());
                preview.setExpoId(visitor.getExpositionId());
                preview.setDatecheck(date);
                visitor.setVisited(true);
                visitorDao.save(visitor);
                autoprintCartDao.insert(preview);
                bindButtons();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null);
                builder.setMessage(context.getResources().getString(R.string.removeFromAutoprint));
                builder.setPositiveButton(R.string.delete, (dialog1, which) -> {
                    String deviceId = visitor.getCartGuid();
                    autoprintCartDao.deleteByCardGuid(deviceId);
                    visitor.setVisited(false);
                    visitorDao.save(visitor);
                    bindButtons();
                });
                builder.setNegativeButton(R.string.cancel, (dialog1, which) -> {
                    dialog.dismiss();
                });
                dialog = builder.show();
            }
        });

        // The button text, tint and helper line reflect the isRegistered snapshot taken in this
        // call.
        TextView registerText = rootView.findViewById(R.id.registerText);
        if (isRegistered) {
            registerBtn.setText(context.getResources().getString(R.string.registered));
            registerBtn.setBackgroundTintList(AppCompatResources.getColorStateList(context, R.color.colorAccent));
            registerText.setText(context.getResources().getString(R.string.registeredReprint));
            registerText.setVisibility(View.VISIBLE);
        } else {
            registerBtn.setText(context.getResources().getString(R.string.notRegistered));
            registerBtn.setBackgroundTintList(AppCompatResources.getColorStateList(context, R.color.colorAccentDisabled));
            registerText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status pill from the directory entry for the visitor's status id: the localized
     * title, tinted with visitor.getMessageResource. When status is forced, any id other than the
     * two exempt values is replaced with 806 on the in-memory visitor. A later save in the
     * register flow writes that change to the database.
     */
    private void bindStatus() {
        int statusCodeValue = visitor.getVisitorStatusId();
        TextView status = rootView.findViewById(R.id.status);

        DirectoryDao directoryDao = new DirectoryDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        if (FeatureFlags.isStatusForced()) {
            if (statusCodeValue != 502 && statusCodeValue != 667) {
                visitor.setVisitorStatusId(806);
                statusCodeValue = 806;
            }
        }
        Directory directory = directoryDao.findById(statusCodeValue);
        // With no directory entry, the pill keeps its layout text and tint.
        if (directory != null) {
            status.setText(directory.getLocalizedTitle(AppPrefs.getInstance(context)));
            int messageResource = visitor.getMessageResource();
            status.setBackgroundTintList(AppCompatResources.getColorStateList(context, messageResource));
        }
    }

    /**
     * Matches an optional minus, digits, and an optional fraction: "42", "-7" and "3.14" pass; "",
     * "+5", ".5" and "1,2" fail. A null argument throws NullPointerException, so callers check for
     * empty values first.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    private Context context;
    /**
     * Kept across view re-creation; onCreateView reuses it, so the layout chosen on first
     * inflation stays for the fragment's life.
     */
    private View rootView;
    /**
     * The host activity, set in onAttach and cleared in onDetach. It provides the database name,
     * search visibility, the current user id and card opening.
     */
    private MainFragmentInterface listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Logger.log("VisitorsFragment", "onAttach");
        try {
            this.dbHelper = DatabaseManager.getInstance(this.context, ((MainFragmentInterface) this.context).getDatabaseName());
            this.listener = (MainFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Print mode picks the alternate layout, which also holds the badge WebView, status and
        // print buttons used later.
        if (rootView == null) {
            if(FeatureFlags.isPrintMode()) {
                rootView = inflater.inflate(R.layout.fragment_visitor_detail_2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_visitor_detail, container, false);
            }
        }
        // References are looked up again on every call, so they always point into the current
        // rootView.
        detailsContainer = rootView.findViewById(R.id.detailsContainer);
        photoView = rootView.findViewById(R.id.photo);
        nameText = rootView.findViewById(R.id.name);
        emailText = rootView.findViewById(R.id.email);
        phoneText = rootView.findViewById(R.id.phone);
        phoneLabel = rootView.findViewById(R.id.phoneLabel);
        emailLabel = rootView.findViewById(R.id.emailLabel);
        shareButton = rootView.findViewById(R.id.shareBtn);

        websiteLabel = rootView.findViewById(R.id.websiteLabel);
        websiteText = rootView.findViewById(R.id.websiteText);
        addressLabel = rootView.findViewById(R.id.addressLabel);
        addressText = rootView.findViewById(R.id.addressText);
        messengerCard = rootView.findViewById(R.id.messengerCard);
        messengerText = rootView.findViewById(R.id.messengerText);
        whatsappCard = rootView.findViewById(R.id.whatsappCard);
        whatsappText = rootView.findViewById(R.id.whatsappText);
        telegramCard = rootView.findViewById(R.id.telegramCard);
        telegramText = rootView.findViewById(R.id.telegramText);
        mobileCard = rootView.findViewById(R.id.mobileCard);
        mobileText = rootView.findViewById(R.id.mobileText);
        phoneCard = rootView.findViewById(R.id.phoneCard);
        phoneNumberText = rootView.findViewById(R.id.phoneNumberText);
        visitButton = rootView.findViewById(R.id.visitButton);
        return rootView;
    }

    /**
     * The framework re-creates fragments through this constructor. The visitor id survives because
     * it travels in the arguments bundle.
     */
    public VisitorDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        // Clears context and listener, so none of the binding methods can run after detach.
        super.onDetach();
        Logger.log("VisitorsFragment", "onDetach");
        this.context = null;
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item id is handled: MainActivity returns to the previous screen with the
        // visitor's user id. The method always returns false, so the event also reaches other
        // handlers.
        if (item.getItemId() == 16908332) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).goBack(visitor.getUserId());
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Dismisses any open dialog and removes the up arrow that onResume added. The host must be
        // a BaseActivity with a support action bar.
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }

        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shares only if the first permission result is granted. An empty result array throws an
        // index exception, which is caught and printed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareVisitor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Hides the host's search, sets the title and enables the up arrow, which onPause disables
        // again.
        super.onResume();
        if (listener != null) {
            listener.setSearchVisible(false);
        }
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.title_visitor_details));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("VisitorsFragment", "onViewCreated");
        Bundle args = getArguments();
        if (args != null) {
            this.setHasOptionsMenu(true);
            long visitorId = args.getLong("visitorId");
            VisitorDao visitorDao = new VisitorDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            visitor = visitorDao.findById(visitorId);

            populateDetails();
            sessionKey = AppointmentType.VISITORS.name() + "Details";
            fromId = visitorId;

            // In print mode, the badge WebView is measured and laid out at a fixed 640 by 360 dp
            // (1280 by 720 px at density 2.0), so it has a size for rendering before normal layout
            // runs. Its drawing cache is then enabled and built.
            if (FeatureFlags.isPrintMode()) {
                int pixelWidth = Float.valueOf(TypedValue.applyDimension(1, 640, context.getResources().getDisplayMetrics())).intValue();
                int pixelHeight = Float.valueOf(TypedValue.applyDimension(1, 360, context.getResources().getDisplayMetrics())).intValue();
                WebView badge = rootView.findViewById(R.id.badge);
                int measuredWidth = View.MeasureSpec.makeMeasureSpec(pixelWidth, View.MeasureSpec.EXACTLY);

                int measuredHeight = View.MeasureSpec.makeMeasureSpec(pixelHeight, View.MeasureSpec.EXACTLY);
                badge.measure(measuredWidth, measuredHeight);
                badge.layout(0, 0, pixelWidth, pixelHeight);
                badge.setDrawingCacheEnabled(true);
                badge.buildDrawingCache(false);
            }
        }
    }
}

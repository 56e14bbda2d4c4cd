/*
 * Shows one visitor's profile screen, loading the visitor by id from the local per-user database
 * and filling in the avatar, name, job, location, contact links and anket rows. The lifecycle sets
 * the order. onAttach stores the context, the host callback and the DatabaseManager, onCreateView
 * inflates the layout and looks up the views, and onActivityCreated reads the id stored by
 * newInstance, queries the visitor and calls bindViews. bindViews sets the isShow* flags from the
 * visitor's view-contacts text, and addToAddressBook later passes those flags on when saving the
 * contact. onSyncCompleted rebinds the visitor it already holds, and onResume and onPause turn the
 * action bar's up arrow on and off.
 */
package com.dranomex.cemat_russia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.LocalizedActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Anket;
import com.dranomex.cemat_russia.providers.AnketProvider;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.Visitor;
import com.dranomex.cemat_russia.providers.VisitorAval;
import com.dranomex.cemat_russia.providers.VisitorProvider;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class VisitorDetailsFragment extends Fragment {
    private static final String LOG_TAG = "VisitorsFragment";
    /**
     * Key under which newInstance stores the visitor id and onActivityCreated reads it back from
     * the arguments.
     */
    public static final String VISITOR_ID_BUNDLE_KEY = "visitorId";
    public static final int VISITOR_DETAILS_ACTIVITY_CODE = 52000;
    private Context mContext;
    /**
     * Host activity cast in onAttach. It supplies the user GUID for the database, the current user
     * id that hides the appointment button on one's own card, and control of the search action. It
     * is cleared in onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Per-user database obtained in onAttach; its db is handed to the visitor, anket and directory
     * providers.
     */
    private DatabaseManager mDatabaseManager;
    /**
     * Visitor loaded in onActivityCreated and read by bindViews, addToAddressBook, the appointment
     * click handler and the home button.
     */
    private Visitor mVisitor;
    /**
     * Root view kept between onCreateView calls, so the layout is inflated only once per fragment
     * instance.
     */
    private View mView;
    private ImageView mAvatarImageView;
    private TextView mFullnameTextView;
    private TextView mCompanyNameTextView;
    private TextView mPostTextView;
    private ImageButton mAddToContactsButton;
    private TextView mCountryTitleTextView;
    private TextView mCountryTextView;
    private TextView mCityTitleTextView;
    private TextView mCityTextView;
    private CardView mEmailContainer;
    private TextView mEmailTextView;
    private CardView mWhatsappContainer;
    private TextView mWhatsappTextView;
    private CardView mTelegramContainer;
    private TextView mTelegramTextView;
    private CardView mMobileContainer;
    private TextView mMobilephoneTextView;
    private CardView mPhoneContainer;
    private TextView mPhoneTextView;
    private LinearLayout mAnketLinearLayout;
    /**
     * Contact visibility flags, set in bindViews from the visitor's view-contacts text. The
     * mobile, phone and email flags are later passed to the address-book helper so only contacts
     * allowed here are saved.
     */
    private boolean isShowWhatsApp = false;
    private boolean isShowTelegram = false;
    private boolean isShowEmail = false;
    private boolean isShowMobile = false;
    private boolean isShowPhone = false;
    /**
     * Opens the matchmaking list for this visitor. It is shown only inside MainActivity and only
     * when the card belongs to someone other than the current user.
     */
    private Button mMakeAnAppointmentButton;

    @Override
    public void onPause()
    {
        super.onPause();

        // Undoes what onResume turned on, so the up arrow does not stay enabled for the next
        // screen; the cast requires the host to be a LocalizedActivity.
        LocalizedActivity activity = (LocalizedActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * Only the id goes into the arguments bundle; loading happens later in onActivityCreated, so a
     * fragment recreated from its arguments loads the same visitor again.
     */
    public static VisitorDetailsFragment newInstance(long visitorId)
    {
        Bundle args = new Bundle();
        args.putLong(VISITOR_ID_BUNDLE_KEY, visitorId);
        VisitorDetailsFragment fragment = new VisitorDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // When onCreateView runs again for the same instance, the existing view is returned and
        // its contents are kept; the lookups below still run and point the fields at the same
        // views.
        if (mView == null)
        {
            mView = inflater.inflate(R.layout.fragment_visitor_details, container, false);
        }

        mAnketLinearLayout = mView.findViewById(R.id.anketLinearLayout);
        mAvatarImageView = mView.findViewById(R.id.avatarImageView);
        mFullnameTextView = mView.findViewById(R.id.fullnameTextView);
        mCompanyNameTextView = mView.findViewById(R.id.companyNameTextView);
        mPostTextView = mView.findViewById(R.id.postTextView);
        mAddToContactsButton = mView.findViewById(R.id.addToContactsButton);

        mCountryTitleTextView = mView.findViewById(R.id.countryTitleTextView);
        mCountryTextView = mView.findViewById(R.id.countryTextView);

        mCityTitleTextView = mView.findViewById(R.id.cityTitleTextView);
        mCityTextView = mView.findViewById(R.id.cityTextView);

        mEmailContainer = mView.findViewById(R.id.emailContainer);
        mEmailTextView = mView.findViewById(R.id.emailTextView);

        mWhatsappContainer = mView.findViewById(R.id.whatsappContainer);
        mWhatsappTextView = mView.findViewById(R.id.whatsappTextView);

        mTelegramContainer = mView.findViewById(R.id.telegramContainer);
        mTelegramTextView = mView.findViewById(R.id.telegramTextView);

        mMobileContainer = mView.findViewById(R.id.mobileContainer);
        mMobilephoneTextView = mView.findViewById(R.id.mobilephoneTextView);

        mPhoneContainer = mView.findViewById(R.id.phoneContainer);
        mPhoneTextView = mView.findViewById(R.id.phoneTextView);

        mMakeAnAppointmentButton = mView.findViewById(R.id.makeAnAppointmentButton);

        return mView;
    }

    /**
     * Copies mVisitor into the views: avatar, header texts, allowed contacts with click or link
     * handling, the add-to-contacts button, the anket rows and the appointment button. It needs
     * mContext and mDatabaseManager from onAttach and the views from onCreateView. Any exception
     * is printed and the rest of the binding is skipped.
     */
    private void bindViews()
    {
        try
        {
            // Converts a 7 dp corner radius to pixels for the current density, e.g. density 2.0
            // gives 14.0 px; intValue truncates, so density 1.5 gives 10.5 and then 10.
            float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                      7,
                                                      mContext.getResources().getDisplayMetrics());
            int pixelsRoundPx = Float.valueOf(roundPx).intValue();

            // Base URL that is prefixed to avatar values that are not absolute http or https URLs.
            String apiHost = AuxManager.getInstance(mContext).getApiHost();
            String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

            String avatar = mVisitor.getAvatar();
            String fullname = mVisitor.getFullName();
            String country;
            String city;
            String email;
            String whatsApp;
            String telegram;
            String mobilePhone;
            String company;
            String post;
            String phone;
            HashMap<Long, VisitorAval> anketHashMap = null;

            // Hidden at the start and shown again near the end only when at least one email,
            // mobile or phone contact was bound.
            mAddToContactsButton.setVisibility(View.GONE);
            if (mVisitor != null)
            {
                country = mVisitor.getCountry();
                city = mVisitor.getCity();
                email = mVisitor.getEmail();
                whatsApp = mVisitor.getWhatsApp();
                telegram = mVisitor.getTelegram();
                mobilePhone = mVisitor.getMobilePhone();
                company = mVisitor.getCompany();
                post = mVisitor.getPost();
                phone = mVisitor.getPhone();

                // Each flag is a substring test on the upper-cased text, e.g. "email, whatsapp"
                // raises only isShowEmail and isShowWhatsApp. A word such as "mobilephone" would
                // match both MOBILE and PHONE.
                if (mVisitor.getViewContacts() != null)
                {
                    isShowWhatsApp = mVisitor.getViewContacts().toUpperCase().contains("WHATSAPP");
                    isShowTelegram = mVisitor.getViewContacts().toUpperCase().contains("TELEGRAM");
                    isShowEmail = mVisitor.getViewContacts().toUpperCase().contains("EMAIL");
                    isShowMobile = mVisitor.getViewContacts().toUpperCase().contains("MOBILE");
                    isShowPhone = mVisitor.getViewContacts().toUpperCase().contains("PHONE");
                }

                // The visitor's anket answers keyed by anket id, looked up by id in the loop
                // further below.
                anketHashMap = mVisitor.getAvals();
            }
            else
            {
                country = null;
                city = null;
                email = null;
                whatsApp = null;
                telegram = null;
                mobilePhone = null;
                company = null;
                post = null;
                phone = null;

                // With no visitor, every location and contact container is hidden up front.
                mCityTitleTextView.setVisibility(View.GONE);
                mCityTextView.setVisibility(View.GONE);
                mCountryTitleTextView.setVisibility(View.GONE);
                mCountryTextView.setVisibility(View.GONE);
                mEmailContainer.setVisibility(View.GONE);
                mWhatsappContainer.setVisibility(View.GONE);
                mTelegramContainer.setVisibility(View.GONE);
                mMobileContainer.setVisibility(View.GONE);
                mAddToContactsButton.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.GONE);
            }

            // Set when at least one contact can be added to the address book
            boolean haveContactsToBuild = false;

            // Visitor's avatar
            if (!TextUtils.isEmpty(avatar))
            {
                // The scheme check ignores case. Other values are treated as paths on the API
                // host, e.g. "/img/a.png" loads from apiHost + "/img/a.png".
                if (avatar.toLowerCase().startsWith("http://")
                        || avatar.toLowerCase().startsWith("https://"))
                {
                    // CenterInside scales the image to fit inside the view without cropping, then
                    // RoundedCorners rounds it by pixelsRoundPx.
                    Glide.with(mContext).load(avatar)
                            .transform(new MultiTransformation(new CenterInside(),
                                                               new RoundedCorners(pixelsRoundPx)))
                            .into(mAvatarImageView);
                }
                else
                {
                    Glide.with(mContext).load(apiHost + avatar)
                            .transform(new MultiTransformation(new CenterInside(),
                                                               new RoundedCorners(pixelsRoundPx)))
                            .into(mAvatarImageView);
                }
            }
            else
            {
                // The placeholder drawable gets the same transformation, so it matches the shape
                // of real avatars.
                Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                        .transform(new MultiTransformation(new CenterInside(),
                                                           new RoundedCorners(pixelsRoundPx)))
                        .into(mAvatarImageView);
            }

            mFullnameTextView.setText(fullname);

            if (!TextUtils.isEmpty(post))
            {
                mPostTextView.setText(post);
                mPostTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                mPostTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(company))
            {
                mCompanyNameTextView.setText(company);
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                mCompanyNameTextView.setVisibility(View.GONE);
            }

            // An empty country hides both the value and its title label; the city block below
            // follows the same rule.
            if (!TextUtils.isEmpty(country))
            {
                mCountryTextView.setText(country);
            }
            else
            {
                mCountryTextView.setVisibility(View.GONE);
                mCountryTitleTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(city))
            {
                mCityTextView.setText(city);
            }
            else
            {
                mCityTextView.setVisibility(View.GONE);
                mCityTitleTextView.setVisibility(View.GONE);
            }

            // Contacts: Email, whatsApp, telegram, mobilePhone, phone, business card
            if (isShowEmail && !TextUtils.isEmpty(email))
            {
                // Email is bound only when the view-contacts flag allows it and the value is
                // non-empty. Linkify turns it into a mailto link, and it counts toward showing the
                // add-to-contacts button.
                mEmailTextView.setText(email);
                Linkify.addLinks(mEmailTextView, Linkify.EMAIL_ADDRESSES);
                haveContactsToBuild = true;
            }
            else
            {
                mEmailContainer.setVisibility(View.GONE);
            }

            // Shown when allowed and when either the WhatsApp value or the mobile number is
            // present; in the second case the mobile number fills in below.
            if (isShowWhatsApp && !(TextUtils.isEmpty(whatsApp) && TextUtils.isEmpty(mobilePhone)))
            {
                if (TextUtils.isEmpty(whatsApp))
                {
                    // With an empty WhatsApp value the mobile number is used.
                    whatsApp = mobilePhone;
                }

                // Clearing from garbage
                whatsApp = whatsApp.replaceAll("[ (),.\n\r\t]", "");

                // WhatsApp link takes the number without '+'
                if (whatsApp.indexOf("+") == 0)
                {
                    // Every '+' is removed. For example, " +7 (912) 345.67.89" is first cleaned to
                    // "+79123456789" and then becomes "79123456789".
                    whatsApp = whatsApp.replaceAll("\\+", "");
                }

                // The shown text is also what the click handler appends to the link, so the
                // displayed number is exactly the one sent.
                mWhatsappTextView.setText(whatsApp);
                mWhatsappTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the view's text because the local whatsApp variable is reassigned,
                        // and an anonymous class can only capture effectively final locals.
                        String url = "https://api.whatsapp.com/send?phone=" + mWhatsappTextView.getText();
                        try
                        {
                            // ACTION_VIEW lets the system choose an app or browser for the URL. A
                            // failure such as no matching activity is printed and otherwise
                            // ignored.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mContext.startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                mWhatsappContainer.setVisibility(View.GONE);
            }

            // Uses the same mobile-number fallback as WhatsApp when the Telegram value is empty.
            if (isShowTelegram && !(TextUtils.isEmpty(telegram) && TextUtils.isEmpty(mobilePhone)))
            {
                if (TextUtils.isEmpty(telegram))
                {
                    telegram = mobilePhone;
                }

                // Clearing from garbage
                telegram = telegram.replaceAll("[ (),.\n\r\t]", "");

                // Only values made purely of digits and '+' get a leading '+', e.g. "79123456789"
                // becomes "+79123456789". A handle such as "some_name" is left unchanged for the
                // t.me link.
                if (telegram.matches("[0-9+]+") && telegram.indexOf("+") != 0)
                {
                    telegram = "+" + telegram;
                }

                mTelegramTextView.setText(telegram);
                mTelegramTextView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The link is t.me/ followed by the shown text, either a handle or a
                        // '+'-prefixed number.
                        String url = "https://t.me/" + mTelegramTextView.getText();
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mContext.startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                mTelegramContainer.setVisibility(View.GONE);
            }

            if (isShowMobile && !TextUtils.isEmpty(mobilePhone))
            {
                // A mobile number is bound only when allowed and non-empty, and it counts toward
                // the add-to-contacts button.
                mMobilephoneTextView.setText(mobilePhone);

                // The pattern matches the whole text. The phone-number match filter keeps only
                // matches that look like numbers, and the transform filter reduces them to
                // dialable characters behind the tel: scheme.
                Pattern pattern = Pattern.compile(".*",  Pattern.CASE_INSENSITIVE);
                // LinkMovementMethod makes the link spans in the text respond to taps.
                mMobilephoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mMobilephoneTextView, Linkify.ALL );
                Linkify.addLinks(mMobilephoneTextView, pattern, "tel:", Linkify.sPhoneNumberMatchFilter,
                                 Linkify.sPhoneNumberTransformFilter);
                haveContactsToBuild = true;
            }
            else
            {
                mMobileContainer.setVisibility(View.GONE);
            }

            if (isShowPhone && !TextUtils.isEmpty(phone))
            {
                // The landline number follows the same link setup and counting as the mobile
                // number above.
                mPhoneTextView.setText(phone);

                Pattern pattern = Pattern.compile(".*",  Pattern.CASE_INSENSITIVE);
                mPhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(mPhoneTextView, Linkify.ALL );
                Linkify.addLinks(mPhoneTextView, pattern, "tel:", Linkify.sPhoneNumberMatchFilter,
                                 Linkify.sPhoneNumberTransformFilter);
                haveContactsToBuild = true;
            }
            else
            {
                mPhoneContainer.setVisibility(View.GONE);
            }


            // WhatsApp and Telegram are not counted, so a visitor who shows only those gets no
            // add-to-contacts button.
            if (mVisitor != null && haveContactsToBuild)
            {
                mAddToContactsButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mAddToContactsButton.setVisibility(View.GONE);
            }

            // The click is delegated to addToAddressBook, which saves the contact with the same
            // visibility flags used for display.
            mAddToContactsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addToAddressBook();
                }
            });


            // Clears rows left from an earlier bind, so a rebind from onSyncCompleted does not
            // stack duplicate rows.
            mAnketLinearLayout.removeAllViews();
            if (anketHashMap == null)
            {
                // A visitor without avals gets an empty map, so the appointment button is still
                // set up below.
                anketHashMap = new HashMap<>();
            }

            // Bottom padding of anket rows
            float tinyPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                          10,
                                                          mContext.getResources().getDisplayMetrics());
            // 10 dp of bottom padding under each value, converted to pixels and truncated like the
            // corner radius.
            int pixelsTinyPadding = Float.valueOf(tinyPadding).intValue();

            // The English name, company and post come first as plain rows, each one only when it
            // is non-empty.
            if (!TextUtils.isEmpty(mVisitor.getFullNameEn()))
            {
                addContactRow(mContext.getString((R.string.visitor_fullname)),
                              mVisitor.getFullNameEn(), pixelsTinyPadding);
            }

            if (!TextUtils.isEmpty(mVisitor.getCompanyEn()))
            {
                addContactRow(mContext.getString((R.string.visitor_company)),
                              mVisitor.getCompanyEn(), pixelsTinyPadding);
            }

            if (!TextUtils.isEmpty(mVisitor.getPostEn()))
            {
                addContactRow(mContext.getString((R.string.visitor_post)),
                              mVisitor.getPostEn(), pixelsTinyPadding);
            }

            // Iterate dynamic anket map
            anketHashMap.keySet().iterator();
            // Both providers read the per-user database and resolve titles in the current
            // language.
            AnketProvider anketProvider = new AnketProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            DirectoryProvider directoryProvider = new DirectoryProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            // The order of this list sets the order of the anket rows. Fields the visitor did not
            // answer are skipped below.
            List<Anket> anketList = anketProvider.selectWithDirectoryId(mVisitor.getExpositionId(), false);
            for(Anket afe: anketList)
            {
                String name = afe.getTitleLocalized(AuxManager.getInstance(mContext));
                // The lookup is by anket id, and a field with no answer yields null.
                VisitorAval visitorAval = anketHashMap.get(afe.getId());
                // A row is added when either value or valueOther is non-empty, and both are
                // displayed.
                if (visitorAval != null
                        && (!(TextUtils.isEmpty(visitorAval.getValue())
                                && TextUtils.isEmpty(visitorAval.getValueOther()))))
                {
                    // The value of anket field either text data or id lookout data
                    String value = visitorAval.getValue();
                    // A numeric value is read as directory ids and replaced by their joined names.
                    if (!TextUtils.isEmpty(visitorAval.getValue()) && isNumeric(visitorAval.getValue()))
                    {
                        // Build to textview lookout data
                        List<String> namesList = directoryProvider.selectNamesByRange(visitorAval.getValue(),
                                                                                      AuxManager.getInstance(mContext));
                        // Turns the names returned for the ids into one string, e.g. ["A", "B"]
                        // gives "A, B".
                        value = TextUtils.join(", ", namesList);
                    }

                    if (!TextUtils.isEmpty(visitorAval.getValueOther()))
                    {
                        // The free-text part goes last. For example, value "A, B" with valueOther
                        // "x" gives "A, B, x", and an empty value gives just "x".
                        value = TextUtils.isEmpty(value) ? visitorAval.getValueOther()
                                : value + ", " + visitorAval.getValueOther();
                    }

                    addContactRow(name, value, pixelsTinyPadding);
                }
            }


            mMakeAnAppointmentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The handler reads mVisitor when it is clicked and does nothing outside
                    // MainActivity.
                    Activity currentActivity = getActivity();
                    if (currentActivity != null && currentActivity instanceof MainActivity)
                    {
                        ((MainActivity)currentActivity).showMatchMakingListFragment(mVisitor.getId(),
                                                                                    mVisitor.getUserId(),
                                                                                    mVisitor.getFullName(),
                                                                                    false);
                    }
                }
            });

            // Disable make an appointment to own business card
            if (getActivity() instanceof MainActivity)
            {
                // Equal ids mean the card belongs to the signed-in user, who cannot book a meeting
                // with themself.
                if (mCallbackListener.getCurrentUserId() != mVisitor.getUserId())
                {
                    mMakeAnAppointmentButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mMakeAnAppointmentButton.setVisibility(View.GONE);
                }
            }
            else
            {
                mMakeAnAppointmentButton.setVisibility(View.GONE);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one label and value pair to the anket layout as two TextViews: a grey light-font
     * label and a black bold value. tinyPadding below the value separates rows. Both views are
     * marked not important for accessibility. The value is linkified only when non-empty, so
     * emails, URLs and phone numbers inside answers become tappable.
     */
    private void addContactRow(String name, String value, int tinyPadding)
    {
        TextView textViewName = new TextView(mContext);
        textViewName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textViewName.setText(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Typeface tf = ResourcesCompat.getFont(mContext, R.font.montserrat_light);
        textViewName.setTypeface(tf);
        textViewName.setLayoutParams(params);
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewName.setTextColor(Color.parseColor("#9A9A9A"));

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textViewValue = new TextView(mContext);
        textViewValue.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textViewValue.setLayoutParams(valueParams);
        textViewValue.setText(value);
        textViewValue.setTextColor(Color.parseColor("#000000"));
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Set proper type face
        tf = ResourcesCompat.getFont(mContext, R.font.montserrat_medium);
        textViewValue.setTypeface(tf, Typeface.BOLD);
        if (!TextUtils.isEmpty(value))
        {
            Linkify.addLinks(textViewValue, Linkify.ALL);
        }
        textViewValue.setPadding(0, 0, 0, tinyPadding);

        mAnketLinearLayout.addView(textViewName);
        mAnketLinearLayout.addView(textViewValue);
    }

    /**
     * Used to decide whether an anket value holds directory ids. For example, "42" and "-3.5"
     * pass, while "1,2", " 4" and "" fail. The caller checks for emptiness first, because a null
     * string would throw.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Gathers the visitor's fields and the avatar image and hands them to the shared helper. The
     * passed flags decide which of mobile, phone and email are stored. It runs from the
     * add-to-contacts button and again after the contacts permission is granted.
     */
    private void addToAddressBook()
    {
        String name = mVisitor.getFullName();
        String mobilePhone = mVisitor.getMobilePhone();
        String email = mVisitor.getEmail();
        String company = mVisitor.getCompany();
        String post = mVisitor.getPost();
        String phone = mVisitor.getPhone();
        Bitmap bitmap = null;

        // The bitmap is taken from the avatar as it is drawn on screen, with Glide's fit and
        // rounded corners, instead of loading the image again.
        mAvatarImageView.buildDrawingCache();
        bitmap = mAvatarImageView.getDrawingCache();

        SpeakerDetailsFragment.addToAddressBook(mContext, name, mobilePhone, email,
                                                company, post, phone, bitmap,
                                                isShowMobile, isShowPhone, isShowEmail);
    }

    /**
     * With no arguments the method returns before loading, and the views keep their inflated
     * state. setHasOptionsMenu lets the home button reach onOptionsItemSelected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");
        Bundle args = getArguments();
        if (args == null)
        {
            return;
        }

        setHasOptionsMenu(true);

        long visitorId = args.getLong(VISITOR_ID_BUNDLE_KEY);
        VisitorProvider visitorProvider = new VisitorProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        mVisitor = visitorProvider.selectByVisitorId(visitorId);

        bindViews();
    }

    /**
     * Returns true when WRITE_CONTACTS is already granted. Otherwise it asks through the fragment
     * with request code 0 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissions(Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity,
                                              Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS))
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                                   0);
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                                   0);
            }
            return false;
        }
        else
        {
            // Permission has already been granted
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        try
        {
            // The request code is not checked, so any grant in the first slot retries the save. An
            // empty result array from a cancelled request throws an exception here, which is
            // caught and printed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                addToAddressBook();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        // Runs before onCreateView and onActivityCreated, so mContext, the callback and the
        // database are ready when binding starts.
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try
        {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext,
                                                           mCallbackListener.getUserGUID());
        }
        catch (ClassCastException e)
        {
            // Rethrown with a message naming the host, which must implement MainFragmentInterface.
            throw new ClassCastException(mContext.toString()
                                                 + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        // Drops references to the host so the fragment does not hold the activity after detaching.
        // mDatabaseManager is kept.
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String filter)
    {
        if (!isVisible())
        {
            return;
        }


    }

    /**
     * Notification of completed cycle of data synchronization
     */
    public void onSyncCompleted()
    {
        // Rebinds using the visitor object already held. bindViews clears the anket rows first, so
        // repeated sync notifications do not duplicate them.
        if (!isAdded())
        {
            // Exit if not yet attached to target activity
            return;
        }

        bindViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Hides the search action for this screen. The null check covers a callback already
        // cleared by onDetach.
        if (mCallbackListener != null)
        {
            mCallbackListener.setSearchVisibility(false);
        }

        // Sets the title and turns on the up arrow that onPause turns off again.
        LocalizedActivity activityParent = (LocalizedActivity)getActivity();
        ActionBar actionBar = activityParent.getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.fragment_visitor_details));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow returns to the visitors list with this visitor's id. The method returns
            // false for every item.
            case android.R.id.home:
                Activity act = (Activity) getActivity();
                if (act instanceof MainActivity)
                {
                    ((MainActivity) act).showVisitorsFragment(mVisitor.getId());
                }
                break;
        }

        return false;
    }
}

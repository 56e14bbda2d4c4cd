/*
 * Shows a contact's detail card followed by a list of attached messages in a RecyclerView. Adapter
 * position 0 is always a header row, built from the contact record's JSON and the summary
 * counters. Every later position maps to items[position - 1], whose numeric type picks both the
 * inflated layout and the binding branch. The header uses the permission flag, the extended
 * feature flag and the contact record's state to choose between full details, a no-access panel
 * and a permission-requested notice. Sharing, refreshing and opening files go to a
 * ContactActionListener, while image rows open a ShareImageDialog directly through the hosting
 * FragmentActivity.
 */
package app.form;

import app.config.FeatureFlags;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import app.expo.screens.ShareImageDialog;

import app.db2.DirectoryDao;
import app.db2.ItemRecord;
import app.db2.MeetExt;
import app.db2.RecordItem;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

class ContactsAdapter
        extends RecyclerView.Adapter {

    /**
     * Set once the "show details" button is tapped and never cleared here, so later rebinds of the
     * header keep the extra fields expanded.
     */
    private boolean detailsExpanded = false;
    /**
     * Passed to bindDetails as its isPermitted argument and unboxed there, so it must be non-null
     * when the header binds.
     */
    private Boolean showContactFields;
    /**
     * Contact record whose message string holds JSON with FIELDNAMES and RECORDITEMS objects; may
     * be null, which the header treats as no data.
     */
    private RecordItem contactCard;
    /**
     * Raw list whose elements are cast to MeetExt when read; index i appears at adapter position i
     * + 1.
     */
    private ArrayList items;
    /**
     * Size of items captured in the constructor. getItemCount reads this snapshot, so elements
     * added to or removed from the list later are not counted.
     */
    private Integer itemCount;
    private Context context;
    /**
     * Supplies the SQLite database used to turn a visitor status id into its directory title.
     */
    private DatabaseManager dbHelper;
    /**
     * Counters shown in the header status text.
     */
    private ItemRecord stats;
    /**
     * 7dp converted to pixels for this display, used as the rounded-corner radius of image
     * thumbnails.
     */
    private int cornerRadiusPx;
    private ContactActionListener listener;
    /**
     * Maps item types 6 to 9 to localized captions for the type label; any other type, including
     * 1, has no entry and yields null.
     */
    private HashMap typeLabels = new HashMap();

    /**
     * Stores the collaborators, snapshots the item count and resolves display-dependent and
     * localized values once, so binding does not repeat the work. Dialogs open only if context is
     * a FragmentActivity, since the click handlers cast it.
     */
    public ContactsAdapter(
            Boolean showContactFields, RecordItem contactCard, ArrayList items, Context context,
            DatabaseManager dbHelper,
            ItemRecord stats,
            ContactActionListener listener) {
        this.showContactFields = showContactFields;
        this.contactCard = contactCard;
        this.items = items;
        itemCount = this.items.size();
        this.context = context;
        this.dbHelper = dbHelper;
        this.stats = stats;
        // applyDimension returns a float and intValue truncates it: 7dp at density 2.625 gives
        // 18.375, which becomes 18 px.
        Float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                        context.getResources().getDisplayMetrics());
        cornerRadiusPx = dip.intValue();
        this.listener = listener;
        typeLabels.put(6, context.getResources().getString(R.string.photos));
        typeLabels.put(7, context.getResources().getString(R.string.images));
        typeLabels.put(8, context.getResources().getString(R.string.files));
        typeLabels.put(9, context.getResources().getString(R.string.links));
    }

    /**
     * Binds the header row. It clears name and company first, so stale text never shows when
     * bindDetails returns early, then renders the details and the counter summary. The status line
     * reads like "label: 12" and "label: 3/40", built from stats getImage, getDateCheck and getId
     * in that order.
     */
    private void bindStatusHeader(ViewHolder holder) {
        holder.nameText.setText(null);
        holder.companyText.setText(null);
        // Runs outside the try below; bindDetails handles its own failures, so they never reach
        // the status text.
        bindDetails(holder, holder.extraFieldsLayout, holder.extraFieldsCard, showContactFields);
        try {
            String frameText =
                    context.getResources().getString(R.string.count_events)
                            + ": " + stats.getImage();
            String eventText =
                    context.getResources().getString(R.string.count_dates)
                            + ": " + stats.getDateCheck() + "/" + stats.getId();
            holder.statusText.setText(frameText + "\n" + eventText);
            // The click scans items in list order and opens the share dialog only for the first
            // element of type 6; if no element has type 6, the click does nothing.
            holder.addMessageButton.setOnClickListener(view -> {

                for (Object entry : items) {
                    // Every element is cast to MeetExt, so a list holding anything else throws
                    // ClassCastException here, at click time rather than during binding.
                    MeetExt item = (MeetExt) entry;
                    if (item.getType() == 6) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("meet_ext_local_id",
                                item.getId());
                        ShareImageDialog shareImageDialog = ShareImageDialog.newInstance(bundle);
                        shareImageDialog.show(
                                ((FragmentActivity)context).getSupportFragmentManager(),
                                "addMessageDialog");
                        break;
                    }
                }

            });

        } catch (Exception e) {
            // Any failure while building the summary, such as a null stats, shows the exception
            // message in place of the counters.
            holder.statusText.setText(e.getMessage());
        }
    }

    /**
     * Builds an informational row with the icon at the start, link color from blue_light4, 18sp
     * vertically centred text and a bottom margin equal to the icon gap. The variable named dp32
     * holds 8dp in pixels, used both between icon and text and below the text.
     */
    private static TextView createInfoTextView(
            Context context, Drawable icon, String text) {
        final int paddingPx = 8;
        Float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPx,
                        context.getResources().getDisplayMetrics());
        int dp32 = dip.intValue();
        TextView noAccessText = new TextView(context);
        final TextView result = noAccessText;
        // Excluded from accessibility services, so screen readers skip this message.
        noAccessText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        noAccessText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        noAccessText.setCompoundDrawablePadding(dp32);
        noAccessText.setLinkTextColor(context.getResources().getColor(R.color.blue_light4));
        noAccessText.setGravity(Gravity.CENTER_VERTICAL);
        noAccessText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        noAccessText.setPadding(0, 0, 0, dp32);
        noAccessText.setText(text);
        return result;
    }


    /**
     * Instance shortcut that supplies the adapter's own context.
     */
    private TextView createInfoView(Drawable icon, String text) {
        return createInfoTextView(context, icon, text);
    }

    /**
     * One holder type serves every layout. findViewById returns null for ids the inflated layout
     * lacks, so which fields are usable depends on the view type the holder was created for.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageButton refreshButton, whatsappButton, telegramButton, fileButton;
        public TextView nameText, companyText, statusText, linkText, dateText;
        public LinearLayout noAccessLayout, extraFieldsLayout;
        public CardView extraFieldsCard;
        public CardView phoneCard, emailCard;
        public Button showDetailsButton, shareButton;
        public TextView emailText;
        public TextView phoneText;
        public TextView postText;
        public Button addMessageButton;
        public ImageView imageView;
        public TextView typeLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            addMessageButton = itemView.findViewById(R.id.addMessageButton);
            linkText = itemView.findViewById(R.id.linkText);
            dateText = itemView.findViewById(R.id.dateText);
            imageView = itemView.findViewById(R.id.imageView);
            statusText = itemView.findViewById(R.id.statusText);
            whatsappButton = itemView.findViewById(R.id.whatsappButton);
            telegramButton = itemView.findViewById(R.id.telegramButton);
            nameText = itemView.findViewById(R.id.nameText);
            companyText = itemView.findViewById(R.id.companyText);
            emailText = itemView.findViewById(R.id.emailText);
            phoneText = itemView.findViewById(R.id.phoneText);
            postText = itemView.findViewById(R.id.postText);
            extraFieldsLayout = itemView.findViewById(R.id.extraFieldsLayout);
            extraFieldsCard = itemView.findViewById(R.id.extraFieldsCard);
            noAccessLayout = itemView.findViewById(R.id.noAccessLayout);
            emailCard = itemView.findViewById(R.id.emailCard);
            phoneCard = itemView.findViewById(R.id.phoneCard);
            avatarView = itemView.findViewById(R.id.avatarView);
            shareButton = itemView.findViewById(R.id.shareButton);
            refreshButton = itemView.findViewById(R.id.refreshButton);
            fileButton = itemView.findViewById(R.id.fileButton);
            showDetailsButton = itemView.findViewById(R.id.showDetailsButton);
            typeLabel = itemView.findViewById(R.id.typeLabel);
        }
    }

    /**
     * Fills the header from contactCard using isPermitted, FeatureFlags.isExtended() and whether
     * the card and its message exist. Missing data with no permission or in extended mode shows
     * the no-access panel. In permitted, non-extended mode, a card that is not blocked and has a
     * status shows a permission-requested notice, and a blocked or status-less card without a
     * message hides the details. Every other case parses the JSON and renders full details;
     * exceptions are printed and leave the views as far as they got.
     */
    private void bindDetails(
            ViewHolder holder, LinearLayout loadingLayout,
            CardView extraFieldsCard, boolean isPermitted) {
        // The cleaned phone number is appended directly to these bases to build the WhatsApp and
        // Telegram links.
        String whatsappUrlFormat = "https://api.whatsapp.com/send?phone=";
        String telegramUrlFormat = "https://t.me/";
        Integer realmPhoto = R.drawable.noavatar;

        // Pixel sizes for 8dp and 46dp on this display; the 8dp value spaces the generic field
        // rows.
        final int paddingPx = 8;
        Float dip =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPx,
                        context.getResources().getDisplayMetrics());
        ;
        int dp8 = dip.intValue();

        dip =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                        context.getResources().getDisplayMetrics());
        ;
        int dp46 = dip.intValue();

        try {
            // Both containers start hidden, so every early return below leaves no stale field rows
            // visible.
            loadingLayout.setVisibility(View.GONE);
            extraFieldsCard.setVisibility(View.GONE);
            // Trace: isPermitted false with a null card gives the no-access panel, and so does
            // extended mode with a null message. isPermitted true, not extended, with a card
            // carrying a message goes to the else branch.
            if ((!isPermitted || FeatureFlags.isExtended()) &&
                    (contactCard == null ||
                            contactCard.getMessage() == null)) {
                setDetailsVisibility(holder, false, loadingLayout);
                return;
            } else {
                if (!FeatureFlags.isExtended() && isPermitted) {
                    // In this branch, a null card is caught by the inner null check and returns
                    // with the details hidden.
                    if (contactCard == null ||
                            contactCard.isBlocked() ||
                            contactCard.hasNoStatus()) {
                        // A blocked or status-less card that does carry a message skips this
                        // return and continues to the full rendering below.
                        if (contactCard == null || contactCard.getMessage() == null) {
                            holder.avatarView.setVisibility(View.GONE);
                            holder.phoneCard.setVisibility(View.GONE);
                            holder.emailCard.setVisibility(View.GONE);
                            holder.nameText.setVisibility(View.GONE);
                            holder.companyText.setVisibility(View.GONE);
                            holder.refreshButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.showDetailsButton.setVisibility(View.GONE);
                            return;
                        }
                    } else {
                        // Reached for a non-null card that is neither blocked nor lacking a
                        // status. A single permission-requested row with a cancel icon replaces
                        // the details, and the contact's own views are hidden.
                        setDetailsVisibility(holder, true, loadingLayout);
                        loadingLayout.setVisibility(View.VISIBLE);
                        extraFieldsCard.setVisibility(View.VISIBLE);
                        loadingLayout.removeAllViews();
                        String detailsViewData =
                                context.getResources().getString(R.string.permission_requested);
                        Drawable icon = context.getResources().getDrawable(R.drawable.cancel);
                        loadingLayout.addView(createInfoView(icon, detailsViewData));
                        holder.showDetailsButton.setVisibility(View.GONE);
                        holder.phoneCard.setVisibility(View.GONE);
                        holder.emailCard.setVisibility(View.GONE);
                        holder.avatarView.setVisibility(View.GONE);
                        holder.nameText.setVisibility(View.GONE);
                        holder.companyText.setVisibility(View.GONE);
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.shareButton.setVisibility(View.GONE);
                        return;
                    }
                }
            }

            // Only cases with a non-null contactCard and message reach this point, which the JSON
            // parsing below relies on.
            setDetailsVisibility(holder, true, loadingLayout);

            // The collapsed state shows only the button, and the expanded state shows the generic
            // field rows. The flag lives on the adapter, so the choice survives rebinding.
            if (detailsExpanded) {
                holder.showDetailsButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                extraFieldsCard.setVisibility(View.VISIBLE);
            } else {
                holder.showDetailsButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                extraFieldsCard.setVisibility(View.GONE);
            }

            // Expanding is one-way: the button hides itself and nothing here collapses the section
            // again.
            holder.showDetailsButton.setOnClickListener(view -> {
                detailsExpanded = true;
                holder.showDetailsButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                extraFieldsCard.setVisibility(View.VISIBLE);
            });

            // Field rows are appended in the loop below, so rows from a previous bind are cleared
            // first to avoid duplicates.
            loadingLayout.removeAllViews();

            String json = contactCard.getMessage();
            JSONObject jObjectRoot =
                    new JSONObject(json);
            // getJSONObject throws JSONException when either key is missing or not an object; the
            // outer catch then stops binding with the containers left as set above.
            JSONObject jObjectFieldNames = jObjectRoot.getJSONObject("FIELDNAMES");
            JSONObject jObjectRecordItems = jObjectRoot.getJSONObject("RECORDITEMS");
            // Consumed later by the field loop, after the named fields have been read.
            Iterator<?> keys = jObjectRecordItems.keys();
            if (contactCard != null) {
                contactCard.parseJson();
                String avatarUrl = contactCard.getAvatar();
                String serverUrl =
                        AppPrefs.getInstance(context).getApiHost();
                if (avatarUrl != null) {
                    // A path starting with "/" is relative to the API host, so "/img/a.png" loads
                    // from the host followed by that path; any other value is used as a complete
                    // URL. Disk caching is off, so each bind fetches the avatar again,
                    // circle-cropped.
                    if (avatarUrl.startsWith("/")) {
                        Glide
                                .with(context)
                                .load(serverUrl + avatarUrl)
                                .placeholder(realmPhoto)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transform(new MultiTransformation<>(
                                        new CircleCrop()))
                                .into(
                                        holder.avatarView);
                    } else {
                        Glide
                                .with(context)
                                .load(avatarUrl)
                                .placeholder(realmPhoto)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transform(new MultiTransformation<>(
                                        new CircleCrop()))
                                .into(holder.avatarView);
                    }
                } else {
                    // With no avatar value, the bundled no-avatar drawable is shown with the same
                    // circle crop.
                    Glide
                            .with(context)
                            .load(realmPhoto)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new MultiTransformation<>(
                                    new CircleCrop()))
                            .into(holder.avatarView);
                }
            } else {
                Glide
                        .with(context)
                        .load(realmPhoto)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new MultiTransformation<>(
                                new CircleCrop()))
                        .into(holder.avatarView);
            }

            // Refresh is delegated to the listener; the adapter reloads nothing itself.
            holder.refreshButton.setOnClickListener(view -> {
                listener.onRefresh();
            });

            // Declared outside the try so the share handler can capture final copies of whatever
            // was read.
            String shareName = null, phone = null, email = null, company = null, post1 = null,
                    post2 = null;
            // Each record item is optional and defaults to an empty string, so missing keys never
            // make getString throw in this block.
            try {
                String firstname = "";
                if (jObjectRecordItems.has("firstname")) {
                    firstname = jObjectRecordItems.getString("firstname");
                }
                String secondname = "";
                if (jObjectRecordItems.has("secondname")) {
                    secondname = jObjectRecordItems.getString("secondname");
                }
                String lastname = "";
                if (jObjectRecordItems.has("lastname")) {
                    lastname = jObjectRecordItems.getString("lastname");
                }
                phone = "";
                if (jObjectRecordItems.has("mobilephone")) {
                    phone = jObjectRecordItems.getString("mobilephone");
                }
                email = "";
                if (jObjectRecordItems.has("email")) {
                    email = jObjectRecordItems.getString("email");
                }
                company = "";
                if (jObjectRecordItems.has("company")) {
                    company = jObjectRecordItems.getString("company");
                }
                post1 = "";
                if (jObjectRecordItems.has("post")) {
                    post1 = jObjectRecordItems.getString("post");
                }
                post2 = "";
                // The share's second post value comes from the record's "phone" key, while the
                // phone passed first comes from "mobilephone".
                if (jObjectRecordItems.has("phone")) {
                    post2 = jObjectRecordItems.getString("phone");
                }

                // Double spaces left by empty parts collapse to one, but leading and trailing
                // spaces stay. Firstname "Ann", secondname "", lastname "Lee" gives "Ann  Lee",
                // then "Ann Lee"; only lastname "Lee" gives "  Lee", then " Lee".
                shareName = String.format(Locale.US, "%s %s %s",
                                firstname, secondname, lastname)
                        .replaceAll(" +", " ");
                holder.nameText.setText(shareName);
                String finalShareName = shareName;
                TextUtils.isEmpty(phone);
                // Strips spaces, parentheses, commas, dots, tabs and line breaks; a leading plus
                // sign then removes every plus. "+7 (912) 345.67.89" becomes "+79123456789" and
                // then "79123456789". Hyphens and other characters are kept.
                String wPhone = phone.replaceAll("[ (),.\n\r\t]", "");
                if (wPhone.indexOf("+") == 0) {
                    wPhone = wPhone.replaceAll("\\+", "");
                }
                String wPhoneParam = wPhone;
                // The handler captures the cleaned number once per bind. An ACTION_VIEW that no
                // app can handle throws, and the exception is caught and printed.
                holder.whatsappButton.setOnClickListener(view -> {
                    String whatsappURL = whatsappUrlFormat + wPhoneParam;

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(whatsappURL));
                        context.startActivity(sendIntent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                });
                // The button shows only when the cleaned number is non-empty, so a record without
                // mobilephone hides it.
                if (!TextUtils.isEmpty(wPhone)) {
                    holder.whatsappButton.setVisibility(View.VISIBLE);
                } else {
                    holder.whatsappButton.setVisibility(View.GONE);
                }
                TextUtils.isEmpty(phone);
                // Same stripping as above, but a value made only of digits and plus signs gets a
                // leading "+" if it lacks one: "8 912 345" becomes "8912345", then "+8912345".
                // Values with any other character, such as a hyphen, are used unchanged.
                String tPhone = phone.replaceAll("[ (),.\n\r\t]", "");
                if (tPhone.matches("[0-9+]+")) {
                    if (tPhone.indexOf("+") != 0) {
                        tPhone = "+" + tPhone;
                    }
                }
                String tPhoneParam = tPhone;

                holder.telegramButton.setOnClickListener(view -> {
                    String whatsappURL = telegramUrlFormat + tPhoneParam;

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(whatsappURL));
                        context.startActivity(sendIntent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                });
                if (!TextUtils.isEmpty(tPhone)) {
                    holder.telegramButton.setVisibility(View.VISIBLE);
                } else {
                    holder.telegramButton.setVisibility(View.GONE);
                }
                String finalPhone = phone;
                String finalEmail = email;
                String finalCompany = company;
                String finalPost = post1;
                String finalPost2 = post2;
                // The avatar bitmap comes from the view's drawing cache at click time, so it is
                // whatever Glide has displayed by then, possibly the placeholder.
                holder.shareButton.setOnClickListener(view -> {

                    holder.avatarView.buildDrawingCache();
                    Bitmap image = holder.avatarView.getDrawingCache();

                    // Passes true for includeName, includePhone and includeAvatar, so the receiver
                    // gets every part enabled.
                    listener.shareContact(finalShareName,
                            finalPhone, finalEmail, finalCompany, finalPost,
                            finalPost2, image, true, true, true);

                });
            } catch (JSONException e) {
                e.printStackTrace();
                // Fallback when reading the named fields fails: the name comes from the FIO key if
                // present and is cleared otherwise. A failing getString here escapes to the outer
                // catch.
                if (jObjectRecordItems.has("FIO")) {
                    holder.nameText.setText(
                            jObjectRecordItems.getString("FIO"));
                } else {
                    holder.nameText.setText(null);
                }
            }

            // isEmpty stays true only if no company, email, phone or generic row is produced;
            // isEmail and isPhone record whether those cards got a real value.
            boolean isEmpty = true;
            boolean isEmail = false;
            boolean isPhone = false;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Name parts, FIO and avatar are shown elsewhere or not at all, and keys without a
                // label in FIELDNAMES are never displayed.
                if (key.equalsIgnoreCase("lastname") ||
                        key.equalsIgnoreCase("firstname") ||
                        key.equalsIgnoreCase("secondname") ||
                        key.equalsIgnoreCase("FIO") ||
                        key.equalsIgnoreCase("avatar") ||
                        !jObjectFieldNames.has(key)
                ) {
                    continue;
                }
                String fieldName = jObjectFieldNames.getString(key);
                String value = jObjectRecordItems.getString(key);
                // Empty values and a lone "-" count as absent and are skipped without clearing
                // isEmpty.
                if (value == null || value.length() == 0 || value.equals("-")) {
                    continue;
                }
                // The label becomes the localized visitor-status text before the lookup. If
                // parsing the id or the directory lookup fails, the row shows that label with the
                // raw id as its value.
                if (key.equalsIgnoreCase("visitor_status_id")) {
                    try {
                        fieldName =
                                context.getResources().getString(R.string.visitor_status);
                        SQLiteDatabase database = dbHelper.getDatabase();
                        String lang =
                                AppPrefs.getInstance(context).getDesiredLanguage();

                        DirectoryDao directoryDao =
                                new DirectoryDao(database, lang);
                        // The lookup uses the user's desired language; a null result makes
                        // getTitle throw, which the catch absorbs.
                        value = directoryDao.findById(Long.parseLong(value)).getTitle();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Compared against the label from FIELDNAMES, not the key, so any field labelled
                // KeyPass in any letter case is hidden.
                if (fieldName.equalsIgnoreCase("KeyPass")) {
                    continue;
                }
                if (key.equalsIgnoreCase("FIO")) {
                    continue;
                }
                // Company fills the header line instead of a generic row and counts as content.
                if (key.equalsIgnoreCase("company")) {
                    holder.companyText.setText(value);
                    isEmpty = false;
                    continue;
                }
                // Extended mode uses email2 for the email card and sends the plain email key to a
                // generic row; non-extended mode does the reverse.
                if (FeatureFlags.isExtended() && key.equalsIgnoreCase("email2")) {
                    isEmail = true;
                    isEmpty = false;
                    holder.emailCard.setVisibility(View.VISIBLE);
                    holder.emailText.setText(value);
                    if (!TextUtils.isEmpty(value)) {
                        Linkify.addLinks(holder.emailText, Linkify.EMAIL_ADDRESSES);
                    }
                    continue;
                }
                if (!FeatureFlags.isExtended() && key.equalsIgnoreCase("email")) {
                    isEmail = true;
                    isEmpty = false;
                    holder.emailCard.setVisibility(View.VISIBLE);
                    holder.emailText.setText(value);
                    if (!TextUtils.isEmpty(value)) {
                        Linkify.addLinks(holder.emailText, Linkify.EMAIL_ADDRESSES);
                    }
                    continue;
                }
                // mobilephone goes to the phone card. The first addLinks applies the standard link
                // masks; the second matches the whole text with ".*" and links it under the tel:
                // scheme, letting the platform phone match and transform filters decide whether it
                // qualifies and reduce it to a dialable form.
                if (key.equalsIgnoreCase("mobilephone")) {
                    isPhone = true;
                    isEmpty = false;
                    holder.phoneText.setVisibility(View.VISIBLE);
                    holder.phoneText.setText(value);
                    holder.phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                    Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
                    if (!TextUtils.isEmpty(value)) {
                        Linkify.addLinks(holder.phoneText,
                                Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES |
                                        Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES
                        );
                        Linkify.addLinks(holder.phoneText, pattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                    }

                    continue;
                }

                // Any remaining field becomes a label/value pair: a gray 16sp label, a black 16sp
                // value with links detected, and 8dp below the value to separate pairs.
                TextView t1 = new TextView(context);
                t1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                t1.setText(fieldName);
                LayoutParams layoutParams =
                        new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                t1.setLayoutParams(layoutParams);
                t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                t1.setTextColor(context.getResources().getColor(R.color.gray_dark4));

                LayoutParams layoutParams2 =
                        new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                TextView t2 = new TextView(context);
                t2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                t2.setLayoutParams(layoutParams2);
                t2.setText(value);
                t2.setTextColor(Color.parseColor("#000000"));
                t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (!TextUtils.isEmpty(value)) {
                    Linkify.addLinks(t2, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                }
                t2.setPadding(0, 0, 0, dp8);
                loadingLayout.addView(t1);
                loadingLayout.addView(t2);
                isEmpty = false;
            }

            // After parsing, both cards are always shown; when no value was found they show the
            // no-info text in red instead of being hidden.
            if (isEmail) {
                holder.emailCard.setVisibility(View.VISIBLE);
            } else {
                holder.emailCard.setVisibility(View.VISIBLE);
                holder.emailText
                        .setText(context.getResources().getString(R.string.no_info));
                holder.emailText
                        .setTextColor(context.getResources().getColor(R.color.red_unather2));
            }
            if (isPhone) {
                holder.phoneCard.setVisibility(View.VISIBLE);
            } else {
                holder.phoneCard.setVisibility(View.VISIBLE);
                holder.phoneText
                        .setText(context.getResources().getString(R.string.no_info));
                holder.phoneText
                        .setTextColor(context.getResources().getColor(R.color.red_unather2));
            }
            // With nothing to show, the whole header row is hidden and its height set to 0 so it
            // takes no space in the list; otherwise it wraps its content.
            if (isEmpty) {
                holder.extraFieldsLayout.removeAllViews();
                holder.itemView.setVisibility(View.GONE);
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).height = 0;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the contact views and the no-access panel, which are shown exclusively.
     * Here isPermitted only chooses show or hide; it is not the adapter's permission flag.
     */
    private void setDetailsVisibility(ViewHolder holder, boolean isPermitted, LinearLayout loadingLayout) {

        holder.nameText.setVisibility(isPermitted ? View.VISIBLE : View.GONE);
        holder.companyText.setVisibility(isPermitted ? View.VISIBLE : View.GONE);
        holder.noAccessLayout.setVisibility(isPermitted ? View.GONE : View.VISIBLE);
        holder.emailCard.setVisibility(isPermitted ? View.VISIBLE : View.GONE);
        holder.phoneCard.setVisibility(isPermitted ? View.VISIBLE : View.GONE);
        holder.shareButton.setVisibility(isPermitted ? View.VISIBLE : View.GONE);
        // When showing, the button keeps its current visibility, so the expanded or collapsed
        // state set elsewhere is not overridden.
        holder.showDetailsButton.setVisibility(isPermitted ? holder.showDetailsButton.getVisibility() : View.GONE);
    }

    /**
     * Converts an adapter position to a list index by subtracting the header offset: position 3
     * reads items[2]. Position 0 would ask for index -1 and throw.
     */
    public MeetExt getItemBeforePosition(int position) {
        return (MeetExt) items.get(position - 1);
    }

    /**
     * Reads items by list index directly, without the header offset used by getItemBeforePosition.
     */
    public MeetExt getItem(int position) {
        return (MeetExt) items.get(position);
    }

    /**
     * Binds one row by its view type. Type 6 rows collapse to zero size. File-style types load a
     * thumbnail and open a share dialog on tap, type 2 underlines the message and opens the item's
     * full path, and type 3 is the header, which returns after bindStatusHeader. Message rows get
     * HTML text and a relative date; exceptions are printed and leave the row partly bound.
     */
    public void bindItem(final ViewHolder holder, int position) {

        try {

            // The holder's current adapter position is used instead of the position argument, and
            // the click handlers capture it at bind time.
            int curPosition = holder.getAdapterPosition();

            int type = getItemViewType(curPosition);
            // Hidden rows get fresh 0x0 layout params, and the else branch restores match-parent
            // width and wrapped height, because holders are recycled between types.
            if (type == 6) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(
                        new RecyclerView.LayoutParams(0, 0));
                return;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                );
            }
            // The full path and the local file path come from the same item; the full path doubles
            // as the remote source when no local file exists.
            if (type == 1 || type >= 6 && type <= 9) {
                String url = getItemBeforePosition(
                        curPosition).getFullFilePath();
                String photoFile =
                        getItemBeforePosition(curPosition).getFilePath();
                // Type 1 hides the caption and has no map entry; types 7 to 9 get their localized
                // caption.
                if (type == 1) {
                    holder.typeLabel.setVisibility(View.GONE);
                }
                holder.typeLabel.setText((CharSequence) typeLabels.get(type));
                // The placeholder's intrinsic size is reused as the override size for non-type-6
                // thumbnails, so they are decoded at the placeholder's dimensions, then
                // center-cropped and rounded by cornerRadiusPx.
                Drawable drawable = context.getResources().getDrawable(R.drawable.noavatar_square);
                int height = drawable.getIntrinsicHeight();
                int width = drawable.getIntrinsicWidth();
                File photo = new File(photoFile);
                holder.fileButton.setOnClickListener(view -> {
                    listener.openFile(photoFile, url);
                });
                // A local copy is used when it exists on disk; otherwise the same image loads from
                // the URL. Either way, a failed load shows the square no-avatar drawable.
                if (photo.exists()) {
                    File file = new File(photoFile);
                    if (type == 6) {
                        Glide
                                .with(context)
                                .load(file)
                                .placeholder(R.drawable.noavatar_square)
                                .error(R.drawable.noavatar_square)
                                .transform(new MultiTransformation<>(new CenterCrop(),
                                        new RoundedCorners(cornerRadiusPx)))
                                .into(holder.imageView);
                    } else {
                        Glide
                                .with(context)
                                .load(file)
                                .placeholder(R.drawable.noavatar_square)
                                .error(R.drawable.noavatar_square)
                                .override(width, height)
                                .transform(new MultiTransformation<>(new CenterCrop(),
                                        new RoundedCorners(cornerRadiusPx)))
                                .into(holder.imageView);
                    }
                    // The dialog is keyed by the item's id under "meet_ext_local_id", looked up
                    // again at click time from the captured position.
                    holder.imageView.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putLong("meet_ext_local_id",
                                getItemBeforePosition(curPosition).getId());
                        ShareImageDialog shareImageDialog = ShareImageDialog.newInstance(bundle);
                        shareImageDialog.show(
                                ((FragmentActivity)context).getSupportFragmentManager(),
                                "addMessageDialog");
                    });
                } else {

                    if (type == 6) {
                        Glide
                                .with(context)
                                .load(url)
                                .placeholder(R.drawable.noavatar_square)
                                .error(R.drawable.noavatar_square)
                                .transform(new MultiTransformation<>(new CenterCrop(),
                                        new RoundedCorners(cornerRadiusPx)))
                                .into(holder.imageView);
                    } else {
                        Glide
                                .with(context)
                                .load(url)
                                .placeholder(R.drawable.noavatar_square)
                                .error(R.drawable.noavatar_square).override(width, height)
                                .transform(new MultiTransformation<>(new CenterCrop(),
                                        new RoundedCorners(cornerRadiusPx)))
                                .into(holder.imageView);
                    }
                    holder.imageView.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putLong("meet_ext_local_id",
                                getItemBeforePosition(curPosition).getId());
                        ShareImageDialog shareImageDialog = ShareImageDialog.newInstance(bundle);
                        shareImageDialog.show(
                                ((FragmentActivity)context).getSupportFragmentManager(),
                                "addMessageDialog");
                    });

                }
            }

            // The whole message is underlined, from index 0 to its length, so it reads as a link;
            // tapping it opens the item's full file path, not the displayed text.
            if (getItemViewType(curPosition) == 2) {
                String url = getItemBeforePosition(
                        curPosition).getMsg();
                SpannableString content = new SpannableString(url);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.linkText.setText(content);

                holder.linkText.setOnClickListener(view -> {
                    try {
                        String surl = getItemBeforePosition(curPosition).getFullFilePath();
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(surl));
                        context.startActivity(sendIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
            // Header rows end here, so none of the message binding below touches them.
            if (getItemViewType(curPosition) == 3) {
                bindStatusHeader(holder);
                return;
            }
            // Newlines become <br/> before HTML parsing, because Html.fromHtml treats raw newlines
            // as whitespace: "a\nb" then renders on two lines.
            String body = getItemBeforePosition(curPosition).getMsg();
            if (TextUtils.isEmpty(body)) {
                // no-op
            } else {
                body = body.replaceAll("\n", "<br/>");
            }
            holder.linkText.setText(Html.fromHtml(body));

            // getDateCheck is read as epoch milliseconds. Times within three days show as relative
            // text with minute resolution, and older ones as an absolute date and time.
            holder.dateText.setText(DateUtils.getRelativeDateTimeString(
                    context, getItemBeforePosition(
                            curPosition).getDateCheck(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.DAY_IN_MILLIS * 3,
                    0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the layout from the view type: types 1 and 7 to 9 share the file layout, 6 uses the
     * image layout, 2 the link layout, 3 the contact header, and any other value the plain
     * text-message layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int type) {

        View itemView;
        if (type == 1 || type >= 7 && type <= 9) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_shared_file,
                            parent, false);
        } else if (type == 6) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_shared_images,
                            parent, false);
        } else if (type == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_link,
                            parent, false);
        } else if (type == 3) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_item,
                            parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_text_message,
                            parent, false);
        }
        return new ViewHolder(itemView);
    }

    /**
     * Every other position reports the type of items[position - 1], narrowed to int.
     */
    @Override
    public int getItemViewType(int position) {
        // position 0 holds the contact details header
        if (position == 0) {
            return 3;
        } else {
            return (int) ((MeetExt) items.get(position - 1)).getType();
        }
    }

    /**
     * One more than the constructor's snapshot, counting the header row, so an empty list still
     * yields one row.
     */
    @Override
    public int getItemCount() {
        return itemCount.intValue() + 1;
    }

    /**
     * Callbacks the hosting screen implements for actions the adapter does not perform itself.
     */
    public interface ContactActionListener {
        /**
         * Receives the contact's name, phone, email, company, both post values and the avatar
         * bitmap, with flags selecting which parts to include.
         */
        void shareContact(
                String shareName,
                String phone,
                String email,
                String company,
                String post1,
                String post2,
                Bitmap image,
                boolean includeName,
                boolean includePhone,
                boolean includeAvatar);

        /**
         * Receives the local file path and the full path or URL of a file row.
         */
        void openFile(String fileName, String url);

        /**
         * Called from the header's refresh button.
         */
        void onRefresh();
    }

    /**
     * Delegates to bindItem; the cast assumes every holder came from this adapter's
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }
}

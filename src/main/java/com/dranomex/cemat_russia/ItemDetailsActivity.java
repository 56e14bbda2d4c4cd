/*
 * Shows a single item looked up by the "itemId" long extra, and finishes at once when no item has
 * that id. onCreate loads the item, then its exposition, its company and its attachments, each
 * through a DAO on the user's database, and then calls populateContent to fill the views.
 * Attachments appear in a list whose rows get an icon from the file extension, and tapping a row
 * opens the link in an external viewer. The company and exposition lines are hidden when the
 * lookups return null.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.Attachment;
import app.db2.AttachmentDao;
import app.db2.CompanyDao;
import app.db2.EventCard;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ItemDao;
import app.db2.Participant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.DateUtils2;

public class ItemDetailsActivity extends BaseActivity {
    /**
     * Holds the exposition config loaded from ExpositionDao for the item's expo id, and may be
     * null.
     */
    private ExpoConfig exhibitor;
    private DatabaseManager dataSession;
    private ImageView logoView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView codeView;
    private TextView exhibitorView;
    private TextView detailView;
    private LinearLayout linksLayout;
    private ListView linksList;
    private Participant item;
    /**
     * Holds the company card for the item's company id; it fills the description line and may be
     * null.
     */
    private EventCard related;
    /**
     * Holds the item's attachments; a null or empty list hides the whole links section.
     */
    private ArrayList<Attachment> links;

    private class LinkAdapter extends ArrayAdapter<Attachment> {
        public LinkAdapter(Context context, List<Attachment> list) {
            super(context, R.layout.custom_list_link, list);
        }

        /**
         * Matching is on the exact string, so an upper-case extension such as "PDF", or any
         * unlisted one, gets the generic icon.
         */
        void setFileIcon(ImageView imageView, String str) {
            switch (str) {
                case "7z":
                    imageView.setImageResource(R.drawable.ic_file_7z);
                    return;
                case "gz":
                    imageView.setImageResource(R.drawable.ic_file_gz);
                    return;
                case "avi":
                    imageView.setImageResource(R.drawable.ic_file_avi);
                    return;
                case "doc":
                    imageView.setImageResource(R.drawable.ic_file_doc);
                    return;
                case "gif":
                    imageView.setImageResource(R.drawable.ic_file_gif);
                    return;
                case "jpg":
                    imageView.setImageResource(R.drawable.ic_file_jpg);
                    return;
                case "mp3":
                    imageView.setImageResource(R.drawable.ic_file_mp3);
                    return;
                case "mp4":
                    imageView.setImageResource(R.drawable.ic_file_mp4);
                    return;
                case "mpg":
                    imageView.setImageResource(R.drawable.ic_file_mpg);
                    return;
                case "pdf":
                    imageView.setImageResource(R.drawable.ic_file_pdf);
                    return;
                case "png":
                    imageView.setImageResource(R.drawable.ic_file_png);
                    return;
                case "ppt":
                    imageView.setImageResource(R.drawable.ic_file_ppt);
                    return;
                case "rar":
                    imageView.setImageResource(R.drawable.ic_file_rar);
                    return;
                case "txt":
                    imageView.setImageResource(R.drawable.ic_file_txt);
                    return;
                case "wav":
                    imageView.setImageResource(R.drawable.ic_file_wav);
                    return;
                case "xls":
                    imageView.setImageResource(R.drawable.ic_file_xls);
                    return;
                case "zip":
                    imageView.setImageResource(R.drawable.ic_file_zip);
                    return;
                case "docx":
                    imageView.setImageResource(R.drawable.ic_file_docx);
                    return;
                case "pptx":
                    imageView.setImageResource(R.drawable.ic_file_pptx);
                    return;
                case "xlsx":
                    imageView.setImageResource(R.drawable.ic_file_xlsx);
                    return;
                default:
                    imageView.setImageResource(R.drawable.ic_file_generic);
                    return;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Attachment item = getItem(i);
            if (view == null) {
                // Inflated without a parent; rows that are handed back for reuse skip inflation.
                view = LayoutInflater.from(getContext()).inflate(R.layout.custom_list_link, (ViewGroup) null);
            }
            TextView textView = (TextView) view.findViewById(R.id.linkTitle);
            String localizedTitle = item.getLocalizedTitle(ItemDetailsActivity.this.prefs);
            // Falls back to the file name when the localized title is empty.
            textView.setText(TextUtils.isEmpty(localizedTitle) ? item.getFilename() : localizedTitle);
            setFileIcon((ImageView) view.findViewById(R.id.linkImage), item.getExtension());
            return view;
        }
    }

    private void populateContent() {
        String baseUrl = AppPrefs.getInstance(this).getBaseUrl();
        // The image path is appended to the configured base URL.
        Glide.with(this).load(baseUrl + this.item.getImage()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    ItemDetailsActivity.this.findViewById(R.id.scrollContainer).scrollTo(0, 0);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).placeholder(R.drawable.mob_2).fitCenter().into(this.logoView);
        // The title view and the activity title both use fullNameRu.
        this.titleView.setText(Html.fromHtml(this.item.fullNameRu(this.prefs)));
        EventCard eventCard = this.related;
        if (eventCard != null) {
            this.descriptionView.setText(Html.fromHtml(eventCard.getDisplaySpeaker(this.prefs)));
        } else {
            // Visibility 8 is View.GONE; the description line hides when the item has no company
            // card.
            this.descriptionView.setVisibility(8);
        }
        this.codeView.setText(this.item.getCreatedAtText());
        ExpoConfig expoConfig = this.exhibitor;
        if (expoConfig != null) {
            this.exhibitorView.setText(Html.fromHtml(expoConfig.localizeName(this.prefs)));
        } else {
            this.exhibitorView.setVisibility(8);
        }
        String fullNameEn = this.item.fullNameEn(this.prefs);
        // Newlines become <br> because Html.fromHtml treats a plain newline as whitespace; a null
        // name is passed through unchanged.
        this.detailView.setText(Html.fromHtml(fullNameEn != null ? fullNameEn.replace("\n", "<br>") : fullNameEn));
        ArrayList<Attachment> arrayList = this.links;
        if (arrayList != null && arrayList.size() > 0) {
            ArrayAdapter arrayAdapter = new LinkAdapter(this, this.links);
            this.linksList.setAdapter(arrayAdapter);
            this.linksList.setOnItemClickListener((adapterView, view, i, j) -> {
                Attachment attachment = (Attachment) this.linksList.getItemAtPosition(i);
                // Attachments with an empty link do nothing when tapped.
                if (attachment.getLink().isEmpty()) {
                    return;
                }
                // The mask keeps the time small enough that the int cast is never negative; the
                // value is added as the "R" query parameter so each open requests a fresh URL.
                int currentTimeMillis = (int) (System.currentTimeMillis() & 268435455);
                Uri parse = (attachment.getLink().toLowerCase().startsWith("http://") || attachment.getLink().toLowerCase().startsWith("https://")) ? Uri.parse(String.format(Locale.ENGLISH, "%s?R=%d", attachment.getLink(), Integer.valueOf(currentTimeMillis))) : Uri.parse(String.format(Locale.ENGLISH, "https://portal.example" + "%s?R=%d", attachment.getLink(), Integer.valueOf(currentTimeMillis)));
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                Log.i("Hyperlink clicked is ::", parse.toString());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, this.getResources().getString(R.string.its_not_correct_link), 0).show();
                }
            });
            // Resizes the list to its content, presumably so it shows fully inside the scrolling
            // layout, before the section becomes visible.
            DateUtils2.adjustListHeight(this.linksList);
            this.linksLayout.setVisibility(0);
            return;
        }
        this.linksLayout.setVisibility(8);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.screenName = "ItemDetails";
        setContentView(R.layout.activity_cust_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.logoView = (ImageView) findViewById(R.id.logoView);
        this.titleView = (TextView) findViewById(R.id.titleView);
        this.descriptionView = (TextView) findViewById(R.id.descriptionView);
        this.codeView = (TextView) findViewById(R.id.codeView);
        this.exhibitorView = (TextView) findViewById(R.id.exhibitorView);
        this.detailView = (TextView) findViewById(R.id.detailView);
        this.linksLayout = (LinearLayout) findViewById(R.id.linksLayout);
        this.linksList = (ListView) findViewById(R.id.linksList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The database is opened for the API client's user GUID, which comes from BaseActivity.
        this.dataSession = DatabaseManager.getInstance(this, this.apiClient.getUserGuid());
        Intent intent = getIntent();
        // With no intent the id is -1, the lookup below then returns null, and the activity
        // closes.
        long longExtra = intent != null ? intent.getLongExtra("itemId", -1L) : -1L;
        ExpositionDao expositionDao = new ExpositionDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        CompanyDao companyDao = new CompanyDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        ItemDao itemDao = new ItemDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        AttachmentDao attachmentDao = new AttachmentDao(this.dataSession.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        Participant itemById = itemDao.getItemById(longExtra);
        this.item = itemById;
        if (itemById == null) {
            finish();
            return;
        }
        // These lookups need the item loaded first, since they use its expo, company and item ids.
        this.exhibitor = expositionDao.getById(itemById.getExpoId());
        this.related = companyDao.findById(this.item.getCompanyId());
        this.links = attachmentDao.listByItemId(this.item.getId());
        setTitle(Html.fromHtml(this.item.fullNameRu(this.prefs)));
        populateContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cust_newsfeed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The activity finishes for the single id checked here, and every menu item is reported as
        // handled.
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return true;
    }
}

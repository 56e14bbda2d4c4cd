/*
 * Builds the row list for an exposition's message thread and binds each row in a RecyclerView.
 * reload queries ChatMessageDao and puts a date header string before each new day's messages. When
 * there is no search, it also adds a "first" greeting row after the first header, queues read
 * receipts and starts the API service with an UPLOAD_DATA command. getItemViewType maps each
 * element to one of four types, onCreateViewHolder picks the layout by type, and bindItem fills
 * the fields of the shared ItemViewHolder that exist in that layout.
 */
package app.form;

import app.db2.ChatMessageDao;
import app.db2.ChatReadReceipt;
import app.db2.ChatReadReceiptDao;
import app.db2.Person;
import app.format.AppPrefs;

import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

class ScheduleAdapter extends RecyclerView.Adapter {

    private int nowPosition;
    private int spacingPx;
    /**
     * Mixed list of String date headers, the literal "first" marker and Person messages;
     * getItemViewType tells them apart by class and value.
     */
    private ArrayList items = new ArrayList();
    private OnEntryLongClickListener longClickListener;
    /**
     * Both use the locale of the preferred app language; dateFormat produces header text and
     * timeFormat produces each message's time.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    private Context context;
    private ChatMessageDao scheduleDao;
    /**
     * Same value as personId; reload uses it as the owner when querying messages.
     */
    private long ownerId;
    private long personId;
    private long expositionId;
    private String mapUrl;
    private String siteUrl;
    /**
     * Receives the read receipts that reload queues.
     */
    private ChatReadReceiptDao syncQueue;

    public ScheduleAdapter(Context context, ChatMessageDao dao, ChatReadReceiptDao syncQueue, long expositionId, long personId, String siteUrl, String mapUrl, OnEntryLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        this.personId = personId;
        this.context = context;
        this.spacingPx = Float
                .valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics()))
                .intValue();
        this.timeFormat = new SimpleDateFormat("HH:mm", new Locale(AppPrefs.getInstance(this.context).getDesiredLanguage()));
        this.dateFormat = new SimpleDateFormat("dd MMMM", new Locale(AppPrefs.getInstance(this.context).getDesiredLanguage()));
        this.scheduleDao = dao;
        this.ownerId = personId;
        this.expositionId = expositionId;
        this.siteUrl = siteUrl;
        this.mapUrl = mapUrl;
        this.syncQueue = syncQueue;

        // The list is filled during construction, so the DAO, formats and URLs must be assigned
        // before this call.
        reload(null);
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public void bindItem(ItemViewHolder itemViewHolder, int position) {
        try {
            // The holder's current adapter position replaces the argument; if the holder has no
            // position (-1), items.get throws and the catch below only prints it.
            position = itemViewHolder.getAdapterPosition();
            Object item = this.items.get(position);

            int type = this.getItemViewType(position);

            // Date header rows only need their text.
            if(type == 2) {
                itemViewHolder.dateView.setText((String)item);
                return;
            }

            if(type == 3) {

                // Each button is shown only when the URL it opens is non-empty: siteButton opens
                // mapUrl and mapButton opens siteUrl.
                itemViewHolder.siteButton.setVisibility(TextUtils.isEmpty(mapUrl) ? View.GONE : View.VISIBLE);
                itemViewHolder.mapButton.setVisibility(TextUtils.isEmpty(siteUrl) ? View.GONE : View.VISIBLE);

                itemViewHolder.siteButton.setOnClickListener(v -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mapUrl));
                        // startActivity throws for a URL that no app can handle; the exception is
                        // printed and ignored.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                itemViewHolder.mapButton.setOnClickListener(v -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(siteUrl));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                return;
            }

            Person message = (Person)item;
            itemViewHolder.titleView.setText(message.getMessage());

            itemViewHolder.dateView.setText(timeFormat.format(((Person)getItem(position)).getSent()));

            // The status line is hidden on every message row.
            itemViewHolder.statusView.setVisibility(View.GONE);

            // Type 0 is a message addressed to this person, and only those rows report long
            // clicks.
            if(getItemViewType(position) == 0) {
                itemViewHolder.itemView.setOnLongClickListener(view -> {
                    longClickListener.onEntryLongClick(((Person)item));
                    // Returning false leaves the long click unconsumed.
                    return false;
                });

                // Icon chosen by state: readDate > 0 gives the white card; otherwise companyId > 0
                // gives the gray card; otherwise the other card.
                itemViewHolder.iconView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.getResources(),
                        message.getReadDate() > 0 ? R.drawable.event_card_whiteleft :
                            message.getCompanyId() > 0 ? R.drawable.event_card_grayleft :
                                R.drawable.event_card_other,
                        null));
            } else {
                itemViewHolder.itemView.setOnLongClickListener(null);
                // The photo is a fixed local drawable cut to a circle, and disk caching is off
                // because nothing is fetched.
                Glide
                    .with(context)
                    .load(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.chat_scanner,
                        null))
                    .placeholder(R.drawable.avatar_loading)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new MultiTransformation(new CircleCrop()))
                    .into(itemViewHolder.photoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 is an own message, 3 the greeting and 2 a date header; any other type, including
        // 0, uses the general message layout.
        View view =
            viewType == 1 ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_own, parent, false)
                : viewType == 3 ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_hello, parent, false) :
                    viewType == 2 ?
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_date, parent, false) :
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Rebuilds the whole list; a null or empty filter means no search, which also enables the
     * greeting row.
     */
    public void reload(String searchFilter) {

        ArrayList entries = this.scheduleDao.searchMessages(expositionId, ownerId, searchFilter);

        this.items.clear();

        HashSet addedDates = new HashSet();

        // With no messages and no search, the list is only today's header plus the greeting.
        if(entries.size() == 0 && TextUtils.isEmpty(searchFilter)) {
            String dateText = this.dateFormat.format(new Date());
            this.items.add(dateText);
            this.items.add("first");
        }

        HashMap<String, String> candidates = new HashMap<>();
        for(Object item : entries) {

            Person message = (Person)item;

            // Picks unread messages (read flag 0 or no read date) that have a company id and
            // sender -100.
            if(message.getCompanyId() > 0 && message.getFromUser() == -100 &&(message.getRead() == 0 || message.getReadDate() == 0)) {

                String candidateId = String.valueOf(message.getFromUser());

                String people = candidates.get(candidateId);

                if (!TextUtils.isEmpty(people))
                    people += ",";
                else
                    people = "";

                // Ids join into one comma-separated string per sender key; for example, company
                // ids 5 then 9 give "5,9".
                candidates.put(candidateId, people + message.getCompanyId());
            }

            String dateText = this.dateFormat.format(message.getSent());
            // A header is added once per distinct formatted day; the format has no year, so the
            // same day and month in different years share one header.
            if(!addedDates.contains(dateText)) {
                addedDates.add(dateText);
                this.items.add(dateText);
            }

            // A size of 1 means only the first date header is in the list, so the greeting goes
            // right after it. Example with no filter: two messages on one day give [date, "first",
            // message, message].
            if(items.size() == 1 && TextUtils.isEmpty(searchFilter))
                this.items.add("first");

            this.items.add(message);

            if (message.getFromUser() == -100) {
                this.nowPosition = this.items.size() - 1;
            }
        }

        // add read receipts
        for(Map.Entry<String, String> readReceipt : candidates.entrySet()) {

            // One receipt per sender key, carrying the joined company ids and the key parsed back
            // to a long.
            syncQueue.insertReceipt(new ChatReadReceipt(readReceipt.getValue(), Long.parseLong(readReceipt.getKey())));
        }

        // The service starts only when at least one receipt was queued.
        if(!candidates.isEmpty())
            context.startService(new Intent(context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));

        // Full refresh, because the list is rebuilt from scratch.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object item = this.items.get(position);

        if(item instanceof String) {

            // Case-insensitive match on the marker string.
            if(((String) item).equalsIgnoreCase("first"))
                return 3;

            return 2;
        }

        // For non-String items, a Person whose recipient is personId is type 0 and anything else
        // is type 1.
        return item instanceof Person && ((Person)item).getToUser() == personId ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        this.bindItem((ItemViewHolder) vh, position);
    }

    public interface OnEntryLongClickListener {
        void onEntryLongClick(Person entry);
    }

    /**
     * Holds every view id that any of the four layouts may use; ids absent from the inflated
     * layout leave their field null, so each row type touches only the fields its layout provides.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, dateView, statusView;
        public ImageView photoView, iconView;
        public CardView cardView;
        public MaterialButton siteButton;
        public MaterialButton mapButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.chat_message_time);
            titleView = (TextView) itemView.findViewById(R.id.chat_message_operator);
            statusView = (TextView) itemView.findViewById(R.id.chat_message_status);
            photoView = (ImageView) itemView.findViewById(R.id.chat_message_photo);
            cardView = (CardView) itemView.findViewById(R.id.chat_message_card);
            siteButton = (MaterialButton) itemView.findViewById(R.id.btn_scheduling_site);
            mapButton = (MaterialButton) itemView.findViewById(R.id.btn_scheduling_map);
            iconView = (ImageView) itemView.findViewById(R.id.chat_message_icon);
        }
    }
}

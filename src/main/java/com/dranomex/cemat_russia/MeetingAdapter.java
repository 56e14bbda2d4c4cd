/*
 * Lists expositions with a text filter and an optional trailing loading row. meetings holds the
 * full list, and visibleMeetings holds the filtered copy that counting and binding read.
 * filterMeetings rebuilds the copy, and updateMeetings re-runs the last query on a new list.
 * getItemViewType marks the extra last row as 3, and onCreateViewHolder chooses the loading
 * layout, a detailed row or a card layout from that type and the feature flags. Binding loads the
 * image, and the detailed layout also gets a date range, texts and ticket info.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.db2.ExpoConfig;
import app.format.AppPrefs;
import app.config.FeatureFlags;
import holders.MeetingCardHolder;

public class MeetingAdapter extends RecyclerView.Adapter {

    public interface OnMeetingClickListener {
        void onMeetingClick(ExpoConfig meeting);
    }

    private ArrayList meetings;
    private ArrayList visibleMeetings = new ArrayList<>();
    private Context context;
    /**
     * Last query, kept so that updateMeetings can re-apply it. Null or empty shows every meeting.
     */
    private String searchQuery;
    private AppPrefs prefs;
    private String language;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat yearFormat;
    private String currentYear;
    private OnMeetingClickListener listener;
    /**
     * When true, ticket info is hidden on every row. setCompact does not notify, so the change
     * shows on the next bind.
     */
    private boolean compact;

    public void bindMeetingHolder(MeetingCardHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        // Loading rows (type 3) have no exposition to bind. The position comes from the holder,
        // not from the argument.
        if(getItemViewType(pos) == 3) return;
        
        ExpoConfig meeting = (ExpoConfig) visibleMeetings.get(pos);
        Glide.with(context)
                .load(meeting.localizeImage(prefs))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.app_launcher_background)
                .centerCrop()
                .into(holder.photo);

        // Card layouts get only the image and the click listener; the dates, texts and ticket info
        // exist only in the detailed layout.
        if(FeatureFlags.hasCustomThemes() || FeatureFlags.hasCardList()) {
            holder.itemView.setOnClickListener((view) -> {
                listener.onMeetingClick(meeting);
            });
            return;
        }
        
        long eventStart = meeting.getDateStart();
        long eventEnd = meeting.getDateFinish();
        // Both timestamps at or below zero mean no dates, and the date text is left empty.
        // Otherwise both are formatted, even if only one of them is set.
        if (eventStart <=0 && eventEnd <=0) {
            holder.dateView.setText("");
        } else {

            String sday = dayFormat.format(eventStart);
            String smonth = monthFormat.format(eventStart);

            String eday = dayFormat.format(eventEnd);
            String emonth = monthFormat.format(eventEnd);

            // The month is shown once when both names match. Days 05 and 09 of one month give "05
            // — 09 month", while different months give "28 month1 — 03 month2".
            if (!TextUtils.isEmpty(smonth) && smonth.equalsIgnoreCase(emonth)) {
                holder.dateView.setText(String.format(Locale.US, "%s — %s %s", sday, eday, smonth));
            } else {
                holder.dateView.setText(String.format(Locale.US, "%s %s — %s %s", sday, smonth, eday, emonth));
            }
            //append year if event is not in current year
            String byear = yearFormat.format(eventStart);
            // Only the start year is compared with the current year. If they differ, the start
            // year is appended after the range.
            if (!byear.equalsIgnoreCase(currentYear)) {
                holder.dateView.setText(String.format(Locale.US, "%s %s",
                        holder.dateView.getText(),
                        byear)
                );
            }
        }
        
        holder.itemView.setOnClickListener((view) -> {
            listener.onMeetingClick(meeting);
        });
        
        // Ticket info shows only on type-2 rows and only when not compact. Type 2 means a zero
        // visitor flag and a zero manager company id, and it occurs only when load-more is on.
        if(getItemViewType(pos) != 1 && !compact) holder.ticketInfo.setVisibility(View.VISIBLE);
        else holder.ticketInfo.setVisibility(View.GONE);      

        // Every visibility is set on each bind because holders are reused.
        holder.placeholder.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.VISIBLE);

        holder.title.setText(html(meeting.localizeName(prefs)));
        holder.subtitle.setText(html(meeting.localizeDescription(prefs)));
    }

    /** Empty text for a field the exposition does not have. */
    private static CharSequence html(String text) {
        // Null or empty text never reaches Html.fromHtml.
        return TextUtils.isEmpty(text) ? "" : Html.fromHtml(text);
    }

    /**
     * Select layout for the meeting
     */
    @Override
    public MeetingCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The loading row takes priority. Otherwise the detailed layout is used only when neither
        // custom themes nor the card list are enabled, which matches the early return in
        // bindMeetingHolder.
        if(viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
        } else if(!FeatureFlags.hasCustomThemes() && !FeatureFlags.hasCardList())
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recicler_item_of_meeting, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_card_list, parent, false);

        return new MeetingCardHolder(v);
    }

    public MeetingAdapter(Context context, ArrayList meetings, OnMeetingClickListener lsnr) {
        this.context = context;
        this.meetings = meetings;
        // The visible list starts as a copy of all meetings, as for an empty query.
        visibleMeetings.addAll(meetings);

        prefs = AppPrefs.getInstance(context);
        language = AppPrefs.getInstance(context).getDesiredLanguage();

        // Formats follow the device locale, not the app language preference. The month name is the
        // one used with a day ("21 сентября"): "MMMM" alone would give the standalone form.
        monthFormat = new SimpleDateFormat("MMMM", DateFormatSymbols.getInstance(Locale.getDefault()));
        yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

        // Computed once at construction, so an adapter alive across New Year keeps the old year.
        currentYear = yearFormat.format(new Date());
        this.listener = lsnr;
    }

    public void updateMeetings(ArrayList meetings) {
        this.meetings = meetings;
        // filterMeetings already notifies, so this path notifies twice.
        filterMeetings(searchQuery);

        notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
    public void filterMeetings(String query) {
        searchQuery = query;
        visibleMeetings.clear();
        if (!TextUtils.isEmpty(query)) {
            for (Object item : meetings) {
                ExpoConfig meeting = (ExpoConfig) item;
                String index = meeting.getSearchIndex();
                // The query is lowercased but the index is used as returned: "Expo" matches an
                // index containing "expo".
                if (index.contains(query.toLowerCase())) {
                    visibleMeetings.add(meeting);
                }
            }
        } else {
            visibleMeetings.addAll(meetings);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With load-more on, one extra row follows the matches. Five matches give six rows, and
        // the last one is type 3.
        return FeatureFlags.hasLoadMore() ? visibleMeetings.size() + 1 : visibleMeetings.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position >= visibleMeetings.size())
            return 3; //loading icon

        if(!FeatureFlags.hasLoadMore())
            return 1;

        ExpoConfig meeting = (ExpoConfig) visibleMeetings.get(position);
        // Rows with both ids zero get type 2, which enables ticket info; every other row gets type
        // 1.
        return meeting.getIsVisitor() == 0 && meeting.getManagerCompId() == 0 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindMeetingHolder((MeetingCardHolder) holder, position);
    }    
}

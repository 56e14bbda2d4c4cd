/*
 * Shows a meeting's news items read from NewsDao. The constructor loads them at once, and
 * loadMessages reloads them for the stored meeting id and category and then notifies. Binding
 * shows the image only when the item has one, prints the publish time in a fixed numeric form and
 * renders the title and body as HTML. Taps are reported through MessageViewHolder to the listener
 * as positions.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;

import app.db2.NewsDao;
import app.db2.NewsItem;
import app.format.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter {

    private ArrayList messages = new ArrayList<>();
    private final Context context;
    private NewsDao repository;
    private SimpleDateFormat dateFormat;
    private String baseUrl;
    private String category;
    private Long meetingId;
    int padding;
    private MessageViewHolder.OnMessageClickListener listener;

    public MessageAdapter(Context context, Long meetingId, NewsDao repository, MessageViewHolder.OnMessageClickListener lsnr) {
        this.context = context;

        this.repository = repository;
        // Gives two-digit day, month and year and a 24-hour time. Locale.US keeps the digits and
        // separators the same whatever the device language.
        this.dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", java.util.Locale.US);

        // Image paths are appended to this base URL with no separator added.
        this.baseUrl = AppPrefs.getInstance(this.context).getBaseUrl();

        this.listener = lsnr;
        this.meetingId = meetingId;
        padding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics())).intValue();
        loadMessages();
    }

    public void bindMessage(MessageViewHolder holder, int position) {
        NewsItem news = (NewsItem) messages.get(position);
        // Null or empty image paths hide the photo. Visibility is set both ways because holders
        // are reused.
        if (!TextUtils.isEmpty(news.getImage())) {
            holder.photo.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(baseUrl + news.getImage())
                    .placeholder(R.drawable.app_launcher_background)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation(new CenterInside()))
                    .into(holder.photo);
        } else {
            holder.photo.setVisibility(View.GONE);
        }

        String newsDate = dateFormat.format(news.getPublishDate());

        holder.date.setText(newsDate);
        holder.title.setText(Html.fromHtml(news.getTitle()));
        holder.title.setBackgroundColor(context.getResources().getColor(R.color.almost_black));
        holder.title.setTextColor(context.getResources().getColor(R.color.semitransparent_white));
        // Escaped quotes are turned into plain double quotes before the HTML is parsed.
        holder.body.setText(Html.fromHtml(news.getFulltext().replaceAll("&quot;", "\"")));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recicler_item_of_message, parent, false);
        // Both label strings are resolved from resources here and given to each new holder.
        return new MessageViewHolder(v, listener, context.getResources().getString(R.string.message_title_label), context.getResources().getString(R.string.info_action_label));
    }


    public void loadMessages() {
        // Clearing and refilling keeps the same list object that binding reads.
        this.messages.clear();
        this.messages.addAll(repository.listNews(meetingId, this.category));

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the news item's own id as the row id.
        return ((NewsItem) messages.get(position)).getId();
    }

    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }    
}

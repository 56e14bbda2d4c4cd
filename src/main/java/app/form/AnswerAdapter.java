/*
 * Shows a list of LocalMeet entries as a RecyclerView with one header row at adapter position 0,
 * so row N shows answers.get(N - 1). The header shows either the three counts stored by setCounts
 * with a footer button, or the plain number of entries. Item rows show a time line, a phone or
 * fallback subtitle, email and address, plus a region badge, a second time and a status in the
 * extended layout. FeatureFlags.isExtendedLayout() is read in the constructor, onCreateViewHolder
 * and bindItem. statusLabels exist only if the flag was on at construction, so the flag must not
 * switch on later. setListener, setLabels and setCounts are expected to be called before rows are
 * bound or tapped.
 */
package app.form;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.config.FeatureFlags;
import app.db2.LocalMeet;
import app.db2.UserProfile;
import utils.DateUtils2;

public class AnswerAdapter extends RecyclerView.Adapter {

    /**
     * Used to build every displayed string and to inflate nothing else; layouts use the parent's
     * context instead.
     */
    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show on the next bind.
     */
    private ArrayList<LocalMeet> answers;
    /**
     * Layout for item rows when the extended layout is off; the extended layout ignores it.
     */
    private int layoutResId;
    private boolean compact;
    /**
     * When the phone is null, picks which fallback string becomes the subtitle.
     */
    private boolean showAnonymous;


    /**
     * One holder class serves both the header and item rows. Views missing from the inflated
     * layout come back null, and bindItem touches only the views of the branch it takes.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LocalMeet answer;
        public int position;
        public TextView dateText;
        public TextView timeText;
        public TextView answerText;
        public TextView valueText;
        public TextView subtitleText;
        public TextView statusText;
        public TextView badgeText;
        public TextView dateIcon;
        public TextView totalText;
        public TextView doneText;
        public TextView remainingText;
        public Button footerButton;
        public TextView emptyText;

        public ItemHolder(View view) {
            super(view);

            totalText     = (TextView) itemView.findViewById(R.id.totalText);
            doneText      = (TextView) itemView.findViewById(R.id.doneText);
            remainingText = (TextView) itemView.findViewById(R.id.remainingText);
            footerButton  = (Button)   itemView.findViewById(R.id.footerButton);
            emptyText     = (TextView) itemView.findViewById(R.id.emptyText);

            subtitleText = (TextView) itemView.findViewById(R.id.subtitleText);
            valueText = (TextView) itemView.findViewById(R.id.valueText);
            answerText = (TextView) itemView.findViewById(R.id.answerText);
            dateText = (TextView) itemView.findViewById(R.id.dateText);
            dateIcon = (TextView) itemView.findViewById(R.id.dateIcon);
            badgeText = (TextView) itemView.findViewById(R.id.badgeText);
            timeText = (TextView) itemView.findViewById(R.id.timeText);
            statusText = (TextView) itemView.findViewById(R.id.statusText);

            // The listener reads holder.position and holder.answer at click time, not at
            // construction time. It therefore reports whichever entry was bound last. listener
            // must be set before the first click, or the click throws a NullPointerException. A tap
            // on the header reports nothing.
            final ItemHolder holder = this;
            view.setOnClickListener(view1 -> {
                if (holder.getItemViewType() != 0)
                    listener.onItemSelected(holder.position, holder.answer);
            });

        }
    }

    private ItemSelectListener listener;
    private Runnable onFooterClick;
    /**
     * Maps Long region ids to badge text; read only in the extended layout and only for positive
     * ids.
     */
    private HashMap labels = null;
    /**
     * Header counts, copied from setCounts and only read when the header is bound.
     */
    int totalCount = 0;
    int remainingCount = 0;
    int doneCount = 0;
    /**
     * Four labels, index 0 being the default; null unless the extended layout was on at
     * construction.
     */
    private String[] statusLabels;

    public AnswerAdapter(Context context, ArrayList<LocalMeet> answers, int layoutResId, boolean compact, boolean showAnonymous) {
        this.context = context;
        this.answers = answers;
        this.layoutResId = layoutResId;
        this.compact = compact;
        this.showAnonymous = showAnonymous;
        if (FeatureFlags.isExtendedLayout()) {
            statusLabels = new String[]{
                    context.getResources().getString(R.string.status_default),
                    context.getResources().getString(R.string.status_1),
                    context.getResources().getString(R.string.status_2),
                    context.getResources().getString(R.string.status_3)
            };
        }
    }



    public ArrayList<LocalMeet> getAnswers() {
        return answers;
    }


    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return answers.size() + 1;
    }

    @Override
    public int getItemViewType(int pos) {
        // Only position 0 is the header; every other position is an item row.
        if (pos == 0) return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((ItemHolder) holder, pos);
    }

    /**
     * Maps an adapter position to a list index. For example, pos 1 returns answers.get(0), and a
     * pos above answers.size() returns null.
     */
    public LocalMeet getAnswer(int pos) {
        if (answers != null && answers.size() > pos - 1) {
            return answers.get(pos - 1);
        }
        return null;
    }

    public void bindItem(ItemHolder holder, int pos) {
        // The row is chosen from holder.getLayoutPosition(), not from the pos argument. Every index below is
        // derived from p.
        int p = holder.getLayoutPosition();
        if (getItemViewType(p) == 0) {
            if (FeatureFlags.isExtendedLayout()) {
                // Locale.US keeps the numbers in ASCII digits whatever the device locale.
                holder.totalText.setText(String.format(Locale.US, context.getResources().getString(R.string.homePendingQntd), totalCount));
                holder.doneText.setText(String.format(Locale.US, context.getResources().getString(R.string.homeMeetsDone), doneCount));
                holder.remainingText.setText(String.format(Locale.US, context.getResources().getString(R.string.homeMeetRemaining), remainingCount));
                // onFooterClick is read at click time, so a listener set after binding still takes
                // effect; with none set, the tap does nothing.
                holder.footerButton.setOnClickListener(v -> { if (onFooterClick != null) onFooterClick.run(); });
            } else {
                // The count is passed as a String, so the format resource must take it with %s.
                holder.emptyText.setText(String.format(Locale.US, context.getResources().getString(R.string.answerAnswersQntd), String.valueOf(answers.size())));
            }
        } else {
            // For example, layout position 3 binds answers.get(2).
            LocalMeet answer = answers.get(p - 1);

            // Stores the list index, not the adapter position; the click listener reports this
            // value.
            holder.position = p - 1;
            holder.answer = answer;

            String personName = answer.getPersonName();
            // With a name, the line is the name followed by the time formatted with the meetAtTime
            // pattern. Without one, it is a relative time at minute resolution, and times more
            // than three days away fall back to a date.
            if (personName != null && personName.length() != 0) {
                holder.dateText.setText(String.format(Locale.US, "%s %s", personName, DateUtils2.format(answer.getTimestamp(), context.getString(R.string.meetAtTime))));
            } else {
                holder.dateText.setText(String.format(Locale.US, "%s", DateUtils.getRelativeDateTimeString(context, answer.getTimestamp(), DateUtils.MINUTE_IN_MILLIS, 3 * DateUtils.DAY_IN_MILLIS, 0)));
            }

            String value = answer.getPhone();

            // A null phone is replaced by one of two resource strings. An empty string or a single
            // space is kept and then hides the subtitle below.
            if (value == null) {
                if (showAnonymous) {
                    value = context.getResources().getString(R.string.toggleAnonymous);
                } else {
                    value = context.getResources().getString(R.string.help_4);
                }
            }

            if (value != null && value.length() != 0 && value.equals(" ") == false) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(value);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Email and address rows are GONE when null or empty, so they take no space.
            if (answer.getEmail() != null && answer.getEmail().length() > 0) {
                holder.answerText.setVisibility(View.VISIBLE);
                holder.answerText.setText(answer.getEmail());
            } else {
                holder.answerText.setVisibility(View.GONE);
            }

            if (answer.getAddress() != null && answer.getAddress().length() > 0) {
                holder.valueText.setVisibility(View.VISIBLE);
                holder.valueText.setText(answer.getAddress());
            } else {
                holder.valueText.setVisibility(View.GONE);
            }

            if (FeatureFlags.isExtendedLayout()) {
                // A badge is only set when the region id is positive. Otherwise the badge is
                // hidden. labels must already hold a
                // Long key for the id, or the text becomes null.
                int rid = answer.getRegionId();
                if (rid > 0) {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    holder.badgeText.setText((CharSequence) labels.get(Long.valueOf(rid)));
                    // The badge colour comes from a colour state list chosen by the same region id
                    // as the text.
                    holder.badgeText.setBackgroundTintList(ContextCompat.getColorStateList(context, UserProfile.resourceForCode(rid)));
                } else {
                    holder.badgeText.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the date row's space when the timestamp is 0.
                if (answer.getTimestamp() == 0) {
                    holder.dateText.setVisibility(View.INVISIBLE);
                    holder.dateIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateIcon.setVisibility(View.VISIBLE);
                }
                // A personId of 0 copies the time line already set on dateText and shows the
                // default status. Otherwise personId is formatted as a millisecond time, like the
                // timestamp above.
                if (answer.getPersonId() == 0) {
                    holder.timeText.setText(holder.dateText.getText());
                    holder.statusText.setText(statusLabels[0]);
                } else {
                    holder.timeText.setText(String.format(Locale.US, "%s", DateUtils.getRelativeDateTimeString(context, answer.getPersonId(), DateUtils.MINUTE_IN_MILLIS, 3 * DateUtils.DAY_IN_MILLIS, 0)));
                    // The status label is picked by city id - 1, so city ids 1 to 4 map to the
                    // default label and status_1 to status_3.
                    holder.statusText.setText(statusLabels[(int) answer.getCityId()-1]);
                }
            }
        }
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View viewItemAnswer = null;
        if (pos == 1) {
            if (FeatureFlags.isExtendedLayout()) {
                viewItemAnswer = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_item, parent, false);
            } else {
                viewItemAnswer = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
            }
        } else if (pos == 0) {
            if (FeatureFlags.isExtendedLayout()) {
                viewItemAnswer = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_header_card, parent, false);
            } else {
                viewItemAnswer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scrolling_card, parent, false);
            }
        }
        ItemHolder holder = new ItemHolder(viewItemAnswer);
        return holder;
    }


    /**
     * Read at each tap, so it can be replaced at any time but must be non-null before the first
     * item tap.
     */
    public void setListener(ItemSelectListener l) {
        listener = l;
    }

    public void setFooterClickListener(Runnable r) {
        onFooterClick = r;
    }

    /**
     * Only stores the values; the header shows them at its next bind.
     */
    public void setCounts(int total, int remaining, int done) {
        totalCount = total;
        remainingCount = remaining;
        doneCount = done;
    }

    /**
     * Stored by reference; badge text is looked up at bind time.
     */
    public void setLabels(HashMap l) {
        labels = l;
    }

}

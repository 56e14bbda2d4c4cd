package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * Row of the expositions list (MeetingAdapter). The loading row has none of these views, so its
 * fields stay null.
 */
public class MeetingCardHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public TextView dateView;
    public TextView title;
    public TextView subtitle;
    public View ticketInfo;
    public View placeholder;

    /**
     * findViewById returns null for an id the inflated layout lacks, so the loading row gets all
     * six fields null. Check a field before binding it.
     */
    public MeetingCardHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.photo);
        dateView = itemView.findViewById(R.id.date);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        ticketInfo = itemView.findViewById(R.id.ticket_info);
        placeholder = itemView.findViewById(R.id.placeholder);
    }
}

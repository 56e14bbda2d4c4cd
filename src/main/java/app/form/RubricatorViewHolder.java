/*
 * Holds one list row's title text and a chip group with two chips, looked up by id once when the
 * holder is built so binding code can reuse them.
 */
package app.form;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class RubricatorViewHolder extends RecyclerView.ViewHolder {

    private ItemActionListener listener;
    public TextView titleView;
    public ChipGroup chipGroup;
    public Chip firstChip, secondChip;

    /**
     * Any of the four ids missing from itemView leaves its field null.
     */
    public RubricatorViewHolder(View itemView, ItemActionListener listener) {
        super(itemView);

        this.listener = listener;
        this.chipGroup = itemView.findViewById(R.id.formats);
        this.titleView = itemView.findViewById(R.id.title);
        this.firstChip = itemView.findViewById(R.id.first);
        this.secondChip = itemView.findViewById(R.id.second);
    }

    /**
     * Callback for selecting or clearing all entries.
     */
    public interface ItemActionListener {

        void onSelectAll();

        void onClearAll();
    }
}

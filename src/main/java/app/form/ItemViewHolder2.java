/*
 * Holds the views of one list row and reports taps on the whole row to a listener, giving the
 * holder's adapter position. The view lookups happen once in the constructor, and binders then set
 * text and images through the public fields.
 */
package app.form;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class ItemViewHolder2 extends RecyclerView.ViewHolder {

	private OnItemActionListener listener;
	public TextView titleText, nameText, dateText;
	public ImageView thumbnailView;
	public ImageView flagView;
	public CheckBox checkBox;

	public ItemViewHolder2(View itemView, OnItemActionListener clickListener) {
		super(itemView);
		listener = clickListener;
		titleText = itemView.findViewById(R.id.item_title);
		dateText = itemView.findViewById(R.id.item_date);
		thumbnailView = itemView.findViewById(R.id.item_image);
		nameText = itemView.findViewById(R.id.name);
		flagView = itemView.findViewById(R.id.flag);
		checkBox = itemView.findViewById(R.id.checkBox);

		// With a null listener, taps are ignored. getAdapterPosition can return NO_POSITION (-1)
		// while the item is being removed or rebound.
		this.itemView.setOnClickListener(v -> {
			if (listener != null)
				listener.onItemClick(getAdapterPosition());
		});
	}

	/**
	 * Both callbacks belong to the listener contract, but this holder calls only onItemClick.
	 */
	public interface OnItemActionListener {
		void onItemClick(int position);

		void onCheckedChanged(int position, boolean isChecked);
	}
}

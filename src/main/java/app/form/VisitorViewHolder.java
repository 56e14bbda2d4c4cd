/*
 * Holds the views of one row in a visitor list and forwards taps to a listener. The same holder
 * serves two row layouts: one with a refine-search button and one without. Whether that button is
 * found decides which listener method a tap reaches.
 */
package app.form;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class VisitorViewHolder extends RecyclerView.ViewHolder {
    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public TextView mFullNameTextView;
    public ImageView mAvatarImageView;
    public TextView mEmptyText;

    private VisitorAdapterListener mCallbackListener;
    private Button mRefineSearchButton;

    public VisitorViewHolder(View itemView, VisitorAdapterListener callbackListener) {
        super(itemView);

        this.mCallbackListener = callbackListener;

        // Views missing from the inflated layout come back null, so any of these fields may be
        // null for some layouts.
        mCompanyNameTextView = itemView.findViewById(R.id.companyNameTextView);
        mPostTextView = itemView.findViewById(R.id.postTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        mFullNameTextView = itemView.findViewById(R.id.fullnameTextView);
        mEmptyText = itemView.findViewById(R.id.emptyText);

        mRefineSearchButton = itemView.findViewById(R.id.refineSearchButton);
        // Only layouts that contain the button get this handler.
        if(mRefineSearchButton != null){
            mRefineSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onRefineSearchClicked();
                    }
                }
            });
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with the refine button ignores taps on the row itself and reports only
                // through the button.
                if(mRefineSearchButton == null){
                    if (mCallbackListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item
                        // has no current adapter position.
                        mCallbackListener.onVisitorClick(getAdapterPosition());
                    }
                }
            }
        });
    }

    public interface VisitorAdapterListener{
        void onVisitorClick(int position);

        void onRefineSearchClicked();
    }
}

package viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * Holds the single image view of an image cell (the support chat icons).
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageViewHolder(View itemView) {
        super(itemView);

        // Null when the inflated cell has no imageView id. It is looked up once here.
        imageView = itemView.findViewById(R.id.imageView);
    }
}

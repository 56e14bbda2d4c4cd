package holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

/**
 * Cell of a photo grid (PhotoAdapter): the picture only.
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        // Null if the cell layout has no photo_image view. It is looked up once per holder.
        image = itemView.findViewById(R.id.photo_image);
    }
}

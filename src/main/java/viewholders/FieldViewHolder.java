package viewholders;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

/**
 * Holds the views of one self-registration form cell (grid_cell_selfregistration_*); a view the
 * cell's layout lacks stays null.
 */
public class FieldViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView valueView;
    public FieldEditText editText;
    public CheckBox checkBox;
    public ImageView avatarView;
    public ImageButton avatarButton;
    public Spinner spinner;
    public Button filterButton;

    public FieldViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.textView);
        valueView = itemView.findViewById(R.id.valueView);
        editText = itemView.findViewById(R.id.editText);
        checkBox = itemView.findViewById(R.id.checkBox);
        avatarView = itemView.findViewById(R.id.imageView);
        avatarButton = itemView.findViewById(R.id.imageButton);
        spinner = itemView.findViewById(R.id.languageSpinner);
        filterButton = itemView.findViewById(R.id.button);
    }

    /**
     * Edit text of a form cell that remembers its watchers, so a recycled cell can drop the
     * previous field's watcher before it is bound again.
     */
    public static class FieldEditText extends AppCompatEditText {
        private final ArrayList<TextWatcher> watchers = new ArrayList<>();

        public FieldEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void addTextChangedListener(TextWatcher watcher) {
            super.addTextChangedListener(watcher);
            if (watchers != null) watchers.add(watcher);
        }

        public void clearTextWatchers() {
            for (TextWatcher watcher : watchers) {
                removeTextChangedListener(watcher);
            }
            watchers.clear();
        }
    }
}

/*
 * Wires a search row's input to a SearchListener. Each text change is forwarded as onQueryChanged
 * and toggles the clear button, while the search button and the keyboard's Done action both call
 * onSubmit. Views absent from the layout stay null and are skipped, and the filter_all chip is
 * hidden as soon as the row is built.
 */
package app.form;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

//Text search view: allows you to search by keywords
public class SearchViewHolder extends RecyclerView.ViewHolder {

    private SearchListener listener; //Event listener
    public EditText queryField;
    public ChipGroup chipGroup;
    public TextView resultCountView;
    public Chip hiddenChip;
    public Chip filterChip;

    public Button searchButton;
    public ImageButton clearButton;

    /**
     * Added to the query field in the constructor, so it fires on every edit, including
     * programmatic ones such as the clear button's.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            if (clearButton!=null){
                // The clear button shows only while the text is non-empty: typing a shows it, and
                // deleting back to empty hides it.
                clearButton.setVisibility(TextUtils.isEmpty(s)? View.GONE:View.VISIBLE);
            }
            if (listener!=null){
                // A null listener only skips forwarding; the clear button still updates.
                listener.onQueryChanged(s.toString());
            }
        }
    };

    /**
     * Listener invoked when the search query changes or is submitted.
     */
    public interface SearchListener {
        void onQueryChanged (String queryStr);

        void onSubmit ();
        void onCancel ();
    }

    public SearchViewHolder(@NonNull View itemView, SearchListener listener) {
        super(itemView);

        this.searchButton = itemView.findViewById(R.id.find_submit);
        this.clearButton = itemView.findViewById(R.id.clear_button);

        this.hiddenChip = itemView.findViewById(R.id.filter_all);
        if(this.hiddenChip !=null) {
            this.hiddenChip.setVisibility(View.GONE);
        }

        this.listener = listener;
        this.queryField = itemView.findViewById(R.id.find_query);
        this.chipGroup = itemView.findViewById(R.id.filter_group);
        this.resultCountView = itemView.findViewById(R.id.items_count);

        this.filterChip = itemView.findViewById(R.id.filter_chip);

        if (this.queryField!=null) {
            this.queryField.addTextChangedListener(searchWatcher);
        }

        if (this.searchButton!=null) {
            this.searchButton.setOnClickListener(view -> {
                listener.onSubmit();
            });
        }

        if (this.clearButton!=null){
            this.clearButton.setOnClickListener(view -> {
                // Clearing goes through the watcher, whose onTextChanged sees empty text, hides
                // the clear button and sends onQueryChanged with an empty string.
                this.queryField.getText().clear(); //Clear input field
            });
        }
        if (this.queryField!=null){
            this.queryField.setOnEditorActionListener((v, actionId, event) -> {
                // Only the IME Done action submits. It also clears focus from the field and
                // returns true to consume the action; other actions return false so their default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener!=null) {
                        listener.onSubmit();
                    }
                    this.queryField.clearFocus();
                    return true; // Event handled
                }
                return false; // Not handled
            });
        }
    }
}

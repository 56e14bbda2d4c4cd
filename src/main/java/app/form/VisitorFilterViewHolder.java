/*
 * Holds the views of either row layout of the visitor filter list and sends the search field's
 * edits and editor actions to the given callback. Views missing from the inflated layout stay
 * null, so only a holder whose layout has searchEditText gets the text watcher and the action
 * listener.
 */
package app.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class VisitorFilterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each of these four is null when the inflated layout has no view with its id.
     */
    public EditText mSearchEditText;
    public ChipGroup mChipGroup;
    public TextView mTitleTextView;
    public Chip mAddChip;

    private RubricatorListener mCallbackListener;

    public interface RubricatorListener {
        void onRubricatorChanged();
        void onSearchStringChanged(String text);
        void onSearchSubmitted();
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mCallbackListener != null) {
                // Sends the whole current text on every change, including changes made by setText.
                mCallbackListener.onSearchStringChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public VisitorFilterViewHolder(View itemView, RubricatorListener callback) {
        super(itemView);

        mCallbackListener = callback;
        mSearchEditText = (EditText)itemView.findViewById(R.id.searchEditText);
        mChipGroup = (ChipGroup)itemView.findViewById(R.id.chipGroup);
        mTitleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
        mAddChip = (Chip)itemView.findViewById(R.id.addChip);

        if (mSearchEditText != null) {
            mSearchEditText.addTextChangedListener(mTextWatcher);
            // The keyboard's search action confirms the query like the continue button.
            mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
                // Runs for any editor action, as actionId is not checked.
                if (mCallbackListener != null) {
                    mCallbackListener.onSearchSubmitted();
                }
                // Returning false leaves the action unconsumed, so the field's default handling
                // still runs.
                return false;
            });
        }
    }
}

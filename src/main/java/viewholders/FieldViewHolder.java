/*
 * Holds one form row and looks up each of its possible controls by id in the row view once, in the
 * constructor. A row layout that lacks a control leaves that field null, so binding code must
 * check the fields it uses. The fields are public, so adapters read them directly instead of
 * searching the view on each bind. findViewById returns the first view it finds with an id, so
 * each id should appear only once in a row layout.
 */
package viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.ExtendedEditText;
import com.dranomex.cemat_russia.ui.GradientButton;

public class FieldViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImageView;
    public Spinner mLanguageSpinner;

    public ImageButton mImageButton;
    public TextView mTextView;
    public ExtendedEditText mEditText;
    public Button mButton;
    public GradientButton mGradientButton;
    public TextView valueView;
    public CheckBox checkBox;

    public FieldViewHolder(View itemView) {
        super(itemView);

        mTextView = itemView.findViewById(R.id.textView);
        mEditText = itemView.findViewById(R.id.editText);
        mImageButton = itemView.findViewById(R.id.imageButton);
        mImageView = itemView.findViewById(R.id.imageView);
        mGradientButton = itemView.findViewById(R.id.gradientButton);
        mButton = itemView.findViewById(R.id.button);
        mLanguageSpinner = itemView.findViewById(R.id.languageSpinner);
        valueView = itemView.findViewById(R.id.valueView);
        checkBox = itemView.findViewById(R.id.checkBox);
    }
}

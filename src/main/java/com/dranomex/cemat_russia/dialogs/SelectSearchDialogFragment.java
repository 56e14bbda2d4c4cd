/*
 * Shows a searchable list of the children of a question's temporary directory in an AlertDialog,
 * and writes each pick straight into the question's temporary selection lists. newInstance puts
 * the question and listener in fields. onCreateDialog builds the views, init reads the directory
 * and wires the click handler, and setupAdapter rebuilds the visible list from the search text on
 * every edit. mFilteredItems maps list positions back to Directory objects, so it is rebuilt
 * together with the adapter. Each click updates the id list and the directory list together, then
 * calls onChanged.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Anket;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.surveys.entities.QuestionType;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;

public class SelectSearchDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "SelectSearchDialog";

    private Directory mCategory;
    private Anket mAnketQuestion;


    private Context mContext;

    private ListView mListView;
    ArrayAdapter<String> mAdapter = null;
    private EditText mEditText;

    /**
     * Directories now visible, in adapter order: a list position is an index into this list.
     */
    private ArrayList<Directory> mFilteredItems = new ArrayList<>();
    private ArrayList<Directory> mAllItems = new ArrayList<>();

    private String mTitle;

    /**
     * Chooses the ListView choice mode, the row layout, and whether a click toggles an item or
     * replaces the selection.
     */
    boolean isMultiChoice = false;

    private SelectSearchDialogListener mCallbackListener;

    public void setCallbackListener(SelectSearchDialogListener mCallbackListener) {
        this.mCallbackListener = mCallbackListener;
    }

    public SelectSearchDialogFragment() {
    }

    public void setAnketQuestion(Anket mAnketQuestion) {
        this.mAnketQuestion = mAnketQuestion;
    }

    /**
     * Only the bundle survives when the system recreates the fragment; the question and listener
     * live in fields and are gone after that.
     */
    public static SelectSearchDialogFragment newInstance(
            Bundle bundle,
            Anket anketQuestion,
            SelectSearchDialogListener mCallbackListener
    ) {

        SelectSearchDialogFragment fragment = new SelectSearchDialogFragment();

        fragment.setArguments(bundle);

        if (anketQuestion != null)
            fragment.setAnketQuestion(anketQuestion);

        fragment.setCallbackListener(mCallbackListener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_select_search, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // mContext is set only in onAttach; without it, a plain dialog with no list is returned.
        if (mContext == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View mRootView = inflater.inflate(R.layout.dialog_select_search, null);

        mListView = mRootView.findViewById(R.id.listView);

        mEditText = mRootView.findViewById(R.id.editText);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mRootView);

        mEditText.addTextChangedListener(filterTextWatcher);

        // init must run after mListView and mEditText are found, because it sets the choice mode
        // and setupAdapter reads the search text. It also sets mTitle, so setTitle below comes
        // after it. With no directory, mTitle stays null.
        init();

        builder.setPositiveButton(mContext.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setTitle(mTitle);

        return builder.create();
    }

    private void init() {
        // A dialog recreated by the system has no question, and shows an empty list like one
        // without a directory.
        mCategory = mAnketQuestion != null ? mAnketQuestion.getTempDirectory() : null;

        if (mCategory == null)
            return;

        AuxManager auxManager = AuxManager.getInstance(mContext);

        mTitle = mCategory.getTitleLocalized(auxManager);

        // Multi choice is chosen only when the question's type id equals the multi type's id;
        // every other type behaves as single choice.
        isMultiChoice = (mAnketQuestion.getType() == (QuestionType.multi).getTypeId());

        if (isMultiChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection is tested by id. The position is valid in mFilteredItems because the
                // adapter was built from that same list in the same order.
                boolean isSelected = mAnketQuestion.getTempSelectedAnswerIds().contains(
                        mFilteredItems.get(position).getId()
                );

                if (isMultiChoice) {
                    // Toggle the clicked item
                    if (!isSelected) {
                        mAnketQuestion.getTempSelectedAnswerIds().add(mFilteredItems.get(position).getId());
                        mAnketQuestion.getTempSelectedAnswerDirectories().add(
                                mFilteredItems.get(position)
                        );
                    } else {
                        mAnketQuestion.getTempSelectedAnswerIds().remove(mFilteredItems.get(position).getId());
                        mAnketQuestion.getTempSelectedAnswerDirectories().remove(
                                mFilteredItems.get(position)
                        );

                    }
                } else {
                    // Single choice: the clicked item replaces the previous selection
                    mAnketQuestion.getTempSelectedAnswerIds().clear();
                    mAnketQuestion.getTempSelectedAnswerIds().add(mFilteredItems.get(position).getId());
                    mAnketQuestion.getTempSelectedAnswerDirectories().clear();
                    mAnketQuestion.getTempSelectedAnswerDirectories().add(
                            mFilteredItems.get(position)
                    );
                }

                // Called after every click, including a repeat click on the already chosen item in
                // single mode. The listener gets no data and must read the question's temp lists.
                if (mCallbackListener != null)
                    mCallbackListener.onChanged();
            }
        });

        setupAdapter();
    }

    private void setupAdapter() {
        // Re-read from the category on each rebuild rather than cached from the first call.
        mAllItems = mCategory.getChildItems();

        mFilteredItems.clear();

        AuxManager auxManager = AuxManager.getInstance(mContext);

        ArrayList<String> adapterItems = new ArrayList<>();

        //Prepare editText search string and current list item
        String s = mEditText.getText().toString();
        String leveledTitle;

        for (Directory directory : mAllItems) {
            leveledTitle = directory.getLeveledTitle(auxManager);

            // Case-insensitive substring match on the leveled title. For example, the search "ru"
            // keeps a title "Russia". An empty search keeps every item.
            if (TextUtils.isEmpty(s) || leveledTitle.toLowerCase().contains(s.toLowerCase())) {
                mFilteredItems.add(directory);
                adapterItems.add(leveledTitle);
            }
        }

        // Attaching the adapter to the listview
        mAdapter = new ArrayAdapter<>(mContext,
                (isMultiChoice) ?
                        android.R.layout.select_dialog_multichoice :
                        android.R.layout.select_dialog_singlechoice,
                adapterItems);

        // Replacing the adapter drops the list's previous checked states, so the loop below
        // restores them from the question's selection.
        mListView.setAdapter(mAdapter);

        // Check the already selected items
        for (Directory d : mAnketQuestion.getTempSelectedAnswerDirectories()) {
            // indexOf relies on Directory equality to find each selected directory among the
            // visible ones, and checks it at that filtered position.
            mListView.setItemChecked(
                    mFilteredItems.indexOf(d),
                    true
            );
        }
    }

    /**
     * Each change to the search text rebuilds the whole list and the adapter.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // mCategory is null when init returned early; setupAdapter reads its child items, so
            // it is skipped then.
            if (mCategory != null)
                setupAdapter();
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Notified after each change to the selection made in this dialog.
     */
    public interface SelectSearchDialogListener {
        void onChanged();
    }
}

/*
 * Lets the user pick one or several child directories for a scanned item, with a search filter and
 * an optional free-text manual-input row. The item comes through newInstance and the context
 * through onAttach. onCreateDialog inflates the list and search box, then setupList reads the
 * owner directory, sets single or multiple choice from the item's question type and fills the list
 * through refreshList. Selections are written straight into the item's tags (ids) and history
 * (directories) and reported to the SelectionListener. The manual row opens showEditDialog, whose
 * text goes into the item's note and rebuilds the list on every change.
 */
package app.expo.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import app.db2.Directory;
import app.db2.ScanItem;

import app.format.AppPrefs;

import app.form2.QuestionType;

public class ItemPickerDialog extends TrackedFragment implements View.OnClickListener {

    /**
     * A new adapter replaces this one on every refreshList call.
     */
    ArrayAdapter adapter = null;
    /**
     * Holds Directory objects in the same order as the adapter rows, so a row position indexes it
     * directly. The manual row, when present, sits at position filteredItems.size().
     */
    private ArrayList filteredItems = new ArrayList();
    private ArrayList allItems = new ArrayList();
    private ListView listView;
    private EditText searchInput;
    private ScanItem session;
    private String title;
    private Context context;
    private Directory itemSource;
    private SelectionListener listener;
    boolean multiChoice = false;

    /**
     * Returns early when the item has no owner, which leaves the title null and the list empty and
     * unwired; the search watcher also checks itemSource for that case.
     */
    private void setupList() {
        itemSource = session.getOwner();
        if (itemSource == null) return;
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        title = itemSource.getFullLocalizedTitle(appPrefs);
        // The list uses multiple choice only when the item's type code equals the multi code;
        // every other type is single choice.
        boolean multiSelect = session.getType() == QuestionType.multi.getCode();
        if (multiSelect)
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        else
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions below the filtered size are directory rows. Any other position is the
            // manual-input row.
            if (position < filteredItems.size()) {
                // Membership is tested by the directory's id in tags. In multiple mode a tap
                // toggles the item: it is added to tags and history when absent and removed from
                // both when present.
                boolean isChecked = session.getTags().contains(((Directory) filteredItems.get(position)).getId());
                // Tapping any directory row clears the manual note, so a picked item and typed
                // text don't both count.
                session.setNote(null);
                if (multiSelect) {
                    if (!isChecked) {
                        session.getTags().add(((Directory) filteredItems.get(position)).getId());
                        session.getHistory().add((Directory) filteredItems.get(position));
                    } else {
                        session.getTags().remove(((Directory) filteredItems.get(position)).getId());
                        session.getHistory().remove((Directory) filteredItems.get(position));
                    }
                } else {
                    // Single mode replaces the whole selection with the tapped item. Tapping the
                    // selected item again keeps it selected.
                    session.getTags().clear();
                    session.getTags().add(((Directory) filteredItems.get(position)).getId());
                    session.getHistory().clear();
                    session.getHistory().add((Directory) filteredItems.get(position));
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            } else {
                // The manual row is added only for printed items, matching the check in
                // refreshList.
                if (session.isPrinted()) {
                    showEditDialog();
                }
            }
        });
        refreshList();
    }

    /**
     * session may be null here. setSession must then be called before onCreateDialog, because
     * setupList dereferences it.
     */
    public static ItemPickerDialog newInstance(Bundle arguments, ScanItem session, SelectionListener listener) {
        ItemPickerDialog instance = new ItemPickerDialog();
        instance.setArguments(arguments);
        if (session != null)
            instance.setSession(session);
        instance.setListener(listener);
        return instance;
    }

    private void refreshList() {
        // The list is rebuilt from scratch each time, re-reading the owner's children.
        allItems = itemSource.getChildren();
        filteredItems.clear();
        AppPrefs prefs = AppPrefs.getInstance(context);
        ArrayList itemNames = new ArrayList();
        String constraint = searchInput.getText().toString();
        // Keep only the items whose name contains the search text.
        for (Object abstractItem : allItems) {
            Directory directory = (Directory) abstractItem;
            String itemName = directory.getLastLocalizedPart(prefs);
            // Case-insensitive substring match using default-locale lowercasing. The search "ste"
            // keeps "Steel" and "Paste" and drops "Iron". An empty search keeps every child.
            if (TextUtils.isEmpty(constraint) || itemName.toLowerCase().contains(constraint.toLowerCase())) {
                filteredItems.add(directory);
                itemNames.add(itemName);
            }
        }
        // The manual row goes after the filtered items. Its label shows the note in parentheses
        // when the note is not empty, for example "label (blue)".
        if (session.isPrinted()) {
            if (!TextUtils.isEmpty(session.getNote())) {
                itemNames.add(String.format(Locale.ENGLISH, "%s (%s)", context.getResources().getString(R.string.manual_input), session.getNote()));
            } else {
                itemNames.add(String.format(Locale.ENGLISH, "%s", context.getResources().getString(R.string.manual_input)));
            }
        }
        adapter = new ArrayAdapter<>(context, multiChoice ? android.R.layout.select_dialog_multichoice : android.R.layout.select_dialog_singlechoice, itemNames);
        listView.setAdapter(adapter);
        // Restores check marks by finding each history directory's position in the filtered list,
        // and scrolls toward each one.
        for (Directory selectedItem : (LinkedHashSet<Directory>) session.getHistory()) {
            int selectedIndex = filteredItems.indexOf(selectedItem);
            listView.setItemChecked(selectedIndex, true);
            listView.smoothScrollToPosition(selectedIndex);
        }
        if (session.isPrinted()) {
            if (!TextUtils.isEmpty(session.getNote())) {
                // The manual row is at position filteredItems.size() and is checked only while a
                // note exists.
                listView.setItemChecked(filteredItems.size(), true);
            }
        }
    }

    /**
     * For non-multi items, the tags and history are cleared on open so the typed text replaces any
     * picked item. Multi items keep both alongside the text.
     */
    private void showEditDialog() {
        // Holds the note as it was on open so that Cancel can restore it.
        String reference = session.getNote();
        final Dialog dialog = new Dialog(context);
        if (session.getType() != QuestionType.multi.getCode()) {
            session.getTags().clear();
            session.getHistory().clear();
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        View btnClose = dialog.findViewById(R.id.btnClose);
        // Close dismisses and keeps whatever text has already been written to the note.
        btnClose.setOnClickListener(v -> dialog.dismiss());
        final EditText txtText = (EditText) dialog.findViewById(R.id.txtText);
        txtText.setText(reference);
        txtText.setSelection(txtText.length());
        txtText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                session.setNote(editable.toString());
                refreshList();
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        // if button is clicked, close the custom dialog
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Select only hides the keyboard and closes the dialog; the note is already saved.
                txtText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtText.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the text fires afterTextChanged, which writes the old note back and
                // refreshes. Tags and history cleared on open stay cleared.
                txtText.setText(reference);
                txtText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Tapping outside does not close the dialog; only its buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
        // Focus and the keyboard are requested after show, once the dialog window exists, and the
        // soft-input mode keeps the keyboard visible while resizing the window.
        txtText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtText, InputMethodManager.SHOW_IMPLICIT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setSession(ScanItem session) {
        this.session = session;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_item_select, container, false);
    }

    @Override
    public void onClick(View view) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context, the superclass dialog is returned and no list or search views are
        // bound.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_item_select, null);
        listView = (ListView) view.findViewById(R.id.listView);
        searchInput = (EditText) view.findViewById(R.id.search_src_text);
        dialog.setView(view);
        // The watcher is attached before setupList, but filling the list does not change the
        // search text, so it does not fire here.
        searchInput.addTextChangedListener(searchWatcher);
        setupList();
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());
        dialog.setTitle(title);

        return dialog.create();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Refilters on every change to the search text. The itemSource check covers an item
            // with no owner.
            if (itemSource != null)
                refreshList();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public interface SelectionListener {
        void onSelectionChanged();
    }
}

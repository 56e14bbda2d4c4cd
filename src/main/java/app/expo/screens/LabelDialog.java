/*
 * Shows a dialog for picking labels from the map a LabelSource supplies, with group headers
 * (parent id of zero or less) listed between selectable labels. Taps toggle label ids in the
 * selection set the source returned and redraw the list. Apply calls the source's onApply, and
 * Clear empties that set before calling it; either then dismisses. The context stored in onAttach
 * must be set before onCreateDialog, which builds the views and then calls setupList to fill the
 * list and wire the buttons.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.cemat_russia.R;
import app.db2.Directory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import config.AppointmentType;

import app.format.AppPrefs;
import logging.Logger;

public class LabelDialog extends TrackedFragment {
    private ListView labelList;
    private Button applyButton, clearButton;
    private Context context;
    private LabelSource source;

    private void setupList() {
        // Without a source the list stays empty and neither button gets a click handler.
        if (source == null) return;

        screenName = AppointmentType.PROGRAMS.name() + "Labels";

        LinkedHashMap<Long, Directory> labelCounts = source.getLabelCounts();
        // Positions index this key list, which keeps the map's insertion order, so position n is
        // the n-th entry of labelCounts.
        ArrayList<Long> ids = new ArrayList<>(labelCounts.keySet());
        // Fetched once, so every toggle below edits this same set object; nothing is passed to the
        // source until Apply or Clear.
        LinkedHashSet<Long> selected = source.getSelectedIds();
        AppPrefs appStore = AppPrefs.getInstance(context);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() { return labelCounts.size(); }

            @Override
            public Object getItem(int position) { return labelCounts.get(ids.get(position)); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public int getItemViewType(int position) {
                Directory label = (Directory) getItem(position);
                // A parent id of zero or less marks a header (type 0), so parent id 0 uses
                // card_expo_header while parent id 7 uses card_search_label.
                return label.getParentId() <= 0 ? 0 : 1;
            }

            // headers and labels use different layouts
            @Override
            public int getViewTypeCount() { return 2; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Directory label = (Directory) getItem(position);

                View view = convertView;
                // With two view types the ListView only hands back a recycled view of the same
                // type, so a header layout is never reused for a label.
                if (view == null) {
                    int layout = getItemViewType(position) == 0 ? R.layout.card_expo_header : R.layout.card_search_label;
                    view = LayoutInflater.from(context).inflate(layout, parent, false);
                }

                TextView name = view.findViewById(R.id.name);
                ImageView icon = view.findViewById(R.id.icon);
                ImageView check = view.findViewById(R.id.favorite);

                name.setText(label.getLocalizedTitle(appStore));

                // Headers hide the icon and the check mark; labels show both, because the check's
                // visibility is set on every bind.
                if (label.getParentId() <= 0) {
                    icon.setVisibility(View.GONE);
                    check.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);

                    // The icon is a solid colour computed from the raw title, cropped into a
                    // circle.
                    RequestBuilder req = Glide.with(context)
                            .load(new ColorDrawable(Logger.colorFor(label.getTitle())))
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    req.into(icon);

                    check.setVisibility(selected.contains(label.getId()) ? View.VISIBLE : View.GONE);
                }
                return view;
            }
        };

        labelList.setAdapter(adapter);
        labelList.setDivider(null);
        labelList.setOnItemClickListener((p, v, position, l) -> {
            Directory label = (Directory) adapter.getItem(position);
            // Header rows are not selectable.
            if (label.getParentId() <= 0) return;

            if (selected.contains(label.getId()))
                selected.remove(label.getId());
            else
                selected.add(label.getId());

            adapter.notifyDataSetChanged();
        });

        clearButton.setOnClickListener(v -> {
            // Calls getSelectedIds again, so the set the source returns at this point is the one
            // emptied before onApply runs.
            source.getSelectedIds().clear();
            source.onApply();
            dismiss();
        });

        applyButton.setOnClickListener(v -> {
            source.onApply();
            dismiss();
        });
    }

    public static LabelDialog newInstance(LabelSource source) {
        // The source is kept only in a field, not in fragment arguments.
        LabelDialog dialog = new LabelDialog();
        dialog.setSource(source);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setSource(LabelSource source) {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_labels, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Before attach there is no context, so a plain default dialog is returned without a list
        // or buttons.
        if (context == null) return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.sheet_labels, null);

        // These views must be found before setupList, which sets the adapter and click handlers on
        // them.
        labelList = view.findViewById(R.id.children);
        applyButton = view.findViewById(R.id.apply);
        clearButton = view.findViewById(R.id.reset);

        setupList();

        builder.setView(view);
        return builder.create();
    }

    public interface LabelSource {
        LinkedHashMap<Long, Directory> getLabelCounts();
        LinkedHashSet<Long> getSelectedIds();
        void onApply();
    }
}

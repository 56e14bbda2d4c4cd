/*
 * Gives the label filter dialog the scheduler's label map and its live selection set, and applies
 * a choice by saving it and forcing a full reload of the list.
 */
package app.form;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import app.expo.screens.LabelDialog;

import app.format.AppPrefs;

class LabelsDialogCallback implements LabelDialog.LabelSource {
    private final ReminderScheduler scheduler;
    private final LinkedHashMap labelsMap;

    LabelsDialogCallback(ReminderScheduler scheduler, LinkedHashMap labelsMap) {
        this.scheduler = scheduler;
        this.labelsMap = labelsMap;
    }

    @Override
    public LinkedHashMap getLabelCounts() {
        return labelsMap;
    }

    @Override
    public LinkedHashSet<Long> getSelectedIds() {
        return scheduler.selectedLabelIds;
    }

    @Override
    public void onApply() {
        // Saved as comma-separated ids, the format loadPrograms splits when the selection is
        // empty; loaded is cleared first because loadPrograms returns at once while it is true.
        AppPrefs.getInstance(scheduler.context).saveLabels(TextUtils.join(",", scheduler.selectedLabelIds));
        scheduler.loaded = false;
        scheduler.loadPrograms();
    }
}

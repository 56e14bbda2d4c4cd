/*
 * Acts as the host for MatchmakingDialog. It gives the dialog the appointment it edits, looks up
 * visitors by user id for names and profile opening, and reports the display height as the
 * dialog's height limit. Whether an appointment counts as booked depends only on its trash value,
 * and that choice decides which name is shown.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.util.DisplayMetrics;

import app.format.AppPrefs;
import app.db2.ContentItem;
import app.db2.UserProfile;
import app.db2.VisitorDao;
import app.form.MatchmakingDialog;

/**
 * Callbacks for the matchmaking dialog opened from MainActivity.
 */
class VisitorPickerCallback implements MatchmakingDialog.MatchmakingHost {

    final MainActivity activity;
    final ContentItem appointment;

    VisitorPickerCallback(MainActivity mainActivity, ContentItem appointmentItem) {
        this.activity = mainActivity;
        this.appointment = appointmentItem;
    }

    @Override
    public void openProfile(long userId) {
        // open visitor details
        UserProfile visitor = new VisitorDao(activity.dataSession.getDatabase(), AppPrefs.getInstance(activity).getDesiredLanguage()).findByUserId(userId);
        if (visitor != null) {
            activity.openVisitor(visitor.getUserId());
        }
    }

    @Override
    public boolean isEditable() {
        // Always editable from this host, whatever the appointment holds.
        return true;
    }

    @Override
    public int getMaxHeight() {
        // Returns the full display height in pixels, or 100 if reading the display metrics fails.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            return height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    @Override
    public String getUserName(long userId) {
        VisitorDao visitorDao = new VisitorDao(activity.dataSession.getDatabase(), AppPrefs.getInstance(activity).getDesiredLanguage());
        UserProfile user = visitorDao.findByUserId(userId);
        if (user != null) {
            // Booked appointments show the visitor's company and the others show the full name; an
            // unknown user gives an empty string.
            return isBooked(appointment) ? user.getCompany() : user.getFullName();
        }
        return "";
    }

    @Override
    public void onAppointmentSaved() {
    }

    @Override
    public ContentItem getAppointment() {
        return appointment;
    }

    @Override
    public boolean isEditMode() {
        // Edit mode holds when the appointment's exposition id equals the API client's user id.
        return appointment.getExpositionId() == activity.apiClient.getUserId();
    }

    @Override
    public boolean isBooked(ContentItem appointmentItem) {
        // Booked means a trash value of exactly 4; any other value counts as not booked.
        return appointmentItem.getTrash() == 4;
    }
}

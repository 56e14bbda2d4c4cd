/*
 * Serves as the host that MatchmakingDialog calls back into for one time-slot appointment.
 * Everything is read through the TimeSlotClickListener's fragment: its database, mode flags,
 * date-keyed appointment maps and adapter. Names and profiles come from VisitorDao lookups by user
 * id in the preferred language. A save redraws the grid for the fragment's selected date.
 */
package app.form;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.dranomex.cemat_russia.MainActivity;

import java.util.HashMap;

import app.db2.ContentItem;
import app.db2.UserProfile;
import app.db2.VisitorDao;

import app.format.AppPrefs;

class AppointmentDialogCallback implements MatchmakingDialog.MatchmakingHost {
    final TimeSlotClickListener listener;
    /**
     * The appointment the dialog shows. It may be a draft that TimeSlotClickListener has just
     * created and already put into the fragment's appointmentsByDate map.
     */
    final ContentItem appointment;
    /**
     * Name returned when the visitor id has no local record; TimeSlotClickListener passes the
     * fragment's staffName argument, which may be null.
     */
    final String fallbackName;

    AppointmentDialogCallback(TimeSlotClickListener listener, ContentItem appointment, String fallbackName) {
        this.listener = listener;
        this.appointment = appointment;
        this.fallbackName = fallbackName;
    }

    @Override
    public void openProfile(long id) {
        // The visitor's card is a screen of MainActivity, found by the visitor's user id.
        UserProfile visitor = new VisitorDao(this.listener.fragment.dbHelper.getDatabase(), AppPrefs.getInstance(this.listener.fragment.context).getDesiredLanguage()).findByUserId(id);
        // Opens the card only when the visitor exists locally and the host is MainActivity;
        // otherwise the tap does nothing.
        if (visitor != null && this.listener.fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) this.listener.fragment.getActivity()).openVisitor(visitor.getUserId());
        }
    }

    @Override
    public boolean isEditable() {
        return this.listener.fragment.myListMode;
    }

    @Override
    public int getMaxHeight() {
        // Gives the full screen height in pixels as the dialog's limit. If the context is not an
        // Activity or the display query throws, it falls back to 100 pixels.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)this.listener.fragment.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 100;
        }
    }

    @Override
    public String getUserName(long visitorId) {
        VisitorDao visitorDao = new VisitorDao(this.listener.fragment.dbHelper.getDatabase(), AppPrefs.getInstance(this.listener.fragment.context).getDesiredLanguage());
        UserProfile loadedModel = visitorDao.findByUserId(visitorId);
        if (loadedModel != null) {
            // Booked appointments are labelled with the visitor's company, all others with the
            // full name.
            return this.isBooked(this.appointment) ? loadedModel.getCompany() : loadedModel.getFullName();
        } else {
            return this.fallbackName;
        }
    }

    @Override
    public void onAppointmentSaved() {
        // Re-reads both maps for the selected date, so changes the dialog made to those shared
        // maps appear in the grid.
        this.listener.fragment.adapter.setData(this.listener.fragment.selectedDate,
                (HashMap)this.listener.fragment.appointmentsByDate.get(this.listener.fragment.selectedDate),
                (HashMap)this.listener.fragment.myAppointmentsByDate.get(this.listener.fragment.selectedDate));
    }

    @Override
    public ContentItem getAppointment() {
        return this.appointment;
    }

    @Override
    public boolean isEditMode() {
        // True when the current user created the appointment. Drafts from TimeSlotClickListener
        // store the current user id as expositionId, so a new slot opens in edit mode.
        return this.appointment.getExpositionId() == this.listener.fragment.mainInterface.getCurrentUserId();
    }

    @Override
    public boolean isBooked(ContentItem apt) {
        // In sales-reps mode every appointment counts as booked; otherwise only trash value 4, the
        // value new sales-reps drafts receive.
        return this.listener.fragment.salesRepsMode || apt.getTrash() == 4;
    }
}

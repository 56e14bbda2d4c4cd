package app.form;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.dranomex.cemat_russia.VisitorDetailsActivity;

import java.util.HashMap;

import model.Appointment;
import model.Visitor;
import app.db2.VisitorDao;

import storage.Settings;

/**
 * Gives AppointmentDialog access to the fragment state for one appointment, which can be new and
 * not yet saved.
 */
class AppointmentDialogCallback implements AppointmentDialog.Callback {
    final TimeSlotClickListener listener;
    final Appointment appointment;
    final String fallbackName;

    AppointmentDialogCallback(TimeSlotClickListener listener, Appointment appointment, String fallbackName) {
        this.listener = listener;
        this.appointment = appointment;
        this.fallbackName = fallbackName;
    }

    @Override
    public void openVisitorDetails(long id) {
        Intent intent = new Intent(this.listener.fragment.context, VisitorDetailsActivity.class);
        intent.putExtra("user_id", id);
        this.listener.fragment.startActivity(intent);
    }

    @Override
    public boolean isMyListMode() {
        return this.listener.fragment.myListMode;
    }

    @Override
    public int getScreenHeight() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)this.listener.fragment.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Used when the host is not an Activity or the metrics cannot be read.
            return 100;
        }
    }

    @Override
    public String getParticipantName(long visitorId) {
        VisitorDao visitorDao = new VisitorDao(this.listener.fragment.dbHelper.getDatabase(), Settings.getInstance(this.listener.fragment.context).getLanguage());
        Visitor loadedModel = visitorDao.findByUserId(visitorId);
        if (loadedModel != null) {
            return this.showsCompanyName(this.appointment) ? loadedModel.getCompany() : loadedModel.getFullName();
        } else {
            return this.fallbackName;
        }
    }

    /**
     * Redraws the selected day from the in-memory maps without fetching from the backend.
     */
    @Override
    public void refreshSchedule() {
        this.listener.fragment.adapter.setData(this.listener.fragment.selectedDate,
                (HashMap)this.listener.fragment.appointmentsByDate.get(this.listener.fragment.selectedDate),
                (HashMap)this.listener.fragment.myAppointmentsByDate.get(this.listener.fragment.selectedDate));
    }

    @Override
    public Appointment getAppointment() {
        return this.appointment;
    }

    @Override
    public boolean isOwnAppointment() {
        // True when the current user started this appointment.
        return this.appointment.getInitiatorId() == this.listener.fragment.mainInterface.getUserId();
    }

    @Override
    public boolean showsCompanyName(Appointment apt) {
        // Sales-reps mode and type 4 appointments show the company instead of the person's name;
        // new appointments in sales-reps mode are created as type 4.
        return this.listener.fragment.salesRepsMode || apt.getType() == 4;
    }
}

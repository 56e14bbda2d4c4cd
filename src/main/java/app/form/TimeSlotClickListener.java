/*
 * Handles taps on the appointments grid by reading the tapped Slot from the fragment's adapter. A
 * slot holding a program session opens the expo-tour dialog or a details screen. Other slots open
 * MatchmakingDialog, first creating a draft appointment and putting it into the fragment's
 * appointmentsByDate map when the slot has none. A fragment-result listener removes that draft
 * again when the dialog reports it was not scheduled.
 */
package app.form;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import app.expo.screens.ExpoTourDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import logging.Logger;

import app.db2.ContentItem;
import app.db2.Session;

import app.format.AppPrefs;

class TimeSlotClickListener implements TimeSlotViewHolder.ClickListener {
    final AppointmentsFragment fragment;

    TimeSlotClickListener(AppointmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the adapter's slot list, so it must match the grid position of the
        // tapped item.
        AppointmentsAdapter.Slot slotBox = (AppointmentsAdapter.Slot)this.fragment.adapter.getSlots().get(position);
        Session session = slotBox.booking;
        if (session != null) {
            // sortOrder 1 opens the expo-tour dialog. Any other session opens the details screen,
            // which is shown only when the host is MainActivity.
            if (session.getSortOrder() == 1) {
                ExpoTourDialog.newInstance(new ExpoTourCallback(this, session)).show(((FragmentActivity)this.fragment.context).getSupportFragmentManager(), "ExpoTourDialog");
            } else {
                ExpoProgramItemDetailsFragment sessionInfoDialog = ExpoProgramItemDetailsFragment.newInstance(new InfoDialogCallback(this, session));
                FragmentActivity activity = this.fragment.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).showFragment(sessionInfoDialog);
                }

            }
        } else {
            // Slots without a session are keyed by their time label, e.g. "10:00".
            String slot = slotBox.label;
            // The busy map gives slot label to ContentItem for the selected date, and the other
            // map gives the slot's availability; either may be null.
            HashMap appointmentsByTime = this.fragment.adapter.getBusyMap();
            HashMap availableTimeByTime = this.fragment.adapter.getOtherMap();
            ContentItem apt = null;
            if (appointmentsByTime != null) {
                apt = (ContentItem)appointmentsByTime.get(slot);
            }

            // The dialog branch is taken in my-list mode, for an appointment the current user
            // holds as exposition or parent, or when the other map is missing or has no entry for
            // the slot. Otherwise the tap is only logged.
            if (this.fragment.myListMode || (apt != null && apt.matchesExpositionOrParent(this.fragment.mainInterface.getCurrentUserId()) || availableTimeByTime == null || availableTimeByTime.get(slot) == null)) {
                // If the slot holds someone else's appointment, a toast says availability changed
                // instead of opening it.
                if (apt != null && !apt.matchesExpositionOrParent(this.fragment.mainInterface.getCurrentUserId())) {
                    Toast.makeText(this.fragment.context, this.fragment.context.getResources().getString(R.string.appointment_availability_changed), Toast.LENGTH_LONG).show();
                } else if (this.fragment.myListMode && apt == null) {
                    Toast.makeText(this.fragment.context, this.fragment.context.getResources().getString(R.string.appointment_details_missing), Toast.LENGTH_LONG).show();
                } else {
                    Bundle arguments = new Bundle();
                    Bundle fragmentBundle = this.fragment.getArguments();
                    String staffName = null;
                    // Stays -1 only when the fragment has no arguments; a bundle without the key
                    // gives 0.
                    long staffId = -1;
                    if (fragmentBundle != null) {
                        staffName = fragmentBundle.getString("staffName");
                        staffId = fragmentBundle.getLong("staffId");
                    }

                    if(apt == null) {

                        apt = new ContentItem();
                        apt.reset();
                        apt.setGotoNewsId(this.fragment.exhibition.getId());
                        // Sales-reps drafts get trash 4 and no flag, which
                        // AppointmentDialogCallback.isBooked treats as booked. Matchmaking drafts
                        // get trash 1 and are flagged.
                        if(this.fragment.salesRepsMode) {
                            apt.setFlagged(false);
                            apt.setTrash(4);

                        }else {
                            apt.setFlagged(true);
                            apt.setTrash(1);
                        }

                        apt.setGotoProgramId(0);
                        apt.setType(0);

                        // The current user is stored as exposition id and the staff member as
                        // parent id. The next tap therefore matches the draft as the user's own,
                        // and isEditMode is true for it.
                        apt.setExpositionId(this.fragment.mainInterface.getCurrentUserId());
                        apt.setParentId(staffId);
                        apt.setActionCol(this.fragment.mainInterface.getSession().getFullName());

                        DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(AppPrefs.getInstance(this.fragment.context).getDesiredLanguage()));
                        DateFormat dbTimeFormat = new SimpleDateFormat("HH:mm", new Locale(AppPrefs.getInstance(this.fragment.context).getDesiredLanguage()));

                        try {
                            apt.setDate(dbDateFormat.format(this.fragment.selectedDate));
                            // Times are stored with seconds, so "10:00" becomes "10:00:00".
                            apt.setImageFile(slot + ":00");

                            // The slot ends slotDuration minutes after its start time
                            Calendar calendar = Calendar.getInstance();
                            // Both branches add slotDuration. For example, "09:30" with 15 minutes
                            // ends at "09:45:00". Only the time is formatted back, so crossing
                            // midnight wraps: "23:45" plus 30 gives "00:15:00".
                            calendar.setTime(dbTimeFormat.parse(slot));
                            if (this.fragment.salesRepsMode) {
                                calendar.add(Calendar.MINUTE, this.fragment.slotDuration);
                            } else {
                                calendar.add(Calendar.MINUTE, this.fragment.slotDuration);
                            }

                            apt.setGotoLink(dbTimeFormat.format(calendar.getTime()) + ":00");



                            // The draft goes into the shared map at once so the grid and later
                            // taps see it. If parsing fails after setDate, the draft stays out of
                            // the map but the dialog still opens.
                            HashMap times = (HashMap) this.fragment.appointmentsByDate.get((Object) this.fragment.getSelectedDate());
                            if (times == null) {
                                times = new HashMap();
                                this.fragment.appointmentsByDate.put((Object) this.fragment.selectedDate, times);
                            }
                            times.put(slot, apt);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    final String name = staffName;
                    DialogFragment dialog = MatchmakingDialog.newInstance(new AppointmentDialogCallback(this, apt, name));

                    FragmentManager fragmentManager = this.fragment.getChildFragmentManager();


                    // Registered on the child fragment manager with the fragment as lifecycle
                    // owner. A newer registration under the same key replaces this one, so only
                    // the latest tap's slot is handled.
                    fragmentManager.setFragmentResultListener("MatchMakingDialogResult", this.fragment, (requestKey, result) -> {
                        // Outside my-list mode, a result without is_scheduled set to true removes
                        // the slot from both maps for the selected date, but only for type-zero or
                        // special-type items. A dialog closed without booking therefore leaves no
                        // draft behind; lookup failures, such as no map for the date, are only
                        // logged.
                        if (!this.fragment.myListMode && (!result.containsKey("is_scheduled") || !result.getBoolean("is_scheduled", false))) {
                            try {
                                ContentItem existingApt = (ContentItem)((HashMap)this.fragment.appointmentsByDate.get((Object)this.fragment.getSelectedDate())).get(slot);
                                if (existingApt.isTypeZero() || existingApt.isSpecialType()) {
                                    ((HashMap)this.fragment.appointmentsByDate.get((Object)this.fragment.getSelectedDate())).remove(slot);
                                    ((HashMap)this.fragment.myAppointmentsByDate.get((Object)this.fragment.getSelectedDate())).remove(slot);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                    });


                    dialog.show(fragmentManager, "AppointmentDialog");
                }
            } else {
                Logger.log("MatchMakingFragment", "TimeSlot is not available");
            }
        }
    }

    @Override
    public Integer getSelectedIndex() {
        // Returns the slot length in minutes, not a tab or slot index.
        return this.fragment.slotDuration;
    }
}

/*
 * Builds the time slots shown for one day of a schedule and styles each cell from what busyMap and
 * otherMap hold for its time. buildSlots runs from the constructor and again from setData. It
 * clears slots, adds booking slots for that day in multi-booking mode, then adds either a fixed
 * half-hour list or times stepped from the schedule's start to its end, filtered by busyMap or by
 * two windows. Finally it sorts the slots by label. getItemViewType derives each cell type from
 * its Slot, onCreateViewHolder picks the layout from that type, and bindSlot colours the cell
 * using the "HH:mm" label as the map key.
 */
package app.form;

import com.dranomex.cemat_russia.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import app.config.FeatureFlags;

import app.db2.ContentItem;
import app.db2.DateRange;
import app.db2.ExpoConfig;
import app.db2.Session;
import app.format.AppPrefs;

public class AppointmentsAdapter extends RecyclerView.Adapter<TimeSlotViewHolder> {
    private final Context context;
    /**
     * The selected day. Bookings are kept only when their start, truncated to local midnight,
     * equals it, and it is also the key for the window maps.
     */
    private Date date;
    private ExpoConfig schedule;
    /**
     * Raw map from "HH:mm" labels to ContentItem events. In multi-booking mode, only times found
     * here become stepped slots, and the entry also decides each cell's colour.
     */
    private HashMap busyMap;
    /**
     * Raw map keyed by "HH:mm". Outside multi-booking, any non-null entry paints the slot in the
     * my-appointment colour.
     */
    private HashMap otherMap;
    /**
     * Session objects, read only in multi-booking mode.
     */
    private ArrayList bookings;
    private boolean isMultiBooking;
    /**
     * When true, the fixed half-hour list is added even in multi-booking mode.
     */
    private boolean isToday;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Slot objects rebuilt by buildSlots and handed out live by getSlots.
     */
    private ArrayList slots = new ArrayList();
    private HashSet selectedKeys = new HashSet();
    private AppPrefs prefs;
    private TimeSlotViewHolder.ClickListener clickListener;
    private String accessToken;
    private String userId;
    /**
     * Passed to matchesExposition and matchesExpositionOrParent when a busy slot is styled.
     */
    private long dayStartMillis;
    /**
     * Date-keyed DateRange maps. Outside multi-booking, a stepped slot is kept only if it falls
     * inside the windows of both maps for this date.
     */
    private HashMap windowMapA;
    private HashMap windowMapB;

    public AppointmentsAdapter(
            Context context,
            Date date,
            ExpoConfig schedule,
            HashMap windowMapA,
            HashMap windowMapB,
            ArrayList bookings,
            HashMap busyMap,
            HashMap otherMap,
            long dayStartMillis,
            boolean isMultiBooking,
            boolean isToday,
            TimeSlotViewHolder.ClickListener clickListener
    ) {
        this.context = context;
        this.date = date;
        this.isToday = isToday;
        this.schedule = schedule;
        this.busyMap = busyMap;
        this.clickListener = clickListener;
        this.prefs = AppPrefs.getInstance(context);
        this.accessToken = prefs.getBaseUrl();
        this.userId = prefs.getDesiredLanguage();
        this.dayStartMillis = dayStartMillis;
        this.isMultiBooking = isMultiBooking;
        this.otherMap = otherMap;
        this.bookings = bookings;
        this.windowMapA = windowMapA;
        this.windowMapB = windowMapB;
        // This must stay last, because buildSlots() reads every field assigned above.
        buildSlots();
    }

    private void buildSlots() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(schedule.getStartDate());
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(schedule.getEndDate());
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = calendar.get(Calendar.MINUTE);
        // Only the hour and minute of the schedule's start and end are used, in the device zone.
        // They are applied to the selected date.
        calendar.setTime(date);
        // Example: a schedule from 09:00 to 18:00 applied to a date gives current at 09:00 and
        // endDay at 18:00 of that date.
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        Date endDay = calendar.getTime();
        Calendar current = Calendar.getInstance();
        current.setTime(date);
        current.set(Calendar.HOUR_OF_DAY, startHour);
        current.set(Calendar.MINUTE, startMinute);
        // Clearing first lets setData() rebuild the list instead of appending to it.
        this.slots.clear();

        if (isMultiBooking) {
            for (Object bookingItem : this.bookings) {
                Session session = (Session) bookingItem;
                // Booking times are stored in Moscow time
                calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                // The end is read before the start, so the calendar is left at the start instant
                // for the midnight truncation below.
                calendar.setTimeInMillis(session.getDateEnd());
                int endHourMsk = calendar.get(Calendar.HOUR_OF_DAY);
                int endMinuteMsk = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(session.getDateStart());
                int startHourMsk = calendar.get(Calendar.HOUR_OF_DAY);
                int startMinuteMsk = calendar.get(Calendar.MINUTE);
                // Hours and minutes for the label were read in Moscow time. The day check below
                // uses the device zone, so a booking near midnight can land on a different local
                // day than its label suggests.
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // The start time truncated to local midnight must equal this.date exactly, so date
                // is expected to be a local midnight. Bookings on other days are dropped.
                if (!calendar.getTime().equals(this.date)) {
                    continue;
                }

                // A zero-length booking shows a single time. Otherwise the label holds start and
                // end on two lines.
                if (endHourMsk == startHourMsk && endMinuteMsk == startMinuteMsk) {
                    // A booking from 09:30 to 09:30 becomes the single label "09:30".
                    this.slots.add(new Slot(String.format(Locale.US, "%02d:%02d", startHourMsk, startMinuteMsk), session));
                } else {
                    // A booking from 09:30 to 10:15 becomes "09:30\n10:15".
                    this.slots.add(new Slot(String.format(Locale.US, "%02d:%02d\n%02d:%02d", startHourMsk, startMinuteMsk, endHourMsk, endMinuteMsk), session));
                }
            }
        }

        int dayOfMonth;
        // The fixed half-hour list also runs on today's multi-booking view, so it is added after
        // the booking slots built above. Days 22 and 23 of the month get two extra slots, up to
        // 16:30.
        if (FeatureFlags.useFixedSlots() && (isToday || !isMultiBooking)) {
            // Расписание по 30 минут
            dayOfMonth = current.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth != 22 && dayOfMonth != 23) {
                // These slots carry no booking, so they bind as type 2 cells.
                this.slots.add(new Slot("10:00"));
                this.slots.add(new Slot("10:30"));
                this.slots.add(new Slot("11:00"));
                this.slots.add(new Slot("11:30"));
                this.slots.add(new Slot("12:00"));
                this.slots.add(new Slot("12:30"));
                this.slots.add(new Slot("13:00"));
                this.slots.add(new Slot("13:30"));
                this.slots.add(new Slot("14:00"));
                this.slots.add(new Slot("14:30"));
                this.slots.add(new Slot("15:00"));
                this.slots.add(new Slot("15:30"));
            } else {
                this.slots.add(new Slot("10:00"));
                this.slots.add(new Slot("10:30"));
                this.slots.add(new Slot("11:00"));
                this.slots.add(new Slot("11:30"));
                this.slots.add(new Slot("12:00"));
                this.slots.add(new Slot("12:30"));
                this.slots.add(new Slot("13:00"));
                this.slots.add(new Slot("13:30"));
                this.slots.add(new Slot("14:00"));
                this.slots.add(new Slot("14:30"));
                this.slots.add(new Slot("15:00"));
                this.slots.add(new Slot("15:30"));
                this.slots.add(new Slot("16:00"));
                this.slots.add(new Slot("16:30"));
            }

        } else {
            DateRange windBeginA = null;
            if (this.windowMapA != null) {
                // The window maps are keyed by Date, so a lookup only hits when the key equals
                // this.date to the millisecond.
                windBeginA = (DateRange)this.windowMapA.get(this.date);
            }

            DateRange windBeginB = null;
            if (this.windowMapB != null) {
                windBeginB = (DateRange)this.windowMapB.get(this.date);
            }

            while (current.getTime().before(endDay)) {
                String timeTitle = String.format(Locale.US, "%02d:%02d", current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE));
                // In multi-booking mode, the window maps are ignored.
                if (this.isMultiBooking) {
                    // In multi-booking mode, only times that have an entry in busyMap become
                    // slots.
                    if (this.busyMap != null && this.busyMap.get(timeTitle) != null) {
                        this.slots.add(new Slot(timeTitle));
                    }
                } else if (windBeginA != null && windBeginB != null) {
                    Date slotTime = current.getTime();
                    // A slot is kept only when it lies inside both windows, with each start
                    // inclusive and each end exclusive. If either window is missing for this date,
                    // no slots are produced outside multi-booking.
                    if (slotTime.compareTo(windBeginA.getStartDate()) >= 0 && slotTime.compareTo(windBeginA.getEndDate()) < 0 && slotTime.compareTo(windBeginB.getStartDate()) >= 0 && slotTime.compareTo(windBeginB.getEndDate()) < 0) {
                        // Example: with windows 10:00–14:00 and 12:00–16:00 and a 30-minute step,
                        // this adds 12:00, 12:30, 13:00 and 13:30.
                        this.slots.add(new Slot(timeTitle));
                    }
                }

                // getSelectedIndex() supplies the step in minutes. It must be positive, or current
                // never reaches endDay and the loop does not end. A null value throws on unboxing.
                // Example: 10:00 to 12:00 with a step of 30 gives 10:00, 10:30, 11:00 and 11:30.
                // endDay itself is excluded because the test is before().
                current.add(Calendar.MINUTE, this.clickListener.getSelectedIndex());
            }
        }

        // Labels are zero-padded "HH:mm", so comparing them as text puts them in time order.
        // Booking labels sort by their start time. With equal starts, "10:00" sorts before
        // "10:00\n11:00", because a prefix sorts first.
        Collections.sort(this.slots, (Object o1, Object o2) -> ((Slot) o1).label.compareToIgnoreCase(((Slot) o2).label));
        // Runs on every build, so setData refreshes the whole list without a separate notify call.
        this.notifyDataSetChanged();
    }

    public HashMap getBusyMap() {
        return busyMap;
    }

    public HashMap getOtherMap() {
        return otherMap;
    }

    /**
     * Returns the live list, so changes made by the caller alter what the adapter shows.
     */
    public ArrayList getSlots() {
        return slots;
    }

    public void bindSlot(TimeSlotViewHolder holder, int position) {
        // Header cells (type 1) have no views to fill and are left as inflated.
        if (getItemViewType(position) != 1) {
            Slot current = (Slot) this.slots.get(position);
            String timeTitle = current.label;
            holder.titleView.setText(timeTitle);
            holder.cardView.setAlpha(1.0F);
            // Type 3 rows carry a booking, and their subtitle shows the booking's title.
            if (getItemViewType(position) == 3) {
                // Booking cells skip the busyMap and otherMap styling entirely.
                holder.subtitleView.setText(current.booking.localizedTitle(prefs));
            } else {
                // Recycled rows may still carry the start drawable from an earlier binding, so it
                // is cleared before restyling.
                holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                if (this.busyMap != null) {
                    ContentItem event = (ContentItem)this.busyMap.get(timeTitle);
                    if (event != null) {
                        // Decides whether the person icon is drawn on this busy slot.
                        boolean isCurrentSelection = event.matchesExposition(this.dayStartMillis);
                        // Types one and ten use the confirmed colour, type zero uses the
                        // my-appointment colour, and any other event is drawn as free.
                        if (event.isTypeOne() || event.isTypeTen()) {
                            if (isCurrentSelection) {
                                holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                            }

                            holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                            holder.containerView.setBackgroundColor(this.context.getResources().getColor(R.color.matchMakingConfirmedAppointment));
                        } else if (event.isTypeZero()) {
                            if (isCurrentSelection) {
                                holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                            }

                            if (event.matchesExpositionOrParent(this.dayStartMillis)) {
                                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                                holder.containerView.setBackgroundColor(this.context.getResources().getColor(R.color.matchMakingMyAppointment));
                            } else {
                                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                                holder.containerView.setBackgroundColor(this.context.getResources().getColor(R.color.matchMakingMyAppointment));
                            }
                        } else {
                            event.isSpecialType();
                            holder.containerView.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.bg_timeslot_free, null));
                            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.timeslotFreeTextColor));
                        }
                    } else {
                        // The fallback styling is applied on every path so that a reused row does
                        // not keep the colours from its previous slot.
                        holder.containerView.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.bg_timeslot_free, null));
                        holder.titleView.setTextColor(this.context.getResources().getColor(R.color.timeslotFreeTextColor));
                    }
                } else {
                    holder.containerView.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.bg_timeslot_free, null));
                    holder.titleView.setTextColor(this.context.getResources().getColor(R.color.timeslotFreeTextColor));
                }

                // This runs after the busyMap styling so that an otherMap entry overrides it. It
                // only applies outside multi-booking.
                if (!this.isMultiBooking && this.otherMap != null && this.otherMap.get(timeTitle) != null) {
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    holder.containerView.setBackgroundColor(this.context.getResources().getColor(R.color.matchMakingMyAppointment));
                    // Also clears any icon that the busy styling set.
                    holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

            }
        }
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout;
        // The type from getItemViewType picks the layout: 1 is an empty cell, 2 a plain slot and 3
        // a slot with a booking.
        switch(viewType) {
            case 1:
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_empty, parent, false);
                break;
            case 2:
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
            case 3:
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_expo_program_item_date, parent, false);
                break;
            // Unknown view types fall back to the same layout as type 2.
            default:
                itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_date, parent, false);
        }

        // Every holder shares the adapter's clickListener, which also supplies the minute step
        // used in buildSlots.
        return new TimeSlotViewHolder(itemLayout, this.clickListener);
    }

    /**
     * The schedule, windows, bookings and mode stay as set in the constructor. Only the date and
     * the two maps are replaced before rebuilding.
     */
    public void setData(Date date, HashMap busyMap, HashMap otherMap) {
        // Bookings and window lookups match only when the new date is the same instant as their
        // local-midnight values.
        this.date = date;
        this.busyMap = busyMap;
        this.otherMap = otherMap;
        buildSlots();
    }

    @Override
    public int getItemCount() {
        return this.slots.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 1, rows with a booking are type 3, and all other slots are type 2.
        if (((Slot)this.slots.get(position)).isHeader) {
            // Both constructors set isHeader to false, so header slots appear only when a caller
            // changes the field through getSlots.
            return 1;
        } else {
            return ((Slot)this.slots.get(position)).booking != null ? 3 : 2;
        }
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        this.bindSlot(holder, position);
    }

    /**
     * One grid entry. Its label is also the busyMap and otherMap key, and booking is set only for
     * multi-booking sessions.
     */
    public class Slot {
        public String label;
        public boolean isHeader = false;
        public Session booking;

        public Slot(String label) {
            this.label = label;
        }

        public Slot(String label, Session booking) {
            this.booking = booking;
            this.label = label;
        }
    }
}

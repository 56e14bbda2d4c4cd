/*
 * Builds and shows the grid of meeting times for one selected day. calculateTimeSlots turns the
 * exposition's daily start and finish times, the selected date, the expo program items and the
 * appointment maps into an ordered list of TimeSlot rows, and the RecyclerView callbacks read that
 * list by position. Each row's title is the shown text, the sort key and the key into the
 * appointment maps, so a slot is coloured by looking up its "HH:mm" title. Inside this class, the
 * constructor and setSelectedDate are the only callers of the rebuild, and it ends by notifying
 * the view, so a date change through setSelectedDate refreshes the grid by itself. Taps go from
 * the view holders straight to the listener passed in, carrying the adapter position.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Appointment;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.WorkTime;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class MatchMakingListItemAdapter extends RecyclerView.Adapter<MatchMakingListItemViewHolder> {

    private static final String LOG_TAG = "MatchMakingListItemAdapter";

    private final Context mContext;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Rows in adapter order. calculateTimeSlots clears and refills this same list in place, so a
     * reference taken through getTimeSlots stays valid but its contents change.
     */
    private ArrayList<TimeSlot> mTimeSlots = new ArrayList<>();
    /**
     * Day being shown. It is compared with Date.equals against program item days and used as the
     * key into both work-time maps, so lookups only match when it equals the stored value exactly.
     */
    private Date mSelectedDate;
    /**
     * When true, calculateTimeSlots uses the fixed slot list instead of walking the day, even in
     * my-meetings mode.
     */
    private boolean mIsSalesRepsMode;
    /**
     * Adds program item rows and appointment-only slots, and turns off the concurrent-appointment
     * highlight in onBindViewHolder.
     */
    private boolean mIsMyMeetingsMode = false;
    private HashSet<Integer> mExpandedPositions = new HashSet<>();
    private MatchMakingListItemViewHolder.Listener mListener;
    /**
     * Keyed by slot title in "HH:mm" form. It may be null, and every reader then treats all slots
     * as free.
     */
    private HashMap<String, Appointment> mAppointments;
    private HashMap<String, Appointment> mMyConcurrentAppointments; //appointments in Concurrent Time from current user to many ExhibitionStaff
    private Exposition mExposition;
    private AuxManager mAuxManager;
    private String mApiHost;
    private String mDesiredLanguage;
    private long mCurrentUserId;
    private ArrayList<ExpoProgramItem> mExpoProgramItemArrayList;
    private HashMap<Date, WorkTime> mMyWorkTime = null; //my work time for current MatchMaking target
    private HashMap<Date, WorkTime> mStaffWorkTime = null;
    private String mSearchString;
    private Boolean mFavoritesOnlyMode;

    /**
     * Every field that calculateTimeSlots reads is assigned before it runs as the last step, so
     * the rows are ready when the adapter is attached. In my-meetings mode
     * expoProgramItemArrayList is iterated, so it must not be null.
     */
    public MatchMakingListItemAdapter(Context context,
                                      Date selectedDate,
                                      Exposition exposition,
                                      HashMap<Date, WorkTime> myWorkTime,
                                      HashMap<Date, WorkTime> staffWorkTime,
                                      ArrayList<ExpoProgramItem> expoProgramItemArrayList,
                                      HashMap<String, Appointment> concurrentAppointments,
                                      HashMap<String, Appointment> myConcurrentAppointments,
                                      long currentUserId,
                                      boolean isMyMeetingsMode,
                                      boolean isSalesRepsMode,
                                      MatchMakingListItemViewHolder.Listener listener) {
        this.mContext = context;
        this.mSelectedDate = selectedDate;
        this.mIsSalesRepsMode = isSalesRepsMode;
        this.mExposition = exposition;
        this.mAppointments = concurrentAppointments;
        this.mListener = listener;
        this.mAuxManager = AuxManager.getInstance(context);
        this.mApiHost = mAuxManager.getApiHost();
        this.mDesiredLanguage = mAuxManager.getDesiredLanguage();
        this.mCurrentUserId = currentUserId;
        this.mIsMyMeetingsMode = isMyMeetingsMode;
        this.mMyConcurrentAppointments = myConcurrentAppointments;
        this.mExpoProgramItemArrayList = expoProgramItemArrayList;
        this.mMyWorkTime = myWorkTime;
        this.mStaffWorkTime = staffWorkTime;
        calculateTimeSlots();
    }

    public Date getSelectedDate() {
        return this.mSelectedDate;
    }

    /**
     * Swaps the day together with both appointment maps so that slot titles and their lookups stay
     * in step, then rebuilds the rows and notifies the view.
     */
    public void setSelectedDate(Date selectedDate, HashMap<String, Appointment> concurrentAppointments, HashMap<String, Appointment> myConcurrentAppointments) {
        this.mSelectedDate = selectedDate;
        this.mAppointments = concurrentAppointments;
        this.mMyConcurrentAppointments = myConcurrentAppointments;
        calculateTimeSlots();
    }

    public ArrayList<TimeSlot> getTimeSlots() {
        return mTimeSlots;
    }

    public HashMap<String, Appointment> getAppointments() {
        return mAppointments;
    }

    public HashMap<String, Appointment> getMyConcurrentAppointments() {
        return mMyConcurrentAppointments;
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int DIVIDER = 1;
    public static final int TIMESLOT = 2;
    public static final int EXPO_PROGRAM_ITEM = 3;

    /**
     * Clears and refills mTimeSlots for mSelectedDate, sorts it by title and notifies the view.
     * Only the time of day is taken from the exposition's start and finish dates, and it is moved
     * onto the selected day.
     */
    private void calculateTimeSlots() {

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(mExposition.getStartDate());

        // Read in the device's default time zone, because Calendar.getInstance uses it.
        int startHour = startCal.get(Calendar.HOUR_OF_DAY);
        int startMinute = startCal.get(Calendar.MINUTE);

        Calendar finishCal = Calendar.getInstance();
        finishCal.setTime(mExposition.getFinishDate());
        int finishHour = finishCal.get(Calendar.HOUR_OF_DAY);
        int finishMinute = finishCal.get(Calendar.MINUTE);

        Calendar selectedDateCal = Calendar.getInstance(); // creates calendar
        selectedDateCal.setTime(mSelectedDate);
        selectedDateCal.set(Calendar.HOUR_OF_DAY, finishHour);
        selectedDateCal.set(Calendar.MINUTE, finishMinute);

        // Captured now because selectedDateCal is reused for program item times below, and those
        // later changes must not move this bound.
        Date finishDate = selectedDateCal.getTime();


        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(mSelectedDate);
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);

        mTimeSlots.clear();

        if (mIsMyMeetingsMode) {
            // Each program item on the selected day becomes one row whose title shows its start,
            // and also its end when the two differ.
            for (ExpoProgramItem expoProgramItem : mExpoProgramItemArrayList) {

                // Hours and minutes are read in Moscow time, while the day check below works in
                // the default zone on the same instant.
                selectedDateCal.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                selectedDateCal.setTimeInMillis(expoProgramItem.getDateEnd());
                int hourEnd = selectedDateCal.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                int minuteEnd = selectedDateCal.get(Calendar.MINUTE);

                selectedDateCal.setTimeInMillis(expoProgramItem.getDateStart());
                int hourStart = selectedDateCal.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                int minuteStart = selectedDateCal.get(Calendar.MINUTE);
                // The start was read last, so the day check below is made on the item's start
                // instant.
                selectedDateCal.setTimeZone(TimeZone.getDefault());

                // clear hour, minute and second
                selectedDateCal.set(Calendar.HOUR_OF_DAY, 0);
                selectedDateCal.set(Calendar.MINUTE, 0);
                selectedDateCal.set(Calendar.SECOND, 0);

                // Keeps only items whose start, with hour, minute and second set to zero in the
                // default zone, equals mSelectedDate.
                if (!(selectedDateCal.getTime().equals(mSelectedDate))) {
                    continue;
                }

                // A zero-length item gets a single time. Otherwise the title has two lines: a
                // start of 10:00 and an end of 11:30 give "10:00\n11:30". That title still sorts
                // by its start, because the start comes first.
                if (hourStart == hourEnd && minuteStart == minuteEnd) {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d", hourStart, minuteStart), expoProgramItem));
                } else {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d\n%02d:%02d", hourStart, minuteStart, hourEnd, minuteEnd), expoProgramItem));
                }
            }
        }

        //for my meetings we need to calculate timeslots using worktime for visible day
        if (!mIsSalesRepsMode && mIsMyMeetingsMode) {
            // Work times for the shown day. They stay null when a map is null or has no entry for
            // mSelectedDate.
            WorkTime currentMyWorkTime = null;
            WorkTime currentStaffWorkTime = null;
            if (mMyWorkTime != null) {
                currentMyWorkTime = mMyWorkTime.get(mSelectedDate);
            }
            if (mStaffWorkTime != null) {
                currentStaffWorkTime = mStaffWorkTime.get(mSelectedDate);
            }


            // Walks the day from the exposition's start time up to, but not including, its finish
            // time. For example, 10:00 to 18:00 in 10-minute steps visits 48 titles (10:00, 10:10
            // … 17:50) and adds a row only for those with an appointment in mAppointments. If the
            // finish time of day is not after the start, no row is added.
            while (cal.getTime().before(finishDate)) {
                int hour = cal.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                int minute = cal.get(Calendar.MINUTE);

                // Zero-padded with Locale.US, so the title matches the appointment keys and sorts
                // in time order as plain text.
                String title = String.format(Locale.US, "%02d:%02d", hour, minute);

                if (mIsMyMeetingsMode) {
                    if (mAppointments != null) {
                        Appointment appointment = mAppointments.get(title);
                        if (appointment != null) {
                            mTimeSlots.add(new TimeSlot(title));
                        }
                    }
                    // Only times on this 10-minute grid are looked up. With a start on the hour,
                    // an appointment keyed "10:15" is never visited and gets no row.
                    cal.add(Calendar.MINUTE, 10);
                } else if (currentMyWorkTime != null && currentStaffWorkTime != null) {
                    Date current = cal.getTime();

                    if (current.compareTo(currentMyWorkTime.getStart()) >= 0
                            && current.compareTo(currentMyWorkTime.getEnd()) < 0
                            && current.compareTo(currentStaffWorkTime.getStart()) >= 0
                            && current.compareTo(currentStaffWorkTime.getEnd()) < 0
                            ) {
                        mTimeSlots.add(new TimeSlot(title));
                    }
                    cal.add(Calendar.MINUTE, 30);
                } else {
                    cal.add(Calendar.MINUTE, 30);
                }
            }
        } else {
            // fixed timeslot lists; the 22nd and 23rd of the month get two extra slots
            int finishHourSelectedDay = cal.get(Calendar.DATE);
            // cal still holds the selected day, so this is its day of the month. The 22nd gives 14
            // slots from 10:00 to 16:30, while the 21st gives 12 slots ending at 15:30.
            if (finishHourSelectedDay == 22 || finishHourSelectedDay == 23) {
                mTimeSlots.add(new TimeSlot("10:00"));
                mTimeSlots.add(new TimeSlot("10:30"));
                mTimeSlots.add(new TimeSlot("11:00"));
                mTimeSlots.add(new TimeSlot("11:30"));
                mTimeSlots.add(new TimeSlot("12:00"));
                mTimeSlots.add(new TimeSlot("12:30"));
                mTimeSlots.add(new TimeSlot("13:00"));
                mTimeSlots.add(new TimeSlot("13:30"));
                mTimeSlots.add(new TimeSlot("14:00"));
                mTimeSlots.add(new TimeSlot("14:30"));
                mTimeSlots.add(new TimeSlot("15:00"));
                mTimeSlots.add(new TimeSlot("15:30"));
                mTimeSlots.add(new TimeSlot("16:00"));
                mTimeSlots.add(new TimeSlot("16:30"));
            } else {
                mTimeSlots.add(new TimeSlot("10:00"));
                mTimeSlots.add(new TimeSlot("10:30"));
                mTimeSlots.add(new TimeSlot("11:00"));
                mTimeSlots.add(new TimeSlot("11:30"));
                mTimeSlots.add(new TimeSlot("12:00"));
                mTimeSlots.add(new TimeSlot("12:30"));
                mTimeSlots.add(new TimeSlot("13:00"));
                mTimeSlots.add(new TimeSlot("13:30"));
                mTimeSlots.add(new TimeSlot("14:00"));
                mTimeSlots.add(new TimeSlot("14:30"));
                mTimeSlots.add(new TimeSlot("15:00"));
                mTimeSlots.add(new TimeSlot("15:30"));
            }
        }

        // Case-insensitive text order equals time order because every title starts with a
        // zero-padded 24-hour time, so "09:30" comes before "10:00". A program item starting at
        // the same time as a plain slot comes after it, since the shorter string sorts first.
        Collections.sort(mTimeSlots, new Comparator<TimeSlot>() {
            @Override
            public int compare(TimeSlot time1, TimeSlot time2) {
                return time1.title.compareToIgnoreCase(time2.title);
            }
        });

        // A whole-list refresh, because any row may have been added, removed or moved.
        notifyDataSetChanged();
    }


    /**
     * Program rows and divider rows have their own layouts. Timeslots and any unknown type use the
     * plain time cell, and every holder gets the shared listener.
     */
    @Override
    public MatchMakingListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType){
            case EXPO_PROGRAM_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_matchmaking_expo_program_item_date, parent, false);
                break;
            case TIMESLOT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
            // Divider rows return before any view is touched in onBindViewHolder, so the empty
            // cell does not need the views the holder looks up.
            case DIVIDER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_empty, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_cell_matchmaking_date, parent, false);
        }

        return new MatchMakingListItemViewHolder(view, mListener);
    }

    /**
     * Every colouring path sets both text colour and card background, because holders are recycled
     * and would otherwise keep another slot's look.
     */
    @Override
    public void onBindViewHolder(MatchMakingListItemViewHolder holder, int position) {

        if (getItemViewType(position) == DIVIDER) {
            return;
        }

        TimeSlot curTimeSlot = mTimeSlots.get(position);
        String curTitle = curTimeSlot.title;
        holder.mTimeTextView.setText(curTitle);

        // Resets the alpha of a recycled card before styling.
        holder.mCardView.setAlpha(1f);

        // Program rows show only the time range and the item's localized name, and appointment
        // colouring does not apply to them.
        if(getItemViewType(position) == EXPO_PROGRAM_ITEM){
            holder.mDescriptionTextView.setText(curTimeSlot.expoProgramItem.getNameLocalized(mAuxManager));
            return;
        }

        //reset all custom modifications - drawable, textColor && backgroundColor
        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        boolean isMyTimeSlot = false;

        // Colours by the appointment stored under this title. Confirmed or completed appointments
        // use the confirmed colour, new ones use the my-appointment colour, and any other status
        // or a free time gets white with dark text. The account icon is added only when the
        // current user created the appointment.
        if (mAppointments != null) {

            Appointment curAppointment = mAppointments.get(curTitle);
            if (curAppointment != null ) {

                isMyTimeSlot = curAppointment.isCreatedByUser(mCurrentUserId);

                if(curAppointment.isConfirmed() || curAppointment.isCompleted()) {
                    if(isMyTimeSlot) {
                        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                    }
                    holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                    holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingConfirmedAppointment));
                }else if(curAppointment.isNew()){
                    if(isMyTimeSlot) {
                        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                    }

                    boolean canReadActiveWorkflowFlag = curAppointment.isReadableByUser(mCurrentUserId);
                    if(!canReadActiveWorkflowFlag) {
                        holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                        holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                    }
                    else{
                        holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                        holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                    }
                }else{
                    curAppointment.isCanceledOrRejected();
                    holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                    holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
                }
            } else {
                //this time is free
                holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
            }
        } else {
            //this time is free
            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
        }

        // Outside my-meetings mode, a slot where the current user already has a concurrent
        // appointment is shown in the my-appointment colour without the icon. This overrides the
        // colouring chosen above.
        if (!mIsMyMeetingsMode) {
            if (mMyConcurrentAppointments != null && mMyConcurrentAppointments.get(curTitle) != null) {
                holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Divider takes precedence over program item, and a row with neither is a plain timeslot.
     */
    @Override
    public int getItemViewType(int position) {
            return mTimeSlots.get(position).isDivider ? DIVIDER :
                   mTimeSlots.get(position).expoProgramItem != null ? EXPO_PROGRAM_ITEM : TIMESLOT;
    }

    @Override
    public int getItemCount() {
        // One row per TimeSlot, so an empty list shows nothing.
        return mTimeSlots.size();
    }

    /**
     * One grid row. Its title serves at once as the shown text, the sort key and the appointment
     * lookup key.
     */
    public class TimeSlot {
        public String title;
        public boolean isDivider = false;
        public ExpoProgramItem expoProgramItem;

        public TimeSlot(String title) {
            this.title = title;
        }
        public TimeSlot(String title, ExpoProgramItem expoProgramItem) {
            this.expoProgramItem = expoProgramItem;
            this.title = title;
        }

        public TimeSlot(String title, boolean isDivider) {
            this.title = title;
            this.isDivider = isDivider;
        }
    }
}

/*
 * Holds a parsed appointments answer and turns it into two lookup maps. toWorkTimeHashMap keys
 * each working-time range by midnight of its start day. toAppointmentsHashMap groups appointments
 * by date and then by start time written as HH:mm. The nested record classes do the per-entry
 * work: WorkTimeRecordItem becomes a DateRange, and AppointmentRecordItem becomes a ContentItem
 * whose generic setters hold the appointment fields.
 */
package com.dranomex.cemat_russia.communicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.db2.ContentItem;
import app.db2.DateRange;

public class RawAppointments extends RawApiAnswer
{
	public int		RECORDCOUNT;
	public List<WorkTimeRecordItem>       WORKTIME;
	public List<AppointmentRecordItem>     RECORDITEMS;

	public HashMap<Date, DateRange> toWorkTimeHashMap()
	{
		// One formatter serves every entry and stays local, because SimpleDateFormat is not
		// thread-safe. The pattern expects the date, a space, then hours and minutes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// Calendar.getInstance uses the default time zone, so each key is local midnight.
		Calendar calendar = Calendar.getInstance();

		HashMap<Date, DateRange> map = new HashMap<>();
		// WORKTIME must be non-null, or the loop throws NullPointerException; null elements are
		// skipped.
		for( WorkTimeRecordItem mi: WORKTIME )
		{
			if( mi == null ) continue;
			// toWorkTime returns null on a parse error, and such an entry is skipped.
			final DateRange workTime = mi.toWorkTime(format);
			if( workTime == null ) continue;
			// The parsed start has no seconds or milliseconds, since the pattern stops at minutes.
			// Zeroing hour, minute and second therefore gives exact midnight. Two ranges starting
			// on the same day share one key, so the later one in WORKTIME replaces the earlier.
			calendar.setTime(workTime.getStartDate());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			map.put(calendar.getTime(), workTime);
		}
		return map;
	}

	static public class WorkTimeRecordItem
	{
		public String		date;
		public String[]		lock;
		public String		timestart;
		public String		timeend;

		/**
		 * Joins date and time with a space to fit the caller's pattern; for example, timestart
		 * 09:00 becomes the date followed by " 09:00". A null date or time yields the text "null"
		 * in the string, which fails to parse and ends in the catch.
		 */
		public DateRange toWorkTime(SimpleDateFormat format)
		{
			try {
				return new DateRange(
						format.parse( date + " " + timestart ),
						format.parse( date + " " + timeend ),
						lock
				);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
	};

	/**
	 * Start times come from sTime, held in imageFile, and are parsed as HH:mm:ss then printed as
	 * HH:mm, so 14:30:00 becomes 14:30. Two appointments on the same date and minute keep only the
	 * later one.
	 */
	public HashMap<Date, HashMap<String, ContentItem>> toAppointmentsHashMap()
	{
		HashMap<Date, HashMap<String, ContentItem>> map = new HashMap<>();
		SimpleDateFormat inputFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
		// RECORDITEMS and its elements must be non-null, or toAppointment throws
		// NullPointerException.
		for( AppointmentRecordItem mi: RECORDITEMS)
		{
			final ContentItem contentItem = mi.toAppointment();
			if (contentItem.isSpecialType()) continue;

			// Grouping relies on Date equality, so two appointments join one bucket only if their
			// dates have identical milliseconds.
			final Date date = contentItem.getDate();
			HashMap<String, ContentItem> hashItems;
			if( map.containsKey(date) )
			{
				hashItems = map.get(date);
			}
			else
			{
				hashItems = new HashMap<>();
				map.put(date, hashItems);
			}
			try
			{
				// A start time in another form, such as 14:30 without seconds, fails to parse. The
				// error is logged and the item is dropped, but its date bucket was already added
				// and may stay empty.
				hashItems.put(timeFormat.format(inputFormat2.parse(contentItem.getImageFile())), contentItem);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return map;
	}

	static public class AppointmentRecordItem
	{
		public long id;		 
		public long user;
		public long staff;
		public String sTime;
		public String eTime;
		public String appointmentDate;
		public int published;
		public String name;
		public int status_staff;
		public int status_user;
		public int startingTime;
		public int checked_out;
		public int endingTime;
		public int exposition_id;

		public String comments;
		public String attachment;
		public String address;
		public int target;

		public String sysmsg;
		public String sysmsg_en;
		public String sysmsg_lang3;
		public String keyring;

		public int place_id;
		public String created;

		/**
		 * Maps appointment fields onto ContentItem's generic setters: user to expositionId, staff
		 * to parentId, sTime to imageFile, eTime to gotoLink, status_staff to type, status_user to
		 * gotoProgramId, and place_id to trash. Readers of the item must use the same mapping.
		 */
		public ContentItem toAppointment()
		{
			ContentItem item = new ContentItem();

			item.setRemoteId(id);
			item.setExpositionId(user);
			item.setParentId(staff);
			try
			{
				// An unparseable appointmentDate is only logged, so the item keeps whatever date
				// ContentItem already had, and toAppointmentsHashMap groups it under that date.
				item.setDate(appointmentDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			item.setImageLang3(attachment);
			item.setPosition(startingTime);
			item.setSortOrder(endingTime);
			item.setImageFile(sTime);
			item.setGotoLink(eTime);
			item.setActionCol(name);
			item.setDescription(keyring);
			// published equal to 1 gives flagged true, and checked_out equal to 0 gives imageEn
			// true; any other value gives false.
			item.setFlagged(published == 1);
			item.setImageEn( checked_out == 0 );
			item.setType(status_staff);
			item.setGotoProgramId(status_user);
			item.setGotoNewsId(exposition_id);
			item.setViewCount(target);

			item.setName(sysmsg);
			item.setNameEn(sysmsg_en);
			item.setNameLang3(sysmsg_lang3);
			item.setImage(comments);
			item.setCaption(address);
			item.setTrash(place_id);
			item.release();
			return item;
		}
	};
}

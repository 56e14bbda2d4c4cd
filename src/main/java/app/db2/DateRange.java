/*
 * Holds a start and end date with a set of strings built from the given array; a null array gives
 * an empty set rather than null, and repeated strings collapse into one.
 */
package app.db2;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class DateRange {
	private Date endDate;
	private Date startDate;
	private HashSet values;

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public DateRange(Date startDate, Date endDate, String[] values) {
		this.startDate = startDate;
		this.endDate = endDate;

		if (values != null) {
			this.values = new HashSet(Arrays.asList(values));
		} else {
			this.values = new HashSet();
		}

	}
}

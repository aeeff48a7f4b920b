/*
 * Shared holder of one snapshot time and the patterns used to format its parts. Callers set the
 * patterns, call update to take the current time, then read the parts. Every getter formats the
 * same Date, so the parts of one redraw agree even if a minute passes meanwhile.
 */
package common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time of the last update, in the parts the widget draws, each in the pattern set last. */
public class DateTimeInfo {
	private static DateTimeInfo instance = null;
	private String hourPattern, minutePattern, monthPattern, datePattern, yearPattern, weekPattern;
	private Locale weekLocale;
	/**
	 * Null until update has run; update must come before any getter.
	 */
	private Date time;

	/**
	 * Created on the first call and kept for the life of the process.
	 */
	public static DateTimeInfo getInstance() {
		if (instance == null) {
			instance = new DateTimeInfo();
		}
		return instance;
	}

	public void setTimeFormat(String hourPattern, String minutePattern) {
		this.hourPattern = hourPattern;
		this.minutePattern = minutePattern;
	}

	public void setDateFormat(String monthPattern, String datePattern, String yearPattern) {
		this.monthPattern = monthPattern;
		this.datePattern = datePattern;
		this.yearPattern = yearPattern;
	}

	public void setWeekFormat(String weekPattern, Locale locale) {
		this.weekPattern = weekPattern;
		this.weekLocale = locale;
	}

	public void update(Context context) {
		time = new Date();
	}

	private String format(String pattern) {
		// Uses the default locale at each call, so a change of the default locale shows on the
		// next read. Only getWeek passes its own locale.
		return new SimpleDateFormat(pattern).format(time);
	}

	public String getHour() {
		return format(hourPattern);
	}

	public String getMinute() {
		return format(minutePattern);
	}

	public String getAmPm() {
		// The AM/PM marker has a fixed pattern and follows the default locale.
		return format("a");
	}

	public String getYear() {
		return format(yearPattern);
	}

	public String getDate() {
		return format(datePattern);
	}

	public String getMonth() {
		return format(monthPattern);
	}

	public String getWeek() {
		return new SimpleDateFormat(weekPattern, weekLocale).format(time);
	}
}

/*
 * Formats "yyyy-MM-dd HH:mm:ss" timestamps for display: a relative label such as just now, minutes
 * or hours ago for recent times, yesterday with a clock time, or an absolute date, with the labels
 * taken from app string resources. dayDifference and isSameYear compare calendar fields in the
 * default time zone and drive that choice.
 */
package com.dramedor.auto.utils;

import android.text.format.DateFormat;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化时间
 */
public class TimeUtils {

	public static final long MILLIS_PER_MINUTE = 60000l;// 1分钟
	public static final long MILLIS_PER_HOUR = 3600000l;// 1小时
	public static final long MILLIS_PER_DAY = 86400000l;// 1天

	/**
	 * 格式化文章发表时间
	 * 
	 * @return 文章发表时间
	 */
	public static String formatPublishTime(String publishTime) {
		if (publishTime == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			String curTimeStr = null;
			Date curTime = new Date();
			Date publishDate = format.parse(publishTime);
			// ded is the elapsed milliseconds and day is the publish day-of-year minus today's, so
			// yesterday is -1.
			long ded = curTime.getTime() - publishDate.getTime();
			int day = dayDifference(publishDate, curTime);
			// Up to ten minutes reads as just now, and so does any future time, since its ded is
			// negative.
			if (ded <= MILLIS_PER_MINUTE * 10l) {
				curTimeStr = DvrApp.getInstance().getApplicationContext()
						.getString(R.string.article_time_just_now);
			} else {
				if (ded < MILLIS_PER_HOUR) {
					// e.g. 25 minutes ago gives ded 1,500,000 and shows 25 with the minutes label.
					long minute = (long) (ded / MILLIS_PER_MINUTE);
					curTimeStr = String.format("%s %s", minute, DvrApp
							.getInstance().getApplicationContext()
							.getString(R.string.article_time_min));
				} else {
					// Past an hour but on the same day-of-year, whole hours are shown, e.g. 3 h 40
					// min gives 3.
					if (day == 0) {
						long hour = (long) (ded / MILLIS_PER_HOUR);
						curTimeStr = String.format("%s %s", hour, DvrApp
								.getInstance().getApplicationContext()
								.getString(R.string.article_time_hour));
					} else {
						if (day == -1) {
							curTimeStr = String
									.format("%s %s",
											DvrApp.getInstance()
													.getApplicationContext()
													.getString(
															R.string.article_time_yesterday),
											DateFormat.format("HH:mm",
													publishDate));
						} else {
							// Older dates in the same year show month, day and time; otherwise,
							// e.g. a previous year, only the full date is shown.
							if (isSameYear(publishDate, curTime) && day < -1) {
								curTimeStr = DateFormat.format("MM-dd HH:mm",
										publishDate).toString();
							} else {
								curTimeStr = DateFormat.format("yyyy-MM-dd",
										publishDate).toString();
							}
						}
					}
				}
			}
			return curTimeStr;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns just the clock part, or an empty string when parsing fails.
	 */
	public static String formatTimeOfDay(String time) {
		String ret = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			ret = DateFormat.format("HH:mm:ss", df.parse(time)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean isSameYear(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		int year1 = cal1.get(Calendar.YEAR);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		int year2 = cal2.get(Calendar.YEAR);

		return year1 == year2;
	}

	/**
	 * Compares day-of-year only and ignores the year, e.g. March 1 against March 3 gives -2.
	 */
	public static int dayDifference(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		int day1 = cal1.get(Calendar.DAY_OF_YEAR);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		int day2 = cal2.get(Calendar.DAY_OF_YEAR);

		return day1 - day2;
	}
}

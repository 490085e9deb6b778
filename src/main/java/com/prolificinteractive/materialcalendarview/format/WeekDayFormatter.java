package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

/** Formatting base class for weekday labels. */
public interface WeekDayFormatter {

  /** Default formatter for week names */
  public static WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

  /**
   * Format the weekday label
   *
   * @param dayOfWeek {@link java.util.Calendar#DAY_OF_WEEK} to be formatted
   * @return {@link CharSequence} label for the day
   */
  CharSequence format(int dayOfWeek);
}

/*
 * Produces short weekday names in the default locale by setting the day of week on one stored
 * Calendar and reading its display name back.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

/** Format weekday labels with a {@linkplain java.util.Calendar} */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

  private final Calendar calendar;

  public CalendarWeekDayFormatter() {
    this(CalendarUtils.getInstance());
  }

  public CalendarWeekDayFormatter(Calendar calendar) {
    // Touch the calendar so its fields are computed
    calendar.get(Calendar.DAY_OF_WEEK);
    this.calendar = calendar;
  }

  @Override
  public CharSequence format(int dayOfWeek) {
    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    // The locale is read on every call, so a changed default locale shows up in the next label.
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }

}

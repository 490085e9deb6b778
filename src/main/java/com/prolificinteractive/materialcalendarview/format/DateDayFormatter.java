/*
 * Turns a CalendarDay into its day-of-month text by formatting the day's Date with a DateFormat,
 * which defaults to pattern "d" in the default locale.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Default format for {@linkplain CalendarDay} days. Uses current locale {d}. */
public class DateDayFormatter implements DayFormatter {

  private final DateFormat dateFormat;

  public DateDayFormatter() {
    // Pattern "d" gives no leading zero, so the fifth prints as 5.
    this(new SimpleDateFormat("d", Locale.getDefault()));
  }

  public DateDayFormatter(DateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  @Override
  public String format(CalendarDay day) {
    Date d = day.getDate();
    return dateFormat.format(d);
  }

}

/*
 * Formats a CalendarDay as a month-and-year title by passing its Date to a DateFormat, which
 * defaults to the device locale.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Default format for CalendarDay to use for the title. Uses current locale {LLLL yyyy}. */
public class DateMonthTitleFormatter implements TitleFormatter {

  private final DateFormat dateFormat;

  public DateMonthTitleFormatter() {
    // LLLL gives the full standalone month name and yyyy the year, separated by one space.
    this(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
  }

  public DateMonthTitleFormatter(DateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    Date d = day.getDate();
    return dateFormat.format(d);
  }

}

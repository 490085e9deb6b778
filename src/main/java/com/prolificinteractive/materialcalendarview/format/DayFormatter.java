package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** base class for things that can format days with strings */
public interface DayFormatter {

  /** Default format for {@linkplain DayFormatter} */
  public static DayFormatter DEFAULT = new DateDayFormatter();

  /**
   * Implementers should return a user friendly label for this day value.
   *
   * @param day {@linkplain CalendarDay} to format
   * @return {@linkplain String} label for the day
   */
  String format(CalendarDay day);
}

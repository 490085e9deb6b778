package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** base class for things that can format CalendarDays into Titles */
public interface TitleFormatter {

  /**
   * Implementers should return a user friendly label for this month value
   *
   * @param day {@linkplain CalendarDay} to format
   * @return {@link CharSequence} label for the {@linkplain CalendarDay#getMonth()} value
   */
  CharSequence format(CalendarDay day);
}

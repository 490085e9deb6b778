/*
 * Builds a title from a caller-supplied array of month labels, then appends a space and the year.
 */
package com.prolificinteractive.materialcalendarview.format;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** Format a CalendarDay Title with a given set of labels */
public class ArrayTitleFormatter implements TitleFormatter {

  private final CharSequence[] labels;

  public ArrayTitleFormatter(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Label array cannot be null");
    }
    if (labels.length < 12) {
      throw new IllegalArgumentException("Label array is too short");
    }
    this.labels = labels;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // The month value indexes labels directly, so a month of 0 reads labels[0]; with twelve
    // labels, a month above 11 throws ArrayIndexOutOfBoundsException.
    return new SpannableStringBuilder()
            .append(labels[day.getMonth()])
            .append(" ")
            .append(String.valueOf(day.getYear()));
  }

}

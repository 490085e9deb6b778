/*
 * Returns weekday labels from a caller-supplied array that must hold exactly seven entries.
 */
package com.prolificinteractive.materialcalendarview.format;

/** Format weekday labels with an array of labels */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

  private final CharSequence[] labels;

  public ArrayWeekDayFormatter(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Cannot be null");
    }
    if (labels.length != 7) {
      throw new IllegalArgumentException("Array must contain exactly 7 elements");
    }
    this.labels = labels;
  }

  @Override
  public CharSequence format(int dayOfWeek) {
    // Input 1 reads labels[0] and 7 reads labels[6]; values outside 1 to 7 throw
    // ArrayIndexOutOfBoundsException.
    return labels[dayOfWeek - 1];
  }

}

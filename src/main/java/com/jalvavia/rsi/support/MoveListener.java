/*
 * Callback interface delivering a prior spot, a target date and an accuracy.
 */
package com.jalvavia.rsi.support;

import com.jalvavia.rsi.vo.SpotData;

import java.util.Date;

public interface MoveListener {
    void onComplete(SpotData beforSpot, Date targetDate, float accuracy);
}

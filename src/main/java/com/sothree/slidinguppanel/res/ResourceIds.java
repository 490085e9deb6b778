/*
 * Gathers named int resource identifiers in one final class so that code can refer to them by
 * name.
 */
package com.sothree.slidinguppanel.res;

public final class ResourceIds {
	/**
	 * Because these are static final int constants, they can serve as switch case labels and
	 * annotation values.
	 */
	public static final int above_shadow = 0x7f08005c;
	public static final int below_shadow = 0x7f080095;

	/**
	 * Each name maps to its own value, and no two constants here share one.
	 */
	public static final int notification_action_background = 0x7f080235;
	public static final int notification_bg = 0x7f080236;
	public static final int notification_bg_low = 0x7f080237;
	public static final int notification_bg_low_normal = 0x7f080238;
	public static final int notification_bg_low_pressed = 0x7f080239;
	public static final int notification_bg_normal = 0x7f08023a;
	public static final int notification_bg_normal_pressed = 0x7f08023b;
	public static final int notification_icon_background = 0x7f08023c;
	public static final int notification_template_icon_bg = 0x7f08023d;
	public static final int notification_template_icon_low_bg = 0x7f08023e;
	public static final int notification_tile_bg = 0x7f08023f;
	public static final int notify_panel_notification_icon_bg = 0x7f080240;
}

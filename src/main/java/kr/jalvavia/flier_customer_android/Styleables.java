/*
 * The attribute sets that the app's custom views read, by view name.
 */
package kr.jalvavia.flier_customer_android;

public final class Styleables {
    public static final int[] ProgressPreference = R.styleable.ProgressPreference;
}

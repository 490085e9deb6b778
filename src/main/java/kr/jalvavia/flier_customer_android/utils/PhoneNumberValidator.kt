/*
 * The checks the sign-up and account forms run on what the user typed: a Korean mobile number, an
 * e-mail address, the 4-digit SMS code, a yyMMdd birth date, the minimum age of 14 and a password
 * of 6 to 16 characters mixing letters and digits.
 */
package kr.jalvavia.flier_customer_android.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object PhoneNumberValidator {
    private val phoneNumber = Regex("^01[016789]-?\\d{3,4}-?\\d{4}$")
    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val authCode = Regex("^\\d{4}$")
    private val password = Regex("^(?=.*[A-Za-z])(?=.*\\d).{6,16}$")

    fun isValidPhoneNumber(value: String) = phoneNumber.matches(value)

    fun isValidEmail(value: String) = email.matches(value)

    fun isValidAuthCode(value: String) = authCode.matches(value)

    fun isValidPassword(value: String) = password.matches(value)

    fun isValidAgeInPolicy(age: Int) = age >= 14

    fun isValidDateAndBirthDay(value: String): Boolean {
        if (!Regex("^\\d{6}$").matches(value)) return false
        return try {
            SimpleDateFormat("yyMMdd", Locale.getDefault()).apply { isLenient = false }.parse(value) != null
        } catch (e: ParseException) {
            false
        }
    }
}

package com.altarex.present.utils;

import android.util.Patterns;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks for the validation codes of player fields. Each returns true when the answer is valid;
 * callers check empty answers before calling.
 */
public class Validations {

    // Separators allowed in numbers and phone numbers: "(303) 555-1234", "303.555.1234", "+1 303"
    private static final String NUMBER_SEPARATORS = "[\\s().+-]";

    /**
     * Validation "E".
     */
    public static boolean validEmailAddress(String answer)
    {
        return Patterns.EMAIL_ADDRESS.matcher(answer).matches();
    }

    /**
     * Validation "A": letters, digits and spaces only.
     */
    public static boolean validAlphanumeric(String answer)
    {
        return answer.matches("[A-Za-z0-9 ]+");
    }

    /**
     * Validation "D": a real calendar date written MM/dd/yyyy, as the date picker fills it in.
     */
    public static boolean validDate(String answer)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        return answer.matches("\\d{2}/\\d{2}/\\d{4}") && format.parse(answer, new ParsePosition(0)) != null;
    }

    /**
     * Validation "N": digits, optionally with a sign, decimal point or phone separators, so every
     * phone number that validPhoneNumber accepts passes too.
     */
    public static boolean validNumber(String answer)
    {
        return answer.replaceAll(NUMBER_SEPARATORS, "").matches("\\d+");
    }

    /**
     * Validation "S": plain text that is not blank and holds no markup.
     */
    public static boolean validString(String answer)
    {
        return answer.trim().length() > 0 && !answer.contains("<") && !answer.contains(">");
    }

    /**
     * Validation "L" (and link fields): a web address.
     */
    public static boolean validUrl(String answer)
    {
        return Patterns.WEB_URL.matcher(answer).matches();
    }

    /**
     * Validation "R": any text that is not blank; markup is allowed.
     */
    public static boolean validRichText(String answer)
    {
        return answer.trim().length() > 0;
    }

    /**
     * Contact (-9) and cell (-10) numbers: ten digits, optionally after a leading 1, with any
     * separators.
     */
    public static boolean validPhoneNumber(String answer)
    {
        return answer.replaceAll(NUMBER_SEPARATORS, "").matches("1?\\d{10}");
    }
}

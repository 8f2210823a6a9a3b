/*
 * Checks form input against fixed patterns using whole-string matches, so a valid value with extra
 * characters around it fails. The ID card check adds a weighted checksum on top of its pattern.
 */
package com.obrabex.libs.carins.common.utils;

import java.util.regex.Pattern;

/**
 * The input rules of the insurance forms. None accepts null.
 */
public class FormValidator {

    /** Mainland mobile: 11 digits, 1 then 3-9. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /** Plate: province character, the city letter, then 5 letters or digits (6 for new energy). */
    private static final Pattern CAR_NUM = Pattern.compile("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5,6}");
    /** VIN: 17 letters or digits, without I, O and Q. */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Za-hj-npr-z0-9]{17}");
    /**
     * Engine number: 4 to 20 letters or digits, with no separators or spaces.
     */
    private static final Pattern ENGINE_NUM = Pattern.compile("[A-Za-z0-9]{4,20}");
    /** Model as on the licence, e.g. 大众FV7160FBDBG: Chinese, letters, digits, spaces and brackets. */
    private static final Pattern CAR_TYPE = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9 ()（）.-]{2,50}");
    /** 2 to 15 Chinese characters, with · between parts of a minority name. */
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,15}");
    /**
     * Because matches() anchors both branches, input of 16 digits fits neither branch and fails.
     */
    private static final Pattern ID_CARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");
    /**
     * One weight for each of the first 17 digits, in order, used by isValidIdCard.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; the character found there must equal the 18th character.
     */
    private static final String ID_CHECK = "10X98765432";

    public static boolean isPhone(String text) {
        // The whole text must fit the pattern, so a +86 prefix or spaces inside the number fail.
        return PHONE.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return isPhone(text);
    }

    public static boolean isCarNum(String text) {
        return CAR_NUM.matcher(text).matches();
    }

    public static boolean isCarNumValid(String text) {
        // Matches the VIN pattern, not the plate pattern; isCarNum is the method that checks the
        // plate.
        return VIN.matcher(text).matches();
    }

    public static boolean isEngineNumValid(String text) {
        return ENGINE_NUM.matcher(text).matches();
    }

    public static boolean isCarTypeValid(String text) {
        return CAR_TYPE.matcher(text).matches();
    }

    public static boolean isValidName(String text) {
        return NAME.matcher(text).matches();
    }

    /**
     * 15 digits (first generation), or 17 digits and the ISO 7064 MOD 11-2 check character.
     */
    public static boolean isValidIdCard(String text) {
        // The pattern check runs first, so the loop below only ever sees digits in the first 17
        // places.
        if (!ID_CARD.matcher(text).matches()) {
            return false;
        }
        // A 15-digit number carries no check character, so the pattern alone decides.
        if (text.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' turns each char into its digit. For example, 17 zeros sum to 0, and
            // index 0 picks '1', so 000000000000000001 passes.
            sum += (text.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing the last character lets a lower-case x match the X in the check string.
        return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
    }
}

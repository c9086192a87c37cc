/*
 * Lenient number parsing that returns the default, 0 when none is given, for null or unparsable
 * input instead of throwing. range lists every integer between two bounds, both included, in
 * either direction.
 */
package com.dalneno.convenientcalerdar.util;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrip 数值相关工具
 */
public class NumberUtils {

    public static int parseInt(String numberString) {
        return parseInt(numberString, 0);
    }

    public static int parseInt(String numberString, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(numberString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLong(String numberString) {
        return parseLong(numberString, 0L);
    }

    public static long parseLong(String numberString, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(numberString);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    /**
     * range(3, 1) gives [3, 2, 1], and range(2, 2) gives [2].
     */
    public static List<Integer> range(int leftNum, int rightNum) {
        List<Integer> result = new ArrayList<>();
        int incrementAmount = 1;

        if (leftNum > rightNum) {
            incrementAmount = -1;
        }

        while (leftNum != rightNum) {
            result.add(leftNum);
            leftNum += incrementAmount;
        }

        // The loop stops on reaching the right bound, so it is added here, which makes the range
        // inclusive.
        result.add(leftNum);

        return result;
    }
}

/*
 * Builds and checks a four-letter verification code and returns simple random integers, all from
 * Math.random.
 */
package com.dratavik.parkingwe.util;

public class RandomUtils {

    /**
     * Case-insensitive; codes must be exactly four characters and code needs at least four
     * entries.
     */
    public static boolean matchesCode(String codes, String[] code) {
        if (codes.length() != 4) {
            return false;
        }
        String inputCode = "";
        for (int i = 0; i < 4; i++) {
            inputCode += code[i];
        }
        return codes.equalsIgnoreCase(inputCode);
    }

    public static String[] generateCode() {
        String[] numArray = new String[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            int num = (int) (Math.random() * 26.0 + 97.0);
            numArray[i] = String.valueOf((char) num);
        }
        return numArray;
    }

    public static int[] randomPair(int x, int y) {
        // Only slots 0 and 1 are set, slot 0 below y and slot 1 below x; the rest stay 0.
        int[] three_Num = new int[]{0, 0, 0, 0};
        int numX = (int) (Math.random() * y);
        three_Num[0] = numX;
        int numY = (int) (Math.random() * x);
        three_Num[1] = numY;
        return three_Num;
    }

    public static int randomAtLeast30(int max) {
        int i = (int) (Math.random() * max);
        // Draws below max and lifts anything under 30 by 30: with max 100, 30 to 59 are twice as
        // likely as 60 to 99.
        i = i < 30 ? (i + 30) : i;
        return i;
    }

    public static int CODE_LENGTH = 4;
}

/*
 * Builds a random string of the given length in which each character is, with equal chance, an
 * uppercase letter, a lowercase letter or a digit; a length of zero or less gives an empty string.
 */
package com.obletec.cmlearning.util;

import java.util.Random;

public class RandomStringUtils {
    public static String getRandomString2(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(3);
            switch (number) {
                case 0:
                    // Rounding over 65..90 makes 'A' and 'Z' half as likely as other letters; e.g.
                    // 0.5 gives 77.5, rounded to 78, 'N'.
                    sb.append(String.valueOf((char) (Math.round(Math.random() * 25 + 65))));
                    break;
                case 1:
                    sb.append(String.valueOf((char) (Math.round(97 + Math.random() * 25))));
                    break;
                case 2:
                    Random rand = new Random();
                    sb.append(String.valueOf(rand.nextInt(10)));
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }
}

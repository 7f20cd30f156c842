/*
 * Grades a password into one of four strength levels, each carrying a lowercase string.
 * Companion.evaluate scans the characters for a special character, a digit, an upper-case letter
 * and a lower-case letter, then maps a score to a level.
 */
package com.galvovik.hometeamns.utility;

public enum PasswordStrength {

    WEAK("weak"),
    MEDIUM("medium"),
    STRONG("strong"),
    VERY_STRONG("very_strong");

    /**
     * Single shared instance through which evaluate is called, as
     * PasswordStrength.companion.evaluate(password).
     */
    public static final Companion companion = new Companion();
    private String strength;

    PasswordStrength(String strength) {
        this.strength = strength;
    }

    public final String getStrength() {
        return strength;
    }

    public static final class Companion {

        public final PasswordStrength evaluate(String password) {
            int length = password.length();
            boolean hasSpecialCharacter = false;
            boolean hasUpperCase = false;
            boolean hasNumber = false;
            boolean hasLowerCase = false;
            // Each character is counted towards at most one category
            for (int index = 0; index < length; index++) {
                char c = password.charAt(index);
                // Once a flag is set, its test is skipped, so later characters of that kind fall
                // through to the next branch. Letters reach the case checks only while an
                // upper-case or lower-case letter is still missing. An empty password sets no flag
                // and scores 1.
                if (!hasSpecialCharacter && !Character.isLetterOrDigit(c)) {
                    hasSpecialCharacter = true;
                } else if (!hasNumber && Character.isDigit(c)) {
                    hasNumber = true;
                } else if (!hasUpperCase || !hasLowerCase) {
                    if (Character.isUpperCase(c)) {
                        hasUpperCase = true;
                    } else if (Character.isLowerCase(c)) {
                        hasLowerCase = true;
                    }
                }
            }
            int score;
            // All four kinds together with a length of at least 8 give score 3, and anything else
            // gives score 1. For example, "Abcdef1!" gives 3 and VERY_STRONG, while "abcdef1!" has
            // no upper-case letter and gives 1 and MEDIUM.
            if (hasSpecialCharacter && hasUpperCase && hasLowerCase && hasNumber && password.length() >= 8) {
                score = 3;
            } else {
                score = 1;
            }
            switch (score) {
                case 0:
                    return WEAK;
                case 1:
                    return MEDIUM;
                case 2:
                    return STRONG;
                default:
                    return VERY_STRONG;
            }
        }
    }
}

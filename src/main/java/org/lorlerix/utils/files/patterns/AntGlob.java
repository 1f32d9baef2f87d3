package org.lorlerix.utils.files.patterns;

/**
 * An Ant pattern as a Java regex: "**&#47;" any folders or none, "**" anything, "*" anything but a
 * separator, "?" one character but a separator; every other character is literal, and "/" or "\"
 * stands for either separator.
 */
public class AntGlob implements Glob {

    private static final String SEPARATOR = "[/\\\\]";
    private static final String NOT_SEPARATOR = "[^/\\\\]";

    private final String pattern;

    public AntGlob(String antPattern) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < antPattern.length(); i++) {
            char c = antPattern.charAt(i);
            // Tested before the single star, so a double star is never read as two single stars.
            if (antPattern.startsWith("**", i)) {
                // Skips the second star; the loop's own increment then moves past it.
                i++;
                if (i + 1 < antPattern.length() && isSeparator(antPattern.charAt(i + 1))) {
                    i++;
                    regex.append("(?:.*").append(SEPARATOR).append(")?");
                } else {
                    regex.append(".*");
                }
            } else if (c == '*') {
                regex.append(NOT_SEPARATOR).append('*');
            } else if (c == '?') {
                regex.append(NOT_SEPARATOR);
            } else if (isSeparator(c)) {
                regex.append(SEPARATOR);
            } else if (!Character.isLetterOrDigit(c)) {
                // Other characters are escaped so that regex metacharacters such as '.' stay
                // literal.
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        this.pattern = regex.toString();
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    @Override
    public String pattern() {
        return pattern;
    }
}

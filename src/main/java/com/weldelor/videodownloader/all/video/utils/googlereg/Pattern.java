/*
 * Wraps java.util.regex.Pattern so that matching returns a PatternMatchResult built from this
 * wrapper and the input; pattern() exposes the wrapped JDK pattern.
 */
package com.weldelor.videodownloader.all.video.utils.googlereg;

/**
 * A compiled regular expression whose matcher gives a {@link PatternMatchResult}.
 */
public class Pattern {
    private final java.util.regex.Pattern pattern;

    private Pattern(java.util.regex.Pattern pattern) {
        this.pattern = pattern;
    }

    public static Pattern compile(String regex) {
        // Each call compiles anew, and a bad expression throws PatternSyntaxException here.
        return new Pattern(java.util.regex.Pattern.compile(regex));
    }

    public PatternMatchResult matcher(CharSequence input) {
        return new PatternMatchResult(this, input);
    }

    public java.util.regex.Pattern pattern() {
        return pattern;
    }
}

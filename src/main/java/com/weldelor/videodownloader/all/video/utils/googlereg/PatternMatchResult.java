/*
 * Adapts a java.util.regex Matcher to the RegexMatchResult interface for one input scanned with a
 * Pattern wrapper. Callers step through matches with find(). Every group, start and end accessor
 * reads the match most recently found, so find() must have returned true first.
 */
package com.weldelor.videodownloader.all.video.utils.googlereg;

import java.util.regex.Matcher;

/**
 * Implementation of {@link RegexMatchResult} by a {@link Pattern}.
 *
 */
public class PatternMatchResult implements RegexMatchResult {

    private Pattern pattern;

    private Matcher matcher;

    PatternMatchResult(Pattern pattern, CharSequence input) {
        this.pattern = pattern;
        // The Matcher is created once here, positioned before the first match.
        matcher = pattern.pattern().matcher(input);
    }

    public boolean find() {
        return matcher.find();
    }

    @Override
    public String group() {
        return matcher.group();
    }

    @Override
    public String group(int group) {
        // Group 0 is the whole match; a group that took no part in the match yields null.
        return matcher.group(group);
    }

    @Override
    public int groupCount() {
        return matcher.groupCount();
    }

    @Override
    public int start() {
        return matcher.start();
    }

    @Override
    public int start(int group) {
        // Returns -1 for a group that took no part in the match.
        return matcher.start(group);
    }

    @Override
    public int end() {
        return matcher.end();
    }

    @Override
    public int end(int group) {
        return matcher.end(group);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof PatternMatchResult)) {
            return false;
        }

        PatternMatchResult that = (PatternMatchResult) o;

        if (!pattern.equals(that.pattern)) {
            return false;
        }

        if (!matcher.equals(that.matcher)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return pattern.hashCode() ^ matcher.hashCode();
    }

    @Override
    public String toString() {
        // Gives the Matcher's state description, not the matched text.
        return matcher.toString();
    }
}

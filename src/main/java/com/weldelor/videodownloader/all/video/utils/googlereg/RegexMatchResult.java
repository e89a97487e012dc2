package com.weldelor.videodownloader.all.video.utils.googlereg;

import java.util.regex.MatchResult;

/**
 * A wrapper for a regex match.
 */
public interface RegexMatchResult extends MatchResult {
}

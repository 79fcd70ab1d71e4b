/* Stand-in for the mobile-ffmpeg library's log levels. */
package com.arthenica.mobileffmpeg;

/**
 * Only one level, unlike mobile-ffmpeg's full set.
 */
public enum Level {
    AV_LOG_INFO
}

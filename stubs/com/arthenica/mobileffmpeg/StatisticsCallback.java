/* Stand-in for the mobile-ffmpeg library's StatisticsCallback type, which the app only declares fields of. */
package com.arthenica.mobileffmpeg;

/**
 * No apply method, unlike mobile-ffmpeg's StatisticsCallback.
 */
public interface StatisticsCallback {
}

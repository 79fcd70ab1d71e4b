/* Stand-in for the mobile-ffmpeg library's LogCallback type, which the app only declares fields of. */
package com.arthenica.mobileffmpeg;

/**
 * No apply method, unlike mobile-ffmpeg's LogCallback.
 */
public interface LogCallback {
}

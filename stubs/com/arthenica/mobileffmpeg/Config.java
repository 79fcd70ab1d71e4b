/* Stand-in for the mobile-ffmpeg library's Config: only the log level that the app reads. */
package com.arthenica.mobileffmpeg;

public class Config {
    private static Level logLevel = Level.AV_LOG_INFO;

    public static Level getLogLevel() {
        return logLevel;
    }
}

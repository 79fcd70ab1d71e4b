/* Stand-in for the mobile-ffmpeg library's FFmpegExecution type, which the app only declares fields of. */
package com.arthenica.mobileffmpeg;

public class FFmpegExecution {
}

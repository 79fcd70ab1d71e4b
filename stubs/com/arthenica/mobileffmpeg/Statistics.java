/* Stand-in for the mobile-ffmpeg library's Statistics type, which the app only declares fields of. */
package com.arthenica.mobileffmpeg;

public class Statistics {
}

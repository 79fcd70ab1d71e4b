/* Stand-in for the mobile-ffmpeg library's callback type: told when an execution ends. */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}

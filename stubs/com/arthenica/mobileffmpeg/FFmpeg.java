/*
 * Stand-in for the mobile-ffmpeg library's FFmpeg entry point, which no registry here serves.
 * It runs the machine's own ffmpeg (Debian's package) as a process with the command's arguments.
 */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong nextId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();

    /** Starts ffmpeg with the space-separated arguments and calls back with its exit code. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        final long id = nextId.incrementAndGet();
        // Splitting on whitespace keeps no quoted argument together, unlike mobile-ffmpeg, which
        // honours quotes.
        String[] args = command.trim().split("\\s+");
        String[] argv = new String[args.length + 1];
        argv[0] = "ffmpeg";
        System.arraycopy(args, 0, argv, 1, args.length);
        final Process process;
        try {
            process = new ProcessBuilder(Arrays.asList(argv))
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (Exception e) {
            callback.apply(id, 1);
            return id;
        }
        running.put(id, process);
        Thread waiter = new Thread(() -> {
            int code;
            try {
                code = process.waitFor();
            } catch (InterruptedException e) {
                code = 255;
            }
            running.remove(id);
            callback.apply(id, code);
        });
        waiter.setDaemon(true);
        waiter.start();
        return id;
    }

    /** Stops the execution with SIGTERM, so that ffmpeg closes its output file, and waits for it. */
    public static void cancel(long executionId) {
        Process process = running.get(executionId);
        if (process == null)
            return;
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Writes debug messages to the Android log under the AppDebug tag, each prefixed with the calling
 * thread and the caller's file, line and method.
 */
package com.solvedex.musicplayer;

import android.util.Log;

public final class Logger {

    public static void log(String message){
        Log.d("AppDebug", buildLogMessage(message));
    }

    // prefixes the message with the thread and the caller's file, line and method
    private static String buildLogMessage(String message){
        // Index 4 skips the stack-walking frames, buildLogMessage and log. It therefore finds the
        // right caller only while this helper is reached through log alone.
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[4];
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        builder.append(Thread.currentThread().getName());
        builder.append(": ");
        builder.append(stackTrace.getFileName());
        builder.append(": ");
        builder.append(stackTrace.getLineNumber());
        builder.append(": ");
        builder.append(stackTrace.getMethodName());
        builder.append("() ");
        builder.append("] _____ ");
        builder.append(message);
        return builder.toString();
    }
}

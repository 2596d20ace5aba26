// Replacement for mobile-ffmpeg (not served): keeps the output of the last FFmpeg.execute run.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    static String lastCommandOutput = "";

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}

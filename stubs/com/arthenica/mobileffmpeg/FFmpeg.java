// Replacement for mobile-ffmpeg (not served): hands the same arguments to the machine's ffmpeg
// binary (Debian's package) and waits for it, so the encoding is real.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    /**
     * Runs ffmpeg with the arguments and returns its exit code (0 on success); its output is kept
     * for Config.printLastCommandOutput.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            Config.lastCommandOutput = output.toString();
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        }
    }
}

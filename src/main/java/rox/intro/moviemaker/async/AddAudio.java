/*
 * Runs one FFmpeg command in the background that joins the video of an existing file with a second
 * audio input, reading the audio from an offset and cutting the result to a set length. The
 * outcome goes back through a cast to EditPreviewActivity, so the Context passed in must be that
 * activity. On success Complete receives the output path, and on failure Failed is called.
 */
package rox.intro.moviemaker.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import rox.intro.moviemaker.EditPreviewActivity;
import rox.intro.moviemaker.MainActivity;
import rox.intro.moviemaker.R;

public class AddAudio extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String inputFile, audioStart, audioPathName, outputPath, VideoEnd, folder_path;

    public AddAudio(Context mContext, String inputFile, String audioStart, String audioPathName, String videoEnd, String outputPath) {
        this.mContext = mContext;
        this.inputFile = inputFile;
        this.audioStart = audioStart;
        this.audioPathName = audioPathName;
        VideoEnd = videoEnd;
        this.outputPath = outputPath;
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so a return
     * means it has finished; a null process also counts as finished.
     */
    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }
    @Override
    protected void onPreExecute() {
        Log.e("AddAudio","Start");
        super.onPreExecute();
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        File outFile = new File(outputPath);
        // The command has no -y flag, so any leftover file at the output path is removed first
        // rather than left for ffmpeg to meet.
        if (outFile.exists()) {
            outFile.delete();
        }
        // -ss placed before the second -i seeks only in that input. The video stream is copied,
        // audio is re-encoded to AAC, and -t caps the output length. For example, audioStart 5 and
        // VideoEnd 12 read the second input from 5 s on and give a 12 s file.
        int value = FFmpeg.execute(new String[]{
                "-i", inputFile,
                "-ss", "" + audioStart,
                "-i", audioPathName,
                "-c:v", "copy",
                "-c:a", "aac",
                "-strict", "experimental",
                "-t", "" + VideoEnd,
                "-preset", "ultrafast",
                outputPath
        });
        Config.printLastCommandOutput(value);
        // FFmpeg.execute returns 0 on success, and any other code counts as failure.
        if (value == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The input video and temp folder are deleted only once muxing has succeeded. A failed
        // mux drops its partial output and keeps them, so Done can be pressed again.
        if (aBoolean) {
            new File(inputFile).delete();
            MainActivity.deleteRecursive(new File(folder_path + File.separator + mContext.getResources().getString(R.string.temp_folder)));
            ((EditPreviewActivity) mContext).Complete(outputPath);
        } else {
            new File(outputPath).delete();
            ((EditPreviewActivity) mContext).Failed();
        }
        Log.e("AddAudio","End");
        super.onPostExecute(aBoolean);
    }
    public String getFFmpeg(Context mContext) {
        return getFilesDirectory(mContext).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context mContext) {
        return mContext.getFilesDir();
    }
}

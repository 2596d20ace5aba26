/*
 * Runs FFmpeg off the main thread to lay the logo image over the video at its top-left corner. The
 * result is re-encoded with libx264 into temp_logo.mp4 in the app folder on external storage. On
 * success the task deletes the input video and calls the activity's AddAudio with the new file; on
 * a non-zero exit it calls Failed.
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
import rox.intro.moviemaker.R;

/**
 * Background task that overlays the 1280x720 logo layer PNG on the video with FFmpeg, then hands
 * the output to AddAudio.
 */
public class AddLogo extends AsyncTask<Void, Void, Boolean> {
    /**
     * onPostExecute casts this to EditPreviewActivity, so the task must be built with that
     * activity.
     */
    Context mContext;
    String videoPath, logoPath, opath;

    public AddLogo(Context mContext, String videoPath, String logoPath) {
        this.mContext = mContext;
        this.videoPath = videoPath;
        this.logoPath = logoPath;
        // The output name is fixed, so each run replaces the previous output; -y lets FFmpeg
        // overwrite without asking.
        opath = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name) + File.separator + "temp_logo.mp4";
    }

    @Override
    protected void onPreExecute() {
        Log.e("AddLogo", "Start");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        int value = FFmpeg.execute(new String[]{
                "-y",
                "-i", videoPath,
                "-i", logoPath,
                "-filter_complex", "overlay=0:0",
                "-vcodec", "libx264",
                "-pix_fmt", "yuv420p",
                "-preset", "ultrafast",
                opath
        });
        Config.printLastCommandOutput(value);
        // The input is removed only after a zero exit code, so a failed run keeps the source
        // video.
        if (value == 0) {
            new File(videoPath).delete();
        }
        return value == 0;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.e("AddLogo", "End");
        if (aBoolean) {
            ((EditPreviewActivity) mContext).AddAudio(opath);
        } else {
            ((EditPreviewActivity) mContext).Failed();
        }
        super.onPostExecute(aBoolean);
    }
}

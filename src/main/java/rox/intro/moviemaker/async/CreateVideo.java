/*
 * Encodes a numbered JPEG sequence from the app's temp folder into temp.mp4 in the app folder on
 * external storage, running FFmpeg off the main thread. On success the path goes to
 * EditPreviewActivity.AddLogo, and otherwise Failed is called, so the Context passed in must be
 * that activity.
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

public class CreateVideo extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String fps, folder_path, opath;

    public CreateVideo(Context mContext, String fps) {
        this.mContext = mContext;
        this.fps = fps;
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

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
        Log.e("Create","Start");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final File f = new File(folder_path).getAbsoluteFile();
        if (!f.exists()) {
            // mkdir creates only this one level and its result is ignored, so a failure here shows
            // up later as a nonzero FFmpeg code.
            f.mkdir();
        }
        opath = f + File.separator + "temp.mp4";
        // %d reads unpadded numbers such as anim0.jpg and anim1.jpg, in numeric order until a
        // number is missing.
        String numWithNoLeadingZeroes = folder_path + "/" + mContext.getString(R.string.temp_folder) + "/temp/anim%d.jpg";
        // -r before -i sets the input rate, so each image lasts 1/fps seconds: 100 images at fps
        // "25" make a 4 s clip. -y overwrites an earlier temp.mp4, and yuv420p keeps the H.264
        // output playable by common players.
        int value = FFmpeg.execute(new String[]{
                "-y",
                "-r", fps,
                "-i", numWithNoLeadingZeroes,
                "-vcodec", "libx264",
                "-pix_fmt", "yuv420p",
                "-preset", "ultrafast",
                opath
        });
        Config.printLastCommandOutput(value);
        if (value == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.e("Create","End");
        if (aBoolean) {
            ((EditPreviewActivity) mContext).AddLogo(opath);
        } else {
            ((EditPreviewActivity) mContext).Failed();
        }
        super.onPostExecute(aBoolean);
    }

    public String getFFmpeg(Context mContext) {
        return getFilesDirectory(mContext).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context mContext) {
        return mContext.getFilesDir();
    }
}

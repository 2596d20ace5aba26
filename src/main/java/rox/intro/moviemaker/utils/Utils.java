/*
 * Scales bitmaps to fit a view and, off the main thread, copies a background asset into a temp
 * file on external storage before handing its path to the edit preview screen. The public static
 * fields hold values shared across screens. CopyBg writes the asset in doInBackground;
 * onPostExecute then stores the path in EditPreviewActivity.BGPath and, depending on pos, either
 * opens the preview or rebuilds two background views and reports back.
 */
package rox.intro.moviemaker.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rox.intro.moviemaker.EditPreviewActivity;
import rox.intro.moviemaker.R;
import rox.intro.moviemaker.SelBackground;
import rox.intro.moviemaker.SetThemeActivity;

public class Utils {
    public static Bitmap cropBit;
    public static Uri uri;
    public static String dsc, title;


    // Scales the bitmap to fit inside the view while keeping its aspect ratio.
    public static Bitmap bitmapResize(Bitmap ori_bm, View showView) {
        int showWidth = showView.getWidth();
        int showHeight = showView.getHeight();

        int ori_width = ori_bm.getWidth();
        int ori_height = ori_bm.getHeight();

        // Wide or square bitmaps fit the width first. For a 400x200 bitmap in a 300x300 view,
        // tempShowHeight = 300*200/400 = 150, which fits, so the result is 300x150; had it
        // overflowed, width shrinks by the same ratio. Integer division truncates.
        if (ori_width >= ori_height) {
            int tempShowHeight = (showWidth * ori_height) / ori_width;
            if (tempShowHeight > showHeight) {
                showWidth = (showHeight * showWidth) / tempShowHeight;
            } else {
                showHeight = tempShowHeight;
            }
        } else {
            // Tall bitmaps mirror this, fitting the height first. A view not yet laid out reports
            // zero size, and createScaledBitmap rejects a zero width or height.
            int tempShowWidth = (showHeight * ori_width) / ori_height;
            if (tempShowWidth > showWidth) {
                showHeight = (showWidth * showHeight) / tempShowWidth;
            } else {
                showWidth = tempShowWidth;
            }
        }
        return Bitmap.createScaledBitmap(ori_bm, showWidth, showHeight, true);
    }

    /**
     * pos chooses the follow-up after copying: 1 opens the preview with the theme at selpos, 2
     * refreshes both background images, and any other value only sets the path.
     */
    public static class CopyBg extends AsyncTask<String, String, String> {

        String bgopen;
        Context mContext;
        int pos, selpos;
        File mFile2;

        public CopyBg(Context context, String bg_open, int i, int sel_pos) {
            mContext = context;
            bgopen = bg_open;
            pos = i;
            selpos = sel_pos;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A copy that failed to open the asset or make the file cancels the task, so this
            // does not run and the path and screens stay as they were.
            EditPreviewActivity.BGPath = mFile2.getAbsolutePath();
            if (pos == 1) {
                Intent intent = new Intent(mContext, EditPreviewActivity.class);
                // selpos must be a valid index into SetThemeActivity.themelist.
                intent.putExtra("theme", SetThemeActivity.themelist.get(selpos).getName());
                mContext.startActivity(intent);
            }
            if (pos == 2) {
                // For pos 2 the context must be a SelBackground, or the cast below fails.
                EditPreviewActivity.build(EditPreviewActivity.BGPath, EditPreviewActivity.bg_img1);
                EditPreviewActivity.build(EditPreviewActivity.BGPath, EditPreviewActivity.bg_img2);
                ((SelBackground) mContext).setresult();

            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... aString) {


            mFile2 = new File(Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name) + "/" + mContext.getResources().getString(R.string.temp_folder));
            mFile2.mkdirs();
            // Every run reuses the one file name, so each copy targets the same path.
            mFile2 = new File(mFile2.getAbsoluteFile() + "/mybg.webp");
            try {
                mFile2.createNewFile();
                InputStream inputStream = mContext.getAssets().open(bgopen);
                EditPreviewActivity.writeMp4ToNative(mFile2, inputStream, false);
            } catch (IOException e) {
                e.printStackTrace();
                cancel(false);
            }

            return null;
        }
    }
}

/*
 * Home screen. It asks for storage permission and starts the create flow at SetTextActivity. In
 * onResume it rescans the app folder on external storage for files named video_*.mp4, and their
 * paths fill the shared videos list behind the grid. A tap passes the path at that position to
 * Video_Player in the "path" extra.
 */
package rox.intro.moviemaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import rox.intro.moviemaker.adapter.MyWorkAdapter;

/**
 * Start screen: Create leads to the title and description, and the grid lists the videos saved in
 * the app folder.
 */
public class MainActivity extends AppCompatActivity {
    GridView grid;
    /**
     * The adapter gets this list by reference. Clearing and refilling it in onResume, then
     * notifying, is how the grid updates.
     */
    ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the write permission is missing, this asks for both storage permissions under
            // request code 1. The screen goes on without waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SetTextActivity.class));
            }
        });

        grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new MyWorkAdapter(this, videos));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, Video_Player.class);
                // The index into videos matches the grid position because the adapter shows this
                // same list.
                intent.putExtra("path", videos.get(i));
                startActivity(intent);
            }
        });
    }

    // A video made while this screen was away shows up on return.
    @Override
    protected void onResume() {
        super.onResume();
        // The list is emptied first so each resume lists the folder afresh instead of adding the
        // same paths again.
        videos.clear();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).listFiles();
        // listFiles returns null when the folder does not exist yet or cannot be read, and the
        // grid is then left empty.
        if (files != null) {
            for (File file : files) {
                // Only names with both the prefix and the suffix pass, so temp_logo.mp4 or
                // temp.mp4 are skipped.
                if (file.getName().startsWith("video_") && file.getName().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        ((MyWorkAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are removed first because File.delete fails on a directory that still has
            // entries.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * The seek bars' thumb: the bitmap scaled to a square of 60/1080 of the screen width, like the
     * other sizes scaled from a 1080-pixel design.
     */
    public static Bitmap createThumb(Bitmap bitmap) {
        // Multiplying before dividing keeps integer precision. For example, a 720-pixel-wide
        // screen gives 720 * 60 / 1080 = 40, so the thumb is 40 by 40.
        int size = Resources.getSystem().getDisplayMetrics().widthPixels * 60 / 1080;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}

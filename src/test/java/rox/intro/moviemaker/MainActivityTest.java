/*
 * Robolectric test that MainActivity's grid lists only the video_*.mp4 files in the app folder. It
 * also checks that a tap plays the chosen path in Video_Player.
 */
package rox.intro.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void myWorkListsTheSavedVideosAndPlaysTheTappedOne() throws Exception {
        // The folder name must equal the app_name string, since onResume scans external storage
        // plus that name.
        File dir = new File(Environment.getExternalStorageDirectory(), "IntroMaker");
        dir.mkdirs();
        File first = new File(dir, "video_1.mp4"), second = new File(dir, "video_2.mp4");
        // temp.mp4 lacks the video_ prefix, so the grid should count two files.
        for (File file : new File[]{first, second, new File(dir, "temp.mp4")}) {
            assertTrue(file.createNewFile());
        }

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Asks for the storage that holds the videos.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        GridView grid = main.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The paths are compared as sets because listFiles gives no guaranteed order.
        assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())), new HashSet<>(main.videos));

        // Position 1 is checked against videos.get(1), not a fixed file, for the same reason.
        grid.performItemClick(null, 1, 1);
        // The permission request was already taken off the queue above, so this is the player
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Video_Player.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.videos.get(1), intent.getStringExtra("path"));

        Video_Player player = Robolectric.buildActivity(Video_Player.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(main.videos.get(1), video.getVideoPath());
        // The shadow records that start was called after the path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}

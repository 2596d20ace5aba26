package rox.intro.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rox.intro.moviemaker.utils.Utils;

/**
 * Helpers that drive the app as a user and the device would: the main looper and its clock run
 * while background tasks finish.
 */
class Steps {
    /** Runs the main looper, its clock going on 16 ms a turn, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition, long seconds) throws InterruptedException {
        // The deadline uses the wall clock, because idleFor moves only the looper's fake clock
        // while background threads run in real time.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each turn is one 60 Hz frame, the only way frames come while the Choreographer is
            // paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Gives background threads real time between turns.
            Thread.sleep(5);
        }
    }

    /** The next activity that the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Peeking leaves the intent in place until it is there; getNextStartedActivity then takes
        // it.
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null, 30);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The app folder that the code names after app_name. */
    static String appFolder() {
        return Environment.getExternalStorageDirectory() + "/IntroMaker";
    }

    /** Lists a song in the device's media store, as "First.mp3" under Music/, with no file. */
    static void addSong(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // The file name is the first word of the title: "Night song" gives Night.mp3.
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title.split(" ")[0] + ".mp3");
        // Only the row is written, so opening the song's file fails.
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Opens the editor on theme N the way the app does: both texts typed, the text and theme
     * screens open, the theme tapped; then waits for the editor to be on the screen.
     */
    static ActivityController<EditPreviewActivity> openEditor(int theme) throws InterruptedException {
        // Frames come only as the test's clock goes on, so a running animation cannot hold the
        // looper (and the clock) running on its own.
        ShadowChoreographer.setPaused(true);
        // logobit is static and lives across tests in one JVM, so a logo from an earlier test
        // would show.
        EditPreviewActivity.logobit = null;
        // The host's answer for the length of the default music, which the editor plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(appFolder() + "/.temp/my_music.mp3"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // These statics stand for the texts a user types on the text screen.
        Utils.title = "My Channel";
        Utils.dsc = "Videos every week";
        Robolectric.buildActivity(SetTextActivity.class).setup();
        SetThemeActivity themes = Robolectric.buildActivity(SetThemeActivity.class).setup().get();
        ((GridView) themes.findViewById(R.id.grid)).performItemClick(null, theme - 1, theme - 1);
        // The editor starts with the intent the theme tap sent, as on a device.
        ActivityController<EditPreviewActivity> editor = Robolectric.buildActivity(EditPreviewActivity.class, nextStarted(themes)).setup();
        // As a user sees it: the first preview plays and the screen is drawn, capture under way.
        waitFor("the editor on theme " + theme, () -> editor.get().playing && editor.get().copyBitmap != null, 30);
        return editor;
    }

    /** Taps the editor's button and opens the picker it starts, as the editor leaves the screen. */
    static <T extends Activity> T openPicker(ActivityController<EditPreviewActivity> editor, int button, Class<T> type) throws InterruptedException {
        editor.get().findViewById(button).performClick();
        Intent request = nextStarted(editor.get());
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The editor is paused while the picker covers it, and pick resumes it.
        editor.pause();
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Taps a row of the picker, waits for it to finish, and brings its result to the editor. */
    static void pick(ActivityController<EditPreviewActivity> editor, Activity picker, int position) throws InterruptedException {
        // The music picker shows a list, and the other pickers show a grid.
        AdapterView<?> list = picker.findViewById(picker instanceof MusicListActivity ? R.id.list : R.id.grid);
        list.performItemClick(null, position, position);
        waitFor("the picker to finish", picker::isFinishing, 30);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The request intent lets the shadow find the request code the editor used. Only RESULT_OK
        // is passed, with no result data.
        shadowOf(editor.get()).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);
        editor.resume();
    }
}

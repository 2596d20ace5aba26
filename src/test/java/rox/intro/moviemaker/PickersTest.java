/*
 * Drives the editor's background, music and logo pickers through the Steps helpers on Robolectric
 * with native drawing, and checks what each pick changes in the editor. Each test opens an editor
 * into the controller field, taps one of its buttons to open a picker, picks a row and hands the
 * result back to the editor. closeEditor then ends that editor after the test. Several checks read
 * static fields of EditPreviewActivity (complete, BGPath, AudioPath, bg_img1, bg_img2). The logo
 * test builds its own multi-pointer events with touch() for drag, pinch and turn gestures.
 */
package rox.intro.moviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {
    /**
     * Holds the editor the current test opened, so closeEditor can end its lifecycle after the
     * test.
     */
    ActivityController<EditPreviewActivity> controller;

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    static int centre(ImageView view) {
        // Reads pixel (1,1) of the source bitmap behind a preview; the cast holds only once the
        // preview shows a RoundedDrawable.
        return ((RoundedDrawable) view.getDrawable()).getSourceBitmap().getPixel(1, 1);
    }

    @Test
    public void aPickedBackgroundReplacesTheTempOneInBothPreviewsAndCaptureStartsAgain() throws Exception {
        controller = Steps.openEditor(1);
        // Waits up to 120 seconds for the capture started by openEditor to finish before a
        // background is picked.
        Steps.waitFor("the frames", () -> EditPreviewActivity.complete, 120);
        SelBackground backgrounds = Steps.openPicker(controller, R.id.background, SelBackground.class);
        EditPreviewActivity editor = controller.get();
        // The background grid must list 12 entries.
        assertEquals(12, ((AdapterView<?>) backgrounds.findViewById(R.id.grid)).getCount());
        // Picks by name, as the index of "bg11.png" in the picker's bgs array, so the test does
        // not rely on grid order.
        Steps.pick(controller, backgrounds, Arrays.asList(backgrounds.bgs).indexOf("bg11.png"));

        try (InputStream asset = editor.getAssets().open("bgs/bg11.png")) {
            // The picked asset must be copied byte for byte to the file at BGPath.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(EditPreviewActivity.BGPath)));
        }
        // The instanceof check comes first so centre's cast cannot throw while a preview still
        // holds another drawable; both previews must then show the expected colour at (1,1).
        Steps.waitFor("both previews rebuilt", () -> EditPreviewActivity.bg_img1.getDrawable() instanceof RoundedDrawable
                && centre(EditPreviewActivity.bg_img1) == Color.parseColor("#C62828")
                && centre(EditPreviewActivity.bg_img2) == Color.parseColor("#C62828"), 30);
        // complete going back to false and editor.i rising above 0 show that capture starts again
        // with the new background.
        assertFalse(EditPreviewActivity.complete);
        Steps.waitFor("capture to start again", () -> editor.i > 0, 30);
    }

    @Test
    public void theSearchNarrowsTheSongsAndATapMakesThatSongTheMusic() throws Exception {
        // The device's media store holds three songs.
        for (String song : new String[]{"Morning Song", "Evening Tune", "Night song"}) {
            // Each song is listed as its first word plus ".mp3" under Music/, e.g. "Night song"
            // becomes Music/Night.mp3.
            Steps.addSong(song);
        }
        controller = Steps.openEditor(1);
        MusicListActivity music = Steps.openPicker(controller, R.id.music, MusicListActivity.class);
        AdapterView<?> list = music.findViewById(R.id.list);
        assertEquals(3, list.getCount());

        ((EditText) music.findViewById(R.id.search)).setText("SONG");
        // "SONG" keeps "Morning Song" and "Night song" but drops "Evening Tune", so the search
        // ignores case and the count falls from 3 to 2.
        assertEquals(2, list.getCount());
        Steps.pick(controller, music, 1);
        // Row 1 of the narrowed list must be "Night song", so AudioPath must then name
        // Music/Night.mp3.
        assertTrue(EditPreviewActivity.AudioPath, EditPreviewActivity.AudioPath.contains("/Music/Night"));
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1, … in order; e.g. touch(ACTION_MOVE, 0, 0,
     * 100, 0) gives two pointers at (0,0) and (100,0). An odd trailing value is dropped by the
     * integer division.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int p = 0; p < count; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPickedLogoShowsScaledAndMovesUnderTheFingers() throws Exception {
        controller = Steps.openEditor(1);
        LogosActivity logos = Steps.openPicker(controller, R.id.logos, LogosActivity.class);
        EditPreviewActivity editor = controller.get();
        assertEquals(4, ((AdapterView<?>) logos.findViewById(R.id.grid)).getCount());
        Steps.pick(controller, logos, 0);
        ImageView logo = editor.findViewById(R.id.logo);
        // Expected width scales 200 px by screen width over 1080: a 1080-pixel screen gives 200, a
        // 540-pixel one gives 100.
        int size = 200 * editor.getResources().getDisplayMetrics().widthPixels / 1080;
        assertEquals(size, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // One finger drags it by the finger's way.
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 40));
        // The finger went from (10,10) to (60,40), so the logo must move by (50,30).
        assertEquals(50, logo.getTranslationX(), 0.01);
        assertEquals(30, logo.getTranslationY(), 0.01);

        // Two fingers moving apart scale it; in a new gesture, turning about each other rotates it.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // secondDown carries pointer index 1 in the action's index bits, so this event lands the
        // second finger at (50,0).
        logo.dispatchTouchEvent(touch(secondDown, 0, 0, 50, 0));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        // The fingers' distance went from 50 to 100, so the scale doubles.
        assertEquals(2, logo.getScaleX(), 0.01);
        // In the new gesture the distance stays 100, but the line from the first finger to the
        // second turns from (100,0) to (0,100), a quarter turn.
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        logo.dispatchTouchEvent(touch(secondDown, 0, 0, 100, 0));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        assertEquals(90, logo.getRotation(), 0.01);
        // The scale from the earlier pinch is kept. The first finger stays at (0,0) in both
        // gestures, and the translation must still be the drag's 50.
        assertEquals(2, logo.getScaleY(), 0.01);
        assertEquals(50, logo.getTranslationX(), 0.01);
    }
}

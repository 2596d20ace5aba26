/*
 * Robolectric tests of EditPreviewActivity, opened per theme through Steps.openEditor. They cover
 * preview playback and particles, the title and description tabs with their length limits and size
 * bars, and the Done button. They also cover the font, colour and shadow dialogs. The idle helper
 * advances simulated time on the main looper, so delayed work such as the end of the preview
 * happens without real waiting.
 */
package rox.intro.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import rox.intro.moviemaker.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Each test sets this field, and closeEditor pauses, stops and destroys it after the test.
     */
    ActivityController<EditPreviewActivity> controller;

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static float sp(float size) {
        // getTextSize reports pixels, so expected sizes are converted from sp with the same
        // display metrics; sp(25) is the pixel size of a 25sp text.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, Resources.getSystem().getDisplayMetrics());
    }

    @Test
    public void everyThemeOpensAndPlaysOnePreviewPass() throws Exception {
        for (int theme = 1; theme <= 10; theme++) {
            controller = Steps.openEditor(theme);
            EditPreviewActivity editor = controller.get();
            // A short idle lets the started preview begin before it is checked.
            idle(100);
            assertTrue(editor.mediaPlayer.isPlaying());
            // Only themes 7, 9 and 10 are expected to add particle views, and theme 9 is expected
            // to have no title animation.
            if (theme == 7 || theme == 9 || theme == 10) {
                assertTrue("particles of theme " + theme, editor.star_lay1.getChildCount() > 0);
            }
            if (theme != 9) {
                assertNotNull(editor.txt_title1.getAnimation());
            }
            // The banner is made and loaded on the ads stand-in.
            assertTrue(((ViewGroup) editor.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
            // After four seconds, the single preview pass is expected to have ended and its
            // particles to be removed.
            idle(4000);
            assertFalse(editor.playing);
            assertEquals(0, editor.star_lay1.getChildCount());
            // Themes 1 to 9 are closed here. The last controller is left for closeEditor so it is
            // not destroyed twice.
            if (theme < 10) {
                closeEditor();
            }
        }
    }

    @Test
    public void playPauseStartsAndStopsThePreview() throws Exception {
        controller = Steps.openEditor(7);
        EditPreviewActivity editor = controller.get();
        // Waits out the automatic first pass so the click starts a fresh one.
        idle(4000);
        editor.play_pause.performClick();
        idle(100);
        assertTrue(editor.playing);
        assertTrue(editor.mediaPlayer.isPlaying());
        assertTrue(editor.star_lay1.getChildCount() > 0);
        // The drawable is identified by the resource it was created from: pause while playing,
        // play after stopping.
        assertEquals(R.drawable.sc4_pause_click, shadowOf(editor.play_pause.getDrawable()).getCreatedFromResId());

        editor.play_pause.performClick();
        assertFalse(editor.playing);
        assertFalse(editor.mediaPlayer.isPlaying());
        assertEquals(0, editor.star_lay1.getChildCount());
        assertEquals(R.drawable.sc4_play_click, shadowOf(editor.play_pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsFillTheTextBoxItsLimitAndTheSizeBar() throws Exception {
        controller = Steps.openEditor(1);
        EditPreviewActivity editor = controller.get();
        // The text is 61 characters, longer than both limits, so each tab's cut-off length shows.
        String longText = "0123456789012345678901234567890123456789012345678901234567890";

        editor.for_dsc.performClick();
        assertEquals("Videos every week", editor.current_text.getText().toString());
        // The description tab is expected to give a size bar up to 40 and a 50-character limit.
        // The title tab gives 50 and 20.
        assertEquals(40, editor.size_seek.getMax());
        editor.current_text.setText(longText);
        assertEquals(50, editor.current_text.length());

        editor.for_title.performClick();
        assertEquals("My Channel", editor.current_text.getText().toString());
        assertEquals(50, editor.size_seek.getMax());
        // Switching tabs shows each text's size and changes neither.
        assertEquals("Size 25", editor.size_text.getText().toString());
        assertEquals(25, editor.size_seek.getProgress());
        assertEquals(sp(25), editor.txt_title1.getTextSize(), 0.01);
        assertEquals(sp(20), editor.txt_dsc1.getTextSize(), 0.01);
        editor.current_text.setText(longText);
        assertEquals(20, editor.current_text.length());
    }

    @Test
    public void doneStoresANonEmptyTextInBothLayoutsAndRefusesAnEmptyOne() throws Exception {
        controller = Steps.openEditor(2);
        EditPreviewActivity editor = controller.get();
        editor.current_text.setText("New Title");
        editor.done_text.performClick();
        assertEquals("New Title", Utils.title);
        assertEquals("New Title", editor.txt_title1.getText().toString());
        // Done is expected to clear the static complete flag, so earlier captured frames count as
        // stale.
        assertFalse(EditPreviewActivity.complete);
        // Capture starts again a second later, with the new text in the captured layout.
        idle(1000);
        assertEquals("New Title", editor.txt_title2.getText().toString());
        assertEquals(0, editor.i);

        editor.for_dsc.performClick();
        // An empty description must raise the error and leave Utils.dsc at its old value.
        editor.current_text.setText("");
        editor.done_text.performClick();
        assertEquals("Invalid Value", editor.current_text.getError().toString());
        assertEquals("Videos every week", Utils.dsc);
    }

    @Test
    public void sizeBarChangesBothLayoutsTextAboveItsMinimum() throws Exception {
        controller = Steps.openEditor(3);
        EditPreviewActivity editor = controller.get();
        // A title size of 40 reaches both layouts, and 9 is expected to be refused, leaving 40.
        // The description then accepts 5 but refuses 4, and the title stays at 40.
        editor.size_seek.setProgress(40);
        assertEquals(sp(40), editor.txt_title1.getTextSize(), 0.01);
        assertEquals(sp(40), editor.txt_title2.getTextSize(), 0.01);
        editor.size_seek.setProgress(9);
        assertEquals(sp(40), editor.txt_title1.getTextSize(), 0.01);

        editor.for_dsc.performClick();
        editor.size_seek.setProgress(5);
        assertEquals(sp(5), editor.txt_dsc1.getTextSize(), 0.01);
        assertEquals(sp(5), editor.txt_dsc2.getTextSize(), 0.01);
        editor.size_seek.setProgress(4);
        assertEquals(sp(5), editor.txt_dsc2.getTextSize(), 0.01);
        assertEquals(sp(40), editor.txt_title1.getTextSize(), 0.01);
    }

    @Test
    public void fontDialogListsTheFontsAndAppliesTheTappedOne() throws Exception {
        controller = Steps.openEditor(4);
        EditPreviewActivity editor = controller.get();
        Typeface before = editor.txt_dsc1.getTypeface();
        editor.for_dsc.performClick();
        editor.text_font.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // The list is expected to have one row per file in the font_style asset folder.
        assertEquals(editor.getAssets().list("font_style").length, list.getAdapter().getCount());

        // Row 2's font is expected on both description layouts and not on the title, and the
        // dialog is expected to be dismissed.
        list.performItemClick(null, 2, 2);
        assertNotEquals(before, editor.txt_dsc1.getTypeface());
        assertSame(editor.txt_dsc1.getTypeface(), editor.txt_dsc2.getTypeface());
        assertNotEquals(editor.txt_dsc1.getTypeface(), editor.txt_title1.getTypeface());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colourDialogAppliesThePickedColourToBothLayouts() throws Exception {
        controller = Steps.openEditor(5);
        EditPreviewActivity editor = controller.get();
        editor.text_color.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.findViewById(R.id.picker);
        // The picker opens on the text's current colour, white.
        assertEquals(Color.WHITE, picker.getOldCenterColor());
        picker.setColor(Color.rgb(0, 200, 83));
        dialog.findViewById(R.id.ok).performClick();
        // The check compares with the picker's own value instead of the rgb constant, so it holds
        // whatever colour the picker settled on.
        assertEquals(picker.getColor(), editor.txt_title1.getCurrentTextColor());
        assertEquals(picker.getColor(), editor.txt_title2.getCurrentTextColor());
        assertNotEquals(Color.WHITE, editor.txt_title1.getCurrentTextColor());
        assertFalse(dialog.isShowing());
    }

    /** Touches the bar at a fraction of its width, as a finger would. */
    static void touch(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // The point falls inside the padding, on the track. With a width of 200 and paddings of
        // 10, a fraction of 0.8 gives 10 + 0.8 * 180 = 154.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at one point with the same timestamps make a tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void shadowDialogAppliesStrokeOffsetAndColourOnOkAndDropsThemOnCancel() throws Exception {
        controller = Steps.openEditor(6);
        EditPreviewActivity editor = controller.get();
        editor.text_shadow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(100);
        // A touch at 0.8 of the track is expected to set a stroke radius of 8.
        touch(dialog.findViewById(R.id.stroke_seek), 0.8f);
        ((SeekBar) dialog.findViewById(R.id.x_seek)).setProgress(15);
        ((SeekBar) dialog.findViewById(R.id.y_seek)).setProgress(3);
        // This opens the nested colour picker, whose OK changes only the preview text's shadow
        // colour at this stage.
        dialog.findViewById(R.id.current_color).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ((ColorPicker) colours.findViewById(R.id.picker)).setColor(Color.RED);
        colours.findViewById(R.id.ok).performClick();
        TextView preview = dialog.findViewById(R.id.preview_text);
        assertEquals(Color.RED, preview.getShadowColor());
        // Nothing reaches the texts before OK.
        assertEquals(3, editor.txt_title1.getShadowRadius(), 0.01);

        dialog.findViewById(R.id.ok).performClick();
        for (TextView text : new TextView[]{editor.txt_title1, editor.txt_title2}) {
            // Each expected offset is its bar's progress less 10: 15 gives 5, and 3 gives -7.
            assertEquals(8, text.getShadowRadius(), 0.01);
            assertEquals(5, text.getShadowDx(), 0.01);
            assertEquals(-7, text.getShadowDy(), 0.01);
            assertEquals(Color.RED, text.getShadowColor());
        }

        editor.text_shadow.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.x_seek)).setProgress(0);
        // Cancel must drop the moved bar, so the offset stays 5.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(5, editor.txt_title1.getShadowDx(), 0.01);
    }
}

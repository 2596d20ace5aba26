/*
 * Takes the editor through to a finished video and inspects the file it writes with the host's
 * ffprobe and ffmpeg, which must be on the path. pressDone waits for the 60 captured frames, gives
 * the shadow media player a 4-second length for the temporary video, and taps Done. done then
 * checks the intent that starts the player, the final file's name and folder, and that the
 * temporary video and the .temp folder are gone. The tests cover a theme-7 video with music, a
 * song whose file is missing, and a dragged logo, whose place pixel and near check in the last
 * frame.
 */
package rox.intro.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    static String run(String... command) throws IOException, InterruptedException {
        // Merges error output into standard output and reads it all before waitFor; any non-zero
        // exit fails with that output as the message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Waits for the 60 frames and presses Done. */
    static void pressDone(EditPreviewActivity editor, String tempVideo) throws Exception {
        Steps.waitFor("the frames", () -> EditPreviewActivity.complete, 180);
        // Capture must leave exactly 60 files in .temp/temp.
        assertEquals(60, new File(Steps.appFolder() + "/.temp/temp").list().length);
        // The host's answer for the length of the encoded video: 60 frames at 15 fps.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tempVideo), new ShadowMediaPlayer.MediaInfo(4000, 0));
        editor.findViewById(R.id.done).performClick();
    }

    /** Waits for the 60 frames, presses Done and returns what starts the player on the video. */
    static Intent done(EditPreviewActivity editor, String tempVideo) throws Exception {
        pressDone(editor, tempVideo);
        Intent intent = Steps.nextStarted(editor);
        assertEquals(Video_Player.class.getName(), intent.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        String path = intent.getStringExtra("path");
        // The name must be "video_", digits and ".mp4", e.g. video_1234.mp4, directly in the app
        // folder.
        assertTrue(path, new File(path).getName().matches("video_\\d+\\.mp4"));
        assertEquals(Steps.appFolder(), new File(path).getParent());
        // Both the temporary video and the frame folder must be deleted once the video is made.
        assertFalse(new File(tempVideo).exists());
        assertFalse(new File(Steps.appFolder() + "/.temp").exists());
        return intent;
    }

    @Test
    public void doneMakesAFourSecondH264VideoWithTheMusicAndPlaysIt() throws Exception {
        ActivityController<EditPreviewActivity> controller = Steps.openEditor(7);
        Intent intent = done(controller.get(), Steps.appFolder() + "/temp.mp4");
        String video = intent.getStringExtra("path");

        // default=nw=1 prints bare key=value lines without section wrappers, so the video stream's
        // codec, width and height appear as consecutive lines.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height:format=duration", "-of", "default=nw=1", video);
        assertTrue(probe, probe.contains("codec_name=h264\nwidth=1280\nheight=720"));
        assertTrue(probe, probe.contains("codec_name=aac"));
        // (?s) lets . cross line ends, so only the number after duration= is kept, e.g.
        // "duration=4.000000" gives 4.0, which must be within 0.2 of 4.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(4, seconds, 0.2);

        Video_Player player = Robolectric.buildActivity(Video_Player.class, intent).setup().get();
        // The player's VideoView must be given the same path.
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
    }

    @Test
    public void aSongWhoseFileIsGoneEndsTheWaitWithAMessageAndKeepsTheFramesAndTheVideo() throws Exception {
        // The media store lists a song whose file is not on the device.
        Steps.addSong("Lost Song");
        ActivityController<EditPreviewActivity> controller = Steps.openEditor(1);
        EditPreviewActivity editor = controller.get();
        // Row 0 is the only listed song, "Lost Song", whose file does not exist.
        Steps.pick(controller, Steps.openPicker(controller, R.id.music, MusicListActivity.class), 0);

        pressDone(editor, Steps.appFolder() + "/temp.mp4");
        // A toast marks that making the video failed.
        Steps.waitFor("the message", () -> ShadowToast.shownToastCount() > 0, 60);
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog is closed, the editor stays, no player starts, and
        // both temp.mp4 and the 60 frames are kept.
        assertFalse(editor.progress.isShowing());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(new File(Steps.appFolder() + "/temp.mp4").exists());
        assertEquals(60, new File(Steps.appFolder() + "/.temp/temp").list().length);
    }

    /** The colour of one pixel of the video's last frame, as 0xRRGGBB. */
    static int pixel(String video, int x, int y) throws Exception {
        // -sseof -0.5 seeks half a second before the end; one frame is decoded as raw rgb24 to
        // standard output, 3 bytes per pixel, row after row.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-sseof", "-0.5", "-i", video, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        // Byte offset in a 1280-wide frame, e.g. (10,2) gives (2 × 1280 + 10) × 3 = 7710.
        int at = (y * 1280 + x) * 3;
        // & 0xff turns each signed byte into 0..255 before it is shifted into place.
        return (rgb[at] & 0xff) << 16 | (rgb[at + 1] & 0xff) << 8 | (rgb[at + 2] & 0xff);
    }

    /**
     * Compares the three 8-bit channels and allows up to 24 of difference in each, since H.264 is
     * lossy; e.g. 0xFFD600 and 0xF0E010 differ by 15, 10 and 16, so they count as near.
     */
    static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aPickedLogoIsLaidOverTheVideoWhereItWasDragged() throws Exception {
        ActivityController<EditPreviewActivity> controller = Steps.openEditor(1);
        EditPreviewActivity editor = controller.get();
        Steps.pick(controller, Steps.openPicker(controller, R.id.logos, LogosActivity.class), 0);
        // Dragged up and left, clear of the centred texts.
        View logo = editor.findViewById(R.id.logo), layer = editor.findViewById(R.id.logo_lay);
        // The drag is sized from the views, so it must wait until they have been laid out.
        Steps.waitFor("the logo's layout", () -> logo.getWidth() > 0, 10);
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A one-finger drag from (0,0) by a third of the layer's width to the left and a quarter
        // of its height upward.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -layer.getWidth() / 3f, -layer.getHeight() / 4f, 0));
        // getX and getY include the translation, so this is the dragged logo's centre in the
        // layer.
        float centreX = logo.getX() + logo.getWidth() / 2f, centreY = logo.getY() + logo.getHeight() / 2f;

        String video = done(editor, Steps.appFolder() + "/temp_logo.mp4").getStringExtra("path");
        // Scales the centre from the layer's size to the 1280×720 video, e.g. 120 in a 720-wide
        // layer gives x = 213.
        int x = (int) (centreX * 1280 / layer.getWidth()), y = (int) (centreY * 720 / layer.getHeight());
        int background = 0x1565C0, logoColour = 0xFFD600;
        assertTrue(Integer.toHexString(pixel(video, x, y)), near(logoColour, pixel(video, x, y)));
        // Away from the logo the frame shows through.
        assertTrue(Integer.toHexString(pixel(video, 1280 - x, y)), near(background, pixel(video, 1280 - x, y)));
    }
}

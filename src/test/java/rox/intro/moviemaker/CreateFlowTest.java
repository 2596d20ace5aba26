/*
 * Robolectric tests of the create flow, which runs from MainActivity's Create button through
 * SetTextActivity into SetThemeActivity. They check that a theme tap opens EditPreviewActivity
 * with the theme name and the copied background. They also check that an empty field blocks the
 * next step.
 */
package rox.intro.moviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import rox.intro.moviemaker.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class CreateFlowTest {
    @Test
    public void createTakesBothTextsThenOpensTheEditorOnTheTappedTheme() throws Exception {
        // With the permission granted, MainActivity starts no permission request, so the next
        // started activity is the text screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.create).performClick();
        SetTextActivity text = Robolectric.buildActivity(SetTextActivity.class, Steps.nextStarted(main)).setup().get();
        ((EditText) text.findViewById(R.id.title)).setText("My Channel");
        ((EditText) text.findViewById(R.id.dsc)).setText("Videos every week");
        text.findViewById(R.id.next).performClick();

        Intent themes = Steps.nextStarted(text);
        assertEquals(SetThemeActivity.class.getName(), themes.getComponent().getClassName());
        SetThemeActivity theme = Robolectric.buildActivity(SetThemeActivity.class, themes).setup().get();
        GridView grid = theme.findViewById(R.id.grid);
        assertEquals(10, grid.getAdapter().getCount());
        // Position 2 is the third theme. So the extra must be "Theme 3", and the file at BGPath
        // must match bgs/theme3.png byte for byte.
        grid.performItemClick(null, 2, 2);

        Intent editor = Steps.nextStarted(theme);
        assertEquals(EditPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Theme 3", editor.getStringExtra("theme"));
        try (InputStream asset = theme.getAssets().open("bgs/theme3.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(EditPreviewActivity.BGPath)));
        }
        assertEquals("My Channel", Utils.title);
        assertEquals("Videos every week", Utils.dsc);
    }

    @Test
    public void anEmptyFieldStaysOnTheScreenWithItsError() {
        // Utils fields are static and may keep values from an earlier test. Clearing them lets the
        // null check below show that nothing was stored.
        Utils.title = Utils.dsc = null;
        SetTextActivity text = Robolectric.setupActivity(SetTextActivity.class);
        EditText title = text.findViewById(R.id.title), dsc = text.findViewById(R.id.dsc);

        // Only the description is filled, so the title error comes first.
        dsc.setText("Videos every week");
        text.findViewById(R.id.next).performClick();
        assertEquals("Invalid Value", title.getError().toString());

        title.setText("My Channel");
        dsc.setText("");
        text.findViewById(R.id.next).performClick();
        assertEquals("Invalid Value", dsc.getError().toString());

        // Neither click started a screen or closed this one.
        assertNull(shadowOf(text).getNextStartedActivity());
        assertNull(Utils.title);
        assertFalse(text.isFinishing());
    }
}

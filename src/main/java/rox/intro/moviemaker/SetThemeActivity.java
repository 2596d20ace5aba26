/*
 * Builds ten themes named "Theme 1" to "Theme 10", with assets theme1.png to theme10.png, and
 * shows them in a grid. A tap runs Utils.CopyBg on that theme's file under "bgs/", passing 1 and
 * the tapped position.
 */
package rox.intro.moviemaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import rox.intro.moviemaker.adapter.ThemeAdapter;
import rox.intro.moviemaker.utils.Theme;
import rox.intro.moviemaker.utils.Utils;

/**
 * Shows the 10 themes; a tap copies that theme's background and opens the editor with it.
 */
public class SetThemeActivity extends AppCompatActivity {
    /**
     * The list is static and rebuilt in every onCreate, so it holds the ten entries of the latest
     * instance instead of growing.
     */
    public static ArrayList<Theme> themelist;
    // Finished by the editor once the video is being made.
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_theme);
        mActivity = this;

        themelist = new ArrayList<>();
        for (int n = 1; n <= 10; n++) {
            themelist.add(new Theme("Theme " + n, "theme" + n + ".png"));
        }

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ThemeAdapter(this, themelist));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // For example, position 2 copies "bgs/theme3.png".
                new Utils.CopyBg(SetThemeActivity.this, "bgs/" + themelist.get(position).getAssetName(), 1, position).execute();
            }
        });
    }
}

package rox.intro.moviemaker;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import rox.intro.moviemaker.adapter.BgAdapter;
import rox.intro.moviemaker.utils.Utils;

/**
 * Grid of the backgrounds in the "bgs" assets; a tap copies the chosen one over the editor's
 * background and returns.
 */
public class SelBackground extends AppCompatActivity {
    /**
     * Asset names in the grid's order; the tapped position picks the file copied.
     */
    String[] bgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_background);

        try {
            bgs = getAssets().list("bgs");
        } catch (IOException e) {
            // An unreadable folder leaves an empty grid.
            bgs = new String[0];
        }
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new BgAdapter(this, bgs));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                new Utils.CopyBg(SelBackground.this, "bgs/" + bgs[position], 2, position).execute();
            }
        });
    }

    /**
     * The frames on disk show the old background, so they are marked stale; the editor captures
     * them again when it resumes.
     */
    public void setresult() {
        // Cleared before finishing, so the flag is already false when the editor resumes.
        EditPreviewActivity.complete = false;
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Lists the files under the "logos" asset folder in a grid. A tap decodes the picked file into
 * EditPreviewActivity's static logobit and closes with RESULT_OK. The bitmap travels through that
 * static field, and no data goes into the result intent.
 */
package rox.intro.moviemaker;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import rox.intro.moviemaker.adapter.LogoAdapter;

/**
 * Grid of the logos in the "logos" assets; a tap hands the decoded logo to the editor.
 */
public class LogosActivity extends AppCompatActivity {
    String[] logos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logos);

        try {
            logos = getAssets().list("logos");
        } catch (IOException e) {
            // A missing or unreadable folder gives an empty grid instead of a null array for the
            // adapter.
            logos = new String[0];
        }
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new LogoAdapter(this, logos));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the same array the adapter was built from, and
                // try-with-resources closes the stream.
                try (InputStream in = getAssets().open("logos/" + logos[position])) {
                    EditPreviewActivity.logobit = BitmapFactory.decodeStream(in);
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This runs even after a read failure. In that case no result was set, so the
                // caller gets RESULT_CANCELED.
                finish();
            }
        });
    }
}

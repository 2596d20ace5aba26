/*
 * Reads each audio entry's title and file path from MediaStore, sorted by title, into songs. It
 * shows them through SongAdapter and narrows the list as the search field changes. A tap stores
 * the song's path in EditPreviewActivity's static AudioPath and finishes with RESULT_OK, so the
 * caller learns of the choice through that field.
 */
package rox.intro.moviemaker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import rox.intro.moviemaker.adapter.SongAdapter;
import rox.intro.moviemaker.utils.Songs;

/**
 * Lists the device's songs with a title search; a tap makes that song the intro's music.
 */
public class MusicListActivity extends AppCompatActivity {
    ArrayList<Songs> songs = new ArrayList<>();
    SongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.TITLE);
        // With no cursor the list is simply left empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns follow the projection order: index 0 is TITLE and index 1 is DATA, the
                // file path.
                songs.add(new Songs(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }

        // The adapter filters "songs" in place, so a position always names the row shown.
        adapter = new SongAdapter(this, songs);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EditPreviewActivity.AudioPath = songs.get(i).getPath();
                setResult(RESULT_OK);
                finish();
            }
        });

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This is called on every edit, so the list is refiltered per keystroke with the
                // whole current text.
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}

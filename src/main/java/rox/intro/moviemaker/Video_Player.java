package rox.intro.moviemaker;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video whose file path comes in the "path" extra.
 */
public class Video_Player extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView video = (VideoView) findViewById(R.id.video);
        // Playback starts at once; nothing here waits for the file to be prepared.
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}

/*
 * Collects a non-empty title and description and stores them in Utils' static title and dsc
 * fields. It then starts SetThemeActivity.
 */
package rox.intro.moviemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import rox.intro.moviemaker.utils.Utils;

/**
 * Takes the intro's title and description, then leads to the theme choice.
 */
public class SetTextActivity extends AppCompatActivity {
    // Finished by the editor once the video is being made.
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text);
        // This is set on each creation, so the field holds the most recently created instance.
        mActivity = this;

        final EditText title = (EditText) findViewById(R.id.title);
        final EditText dsc = (EditText) findViewById(R.id.dsc);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is checked first, so one click marks at most one field. Nothing is
                // stored until both fields hold text.
                if (TextUtils.isEmpty(title.getText())) {
                    title.setError("Invalid Value");
                } else if (TextUtils.isEmpty(dsc.getText())) {
                    dsc.setError("Invalid Value");
                } else {
                    Utils.title = title.getText().toString();
                    Utils.dsc = dsc.getText().toString();
                    startActivity(new Intent(SetTextActivity.this, SetThemeActivity.class));
                }
            }
        });
    }
}

/*
 * Lets the user pick an image-size step on a seek bar, switch a face-detection option, send an
 * error report by email and see the app version. Both settings are read from the default shared
 * preferences when the screen opens and written back through the same preferences object under the
 * keys "resolution" and "face". The size step is stored as an index, and resToDisplay turns it
 * into the pixel figure shown in the label.
 */
package com.example.darkroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

public class Setting extends AppCompatActivity {

    private final String S_FACEDETECTOR = "face",
            S_RESOLUTION = "resolution";
    /**
     * Holds the step index from the seek bar, not a pixel size, and it is the value saved under
     * S_RESOLUTION.
     */
    private int resolution = 0;
    private boolean detectFaceFix = false;
    private SharedPreferences sPref;
    private int d_resolution;

    /**
     * Maps steps 0 to 4 to sizes 210 pixels apart, starting at 1080; for example, step 2 gives
     * 1080 + 2 × 210 = 1500.
     */
    private int resToDisplay(int res){
        switch (res){
            case 0:
                d_resolution = 1080;
                break;
            case 1:
                d_resolution = 1290;
                break;
            case 2:
                d_resolution = 1500;
                break;
            case 3:
                d_resolution = 1710;
                break;
            case 4:
                d_resolution = 1920;
                break;
        }
        // For an index outside 0 to 4 no case matches, so the method returns whatever d_resolution
        // last held, which starts at 0.
        return d_resolution;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hvd_setting);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing saved yet, the screen starts at step 2 (1500) and with face detection on.
        resolution = sPref.getInt(S_RESOLUTION, 2);
        detectFaceFix = sPref.getBoolean(S_FACEDETECTOR, true);

        final TextView  tv_imageSize = findViewById(R.id.tv_imageSize);
        // The first label has no reload prompt; it is added only once the user changes a setting.
        tv_imageSize.setText("\n\n" + getString(R.string.image_size) + String.valueOf(resToDisplay(resolution)));
        SeekBar seekImageSize = findViewById(R.id.seekImageSize);
        seekImageSize.setProgress(resolution);

        seekImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the field and label change while dragging; the value is saved once the drag
                // ends.
                resolution = progress;
                tv_imageSize.setText(getString(R.string.reload_image)+"\n\n" + getString(R.string.image_size) + String.valueOf(resToDisplay(resolution)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving happens when the thumb is released, so a change made without a touch
                // drag, such as the setProgress call above, is not written here.
                SharedPreferences.Editor e = sPref.edit();
                e.putInt(S_RESOLUTION, resolution);
                e.apply();
            }
        });

        Switch sw_glasses = findViewById(R.id.sw_glasses);
        sw_glasses.setChecked(detectFaceFix);
        sw_glasses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch saves on every toggle and then shows the reload prompt, keeping the
                // current size figure in the label.
                SharedPreferences.Editor e = sPref.edit();
                e.putBoolean(S_FACEDETECTOR, isChecked);
                e.apply();
                tv_imageSize.setText(getString(R.string.reload_image)+"\n\n" + getString(R.string.image_size) + String.valueOf(resToDisplay(resolution)));
            }
        });

        Button b_reportError = findViewById(R.id.b_reportError);
        b_reportError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",getString(R.string.mail_to), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Neon Photo Editor");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_via)));
            }
        });

        TextView tv_version = findViewById(R.id.tv_version);
        // The version text is a fixed string, not read from the package info.
        String version = "1.0";
        tv_version.setText(getString(R.string.version) + version);
    }

}

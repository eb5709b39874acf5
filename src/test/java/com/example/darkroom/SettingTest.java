/*
 * Checks Setting in Robolectric: the image-size label and seek bar, storing the level only when a
 * drag ends, the face switch, the error-report mail chooser and the version label. The tests use
 * the same default SharedPreferences keys, "resolution" and "face", that EditorHVD reads when it
 * opens a photo.
 */
package com.example.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void imageSizeLevelIsShownAndStoredOnRelease() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(setting);
        TextView size = setting.findViewById(R.id.tv_imageSize);
        // The default level 2 shows 1080 + 210 * 2 = 1500.
        assertTrue(size.getText().toString().endsWith(setting.getString(R.string.image_size) + "1500"));

        SeekBar seek = setting.findViewById(R.id.seekImageSize);
        // Level 4 shows 1080 + 210 * 4 = 1920, with a reload notice in front, but nothing is
        // stored until the drag ends.
        seek.setProgress(4);
        assertTrue(size.getText().toString().startsWith(setting.getString(R.string.reload_image)));
        assertTrue(size.getText().toString().endsWith("1920"));
        assertFalse(pref.contains("resolution"));
        // The shadow hands back the registered listener, so the end of a drag is simulated without
        // touch events.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(4, pref.getInt("resolution", 2));

        // A fresh Setting restores the bar from the stored level.
        Setting reopened = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(4, ((SeekBar) reopened.findViewById(R.id.seekImageSize)).getProgress());
    }

    @Test
    public void faceSwitchReportAndVersion() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        Switch glasses = setting.findViewById(R.id.sw_glasses);
        assertTrue(glasses.isChecked());
        glasses.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("face", true));

        setting.findViewById(R.id.b_reportError).performClick();
        // The report opens a chooser that wraps a SENDTO mailto intent addressed to the mail_to
        // string.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", setting.getString(R.string.mail_to), null), mail.getData());

        assertEquals(setting.getString(R.string.version) + "1.0",
                ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
    }
}

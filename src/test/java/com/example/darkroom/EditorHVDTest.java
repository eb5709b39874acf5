/*
 * Drives EditorHVD in Robolectric through its layout and listeners and checks pixels of the bitmap
 * iv_photo shows. open writes a solid blue PNG to the cache, starts the editor on it and sets
 * saturation to 0, so revealed pixels turn gray and the rest stay exactly BLUE. touch maps picture
 * coordinates through the ImageView's image matrix into view coordinates, the opposite of what
 * EditorHVD does, so tests can name picture pixels. choose selects an effect by its name in the
 * effects array and idles the main looper so the spinner's listener runs.
 */
package com.example.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorHVDTest {

    /**
     * Red 0x30 and blue 0xC0 differ by 144, far above gray's tolerance of 8, so the photo's own
     * colour never counts as gray.
     */
    private static final int BLUE = 0xFF3070C0;

    private EditorHVD open(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorHVD.class)
                .putExtra("imageUri", Uri.fromFile(file));
        // setup() runs create, start and resume, so onCreate has loaded the photo before the
        // looper runs any posted work.
        EditorHVD editor = Robolectric.buildActivity(EditorHVD.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The effect picture turns gray, so the effect shows against the blue photo.
        ((SeekBar) editor.findViewById(R.id.seek_sat)).setProgress(0);
        return editor;
    }

    private static Bitmap shown(EditorHVD editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
    }

    /**
     * A desaturated pixel has nearly equal red and blue, so a difference under 8 marks a place
     * where the effect shows.
     */
    private static boolean gray(EditorHVD editor, int x, int y) {
        int pixel = shown(editor).getPixel(x, y);
        return Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8;
    }

    /** Touches iv_photo where it shows the picture's pixel (x, y). */
    private static void touch(EditorHVD editor, int action, float x, float y) {
        ImageView view = editor.findViewById(R.id.iv_photo);
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        // Down time, event time and meta state are 0; only the action and the position matter to
        // the listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private static void choose(EditorHVD editor, String effect) {
        Spinner spinner = editor.findViewById(R.id.sp_effect);
        // The position comes from the same string array the spinner shows, so names must match its
        // entries exactly.
        spinner.setSelection(Arrays.asList(editor.getResources().getStringArray(R.array.effects)).indexOf(effect));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreadablePhotoIsReported() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorHVD.class)
                .putExtra("imageUri", Uri.fromFile(new File("/nonexistent/photo.png")));
        EditorHVD editor = Robolectric.buildActivity(EditorHVD.class, intent).setup().get();
        // The missing path makes openInputStream throw, so onCreate shows the toast and finishes
        // instead of loading.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void openedPhotoTakesTheStoredSize() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("resolution", 0).commit();
        // Level 0 targets 1080: 1600 x 1200 scales by 1080 / 1600 to 1080 x 810, keeping the 4:3
        // ratio.
        EditorHVD editor = open(1600, 1200);
        assertEquals(1080, shown(editor).getWidth());
        assertEquals(810, shown(editor).getHeight());
    }

    @Test
    public void shapesAreKeptMovedAndInverted() throws IOException {
        EditorHVD editor = open(400, 300);
        ((SeekBar) editor.findViewById(R.id.seek_size)).setProgress(40);
        // With size 40 the default circle at the centre (200, 150) reveals 30 pixels to the right
        // but not 50, and leaves (80, 80) blue.
        assertTrue(gray(editor, 200, 150));
        assertTrue(gray(editor, 230, 150));
        assertEquals(BLUE, shown(editor).getPixel(250, 150));
        assertEquals(BLUE, shown(editor).getPixel(80, 80));

        // Apply keeps the centre circle, so after the drag both it and the new circle at (80, 80)
        // are revealed.
        editor.findViewById(R.id.b_apply).performClick();
        touch(editor, MotionEvent.ACTION_DOWN, 60, 60);
        // Mid-drag, the white outline of the moved circle passes through (120, 80), 40 pixels
        // right of its centre.
        touch(editor, MotionEvent.ACTION_MOVE, 80, 80);
        // While the finger moves, the preview outline is drawn over the picture.
        assertEquals(Color.WHITE, shown(editor).getPixel(120, 80));
        touch(editor, MotionEvent.ACTION_UP, 80, 80);
        assertTrue(gray(editor, 80, 80));
        assertTrue(gray(editor, 200, 150));
        assertEquals(BLUE, shown(editor).getPixel(300, 80));

        // Inverting flips only the shape being moved: its circle at (80, 80) hides and the area
        // around it shows, while the kept centre circle stays revealed.
        editor.findViewById(R.id.sw_invert).performClick();
        assertEquals(BLUE, shown(editor).getPixel(80, 80));
        assertTrue(gray(editor, 300, 80));
        assertTrue(gray(editor, 200, 150));
    }

    @Test
    public void brushRevealsAndEraseRemoves() throws IOException {
        EditorHVD editor = open(400, 300);
        ((SeekBar) editor.findViewById(R.id.seek_size)).setProgress(10);
        choose(editor, "Brush");
        assertEquals(BLUE, shown(editor).getPixel(200, 150));
        // One stroke across y = 150 reveals a band through the middle, while (200, 50), above it,
        // stays blue.
        touch(editor, MotionEvent.ACTION_DOWN, 20, 150);
        touch(editor, MotionEvent.ACTION_MOVE, 200, 150);
        touch(editor, MotionEvent.ACTION_UP, 380, 150);
        assertTrue(gray(editor, 100, 150));
        assertTrue(gray(editor, 300, 150));
        assertEquals(BLUE, shown(editor).getPixel(200, 50));

        // Erase along x = 200 removes the brush there, while the rest of the band at x = 100 stays
        // revealed.
        choose(editor, "Erase");
        touch(editor, MotionEvent.ACTION_DOWN, 200, 0);
        touch(editor, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(BLUE, shown(editor).getPixel(200, 150));
        assertTrue(gray(editor, 100, 150));
    }

    @Test
    public void rotatedPictureIsSavedAndSettingOpens() throws IOException {
        EditorHVD editor = open(400, 300);
        // Rotating the 400 x 300 photo makes the saved JPEG 300 x 400.
        editor.findViewById(R.id.b_rotate).performClick();
        editor.findViewById(R.id.b_save).performClick();
        // The save folder must hold only this file, so the test relies on nothing else having been
        // saved there.
        File[] saved = StorageConfiguration.getSaveLocation().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());

        editor.findViewById(R.id.b_setting).performClick();
        assertEquals(Setting.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void glassesSitAtTheDragWithoutADetector() throws IOException {
        EditorHVD editor = open(400, 300);
        ((SeekBar) editor.findViewById(R.id.seek_size)).setProgress(50);
        choose(editor, "Glasses");
        // A tap at (100, 200) places the glasses there: pixels 30 to the left and right, 7 lower,
        // are revealed, and the centre is not.
        touch(editor, MotionEvent.ACTION_DOWN, 100, 200);
        touch(editor, MotionEvent.ACTION_UP, 100, 200);
        assertTrue(gray(editor, 70, 207));
        assertTrue(gray(editor, 130, 207));
        assertEquals(BLUE, shown(editor).getPixel(200, 150));
        assertNotEquals(BLUE, shown(editor).getPixel(70, 207));
    }
}

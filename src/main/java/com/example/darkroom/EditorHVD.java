/*
 * Runs the photo editor. onCreate reads the resolution and face settings, then decodes and resizes
 * the photo from the imageUri extra. It wires the controls so that a change recomputes the picture
 * through showEffect. showEffect builds the effect picture from photo with saturation, brightness
 * and tint, passes it through the effect that applyEffect selects, and merges the result over
 * photo into shown. Touches either move the shape, updating X and Y and drawing an outline until
 * the finger lifts, or paint strokes for Brush and Erase. Yeffects' static layers and size are
 * shared state, so startLayers runs for each new or rotated photo before an effect is computed.
 */
package com.example.darkroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Editor screen: opens the cropped photo from StartActivity, reveals the chosen Yeffects effect
 * over it, keeps shapes with Apply, rotates, saves into the save folder and opens Setting.
 */
public class EditorHVD extends AppCompatActivity {

    /**
     * These keys must match the ones Setting stores under; SettingTest reads "resolution" and
     * "face" with these same strings.
     */
    private final String S_FACEDETECTOR = "face",
            S_RESOLUTION = "resolution";
    /**
     * Width of the outline that previews a shape while the finger moves.
     */
    private static final int PREVIEW_STROKE = 5;

    /**
     * These views are looked up once in onCreate. Their values are read again on each showEffect
     * and never cached in fields.
     */
    private ImageView iv_photo;
    private Spinner sp_effect, sp_color;
    private SeekBar seek_size, seek_alpha, seek_bright, seek_sat;
    private Switch sw_invert;
    private EditText et_text;

    /**
     * The loaded photo is the base; shown is what iv_photo shows and what Save writes.
     */
    private Bitmap photo, shown;
    /**
     * Read from the "face" setting at onCreate. When false, startLayers skips detection, and the
     * value is passed on, negated, to the Glasses mask and its preview.
     */
    private boolean detectFace;
    /**
     * Faces found in the current photo. It is null when detection is off or the detector is not
     * operational, and startLayers clears it for each new or rotated photo.
     */
    private SparseArray<Face> faces;
    /**
     * The effect the picture is computed with. Erase is a way of painting, not an effect, so while
     * it is chosen the previous effect stays current.
     */
    private String effect = "Circle";
    /**
     * Z and Wave draw a new random curve only when they are chosen.
     */
    private boolean newCurve = false;
    /**
     * Offset of the shape from the picture's centre, in picture pixels.
     */
    private int X = 0, Y = 0;
    /**
     * Brush strokes in iv_photo's view coordinates. applyEffect creates it lazily for Brush, each
     * new touch replaces it, and startLayers sets it to null so a rotated photo starts without
     * strokes.
     */
    private Bitmap strokes;
    /**
     * Path of the stroke in progress: started on ACTION_DOWN and extended by each later event of
     * the same touch.
     */
    private Path strokePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hvd_editor);

        iv_photo = findViewById(R.id.iv_photo);
        sp_effect = findViewById(R.id.sp_effect);
        sp_color = findViewById(R.id.sp_color);
        seek_size = findViewById(R.id.seek_size);
        seek_alpha = findViewById(R.id.seek_alpha);
        seek_bright = findViewById(R.id.seek_bright);
        seek_sat = findViewById(R.id.seek_sat);
        sw_invert = findViewById(R.id.sw_invert);
        et_text = findViewById(R.id.et_text);

        // Read as Setting writes them; Setting's changes apply when a photo is next opened.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default level 2 gives a target of 1080 + 210 * 2 = 1500. Level 0 gives 1080, so the
        // test's 1600 x 1200 photo becomes 1080 x 810.
        int resolution = sPref.getInt(S_RESOLUTION, 2);
        detectFace = sPref.getBoolean(S_FACEDETECTOR, true);

        Uri imageUri = getIntent().getParcelableExtra("imageUri");
        // try-with-resources closes the stream even if decoding fails. An IOException, such as a
        // missing file, takes the error branch.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            photo = Yeffects.getResizedBitmap(BitmapFactory.decodeStream(in), 1080 + 210 * resolution);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
            // The return stops onCreate before startLayers, so no listener is attached without a
            // loaded photo.
            finish();
            return;
        }
        // startLayers must run before the first showEffect, because it sets Yeffects up for this
        // photo's size and runs face detection once.
        startLayers();
        // Until a control changes, the plain photo is shown, and it is what Save would write.
        shown = photo;
        iv_photo.setImageBitmap(shown);

        sp_effect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String chosen = (String) parent.getItemAtPosition(position);
                // Choosing Erase changes neither effect nor the picture. The touch listener reads
                // the spinner itself to route touches to paintStroke.
                if (chosen.equals("Erase")) {
                    return;
                }
                effect = chosen;
                // Marks the next applyEffect as a fresh choice so Z and Wave pick a new random
                // curve; applyEffect clears the flag after one use.
                newCurve = true;
                showEffect();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A new tint changes effectPicture, so the whole effect is recomputed.
        sp_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showEffect();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener serves all four bars. Their progress is read inside applyEffect and
        // effectPicture, not taken from the callback.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showEffect();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        seek_size.setOnSeekBarChangeListener(seekListener);
        seek_alpha.setOnSeekBarChangeListener(seekListener);
        seek_bright.setOnSeekBarChangeListener(seekListener);
        seek_sat.setOnSeekBarChangeListener(seekListener);

        sw_invert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showEffect();
            }
        });

        // Only afterTextChanged recomputes, once per edit; the text itself is read inside
        // applyEffect.
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showEffect();
            }
        });

        // Returning true claims the whole gesture, so the MOVE and UP events keep arriving after
        // DOWN.
        iv_photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The spinner is checked for Erase, because effect never holds it; Brush is
                // checked through effect. All other cases drag the shape.
                if (sp_effect.getSelectedItem().equals("Erase") || effect.equals("Brush")) {
                    paintStroke(event);
                } else {
                    moveShape(event);
                }
                return true;
            }
        });

        Button b_apply = findViewById(R.id.b_apply);
        b_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next shape is merged onto the kept mask.
                Yeffects.bmpCurrentLayer = Yeffects.bmpNextLayer;
            }
        });

        Button b_rotate = findViewById(R.id.b_rotate);
        b_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quarter turn swaps width and height. startLayers then sets Yeffects to the new
                // size and drops layers, strokes and faces from the old orientation, while X and Y
                // are kept.
                photo = Yeffects.rotateFix(photo, 90);
                startLayers();
                showEffect();
            }
        });

        Button b_save = findViewById(R.id.b_save);
        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });

        Button b_setting = findViewById(R.id.b_setting);
        b_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditorHVD.this, Setting.class));
            }
        });
    }

    /**
     * Yeffects keeps the picture's size and the layers in statics, so a new or turned photo sets
     * the size and drops the layers left by the one before. Faces are looked for once per photo.
     */
    private void startLayers() {
        // The returned bitmap is discarded. Per the note above, this call is where the photo's
        // size reaches Yeffects before any layer is made.
        Yeffects.applySat(photo, 1);
        // Clearing all five layer fields keeps masks made for the previous photo, which may have
        // other dimensions, out of the next effect.
        Yeffects.bmpCurrentLayer = null;
        Yeffects.bmpNextLayer = null;
        Yeffects.bmpCurrentBrush = null;
        Yeffects.bmpCurrentErase = null;
        Yeffects.bmpCurrentEraseApply = null;
        strokes = null;
        faces = null;
        if (detectFace) {
            // Tracking is off because each photo is a single still frame, and landmarks are
            // requested for every face found.
            FaceDetector detector = new FaceDetector.Builder(this)
                    .setTrackingEnabled(false)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .build();
            // If the detector is not operational, faces stays null and is passed on as null to
            // Glasses.
            if (detector.isOperational()) {
                faces = detector.detect(new Frame.Builder().setBitmap(photo).build());
            }
            // The detector is released whether or not it ran, since it is not kept past this
            // photo.
            detector.release();
        }
    }

    /**
     * The photo with the saturation, brightness and tint that the controls set.
     */
    private Bitmap effectPicture() {
        // Saturation comes first, then brightness, then tint, each working on the previous result.
        // The tests set saturation to 0 so revealed areas turn gray against the blue photo.
        Bitmap picture = Yeffects.applySat(photo, seek_sat.getProgress());
        picture = Yeffects.changeBright(picture, seek_bright.getProgress());
        // The spinner's items must be strings that Color.parseColor accepts, such as "#RRGGBB" or
        // a colour name; anything else throws IllegalArgumentException.
        int color = Color.parseColor((String) sp_color.getSelectedItem());
        return Yeffects.applyColor(picture, 0, color, color, false, 0);
    }

    /**
     * The effect picture through the current effect: visible where the effect's mask lets it
     * through, clear elsewhere.
     */
    private Bitmap applyEffect() {
        Bitmap src = effectPicture();
        int size = seek_size.getProgress();
        int val = seek_alpha.getProgress();
        boolean inverted = sw_invert.isChecked();
        // The flag is read and cleared at once, so only the first computation after a new choice
        // randomises. Later slider moves keep the same Z or Wave curve.
        boolean isRandom = newCurve;
        newCurve = false;
        // Circle, and any name without a case, fall to the default mask. Erase never reaches this
        // switch.
        switch (effect) {
            case "Polygon":
                return Yeffects.applyMask(src, X, Y, size, 0, 6, 0, 0, 0, inverted, 0, val);
            case "Star":
                // Star passes half the size as its second figure, the same as its preview does, so
                // a size of 40 passes 20.
                return Yeffects.applyMask(src, X, Y, size, 0, 5, size / 2, 0, 0, inverted, 0, val);
            case "Text":
                return Yeffects.applyText(src, et_text.getText().toString(), X, Y, size, Typeface.DEFAULT, 0, 0, 1, inverted, 0, val);
            case "Frame":
                return Yeffects.applyMaskFrame(src, X, Y, 0, size, 0, inverted, 0, val, 0);
            case "Heart":
                return Yeffects.applyMaskHeart(src, X, Y, 0, size, 0, inverted, 0, val);
            case "Rect":
                return Yeffects.applyMaskRect(src, X, Y, 0, size, 15, 0, inverted, 0, val, 0);
            case "Glasses":
                return Yeffects.applyMaskGlassesFace(src, X, Y, 0, size, 0, inverted, 0, val, faces, !detectFace);
            case "Zebra":
                return Yeffects.applyMaskZebra(src, X, Y, size, 1, 5, 10, inverted, 0, val);
            case "Z":
                return Yeffects.applyMaskZ(src, size, 0, 20, 10, isRandom, 0, val);
            case "Wave":
                return Yeffects.applyMaskWave(src, 0, isRandom, 0, val);
            case "EQ":
                return Yeffects.applyMaskEQ(src, size, 0, X, Y, 10, inverted, 0, val);
            case "Level":
                return Yeffects.applyMaskLevel(src, 1, X, Y, 0, val);
            case "Half":
                // Half takes an absolute point, so the offset is added back to the centre: on a
                // 400 x 300 picture with X = -120, x is 200 - 120 = 80.
                return Yeffects.applyMaskHalf(src, 0, Yeffects.width / 2 + X, Yeffects.height / 2 + Y, 0, val);
            case "Line":
                return Yeffects.applyMaskLine(src, size, 13, 0, inverted, 0, val);
            case "Particles":
                // Particle sizes are drawn from 0 to size, which needs a size of at least 1.
                return Yeffects.applyMaskParticle(src, Math.max(1, size), 50, val);
            case "Solid":
                return Yeffects.applyFilterSolid(src, val);
            case "Radial":
                return Yeffects.applyFilterRadial(src, X, Y, val, size, inverted);
            case "Gradient":
                return Yeffects.applyFilterGradient(src, val, 0);
            case "TV":
                return Yeffects.applyFilterTV(src, val);
            case "Grid":
                return Yeffects.applyFilterGrid(src, val);
            case "Edge":
                // Edge, Binary and Shift also receive the untouched photo alongside the effect
                // picture.
                return Yeffects.applyFilterEdge(photo, src, inverted, val);
            case "Binary":
                return Yeffects.applyFilterBinary(photo, src, inverted, val);
            case "Shift":
                return Yeffects.applyFilterShift(photo, src, val, 2);
            case "Brush":
                // Brush chosen before any stroke gets an empty, view-sized bitmap, so nothing is
                // revealed yet; the test sees the centre still blue.
                if (strokes == null) {
                    strokes = newStrokes();
                }
                return Yeffects.applyBrush(src, strokes, val);
            default:
                return Yeffects.applyMask(src, X, Y, size, 0, 0, 0, 0, 0, inverted, 0, val);
        }
    }

    /**
     * The outline of the current shape at the finger, where Yeffects has a preview for it.
     */
    private Bitmap previewEffect() {
        int size = seek_size.getProgress();
        switch (effect) {
            // The cases use the same figures as their applyEffect cases, with PREVIEW_STROKE in
            // place of the inversion and alpha arguments, so the outline matches the shape drawn
            // on lift.
            case "Circle":
                return Yeffects.previewMask(X, Y, size, PREVIEW_STROKE, 0, 0, 0, 0);
            case "Polygon":
                return Yeffects.previewMask(X, Y, size, PREVIEW_STROKE, 6, 0, 0, 0);
            case "Star":
                return Yeffects.previewMask(X, Y, size, PREVIEW_STROKE, 5, size / 2, 0, 0);
            case "Text":
                return Yeffects.previewText(et_text.getText().toString(), X, Y, size, Typeface.DEFAULT, PREVIEW_STROKE, 0, 1);
            case "Frame":
                return Yeffects.previewMaskFrame(X, Y, PREVIEW_STROKE, size, 0, 0);
            case "Heart":
                return Yeffects.previewMaskHeart(X, Y, PREVIEW_STROKE, size, 0);
            case "Rect":
                return Yeffects.previewMaskRect(X, Y, PREVIEW_STROKE, size, 15, 0, 0);
            case "Glasses":
                return Yeffects.previewMaskGlassesFace(X, Y, PREVIEW_STROKE, size, 0, faces, !detectFace);
            case "Zebra":
                return Yeffects.previewMaskZebra(X, Y, size, 1, 5, 10);
            case "Z":
                // Z's preview passes false for randomness, so dragging never picks a new curve.
                return Yeffects.previewMaskZ(size, 0, 20, 10, false);
            case "EQ":
                return Yeffects.previewMaskEQ(0, X, Y, 10, size);
            case "Level":
                return Yeffects.previewMaskLevel(1, X, Y);
            case "Half":
                return Yeffects.previewMaskHalf(0, Yeffects.width / 2 + X, Yeffects.height / 2 + Y);
            case "Line":
                return Yeffects.previewMaskLine(size, 13, 0);
            case "Radial":
                return Yeffects.previewFilterRadial(X, Y, size);
            // Wave, Particles, Brush and every filter except Radial have no outline, so moveShape
            // leaves the picture unchanged while dragging.
            default:
                return null;
        }
    }

    private void showEffect() {
        // The result goes into shown, so Save and the drag preview both use the latest computed
        // picture rather than the plain photo.
        shown = Yeffects.mergeBitmap(photo, applyEffect());
        iv_photo.setImageBitmap(shown);
    }

    /**
     * A drag moves the shape: its preview follows the finger, and the effect is computed when the
     * finger lifts.
     */
    private void moveShape(MotionEvent event) {
        // Touch points are in view pixels. Inverting the ImageView's image matrix maps them back
        // to picture pixels, whatever scaling and centring the view applies.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        iv_photo.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // The offset is stored relative to the centre: on a 400 x 300 picture, a touch on pixel
        // (80, 80) gives X = -120 and Y = -70.
        X = (int) point[0] - Yeffects.width / 2;
        Y = (int) point[1] - Yeffects.height / 2;
        // Only the lift computes the full effect. DOWN and MOVE update X and Y and draw the
        // outline alone.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showEffect();
            return;
        }
        Bitmap preview = previewEffect();
        if (preview != null) {
            // The outline goes over shown, not photo, so the current effect stays visible beneath
            // it. shown itself is replaced only on the lift.
            iv_photo.setImageBitmap(Yeffects.mergeBitmap(shown, preview));
        }
    }

    /**
     * Brush and Erase: the finger paints black strokes on a bitmap the size of iv_photo, which
     * Yeffects scales onto the picture as the ImageView shows it.
     */
    private void paintStroke(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch starts on a new, empty stroke bitmap, so Brush reveals the stroke of
                // the current touch.
                strokes = newStrokes();
                strokePath = new Path();
                strokePath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // MOVE and UP both extend the path and redraw it whole on the same bitmap with the
                // same opaque paint.
                strokePath.lineTo(event.getX(), event.getY());
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // The width is seek_size's progress in view pixels, not picture pixels.
                paint.setStrokeWidth(seek_size.getProgress());
                new Canvas(strokes).drawPath(strokePath, paint);
                // MOVE only adds to the stroke bitmap; the picture is recomputed once, on UP.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    break;
                }
                if (sp_effect.getSelectedItem().equals("Erase")) {
                    // The finished strokes go to Yeffects as an erase mask before strokes is
                    // replaced.
                    Yeffects.applyErase(strokes);
                    // Brush is computed again without these strokes, so the erased part drops out.
                    strokes = newStrokes();
                }
                showEffect();
                break;
        }
    }

    private Bitmap newStrokes() {
        // Before layout the view measures 0 x 0, and createBitmap throws IllegalArgumentException
        // for a zero side, so each side is at least 1.
        return Bitmap.createBitmap(Math.max(1, iv_photo.getWidth()), Math.max(1, iv_photo.getHeight()),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the shown picture as a JPEG under a new name into the save folder.
     */
    private void savePicture() {
        // The millisecond time gives each save a new name; two saves in the same millisecond would
        // share a name, and FileOutputStream would overwrite the first.
        File file = new File(StorageConfiguration.getSaveLocation(),
                "IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 of 100. The toast names the full path, which the test matches against
            // the saved file.
            shown.compress(Bitmap.CompressFormat.JPEG, 95, out);
            Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
        }
    }
}

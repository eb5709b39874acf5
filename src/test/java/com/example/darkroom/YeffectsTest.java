/*
 * Checks Yeffects' static bitmap effects by reading back pixels from small ARGB bitmaps. Yeffects
 * keeps shared static state: a working size, layer, erase and brush bitmaps, and a preview colour.
 * Each test therefore starts from a reset and uses picture() to set the working size before
 * drawing. Most checks pick points that must be fully opaque or fully clear, which fixes where a
 * shape lies without comparing whole images.
 */
package com.example.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the editor's effects rest on, on small bitmaps with real pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class YeffectsTest {

    /**
     * These statics outlive a test, so they are reset before each one to keep earlier strokes out
     * of later results.
     */
    @Before
    public void clearLayers() {
        Yeffects.bmpCurrentLayer = null;
        Yeffects.bmpNextLayer = null;
        Yeffects.bmpCurrentErase = null;
        Yeffects.bmpCurrentEraseApply = null;
        Yeffects.bmpCurrentBrush = null;
        Yeffects.previewColor = Color.WHITE;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A green picture, made the size Yeffects works at. */
    private static Bitmap picture(int width, int height) {
        Bitmap src = solid(width, height, Color.GREEN);
        // applySat stores the bitmap's size in Yeffects.width and height, the size later effects
        // draw at. Its returned bitmap is dropped and src itself is returned.
        Yeffects.applySat(src, 1);
        return src;
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    /**
     * Counts pixels whose alpha is above zero; 0 proves nothing was drawn.
     */
    private static int opaque(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += alpha(bitmap, x, y) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void adjustments() {
        Bitmap gray = solid(7, 5, Color.rgb(100, 100, 100));
        Bitmap saturated = Yeffects.applySat(solid(7, 5, Color.rgb(200, 40, 40)), 0);
        assertEquals(7, Yeffects.width);
        assertEquals(5, Yeffects.height);
        // Saturation 0 turns a strongly red pixel into equal red, green and blue.
        int pixel = saturated.getPixel(3, 3);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));

        // Brightness is not a plain offset by the argument: on grey 100, 30 gives 145 and 25 gives
        // 95. Alpha 128 passes through unchanged.
        assertEquals(Color.rgb(145, 145, 145), Yeffects.changeBright(gray, 30).getPixel(3, 3));
        assertEquals(Color.rgb(95, 95, 95), Yeffects.changeBright(gray, 25).getPixel(3, 3));
        assertEquals(128, Color.alpha(Yeffects.changeBright(solid(7, 5, Color.argb(128, 100, 100, 100)), 30).getPixel(3, 3)));

        // On grey 100 with red, mode 1 gives (100,0,0) and mode 0 gives (255,100,100).
        assertEquals(Color.rgb(100, 0, 0), Yeffects.applyColor(gray, 1, Color.RED, 0, false, 0).getPixel(3, 3));
        assertEquals(Color.rgb(255, 100, 100), Yeffects.applyColor(gray, 0, Color.RED, 0, false, 0).getPixel(3, 3));

        // Code 5 runs from the left edge to the right edge.
        Bitmap gradient = Yeffects.applyColor(solid(7, 5, Color.BLACK), 0, Color.RED, Color.BLUE, true, 5);
        assertTrue(Color.red(gradient.getPixel(0, 2)) > 200 && Color.blue(gradient.getPixel(0, 2)) < 50);
        assertTrue(Color.blue(gradient.getPixel(6, 2)) > 200 && Color.red(gradient.getPixel(6, 2)) < 50);
    }

    @Test
    public void sizeAndTurn() {
        // The longer side is scaled to the limit and the other side keeps the ratio: 200 by 100
        // with limit 80 becomes 80 by 40.
        Bitmap landscape = Yeffects.getResizedBitmap(solid(200, 100, Color.RED), 80);
        assertEquals(80, landscape.getWidth());
        assertEquals(40, landscape.getHeight());
        Bitmap portrait = Yeffects.getResizedBitmap(solid(100, 200, Color.RED), 80);
        assertEquals(40, portrait.getWidth());
        assertEquals(80, portrait.getHeight());
        Bitmap small = solid(50, 30, Color.RED);
        // A 50 by 30 bitmap under the limit comes back as the same object, but a 60 by 60 square
        // is copied at its own size. A 100 by 100 square shrinks to 80, and null gives null.
        assertSame(small, Yeffects.getResizedBitmap(small, 80));
        Bitmap square = solid(60, 60, Color.RED);
        Bitmap fits = Yeffects.getResizedBitmap(square, 80);
        assertNotSame(square, fits);
        assertEquals(60, fits.getWidth());
        assertEquals(80, Yeffects.getResizedBitmap(solid(100, 100, Color.RED), 80).getHeight());
        assertNull(Yeffects.getResizedBitmap(null, 80));

        // A quarter turn swaps the sides: 30 by 20 becomes 20 by 30.
        Bitmap turned = Yeffects.rotateFix(solid(30, 20, Color.RED), 90);
        assertEquals(20, turned.getWidth());
        assertEquals(30, turned.getHeight());
    }

    @Test
    public void layers() {
        picture(10, 10);
        Yeffects.bmpCurrentLayer = solid(10, 10, Color.TRANSPARENT);
        Yeffects.bmpCurrentLayer.setPixel(1, 1, Color.BLACK);
        Bitmap overlay = solid(10, 10, Color.TRANSPARENT);
        overlay.setPixel(8, 8, Color.BLACK);
        overlay.setPixel(5, 5, Color.BLACK);
        Yeffects.bmpCurrentEraseApply = solid(10, 10, Color.TRANSPARENT);
        Yeffects.bmpCurrentEraseApply.setPixel(5, 5, Color.BLACK);
        // (1,1) comes from bmpCurrentLayer and (8,8) from the overlay. (5,5) is inked by the
        // overlay but is also marked in bmpCurrentEraseApply, so it ends up clear.
        Bitmap merged = Yeffects.mergeLayers(overlay);
        assertEquals(255, alpha(merged, 1, 1));
        assertEquals(255, alpha(merged, 8, 8));
        assertEquals(0, alpha(merged, 5, 5));

        // The first strokes set the size; later ones of another size recentre the old strokes.
        Bitmap strokes = solid(10, 10, Color.TRANSPARENT);
        strokes.setPixel(5, 5, Color.BLACK);
        // With no earlier erase strokes stored, the new strokes are returned unchanged.
        assertSame(strokes, Yeffects.mergeErase(strokes, 10, 10));
        Yeffects.bmpCurrentErase = strokes;
        // Old 10 by 10 strokes merged onto a 6 by 6 canvas are scaled by 0.6, so the dot at (5,5)
        // lands on (3,3). The new size is recorded in oldBrushEW.
        assertEquals(255, alpha(Yeffects.mergeErase(solid(6, 6, Color.TRANSPARENT), 6, 6), 3, 3));
        assertEquals(6, Yeffects.oldBrushEW);
        // mergeBrush behaves the same way with bmpCurrentBrush and records the size in oldBrushH.
        assertSame(strokes, Yeffects.mergeBrush(strokes, 10, 10));
        Yeffects.bmpCurrentBrush = strokes;
        assertEquals(255, alpha(Yeffects.mergeBrush(solid(6, 6, Color.TRANSPARENT), 6, 6), 3, 3));
        assertEquals(6, Yeffects.oldBrushH);
        Yeffects.bmpCurrentEraseApply = null;
        Yeffects.bmpCurrentLayer = null;

        // A portrait picture takes the strokes scaled to its height, centred across.
        Yeffects.bmpCurrentBrush = null;
        Bitmap src = picture(100, 200);
        Bitmap mark = solid(50, 50, Color.TRANSPARENT);
        for (int x = 30; x < 35; x++) {
            for (int y = 10; y < 15; y++) {
                mark.setPixel(x, y, Color.BLACK);
            }
        }
        // The mark is scaled by 200/50 = 4 and shifted left by (200 - 100) / 2 = 50. Its block at
        // x 30 to 34, y 10 to 14 therefore covers x 70 to 89, y 40 to 59. (80,50) keeps the green
        // picture and the unmarked (20,50) turns clear.
        Bitmap brushed = Yeffects.applyBrush(src, mark, 255);
        assertEquals(Color.GREEN, brushed.getPixel(80, 50));
        assertEquals(0, alpha(brushed, 20, 50));

        // A landscape picture takes tall strokes scaled to its width, centred down.
        Yeffects.bmpCurrentBrush = null;
        src = picture(200, 100);
        Bitmap tall = solid(50, 100, Color.TRANSPARENT);
        for (int y = 40; y < 45; y++) {
            for (int x = 24; x < 27; x++) {
                tall.setPixel(x, y, Color.BLACK);
            }
        }
        // The strokes are scaled by 200/50 = 4 to 200 by 400 and shifted up by 150. Rows 40 to 44
        // cover y 10 to 29 and columns 24 to 26 cover x 96 to 107.
        brushed = Yeffects.applyBrush(src, tall, 255);
        assertEquals(255, alpha(brushed, 101, 20));
        assertEquals(0, alpha(brushed, 101, 60));
    }

    @Test
    public void filters() {
        Bitmap src = picture(100, 100);
        assertEquals(128, alpha(Yeffects.applyFilterSolid(src, 128), 50, 50), 1);

        // With these arguments the radial filter is nearly opaque at the centre and clear 30
        // pixels out. The last flag reverses it: nearly clear at the centre, above 200 at 18
        // pixels out.
        Bitmap radial = Yeffects.applyFilterRadial(src, 0, 0, 255, 20, false);
        assertTrue(alpha(radial, 50, 50) > 240);
        assertEquals(0, alpha(radial, 80, 50));
        radial = Yeffects.applyFilterRadial(src, 0, 0, 255, 20, true);
        assertTrue(alpha(radial, 50, 50) < 15);
        assertTrue(alpha(radial, 68, 50) > 200);

        // Gradient code 5 runs from nearly clear at the left edge to nearly opaque at the right,
        // the same direction as code 5 in applyColor.
        Bitmap gradient = Yeffects.applyFilterGradient(src, 255, 5);
        assertTrue(alpha(gradient, 2, 50) < 20);
        assertTrue(alpha(gradient, 97, 50) > 235);

        // Rows 15 and 30 are opaque and row 22 between them is clear, so the lines run across.
        Bitmap tv = Yeffects.applyFilterTV(src, 255);
        assertEquals(255, alpha(tv, 50, 15));
        assertEquals(255, alpha(tv, 50, 30));
        assertEquals(0, alpha(tv, 50, 22));
        // On 250 by 250 the grid has lines through x 100 and y 200, and (50,50) and (0,50) fall
        // between them.
        Bitmap grid = Yeffects.applyFilterGrid(picture(250, 250), 255);
        assertEquals(255, alpha(grid, 100, 50));
        assertEquals(255, alpha(grid, 50, 200));
        assertEquals(0, alpha(grid, 50, 50));
        assertEquals(0, alpha(grid, 0, 50));

        // Edge marks where the colour changes: only the first pixel of a plain picture. isWhite
        // keeps those marks in Edge, but removes the white half in Binary.
        Bitmap plain = solid(100, 100, Color.GRAY);
        assertEquals(255, alpha(Yeffects.applyFilterEdge(plain, src, true, 255), 0, 0));
        assertEquals(0, alpha(Yeffects.applyFilterEdge(plain, src, true, 255), 50, 50));
        assertEquals(0, alpha(Yeffects.applyFilterEdge(plain, src, false, 255), 0, 0));
        assertEquals(255, alpha(Yeffects.applyFilterEdge(plain, src, false, 255), 50, 50));
        Bitmap halves = solid(100, 100, Color.BLACK);
        for (int y = 0; y < 100; y++) {
            for (int x = 50; x < 100; x++) {
                halves.setPixel(x, y, Color.WHITE);
            }
        }
        // isWhite false reverses Binary and keeps the white half instead.
        assertEquals(255, alpha(Yeffects.applyFilterBinary(halves, src, true, 255), 20, 50));
        assertEquals(0, alpha(Yeffects.applyFilterBinary(halves, src, true, 255), 80, 50));
        assertEquals(0, alpha(Yeffects.applyFilterBinary(halves, src, false, 255), 20, 50));
        assertEquals(255, alpha(Yeffects.applyFilterBinary(halves, src, false, 255), 80, 50));

        Bitmap dot = solid(100, 100, Color.BLACK);
        dot.setPixel(50, 50, Color.WHITE);
        // The expected place of the white dot for each type: 0 leaves it where it is, and 1 to 4
        // move it 20 pixels left, right, up and down.
        int[][] moved = {{50, 50}, {30, 50}, {70, 50}, {50, 30}, {50, 70}};
        for (int type = 0; type < moved.length; type++) {
            Bitmap shifted = Yeffects.applyFilterShift(dot, solid(100, 100, Color.BLACK), 255, type);
            assertEquals("type " + type, Color.WHITE, shifted.getPixel(moved[type][0], moved[type][1]));
        }
    }

    @Test
    public void masks() {
        Bitmap src = picture(100, 100);
        assertEquals(255, alpha(Yeffects.applyMask(src, 0, 0, 20, 0, 0, 0, 0, 0, false, 0, 255), 50, 50));
        // The fourth number turns the disc into a ring: the centre is clear and a point 20 pixels
        // out is opaque.
        Bitmap ring = Yeffects.applyMask(src, 0, 0, 20, 4, 0, 0, 0, 0, false, 0, 255);
        assertEquals(0, alpha(ring, 50, 50));
        assertEquals(255, alpha(ring, 70, 50));
        // Inverting swaps inside and outside: the centre clears and a corner fills.
        Bitmap inverted = Yeffects.applyMask(src, 0, 0, 20, 0, 0, 0, 0, 0, true, 0, 255);
        assertEquals(0, alpha(inverted, 50, 50));
        assertEquals(255, alpha(inverted, 5, 5));

        // A four-sided polygon is a diamond; the star with inner radius 10 leaves out its sides.
        Bitmap diamond = Yeffects.applyMask(src, 0, 0, 40, 0, 4, 0, 0, 0, false, 0, 255);
        // (85,50) is 35 out along an axis and (64,64) sums to 14 + 14 = 28, so both are inside
        // radius 40. (80,80) sums to 60 and falls outside.
        assertEquals(255, alpha(diamond, 85, 50));
        assertEquals(255, alpha(diamond, 64, 64));
        assertEquals(0, alpha(diamond, 80, 80));
        Bitmap star = Yeffects.applyMask(src, 0, 0, 40, 0, 4, 10, 0, 0, false, 0, 255);
        assertEquals(255, alpha(star, 80, 50));
        assertEquals(0, alpha(star, 64, 64));

        Bitmap frame = Yeffects.applyMaskFrame(src, 0, 0, 0, 20, 0, false, 0, 255, 0);
        assertEquals(255, alpha(frame, 25, 25));
        assertEquals(0, alpha(frame, 10, 10));
        Bitmap rect = Yeffects.applyMaskRect(src, 0, 0, 0, 10, 30, 0, false, 0, 255, 0);
        assertEquals(255, alpha(rect, 75, 50));
        assertEquals(0, alpha(rect, 85, 50));
        assertEquals(0, alpha(rect, 50, 65));

        // Five stripes 8 apart around the centre: stroke 4 and space 10.
        Bitmap zebra = Yeffects.applyMaskZebra(src, 0, 0, 4, 1, 5, 10, false, 0, 255);
        for (int x = 34; x <= 66; x += 8) {
            assertEquals("stripe at " + x, 255, alpha(zebra, x, 50));
        }
        // (26,50) and (74,50) are where a sixth stripe would fall and (46,50) lies in a gap, so
        // all three stay clear.
        assertEquals(0, alpha(zebra, 26, 50));
        assertEquals(0, alpha(zebra, 46, 50));
        assertEquals(0, alpha(zebra, 74, 50));

        Bitmap z = Yeffects.applyMaskZ(src, 5, 0, 10, 0, true, 0, 255);
        // With these arguments the invert flag makes no difference to the Z and wave masks.
        assertTrue(Yeffects.applyMaskZ(src, 5, 0, 10, 0, false, 0, 255).sameAs(z));
        Bitmap wave = Yeffects.applyMaskWave(src, 0, true, 0, 255);
        assertTrue(Yeffects.applyMaskWave(src, 0, false, 0, 255).sameAs(wave));

        // Each row gives a type and a point that must be opaque; the point mirrored through the
        // centre must be clear. Types 1, 2, 7 and 9 keep the left, bottom, top and right halves,
        // and type 5 draws nothing.
        int[][] level = {{1, 10, 50}, {2, 50, 90}, {7, 50, 10}, {9, 90, 50}};
        for (int[] type : level) {
            Bitmap half = Yeffects.applyMaskLevel(src, type[0], 0, 0, 0, 255);
            assertEquals("level " + type[0], 255, alpha(half, type[1], type[2]));
            assertEquals("level " + type[0], 0, alpha(half, 100 - type[1], 100 - type[2]));
        }
        assertEquals(0, opaque(Yeffects.applyMaskLevel(src, 5, 0, 0, 0, 255)));
        // Types 0, 3, 4 and 5 keep the diagonal half holding the lower-left, upper-left,
        // upper-right and lower-right corner. Types 1, 2, 7 and 9 keep the left, top, bottom and
        // right halves, and type 6 draws nothing.
        int[][] half = {{0, 10, 90}, {1, 10, 50}, {2, 50, 10}, {3, 10, 10}, {4, 90, 10}, {5, 90, 90}, {7, 50, 90}, {9, 90, 50}};
        for (int[] type : half) {
            Bitmap halved = Yeffects.applyMaskHalf(src, type[0], 0, 0, 0, 255);
            assertEquals("half " + type[0], 255, alpha(halved, type[1], type[2]));
            assertEquals("half " + type[0], 0, alpha(halved, 100 - type[1], 100 - type[2]));
        }
        assertEquals(0, opaque(Yeffects.applyMaskHalf(src, 6, 0, 0, 0, 255)));

        // Type 3 with 24 draws a cross through the centre; with 13 it draws the diagonals instead.
        Bitmap cross = Yeffects.applyMaskLine(src, 3, 24, 0, false, 0, 255);
        assertEquals(255, alpha(cross, 50, 10));
        assertEquals(255, alpha(cross, 10, 50));
        assertEquals(0, alpha(cross, 20, 20));
        Bitmap diagonals = Yeffects.applyMaskLine(src, 3, 13, 0, false, 0, 255);
        assertEquals(255, alpha(diagonals, 20, 20));
        assertEquals(255, alpha(diagonals, 80, 20));
        assertEquals(0, alpha(diagonals, 50, 10));

        assertTrue(opaque(Yeffects.applyMaskParticle(src, 10, 30, 255)) > 0);
    }

    /**
     * Landmarks follow the order left eye, right eye, nose base, so passing fewer points leaves
     * out the later landmarks. The face is id 1 at (0,0), 100 by 100.
     */
    private static Face face(PointF... eyesAndNose) {
        int[] types = {Landmark.LEFT_EYE, Landmark.RIGHT_EYE, Landmark.NOSE_BASE};
        Landmark[] landmarks = new Landmark[eyesAndNose.length];
        for (int i = 0; i < eyesAndNose.length; i++) {
            landmarks[i] = new Landmark(eyesAndNose[i], types[i]);
        }
        return new Face(1, new PointF(0, 0), 100, 100, 0, 0, 0, landmarks, new Contour[0], 1, 1, 1, 1);
    }

    @Test
    public void glassesFollowTheEyes() {
        Bitmap src = picture(200, 200);
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(1, face(new PointF(140, 60), new PointF(60, 60), new PointF(100, 90)));
        // The glasses sit on the eye line around the nose, as wide as the eyes are apart.
        Bitmap glasses = Yeffects.applyMaskGlassesFace(src, 0, 0, 0, 20, 0, false, 0, 255, faces, false);
        assertEquals(255, alpha(glasses, 40, 70));
        assertEquals(255, alpha(glasses, 160, 70));
        assertEquals(0, alpha(glasses, 100, 110));
        assertEquals(0, alpha(glasses, 100, 160));
        Yeffects.previewColor = Color.RED;
        assertEquals(Color.RED, Yeffects.previewMaskGlassesFace(0, 0, 0, 20, 0, faces, false).getPixel(40, 70));

        // Without detection, or with a face that lacks a landmark, the glasses sit at the centre.
        Bitmap fixed = Yeffects.applyMaskGlassesFace(src, 0, 0, 0, 20, 0, false, 0, 255, faces, true);
        assertEquals(255, alpha(fixed, 88, 104));
        assertEquals(0, alpha(fixed, 40, 70));
        faces.put(1, face(new PointF(140, 60), new PointF(60, 60)));
        assertTrue(Yeffects.applyMaskGlassesFace(src, 0, 0, 0, 20, 0, false, 0, 255, faces, false).sameAs(fixed));
    }

    @Test
    public void textLinesAndPreviews() {
        Bitmap src = picture(200, 200);
        // Text lines break on the platform line separator. Checking bands of inked rows tells one
        // line from two.
        String newline = System.getProperty("line.separator");
        assertEquals(1, inkedBands(Yeffects.applyText(src, "AB", 0, 0, 40, Typeface.DEFAULT, 0, 0, 1, false, 0, 255)));
        assertEquals(2, inkedBands(Yeffects.applyText(src, "A" + newline + "B", 0, 0, 40, Typeface.DEFAULT, 0, 0, 1, false, 0, 255)));

        Yeffects.previewColor = Color.RED;
        assertEquals(Color.RED, Yeffects.previewMask(0, 0, 20, 0, 0, 0, 0, 0).getPixel(100, 100));
        Bitmap text = Yeffects.previewText("I", 0, 0, 80, Typeface.DEFAULT, 0, 0, 1);
        assertTrue(inkedBands(text) == 1);
        // Only the colour channels are compared; OR-ing in full alpha removes any partial alpha.
        assertEquals(Color.RED, text.getPixel(100, 100) | 0xFF000000);
    }

    /** How many separate bands of rows hold an opaque pixel. */
    private static int inkedBands(Bitmap bitmap) {
        // A band starts at each row holding a pixel above alpha 128 whose previous row held none,
        // including row 0 when it is inked.
        int bands = 0;
        boolean inked = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean row = false;
            for (int x = 0; x < bitmap.getWidth() && !row; x++) {
                row = alpha(bitmap, x, y) > 128;
            }
            bands += row && !inked ? 1 : 0;
            inked = row;
        }
        return bands;
    }
}

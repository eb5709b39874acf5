/*
 * Builds photo effects on Android bitmaps by masking. Most apply methods draw a black shape,
 * gradient or pixel map onto an empty mask and pass it to mergeLayers, which adds the shared
 * bmpCurrentLayer and cuts out erase strokes. The merged mask is kept in bmpNextLayer, and the
 * source survives only where that mask has alpha, scaled by val. The preview methods draw the same
 * shapes in previewColor on a transparent bitmap for display, without merging layers. Most bitmaps
 * are sized from the static width and height, which only applySat assigns here, so it has to run
 * on the working image before the rest. Brush and erase strokes build up across calls in static
 * bitmaps, and the random curve points h1m to w2p persist so an apply call can repeat the curve
 * its preview showed.
 */
package com.example.darkroom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.Random;

/**
 * All members are static, so every caller shares one canvas size, one layer history and one stroke
 * history; two effects computed one after the other see and overwrite each other's bmpNextLayer.
 */
public class Yeffects {
    
    /**
     * Canvas size in pixels used to allocate most bitmaps and to place shapes; only applySat sets
     * it, from its source, and until then both values are 0.
     */
    public static int width;
    public static int height;
    /**
     * Mask built up by earlier effects, drawn first by mergeLayers and mergeLayers4Brush when it
     * is non-null; nothing in this class assigns it, so it has to be set from outside.
     */
    public static Bitmap bmpCurrentLayer;
    /**
     * Merged mask from the most recent mask-based call, left in place after the call returns so a
     * caller can read it; each such call overwrites it.
     */
    public static Bitmap bmpNextLayer;
    
    /**
     * Combines the running mask with a new one: bmpCurrentLayer is copied in, the overlay goes
     * over it with DARKEN so black areas of either survive, and the erase bitmap then cuts holes.
     * An old mask holding a black circle plus an overlay holding a black square gives a mask with
     * both shapes, minus any erased stroke.
     */
    public static Bitmap mergeLayers(Bitmap overlay){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // A full-colour bitmap that does not fit in memory is retried as RGB_565, which needs
            // half the bytes per pixel but stores no alpha channel.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            // Other failures end the call with null, which callers must handle. For example,
            // createBitmap throws IllegalArgumentException when width or height is still 0.
            return null;
        }
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // The existing layer is copied with no paint; when there is none, the merge starts from a
        // fully transparent bitmap.
        if(bmpCurrentLayer!=null){canvas.drawBitmap(bmpCurrentLayer, 0, 0, null);}
        // DARKEN keeps the darker colour and combines alphas as Sa + Da − Sa·Da, so opaque black
        // from either bitmap stays opaque. Two half-opaque pixels give 0.5 + 0.5 − 0.25 = 0.75.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        // Drawn at the origin, so the overlay has to share the canvas size; anything beyond width
        // × height is clipped.
        canvas.drawBitmap(overlay, 0, 0, paint);
        // applyErase already places the erase strokes on a canvas-sized bitmap, so they are drawn
        // at the origin here as well.
        if(bmpCurrentEraseApply!=null){
            // DST_OUT keeps the mask scaled by 1 − erase alpha: an opaque erase pixel clears the
            // mask there, and a half-opaque one halves it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(bmpCurrentEraseApply, 0, 0, paint);
            paint.reset();
        }
        
        return result;
    }

    /**
     * Same merge as mergeLayers, except the overlay is placed at (X, Y). applyBrush passes the
     * negative offsets that centre a brush larger than the canvas.
     */
    public static Bitmap mergeLayers4Brush(Bitmap overlay, int X, int Y){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        if(bmpCurrentLayer!=null){canvas.drawBitmap(bmpCurrentLayer, 0, 0, null);}
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        // X and Y may be negative; the part of the overlay left of or above the canvas is clipped.
        canvas.drawBitmap(overlay, X, Y, paint);
        if(bmpCurrentEraseApply!=null){
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(bmpCurrentEraseApply, 0, 0, paint);
            paint.reset();
        }

        return result;
    }
    
    /**
     * Stacks dst over src on a canvas-sized bitmap with the default source-over blending, so src
     * shows wherever dst is transparent.
     */
    public static Bitmap mergeBitmap(Bitmap src, Bitmap dst){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(dst, 0, 0, null);
        
        return result;
    }

    /**
     * Adds the same offset to red, green and blue, so the slider value is remapped around 25.
     * Worked: val 25 gives (0)·10 − 5 = −5, val 30 gives 45, and val 0 gives −255, which drives
     * every channel to 0 after clamping.
     */
    public static Bitmap changeBright(Bitmap src, int val){
        val = (val - 25) * 10 - 5;
        // Rows are R, G, B and A, and the fifth column is the additive offset; the alpha row is
        // identity, so transparency is kept.
        float[] floats = new float[]{
            1,0,0,0,val,
            0,1,0,0,val,
            0,0,1,0,val,
            0,0,0,1,0};
        ColorMatrix cm = new ColorMatrix(floats);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The source is drawn at the origin of a canvas-sized bitmap, so a larger source is
        // cropped and a smaller one leaves the rest transparent.
        canvas.drawBitmap(src, 0, 0, paint);

        return bitmap;
    }
    
    /**
     * Rotates the whole bitmap by angle degrees. createBitmap with a matrix makes a new bitmap
     * sized to the rotated bounds, so 90 turns a 400×300 image into 300×400, and the true flag
     * turns on filtering.
     */
    public static Bitmap rotateFix(Bitmap src, int angle){
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, w, h, mat, true);
    }
    
    /**
     * Shrinks the longer side to maxSize and keeps the aspect ratio; a longer side already below
     * maxSize returns the same bitmap object. Worked: 4000×3000 with maxSize 1000 gives ratio
     * 1.333 and 1000×750, while 600×800 with 1000 comes back unchanged.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if(image == null){return null;}
        // These locals shadow the static canvas size, so this method neither reads nor changes it.
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float)width / (float)height;
        if(width > height){
            // The test is strictly less than, so a width equal to maxSize still goes through
            // createScaledBitmap at its own size.
            if(width < maxSize){return image;}
            width = maxSize;
            // The cast truncates, so a fractional height is rounded down; 1000 / 1.3333 gives 750.
            height = (int)(width/ratio);
            return Bitmap.createScaledBitmap(image, width, height, true);}
        if(height > width){
            if(height < maxSize){return image;}
            height = maxSize;
            width = (int)(height*ratio);
            return Bitmap.createScaledBitmap(image, width, height, true);}
        // Square images: at or below maxSize they are scaled to their own size, and above it they
        // become maxSize × maxSize.
        if(height <= maxSize && width <= maxSize){return Bitmap.createScaledBitmap(image, width, height, true);}    
        height = maxSize;
        width = maxSize;
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
    
    /**
     * Changes colour saturation with a ColorMatrix. Its first step records the source size as the
     * canvas size that most other methods rely on. A val of 0 gives grey, 1 leaves the colours as
     * they are, and larger values strengthen them.
     */
    public static Bitmap applySat(Bitmap src, int val){
        // The only place in this class that assigns the static canvas size; calling this first is
        // what lets the other methods allocate non-empty bitmaps.
        width = src.getWidth();
        height = src.getHeight();
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(val);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return bitmap;
    }
    
    /**
     * Paint colour for every preview method; the apply methods always draw their masks in black,
     * so this value affects only the preview bitmaps.
     */
    public static int previewColor = Color.WHITE; //цвет превью

    /**
     * Tints the image with one colour or a two-colour linear gradient laid over it. blendMode 1
     * uses DARKEN, which keeps the darker of image and tint, and any other value uses SCREEN,
     * which only lightens. colorOrient picks the gradient's end points from canvas corners and
     * edges.
     */
    public static Bitmap applyColor(Bitmap src, int blendMode, int color, int color2, boolean isGradient, int colorOrient){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(result);
        // The source is copied first, so the tint blends with it instead of replacing it.
        canvas.drawBitmap(src, 0, 0, null);
        int endY = height;
        int endX = width;
        int startY = 0;
        int startX = 0; 
        if(isGradient){
            // the orientation code picks the gradient's start and end corners
            switch(colorOrient){            
                // Traced from the default start (0,0) and end (width,height). Code 0 runs top to
                // bottom, 1 top-right to bottom-left, 2 bottom-right to top-left, 3 right to left,
                // 4 bottom to top, 5 left to right, and 9 bottom-left to top-right. Code 7, or any
                // code not listed, keeps the top-left to bottom-right diagonal.
                case 0:
                endX = 0;
                break;
                case 1:
                startX = endX;
                endX = 0;
                break;
                case 2:
                startX = endX;
                startY = endY;
                endX = 0;
                endY = 0;
                break;
                case 3:
                startX = endX;
                endX = 0;
                endY = 0;
                break;
                case 4:
                startY = endY;
                endX = 0;
                endY = 0;
                break;
                case 5:
                endY = 0;
                break;
                case 7:
                break;
                case 9:
                startY = endY;
                endY = 0;
                break;
            }

            // color sits at the start point and color2 at the end. Every segment here spans the
            // canvas along its own direction, so the MIRROR repeat never shows inside it.
            LinearGradient linearGradient = new LinearGradient(startX, startY, endX, endY, color, color2, Shader.TileMode.MIRROR);
            Paint paint = new Paint();
            paint.setShader(linearGradient);
            if(blendMode==1){paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
            else{paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
            // drawPaint fills the whole canvas with the shader, so the transfer mode alone decides
            // how the gradient meets the image drawn beneath it.
            canvas.drawPaint(paint);
        }
        else if(blendMode==1){canvas.drawColor(color, PorterDuff.Mode.DARKEN);}
        else{canvas.drawColor(color, PorterDuff.Mode.SCREEN);}
                
        return result;
    }

    /**
     * Keeps the whole source at opacity val, except where strokes were erased: the mask is solid
     * black, so after merging it covers the canvas. Worked: val 255 leaves the image as it is, and
     * val 128 makes it about half transparent.
     */
    public static Bitmap applyFilterSolid(Bitmap src, int val){
        Bitmap alphaMap;
        Bitmap bitmap;
        try {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvasA = new Canvas(alphaMap);
        // Opaque black is the keep value for every mask here; DST_IN later looks only at the
        // mask's alpha, never its colour.
        canvasA.drawColor(Color.BLACK);
        Paint paint = new Paint();
        
        // mergeLayers also folds in earlier layers and erase strokes, and its result stays in the
        // shared bmpNextLayer.
        bmpNextLayer = mergeLayers(alphaMap);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        // DST_IN keeps destination pixels scaled by mask alpha × val/255. An opaque mask pixel
        // with val 128 leaves the source about half opaque, and a transparent mask pixel removes
        // it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Fades the image around a point offset by (X, Y) from the canvas centre. The mask is a disc
     * of radius size filled with a radial gradient, opaque at the centre and transparent at the
     * rim, or the reverse when isInverted is set. Worked: a 1000×800 canvas with X = 50 and Y =
     * −100 centres it at (550, 300).
     */
    public static Bitmap applyFilterRadial(Bitmap src, int X, int Y, int val, int size, boolean isInverted){
        int centerX = width/2+X;
        int centerY = height/2+Y;
        int radius = size;
        int color1 = 0xFF000000;
        int color2 = 0x00000000;
        if(isInverted){
            color1 = 0x00000000;
            color2 = 0xFF000000;
        }

        Bitmap alphaMap;
        Bitmap bitmap;
        try {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvasA = new Canvas(alphaMap);
        Paint paint = new Paint();
               
        // size must be above 0, because RadialGradient rejects a radius of 0 or less.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius, color1, color2, Shader.TileMode.MIRROR);
        paint.setShader(radialGradient);
        // Only the disc is painted, so outside the circle the mask stays transparent in both
        // modes, and the source is dropped there unless an earlier layer covers it.
        canvasA.drawCircle(centerX, centerY, radius, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(alphaMap);        
        Canvas canvas = new Canvas(bitmap);
        // The source is copied unfiltered first, so the DST_IN step that follows has pixels to
        // cut.
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Fades the image along a straight line. The mask gradient goes from transparent at the start
     * point to opaque black at the end, using the same direction codes as applyColor, and val then
     * scales the result.
     */
    public static Bitmap applyFilterGradient(Bitmap src, int val, int direction){
        Bitmap alphaMap;
        Bitmap bitmap;
        try {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvasA = new Canvas(alphaMap);
        Paint paint = new Paint();
        int endY = height;
        int endX = width;
        int startY = 0;
        int startX = 0; 
        // the direction code picks the gradient's start and end corners
        switch(direction){            
            case 0:
            endX = 0;
            break;
            case 1:
            startX = endX;
            endX = 0;
            break;
            case 2:
            startX = endX;
            startY = endY;
            endX = 0;
            endY = 0;
            break;
            case 3:
            startX = endX;
            endX = 0;
            endY = 0;
            break;
            case 4:
            startY = endY;
            endX = 0;
            endY = 0;
            break;
            case 5:
            endY = 0;
            break;
            case 7:
            break;
            case 9:
            startY = endY;
            endY = 0;
            break;
        }
        // Worked: direction 5 runs left to right, so the left edge vanishes and the right edge
        // keeps the full val opacity.
        LinearGradient linearGradient = new LinearGradient(startX, startY, endX, endY, 0x00000000, 0xFF000000, Shader.TileMode.MIRROR);
        paint.setShader(linearGradient);
        canvasA.drawPaint(paint);
        paint.reset();
               
        bmpNextLayer = mergeLayers(alphaMap);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Screens a shifted, partly transparent copy of src over glitch. The copy is src at val/255
     * opacity, drawn 20 px off in the direction type picks, and SCREEN can only lighten glitch.
     * This method does not go through mergeLayers, so earlier layers and erase strokes have no
     * effect on it and bmpNextLayer is left as it was.
     */
    public static Bitmap applyFilterShift(Bitmap src, Bitmap glitch, int val, int type){        
        Bitmap alphaMap;
        Bitmap bitmapR;
        Bitmap bitmap;
        try {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapR = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmapR = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        int dx = 0;
        int dy = 0;
        // type 1 shifts the copy left, 2 right, 3 up and 4 down; any other value leaves it in
        // place.
        switch(type){            
            case 1:
            dx = -20;
            break;
            case 2:
            dx = 20;
            break;
            case 3:
            dy = -20;
            break;
            case 4:
            dy = 20;
            break;
        }
        Canvas canvasA = new Canvas(alphaMap);
        canvasA.drawColor(Color.BLACK);
        Paint paint = new Paint();
        
        Canvas canvas = new Canvas(bitmapR);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        // DST_IN with an all-opaque mask at paint alpha val just multiplies src's alpha by
        // val/255; val 64 leaves a copy about a quarter opaque.
        canvas.drawBitmap(alphaMap, 0, 0, paint);
        paint.reset();
        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(glitch, 0, 0, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));       
        // Pixels shifted past an edge are clipped, and the 20 px strip uncovered on the opposite
        // side shows glitch alone.
        canvas.drawBitmap(bitmapR, dx, dy, paint);
        
        return bitmap;        
    }

    /**
     * Keeps the source only on thin horizontal scan lines: 3 px black strokes every 15 px form the
     * mask, which is merged with the layers and applied at opacity val.
     */
    public static Bitmap applyFilterTV(Bitmap src, int val){
        Bitmap bitmapL;
        Bitmap bitmap;
        try {
            bitmapL = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapL = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmapL);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);        
        Path path = new Path();
        path.reset();
        // The loop runs height times, but only lines with y·15 below height land on the bitmap; a
        // height of 600 gives 40 visible lines, at 0, 15, …, 585.
        for(int y=0;y<height;y++){
            float Y = y*15;
            path.moveTo(0, Y);
            path.lineTo(width, Y);
        }
        // All the lines go into one Path and are stroked in a single draw call.
        canvas.drawPath(path, paint);   
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapL);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;      
    }

    /**
     * Works like the scan-line filter but draws a grid of 3 px lines every 100 px in both
     * directions. The lines start at 100, so no line runs along the top or left edge.
     */
    public static Bitmap applyFilterGrid(Bitmap src, int val){
        Bitmap bitmapL;
        Bitmap bitmap;
        try {
            bitmapL = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapL = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmapL);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);        
        Path path = new Path();
        path.reset();
        // Worked: a 1000×800 canvas gets 7 horizontal lines (100 to 700) and 9 vertical ones (100
        // to 900); the remaining iterations fall outside the bitmap.
        for(int y=1;y<height;y++){
            float Y = y*100;
            path.moveTo(0, Y);
            path.lineTo(width, Y);
        }
        for(int x=1;x<width;x++){
            float X = x*100;
            path.moveTo(X, 0);
            path.lineTo(X, height);
        }
        canvas.drawPath(path, paint);   
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapL);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;      
    }
    
    /**
     * Turns src into a map of where brightness changes and uses it to cut out glitch. The grey
     * copy is scanned in row-major order, and a pixel whose RGB matches the one before becomes
     * opaque black, while one that differs becomes opaque white. One of those two colours is then
     * made transparent, and what remains, merged with the layers, keeps glitch at opacity val.
     */
    public static Bitmap applyFilterEdge(Bitmap src, Bitmap glitch, boolean isWhite, int val){        
        Bitmap alphaMap;
        Bitmap src2;
        Bitmap bitmap;
        try {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            src2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            alphaMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            src2 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        int cExcept = 0xFF000000;
        // With isWhite set, black is removed, so the white change pixels form the mask; without
        // it, white is removed and the black runs form the mask.
        if(!isWhite){cExcept = Color.WHITE;}        
        Canvas canvas = new Canvas(alphaMap);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes R, G and B equal, so comparing the three channels is the same as
        // comparing grey levels.
        cm.setSaturation(0);
        Paint paint = new Paint(); 
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        int[] pixelsA = new int[height * width];
        alphaMap.getPixels(pixelsA, 0, width, 0, 0, width, height);
        src2.setPixels(pixelsA, 0, width, 0, 0, width, height);
        // These seeds are full colour ints, far outside the 0–255 range of a channel, so pixel 0
        // never matches them and always starts a new run.
        int c1 = Color.RED;
        int c2 = Color.GREEN;
        int c3 = Color.BLUE;
        // The comparison runs straight across the end of one row into the start of the next.
        // Worked on greys 10, 10, 10, 40, 40: the first pixel turns white, the next two black, the
        // 40 white, and the last black.
        for (int i = 0; i < height * width; i++) {
            if (c1 == Color.red(pixelsA[i]) && c2 == Color.green(pixelsA[i]) && c3 == Color.blue(pixelsA[i])) {
                pixelsA[i] = 0xFF000000;
            } else {
                c1 = Color.red(pixelsA[i]);
                c2 = Color.green(pixelsA[i]);
                c3 = Color.blue(pixelsA[i]);
                pixelsA[i] = 0xFFFFFFFF;
            }
        }
        src2.setPixels(pixelsA, 0, width, 0, 0, width, height);
        paint.reset();
        
        // The pixels are read back from src2, so the cut below works on the black-and-white values
        // just written into it.
        int[] pixels = new int[height * width];
        src2.getPixels(pixels, 0, width, 0, 0, width, height);
        alphaMap.setPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height * width; i++) {
            if (pixels[i] == cExcept) {
                // Color.alpha(0) is 0, so matched pixels become fully transparent.
                pixels[i] = Color.alpha(0);
            }
        }
        alphaMap.setPixels(pixels, 0, width, 0, 0, width, alphaMap.getHeight());
        paint.reset();
        
        bmpNextLayer = mergeLayers(alphaMap);
        Canvas canvasR = new Canvas(bitmap);
        // glitch, not src, is what survives; src only shapes the mask.
        canvasR.drawBitmap(glitch, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasR.drawBitmap(bmpNextLayer, 0, 0, paint);
        return bitmap;
    }
        
    /**
     * Thresholds src to pure black and white, removes one of the two, and uses the rest as a mask
     * over glitch at opacity val. After desaturation, a high-contrast colour matrix pushes every
     * channel to 0 or 255.
     */
    public static Bitmap applyFilterBinary(Bitmap src, Bitmap glitch, boolean isWhite, int val){        
        Bitmap bmpGray;
        Bitmap src2;
        Bitmap bitmap;
        try {
            bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            src2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            src2 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        int cExcept = 0xFF000000;
        // With isWhite set, white pixels are removed and the dark areas form the mask; without it,
        // black is removed and the bright areas form the mask.
        if(isWhite){cExcept = Color.WHITE;}        
        Canvas canvas = new Canvas(bmpGray);
        float value = 255;
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);
        // Each 0 -128 * value entry is a single number, 0 − 32640, so each colour row computes
        // 255·C + 1·A − 32640. For an opaque grey g this is 255·(g − 127): g = 128 gives 255,
        // which is white, and g = 127 gives 0, which is black.
        ColorMatrix cm2 = new ColorMatrix(new float[]{value, 0, 0, 1, 0 -128 * value, 0, value, 0, 1, 0 -128 * value, 0, 0, value, 1, 0 -128 * value, 0, 0, 0, 1, 0});
        cMatrix.postConcat(cm2);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(src, 0, 0, paint);
        paint.reset();
        int[] pixelsC = new int[height * width];
        bmpGray.getPixels(pixelsC, 0, width, 0, 0, width, height);
        src2.setPixels(pixelsC, 0, width, 0, 0, width, height);        
        for (int i = 0; i < height * width; i++) {  
            if (pixelsC[i] == cExcept) {
                pixelsC[i] = Color.alpha(0);
            }
        }
        src2.setPixels(pixelsC, 0, width, 0, 0, width, height);
        paint.reset(); 
        
        bmpNextLayer = mergeLayers(src2);
        Canvas canvasR = new Canvas(bitmap);
        canvasR.drawBitmap(glitch, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvasR.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Erase strokes gathered so far, kept at the size of the latest stroke before they are placed
     * on the canvas.
     */
    public static Bitmap bmpCurrentErase;
    /**
     * Erase strokes aligned to a width × height canvas; mergeLayers and mergeLayers4Brush cut
     * every new mask with it while it is non-null.
     */
    public static Bitmap bmpCurrentEraseApply;
    /**
     * Size of bmpCurrentErase from the previous call, which mergeErase reads to re-centre the old
     * strokes when the new stroke is scaled to a different size.
     */
    public static int oldBrushEW;
    public static int oldBrushEH;
    
    /**
     * Scales an erase-stroke image to cover the canvas, adds it to the earlier erase strokes, and
     * stores the canvas-aligned result in bmpCurrentEraseApply. It changes no image itself; the
     * erasing takes effect in later merges.
     */
    public static void applyErase(Bitmap src){
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return;
        }
        
        int brushHeight = src.getHeight();
        int brushWidth = src.getWidth();
        int brushSizeX = width;
        int brushSizeY = height;
        int brushPositionX = 0;
        int brushPositionY = 0;
        // A portrait canvas scales the stroke to the canvas height and centres it horizontally.
        // Worked: canvas 600×1000 and stroke 500×500 give divX 2, a 1000×1000 stroke and
        // brushPositionX −200.
        if(width < height){
            float divX = (float)height / (float)brushHeight;
            brushSizeX = (int)(brushWidth * divX);
            brushPositionX = -((brushSizeX-width)/2);
        }
        else{            
            // On a landscape or square canvas, a tall stroke is scaled to the canvas width and any
            // other stroke to the height. Worked: canvas 1000×600 and stroke 400×800 give divY
            // 2.5, a 1000×2000 stroke and brushPositionY −700.
            if(brushHeight > brushWidth){
                float divY = (float)width / (float)brushWidth;
                brushSizeY = (int)(brushHeight * divY);
            }
            else{                
                // Worked: canvas 1000×600 and stroke 800×400 give divX 1.5, a 1200×600 stroke,
                // brushPositionX −100 and brushPositionY 0.
                float divX = (float)height / (float)brushHeight;
                brushSizeX = (int)(brushWidth * divX);
                brushPositionX = -((brushSizeX-width)/2);
            }
            brushPositionY = -((brushSizeY-height)/2);
        }
        // The scaled copy replaces the parameter. A stroke narrower than the canvas comes out
        // smaller than it and gets a positive offset, which still centres it: canvas 600×1000 and
        // stroke 100×500 give 200 px wide at x 200.
        src = Bitmap.createScaledBitmap(src, brushSizeX, brushSizeY, true);
    
        // The merge has to come before the placement below, since mergeErase reads the previous
        // bmpCurrentErase and the stored sizes.
        bmpCurrentErase = mergeErase(src, brushSizeX, brushSizeY);
        
        Canvas canvas = new Canvas(bitmap);
        // Negative positions crop the oversized stroke so that its centre lines up with the canvas
        // centre.
        canvas.drawBitmap(bmpCurrentErase, brushPositionX, brushPositionY, null);        
        bmpCurrentEraseApply = bitmap;
    }
    
    /**
     * Adds the new erase stroke to the earlier ones at the new size: the old strokes are drawn
     * centred on the new bitmap, and the new stroke goes over them with DARKEN so both remain. The
     * first call only records the size and returns src, so bmpCurrentErase then refers to that
     * scaled stroke itself.
     */
    public static Bitmap mergeErase(Bitmap src, int newW, int newH){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = Bitmap.createBitmap(newW, newH, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        if(bmpCurrentErase==null){
            oldBrushEW = newW;
            oldBrushEH = newH;
            return src;
        }
        int X = 0;
        int Y = 0;
        if(oldBrushEW!=newW || oldBrushEH!=newH){
            // Worked: old 1000×1000 and new 1200×600 give X = 100 and Y = −200, which keeps the
            // centres of the two bitmaps together.
            X = -((oldBrushEW-newW)/2);
            Y = -((oldBrushEH-newH)/2);
        }
        // The sizes are updated on this path too, so the next call measures against the stroke
        // just added.
        oldBrushEW = newW;
        oldBrushEH = newH;        
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bmpCurrentErase, X, Y, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        canvas.drawBitmap(src, 0, 0, paint);

        return result;
    }

    /**
     * Brush strokes gathered so far, at the size of the latest stroke, which applyBrush lays over
     * the current layer.
     */
    public static Bitmap bmpCurrentBrush;
    /**
     * Size of bmpCurrentBrush from the previous call, which mergeBrush reads to re-centre the old
     * strokes.
     */
    public static int oldBrushW;
    public static int oldBrushH;

    /**
     * Paints with a mask stroke. The stroke is scaled to cover the canvas by the same rules as
     * applyErase and added to the earlier brush strokes. The result is merged over the current
     * layer at the centring offset and keeps src at opacity val.
     */
    public static Bitmap applyBrush(Bitmap src, Bitmap mask, int val){
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        int brushHeight = mask.getHeight();
        int brushWidth = mask.getWidth();
        int brushSizeX = width;
        int brushSizeY = height;
        int brushPositionX = 0;
        int brushPositionY = 0;
        if(width < height){
            float divX = (float)height / (float)brushHeight;
            brushSizeX = (int)(brushWidth * divX);
            brushPositionX = -((brushSizeX-width)/2);
        }
        else{            
            if(brushHeight > brushWidth){
                float divY = (float)width / (float)brushWidth;
                brushSizeY = (int)(brushHeight * divY);
            }
            else{                
                float divX = (float)height / (float)brushHeight;
                brushSizeX = (int)(brushWidth * divX);
                brushPositionX = -((brushSizeX-width)/2);
            }
            brushPositionY = -((brushSizeY-height)/2);
        }
        // Unlike in applyErase, the scaled copy gets its own variable, and mask is left as passed.
        Bitmap brushFinal = Bitmap.createScaledBitmap(mask, brushSizeX, brushSizeY, true);
    
        // mergeBrush reads and updates the shared stroke history, so the order of applyBrush calls
        // decides which strokes are combined.
        bmpCurrentBrush = mergeBrush(brushFinal, brushSizeX, brushSizeY);
        
        // The offset centres the oversized stroke on the canvas, the same placement applyErase
        // gives erase strokes.
        bmpNextLayer = mergeLayers4Brush(bmpCurrentBrush, brushPositionX, brushPositionY);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
    
        return bitmap;
    }

    /**
     * The brush counterpart of mergeErase, with its own history fields: the first call records the
     * size and returns src, and later calls re-centre the old strokes on the new size and DARKEN
     * the new stroke over them.
     */
    public static Bitmap mergeBrush(Bitmap src, int newW, int newH){
        Bitmap result;
        try {
            result = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            result = Bitmap.createBitmap(newW, newH, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        if(bmpCurrentBrush==null){
            oldBrushW = newW;
            oldBrushH = newH;
            return src;
        }
        int X = 0;
        int Y = 0;
        if(oldBrushW!=newW || oldBrushH!=newH){
            X = -((oldBrushW-newW)/2);
            Y = -((oldBrushH-newH)/2);
        }
        oldBrushW = newW;
        oldBrushH = newH;        
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bmpCurrentBrush, X, Y, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        canvas.drawBitmap(src, 0, 0, paint);

        return result;
    }
    
    /**
     * Masks with a rectangle inset by inset pixels from every edge. It is outlined when stroke is
     * non-zero, filled otherwise, and optionally rotated by angle degrees about the canvas centre
     * shifted by (X, Y).
     */
    public static Bitmap applyMaskFrame(Bitmap src, int X, int Y, int stroke, int inset, int angle, boolean isInverted, int blur, int val, int round){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        // An inverted mask starts fully opaque white, and the shape is punched out with CLEAR, so
        // the source survives everywhere except inside the shape; the shadow blur is set only in
        // the normal case.
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            // The shadow layer spreads black around the shape's edge with radius blur, which
            // softens the border of the kept area.
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        // A stroke of 0 keeps the default FILL style and fills the shape; a non-zero stroke
        // switches to STROKE and also sets the line thickness.
        paint.setStrokeWidth(stroke);

        if (round != 0){
            // CornerPathEffect rounds each corner of the path with radius round.
            CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
            paint.setPathEffect(cornerPathEffect);
        }
        
        Path path = new Path();
        path.reset();        
        // Worked: a 1000×800 canvas with inset 50 gives corners (50,50), (950,50), (950,750) and
        // (50,750).
        path.moveTo(inset, inset);
        path.lineTo(width - inset, inset);        
        path.lineTo(width - inset, height - inset);        
        path.lineTo(inset, height - inset);
        path.close();
        // The rectangle is always centred on the canvas centre; X and Y only move the rotation
        // pivot, so they matter only when angle is non-zero.
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }         
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Scatters amount random soft dots over the mask. Each circle gets a random alpha below 255, a
     * random shadow blur below 50 px, a random centre on the canvas and a random radius below
     * size.
     */
    public static Bitmap applyMaskParticle(Bitmap src,int size, int amount, int val){
        int cPaint = 0xFF000000;
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        // A new Random is made on every call, so each call gives a different pattern, and no
        // preview can reproduce it.
        Random random = new Random();
        Paint paint = new Paint();
        paint.setColor(cPaint);
        for(int i = 0;i<amount;i++){        
            // nextInt rejects a bound of 0 or less, so size has to be at least 1 whenever amount
            // is above 0.
            paint.setAlpha(random.nextInt(255));
            // A shadow radius of 0 removes the shadow, so some dots come out hard-edged.
            paint.setShadowLayer(random.nextInt(50), 0, 0, Color.BLACK);
            canvas.drawCircle(random.nextInt(width), random.nextInt(height), random.nextInt(size), paint);
        }
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // The transfer mode and the alpha are independent paint settings, so setting them in this
        // order gives the same result as in the other methods.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAlpha(val);
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    //face detector
    public static Bitmap applyMaskGlassesFace(Bitmap src, int X, int Y, int stroke, int size,int angle, boolean isInverted, int blur, int val, SparseArray<Face> mFaces, boolean isFDInactive){
        // Draws a glasses-shaped mask over each detected face, sized and tilted from the eye
        // landmarks and centred on the nose base. With no faces, detection turned off, or a face
        // missing any of those landmarks, it hands over to applyMaskGlasses with the manual X, Y,
        // size and angle.
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);
        
        // The bitmaps and paint prepared above are dropped on these hand-overs; applyMaskGlasses
        // builds its own.
        if(mFaces == null){
            return applyMaskGlasses(src, X, Y, stroke, size, angle, isInverted, blur, val);
        }
        if (mFaces.size() == 0 || isFDInactive) {
            return applyMaskGlasses(src, X, Y, stroke, size, angle, isInverted, blur, val);
        }
        
        // All faces are drawn onto the same mask, so two faces give two glasses shapes in one
        // merge.
        for (int i = 0; i < mFaces.size(); i++) {
            int pupilAX = 0;
            int pupilAY = 0;
            int pupilBX = 0;
            int pupilBY = 0;
            // centerX is reset for each face, so the previous face's nose position cannot pass the
            // check below.
            centerX = 0;
            // The eye and nose-base landmarks set the centre, size and tilt of the glasses.
            for (Landmark landmark : mFaces.valueAt(i).getLandmarks()) {
                switch (landmark.getType()) {
                    case Landmark.LEFT_EYE:
                        pupilAX = (int) landmark.getPosition().x;
                        pupilAY = (int) landmark.getPosition().y;
                        break;
                    case Landmark.NOSE_BASE:
                        centerX = (int) landmark.getPosition().x;
                        break;
                    case Landmark.RIGHT_EYE:
                        pupilBX = (int) landmark.getPosition().x;
                        pupilBY = (int) landmark.getPosition().y;
                        break;
                }
            }
            // A coordinate of exactly 0 counts as missing, so a landmark on the left or top edge
            // also triggers the hand-over. That hand-over starts from scratch and drops any faces
            // already drawn.
            if(centerX==0 || pupilAX==0 || pupilAY==0 || pupilBX==0 || pupilBY==0){
                return applyMaskGlasses(src, X, Y, stroke, size, angle, isInverted, blur, val);
            }
            // noseX is the horizontal gap between the eyes, positive when the LEFT_EYE landmark
            // lies to the right of RIGHT_EYE in the image.
            int noseX = pupilAX - pupilBX;
            if(pupilAY > pupilBY){            
                int offset = pupilAY - pupilBY;
                // The distance between the eyes sets the glasses size.
                double dist = Math.sqrt((noseX * noseX) + (offset * offset));
                size = (int) dist;
                // The law of cosines on the triangle with sides noseX, offset and dist gives the
                // tilt of the eye line in radians, which is multiplied by 100/2 = 50 to form the
                // rotation. Worked: noseX 100 and offset 10 give dist ≈ 100.5, a ratio of 20000 /
                // 20099.75 ≈ 0.995, acos ≈ 0.0997 and an angle of 4, with size 100.
                angle = (int) (Math.acos(((noseX * noseX) + dist * dist - (offset * offset)) / (noseX * 2 * dist)) * 100.0 / 2.0);
                // The glasses are anchored on the higher eye, the one with the smaller y: in this
                // branch that is eye B, and in the other branch eye A already is.
                pupilAY = pupilBY;
            }  
            else if(pupilAY < pupilBY){            
                int offset = pupilBY - pupilAY;
                // When noseX is 0 and the eyes differ in height, the ratio becomes 0 divided by 0;
                // the NaN casts to 0, so the angle ends up 0.
                double dist = Math.sqrt((noseX * noseX) + (offset * offset));
                size = (int) dist;
                // Same formula with the sign flipped, tilting the shape the other way when eye B
                // is the lower one.
                angle = (int) (Math.acos(((noseX * noseX) + dist * dist - (offset * offset)) / (noseX * 2 * dist)) * -100.0 / 2.0);
            }
            else{
                // Level eyes: no rotation, and size is the plain horizontal gap.
                angle = 0;
                size = Math.abs(noseX);
            }
            
            Path path = new Path();
            path.reset();
            // The outline is symmetric about centerX. It starts at the bridge, 0.06·size below the
            // anchor, goes round the left lens out to 1.15·size and back over the top, then
            // mirrors the path for the right lens. Worked: size 100 at centerX 500 spans x from
            // 385 to 615.
            path.moveTo(centerX, pupilAY + 0.06f * size);
            path.quadTo(centerX - 0.13f * size, pupilAY + 0.06f * size, centerX - 0.2f * size, pupilAY + 0.3f * size);
            path.quadTo(centerX - 0.26f * size, pupilAY + 0.66f * size, centerX - 0.9f * size, pupilAY + 0.5f * size);
            path.quadTo(centerX - 1.1f * size, pupilAY + 0.4f * size, centerX - 1.1f * size, pupilAY);
            path.quadTo(centerX - 1.1f * size, pupilAY - 0.04f * size, centerX - 1.15f * size, pupilAY - 0.05f * size);
            path.quadTo(centerX - 1.17f * size, pupilAY - 0.1f * size, centerX - 1.15f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX - 0.6f * size, pupilAY - 0.25f * size, centerX - 0.2f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX, pupilAY - 0.1f * size, centerX + 0.2f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX + 0.6f * size, pupilAY - 0.25f * size, centerX + 1.15f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX + 1.17f * size, pupilAY - 0.1f * size, centerX + 1.15f * size, pupilAY - 0.05f * size);
            path.quadTo(centerX + 1.1f * size, pupilAY - 0.04f * size, centerX + 1.1f * size, pupilAY);
            path.quadTo(centerX + 1.1f * size, pupilAY + 0.4f * size, centerX + 0.9f * size, pupilAY + 0.5f * size);
            path.quadTo(centerX + 0.26f * size, pupilAY + 0.66f * size, centerX + 0.2f * size, pupilAY + 0.3f * size);
            path.quadTo(centerX + 0.13f * size, pupilAY + 0.06f * size, centerX, pupilAY + 0.06f * size);
            path.close();
            if(angle != 0){
                Matrix rotationMatrix = new Matrix();
                // The pivot is the bridge point on the anchor eye's line, so the glasses turn with
                // the face.
                rotationMatrix.setRotate(angle, centerX, pupilAY);
                path.transform(rotationMatrix);
            }
            canvas.drawPath(path, paint);
        }
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Manual version of the glasses mask: the shape is centred on the canvas centre shifted by (X,
     * Y), with size and angle taken as given. This method prepares the paint and bitmaps, and
     * drawGlasses does the drawing and compositing.
     */
    public static Bitmap applyMaskGlasses(Bitmap src, int X, int Y, int stroke, int size,int angle, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        // drawGlasses writes the composited image into bitmap, which is why it is returned here
        // with no further work.
        drawGlasses(centerX, centerY, size, angle, val, bitmapM, bitmap, paint, src);
        
        return bitmap;
    }

    /**
     * Draws the glasses outline with the caller's paint onto bitmapM, merges it into bmpNextLayer,
     * then fills bitmap with source kept through that mask at opacity val. The result comes back
     * only through bitmap, so the caller has to return the same bitmap it passed in.
     */
    private static void drawGlasses(int centerX, int centerY, int size, int angle, int val, Bitmap bitmapM, Bitmap bitmap, Paint paint, Bitmap source){
        Canvas canvas;        
        Path path = new Path();
        path.reset();
        path.moveTo(centerX, centerY + 0.06f * size);
        path.quadTo(centerX - 0.13f * size, centerY + 0.06f * size, centerX - 0.2f * size, centerY + 0.3f * size);
        path.quadTo(centerX - 0.26f * size, centerY + 0.66f * size, centerX - 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX - 1.1f * size, centerY + 0.4f * size, centerX - 1.1f * size, centerY);
        path.quadTo(centerX - 1.1f * size, centerY - 0.04f * size, centerX - 1.15f * size, centerY - 0.05f * size);
        path.quadTo(centerX - 1.17f * size, centerY - 0.1f * size, centerX - 1.15f * size, centerY - 0.15f * size);
        path.quadTo(centerX - 0.6f * size, centerY - 0.25f * size, centerX - 0.2f * size, centerY - 0.15f * size);
        path.quadTo(centerX, centerY - 0.1f * size, centerX + 0.2f * size, centerY - 0.15f * size);
        path.quadTo(centerX + 0.6f * size, centerY - 0.25f * size, centerX + 1.15f * size, centerY - 0.15f * size);
        path.quadTo(centerX + 1.17f * size, centerY - 0.1f * size, centerX + 1.15f * size, centerY - 0.05f * size);
        path.quadTo(centerX + 1.1f * size, centerY - 0.04f * size, centerX + 1.1f * size, centerY);
        path.quadTo(centerX + 1.1f * size, centerY + 0.4f * size, centerX + 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX + 0.26f * size, centerY + 0.66f * size, centerX + 0.2f * size, centerY + 0.3f * size);
        path.quadTo(centerX + 0.13f * size, centerY + 0.06f * size, centerX, centerY + 0.06f * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);    
            path.transform(rotationMatrix);
        }
             
        canvas = new Canvas(bitmapM);
        canvas.drawPath(path, paint);
        // The reset clears the caller's shadow, stroke and CLEAR settings before the same paint is
        // reused for DST_IN.
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
    }

    /**
     * Masks with a heart built from four quadratic curves around (centerX, centerY): the tip lies
     * 2·size below the centre, the top dip 1.45·size above it, and the lobes reach 2·size to each
     * side.
     */
    public static Bitmap applyMaskHeart(Bitmap src,int X, int Y,int stroke, int size,int angle, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        path.reset();
        // Worked: size 50 at centre (500, 400) puts the tip at (500, 500), the dip at (500,
        // 327.5), and the side points at x 400 and 600, y 360.
        path.moveTo(centerX, centerY + 2 * size);
        path.quadTo(centerX - 2.2f * size, centerY + 1 * size, centerX - 2 * size, centerY - 0.8f * size);
        path.quadTo(centerX - 1.6f * size, centerY - 2.5f * size, centerX, centerY - 1.45f * size);
        path.quadTo(centerX + 1.6f * size, centerY - 2.5f * size, centerX + 2 * size, centerY - 0.8f * size);
        path.quadTo(centerX + 2.2f * size, centerY + 1 * size, centerX, centerY + 2 * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Masks with a rectangle whose half-height is size and whose half-width is width2/10·size, so
     * width2 10 gives a square. Worked: size 40 and width2 15 give a 120×80 rectangle centred on
     * the shifted canvas centre.
     */
    public static Bitmap applyMaskRect(Bitmap src,int X, int Y, int stroke, int size,int width2, int angle, boolean isInverted, int blur, int val, int round){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);
        
        if (round != 0){
            CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
            paint.setPathEffect(cornerPathEffect);
        }

        Path path = new Path();
        path.reset();

        path.moveTo(centerX - width2/10.0f * size, centerY - 1.0f * size);
        path.lineTo(centerX + width2/10.0f * size, centerY - 1.0f * size);
        path.lineTo(centerX + width2/10.0f * size, centerY + 1.0f * size);
        path.lineTo(centerX - width2/10.0f * size, centerY + 1.0f * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Control points for the random cubic curves of applyMaskZ, applyMaskWave and previewMaskZ.
     * They are redrawn only when isRandom is true, so a later call with isRandom false reuses the
     * curve last drawn; before any random call they are all 0.
     */
    public static int h1m;
    public static int h2m;
    public static int h1p;
    public static int h2p;
    public static int w1m;
    public static int w2m;
    public static int w1p;
    public static int w2p;
    
    /**
     * Masks with one jagged cubic curve stroked across the canvas. DiscretePathEffect chops the
     * curve into segments of length effect and moves each one by up to intense pixels at random,
     * while the shared control points set the curve's course.
     */
    public static Bitmap applyMaskZ(Bitmap src,int stroke, int type, int effect,int intense,boolean isRandom, int blur, int val){
        int cPaint = 0xFF000000;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        paint.setPathEffect(new DiscretePathEffect(effect, intense));
        paint.setColor(cPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (blur != 0){
            paint.setShadowLayer(blur, 0, 0, Color.BLACK);
        }

        if(isRandom){
            Random random = new Random();

            // nextInt needs width and height above 0; the values drawn here stay in the static
            // fields for later calls.
            h1m = random.nextInt(height);
            w1m = random.nextInt(width);
            h2m = random.nextInt(height);
            w2m = random.nextInt(width);

            h1p = random.nextInt(height);
            w1p = random.nextInt(width);
            h2p = random.nextInt(height);
            w2p = random.nextInt(width);
        }
        
        Path path = new Path();
        path.reset();
        
        // type 0 runs from the top edge to the bottom edge, and type 1 from the left edge to the
        // right; any other value leaves the path empty, so the mask holds only the earlier layers.
        switch(type){
            case 0:
            path.moveTo(w1m, 0);
            path.cubicTo(w1p, h1p, w2p, h2p, w2m, height);
            break;
            case 1:
            path.moveTo(0, h1m);
            path.cubicTo(w1p, h1p, w2p, h2p, width, h2m);
            break;
        }
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Masks with parallel stripes. A base line chosen by type is stroked: 0 is the top-left to
     * bottom-right diagonal, 1 a vertical line through the shifted centre, 2 the other diagonal,
     * and 3 a horizontal line through the shifted centre. Copies of it are then drawn at spacing
     * d, alternately on each side.
     */
    public static Bitmap applyMaskZebra(Bitmap src,int X, int Y, int stroke,int type, int count, int space, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);     
        
        Path path = new Path();
        path.reset();
        float matrixX = 0;
        float matrixY = 0;
        // Worked: stroke 20 and space 5 give d = 20 × 1.5 = 30, so types 1 and 3 leave 10 px gaps
        // between 20 px stripes.
        float d = stroke * ((float)space/10 + 1);
        
        if(type == 0){
            path.moveTo(0, 0);
            path.lineTo(width, height);
            // The diagonals move along both axes at once, so the spacing measured across the
            // stripes then depends on the diagonal's slope as well as on d.
            matrixX = -d;
            matrixY = d;
        }
        if(type == 1){
            path.moveTo(centerX, 0);
            path.lineTo(centerX, height);
            matrixX = d;
            matrixY = 0;
        }        
        if(type == 2){
            path.moveTo(width, 0);
            path.lineTo(0, height);
            matrixX = d;
            matrixY = d;
        }
        if(type == 3){
            path.moveTo(0, centerY);
            path.lineTo(width, centerY);
            matrixX = 0;
            matrixY = d;
        }
        // The base line is drawn here and again at i = 0 below, with a translation of zero, so for
        // count above 1 it is drawn twice in the same place.
        canvas.drawPath(path, paint);
        
        if(count != 1){ 
            Matrix matrix = new Matrix();
            matrix.setTranslate(matrixX, matrixY);
            boolean isBack = true;
            // transform changes the path in place, so the shifts add up. With m = (matrixX,
            // matrixY), i = 1 moves the line to −m, i = 2 to +m, i = 3 to −2m and i = 4 to +2m,
            // spreading stripes outwards on both sides. A count of 0 or 1 draws only the base
            // line.
            for(int i=0;i<count;i++){
                if(isBack){
                    matrix.setTranslate(i*matrixX, i*matrixY);
                    isBack = false;
                }
                else{
                    matrix.setTranslate(-i*matrixX, -i*matrixY);
                    isBack = true;
                }
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Fills one side of a random cubic curve: type 0 keeps the part below a left-to-right curve, 1
     * the part left of a top-to-bottom curve, 2 the part right of it, and 3 the part above a
     * left-to-right curve. It shares its control points with applyMaskZ and previewMaskZ, so the
     * same points give matching curves.
     */
    public static Bitmap applyMaskWave(Bitmap src,int type, boolean isRandom, int blur, int val){
        int cPaint = 0xFF000000;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        paint.setColor(cPaint);
        if (blur != 0){
            paint.setShadowLayer(blur, 0, 0, Color.BLACK);
        }
        
        if(isRandom){
            Random random = new Random();

            h1m = random.nextInt(height);
            w1m = random.nextInt(width);
            h2m = random.nextInt(height);
            w2m = random.nextInt(width);

            h1p = random.nextInt(height);
            w1p = random.nextInt(width);
            h2p = random.nextInt(height);
            w2p = random.nextInt(width);
        }
        
        Path path = new Path();
        path.reset();
        
        switch(type){
            case 0:
            path.moveTo(0, h1m);
            path.cubicTo(w1p, h1p, w2p, h2p, width, h2m);
            path.lineTo(width, height);
            path.lineTo(0, height);
            break;
            case 1:
            path.moveTo(w1m, 0);
            path.cubicTo(w1p, h1p, w2p, h2p, w2m, height);
            path.lineTo(0, height);
            path.lineTo(0, 0);
            break;
            case 2:
            path.moveTo(w1m, 0);
            path.cubicTo(w1p, h1p, w2p, h2p, w2m, height);
            path.lineTo(width, height);
            path.lineTo(width, 0);
            break;
            case 3:
            path.moveTo(0, h1m);
            path.cubicTo(w1p, h1p, w2p, h2p, width, h2m);
            path.lineTo(width, 0);
            path.lineTo(0, 0);
            break;        
        }
        // close joins the last corner back to the curve's start; a type not listed leaves an empty
        // path and adds nothing.
        path.close();
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap; 
    }
    
    /**
     * Masks with equaliser-style bars of random length. The bars are stroke wide, placed stroke +
     * space apart, and grow from the bottom (type 0), left (1), right (2) or top (3) edge by up to
     * half the canvas, with X or Y moving where each bar ends.
     */
    public static Bitmap applyMaskEQ(Bitmap src,int stroke, int type, int X, int Y, int space, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        
        // The bar lengths are not stored, so every call draws new ones; previewMaskEQ shows only
        // the bar layout, at a fixed length.
        Random random = new Random();
        Path path = new Path();
        path.reset();
        
        switch(type){
            case 0:
            // The loop runs width times, but only bars whose position i·(stroke+space) lies inside
            // the canvas show. Worked: height 800, a random value of 250 and Y 0 give a bar from y
            // 800 up to 550; a positive Y moves the top end down and shortens the bar.
            for(int i=0;i<width;i++){
                path.moveTo(i*(stroke+space), height);
                // nextInt(centerY) needs a canvas at least 2 px high, since centerY is height/2
                // and a bound of 0 is rejected.
                path.lineTo(i*(stroke+space),height-random.nextInt(centerY)+Y);
            }
            break;
            case 1:
            for(int i=0;i<height;i++){
                path.moveTo(0,i*(stroke+space));
                // Here X lengthens each bar to the right, and nextInt(centerX) needs a canvas at
                // least 2 px wide.
                path.lineTo(random.nextInt(centerX)+X,i*(stroke+space));
            }
            break;
            case 2:
            for(int i=0;i<height;i++){
                path.moveTo(width,i*(stroke+space));
                path.lineTo(width-random.nextInt(centerX)+X,i*(stroke+space));
            }
            break;
            case 3:
            for(int i=0;i<width;i++){
                path.moveTo(i*(stroke+space), 0);
                path.lineTo(i*(stroke+space),random.nextInt(centerY)+Y);
            }
            break;        
        }
        canvas.drawPath(path, paint);
        paint.reset();

        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Keeps one side of a straight split through the shifted centre: type 1 the part left of
     * centerX, 2 the part below centerY, 7 the part above it, and 9 the part right of centerX. Any
     * other value leaves an empty path, so nothing is added.
     */
    public static Bitmap applyMaskLevel(Bitmap src,int type, int X, int Y, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();

        paint.setColor(cPaint);
        if (blur != 0){
            paint.setShadowLayer(blur, 0, 0, Color.BLACK);
        }

        Path path = new Path();
        path.reset();

        switch(type){
            case 1:
            path.moveTo(0, 0);
            path.lineTo(centerX, 0);
            path.lineTo(centerX, height);
            path.lineTo(0, height);
            break;
            case 2:
            path.moveTo(0, centerY);
            path.lineTo(width, centerY);
            path.lineTo(width, height);
            path.lineTo(0, height);
            break;
            case 7:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, centerY);
            path.lineTo(0, centerY);
            break;
            case 9:
            path.moveTo(centerX, 0);
            path.lineTo(centerX, height);
            path.lineTo(width, height);
            path.lineTo(width, 0);
            break;
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.reset();

        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);

        return bitmap;
    }

    /**
     * Keeps a half or a triangle of the canvas bounded by an edge that bends into a quadratic
     * curve when (X, Y) is not (0, 0). Here X and Y are the curve's absolute control point, not an
     * offset from the centre.
     */
    public static Bitmap applyMaskHalf(Bitmap src,int type, int X, int Y, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();

        paint.setColor(cPaint);
        if (blur != 0){
            paint.setShadowLayer(blur, 0, 0, Color.BLACK);
        }

        Path path = new Path();
        path.reset();

        // type 0 keeps the lower-left triangle under the top-left to bottom-right diagonal, 1 the
        // left half, 2 the top half, 3 the upper-left triangle, 4 the upper-right triangle, 5 the
        // lower-right triangle, 7 the bottom half, and 9 the right half.
        switch(type){
            case 0:
            path.moveTo(0, 0);
            // A control point exactly at the origin is read as no curve, so (0, 0) always gives a
            // straight edge.
            if(X == 0 && Y == 0){
                path.lineTo(width, height);
            }
            else{
                path.quadTo(X, Y, width, height);
            }
            path.lineTo(0, height);
            break;
            case 1:
            path.moveTo(0, 0);
            path.lineTo(centerX, 0);
            if(X == 0 && Y == 0){
                path.lineTo(centerX, height);
            }
            else{
                path.quadTo(X, Y, centerX, height);
            }
            path.lineTo(0, height);
            break;
            case 2:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, centerY);
            if(X == 0 && Y == 0){
                path.lineTo(0, centerY);
            }
            else{
                path.quadTo(X, Y, 0, centerY);
            }
            break;
            case 3:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            if(X == 0 && Y == 0){
                path.lineTo(0, height);
            }
            else{
                path.quadTo(X, Y, 0, height);
            }
            break;
            case 4:
            path.moveTo(0, 0);
            if(X == 0 && Y == 0){
                path.lineTo(width, height);
            }
            else{
                path.quadTo(X, Y, width, height);
            }
            path.lineTo(width, 0);
            break;
            case 5:
            path.moveTo(width, 0);
            if(X == 0 && Y == 0){
                path.lineTo(0, height);
            }
            else{
                path.quadTo(X, Y, 0, height);
            }
            path.lineTo(width, height);
            break;
            case 7:
            path.moveTo(0, centerY);
            if(X == 0 && Y == 0){
                path.lineTo(width, centerY);
            }
            else{
                path.quadTo(X, Y, width, centerY);
            }
            path.lineTo(width, height);
            path.lineTo(0, height);
            break;
            case 9:
            path.moveTo(centerX, 0);            
            if(X == 0 && Y == 0){
                path.lineTo(centerX, height);
            }
            else{
                path.quadTo(X, Y, centerX, height);
            }
            path.lineTo(width, height);
            path.lineTo(width, 0);
            break;
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.reset();

        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);

        return bitmap;
    }

    /**
     * Masks with stroked lines across the canvas, chosen by a type code. The single lines are 0,
     * the top-left to bottom-right diagonal, 1, the vertical centre line, 2, the other diagonal,
     * and 3, the horizontal centre line. The combined codes are 13 for both diagonals, 24 for both
     * centre lines, 123 for both diagonals plus the vertical, 134 for both diagonals plus the
     * horizontal, and 1234 for all four.
     */
    public static Bitmap applyMaskLine(Bitmap src,int stroke,int type, int angle, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();

        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        path.reset();        

        if(type==0 || type==13 || type==123 || type==134 || type==1234){
            path.moveTo(0, 0);
            path.lineTo(width, height);
        }
        if(type==1 || type==24 || type==123 || type==1234){
            path.moveTo(centerX, 0);
            path.lineTo(centerX, height);
        }
        if(type==2 || type==13 || type==123 || type==134 || type==1234){
            path.moveTo(width, 0);
            path.lineTo(0, height);
        }
        if(type==3 || type==24 || type==134 || type==1234){
            path.moveTo(0, centerY);
            path.lineTo(width, centerY);
        }
        // Only type 0 with a non-zero angle and type 2 are rotated about the canvas centre, and
        // the combined codes ignore angle. For type 2 an angle of 0 gives an identity rotation.
        if((type==0 && angle!=0) || type==2){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Masks with a circle of the given radius when polygon is 0, otherwise with a regular polygon
     * of polygon corners on that radius. When polygon2 is non-zero the shape is a star, with
     * polygon2 as the radius of the inner points between corners. Corner rounding and rotation
     * apply only to polygons.
     */
    public static Bitmap applyMask(Bitmap src, int X, int Y, int radius,int stroke,int polygon,int polygon2, int round, int angle, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        if(polygon != 0){
            if (round != 0){
                CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
                paint.setPathEffect(cornerPathEffect);
            }
            if(polygon2!=0){
                double pi2 = 2 * Math.PI;
                float curR = radius;
                // Corners start at angle 0, the point (centerX + radius, centerY), and step by
                // 2π/polygon; with y pointing down they run clockwise on screen. Worked: polygon
                // 5, radius 100 and polygon2 40 give 10 points alternating between 100 and 40 px
                // from the centre, 36° apart.
                double angleP = pi2 / polygon;
                path.reset();
                path.moveTo(
                (float)(centerX + radius * Math.cos(0)),
                (float)(centerY + radius * Math.sin(0))
                );
                path.lineTo(
                (float)(centerX + polygon2 * Math.cos(0 + angleP/2)),
                (float)(centerY + polygon2 * Math.sin(0 + angleP/2))
                );
                // Each pass adds a corner and then the inner point half a step after it; close
                // then links the last inner point back to corner 0.
                for (int i = 1; i < polygon; i++) {

                    path.lineTo(
                    (float) (centerX + curR * Math.cos(i * angleP)),
                    (float) (centerY + curR * Math.sin(i * angleP))
                    );
                    path.lineTo(
                    (float)(centerX + polygon2 * Math.cos(i * angleP + angleP/2)),
                    (float)(centerY + polygon2 * Math.sin(i * angleP + angleP/2))
                    );
                }
                path.close();
            }
            else{
                double pi2 = 2 * Math.PI;
                float curR = radius;
                double angleP = pi2 / polygon;
                path.reset();
                path.moveTo(
                (float)(centerX + radius * Math.cos(0)),
                (float)(centerY + radius * Math.sin(0))
                );
                for (int i = 1; i < polygon; i++) {
                    path.lineTo(
                    (float) (centerX + curR * Math.cos(i * angleP)),
                    (float) (centerY + curR * Math.sin(i * angleP))
                    );
                }
                path.close();
            }
            if(angle != 0){
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(angle, centerX, centerY);
                path.transform(rotationMatrix);
            }
        }
        else{
            // The circle ignores round and angle, since neither would change how it looks.
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }

    /**
     * Masks with text. The string is split into lines at the system line separator, drawn with the
     * given size, typeface and stroke, rotated by angle about the first line's anchor, and centred
     * vertically on the canvas centre shifted by Y. Alignment 0 is LEFT, 1 CENTER, 3 RIGHT and
     * anything else CENTER; previewText uses 2 for RIGHT.
     */
    public static Bitmap applyText(Bitmap src, String text,int X, int Y, int fontSize,Typeface font,int stroke,int angle, int alignment, boolean isInverted, int blur, int val){
        int cPaint = 0xFF000000;
        // newline comes from the runtime's line.separator property, so text that uses a different
        // separator is drawn as a single line.
        String newline = System.getProperty("line.separator");
        int centerX = width/2 + X;
        
        Bitmap bitmapM;
        Bitmap bitmap;
        try {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmapM = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmapM);
        Paint paint = new Paint();
        
        if(isInverted){
            canvas.drawColor(0xFFFFFFFF);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        else{
            if (blur != 0){
                paint.setShadowLayer(blur, 0, 0, Color.BLACK);
            }
        }
        paint.setColor(cPaint);
        paint.setTextSize(fontSize);
        
        switch(alignment){
            case 0:
            paint.setTextAlign(Paint.Align.LEFT);
            break;
            case 1:
            paint.setTextAlign(Paint.Align.CENTER);
            break;
            case 3:
            paint.setTextAlign(Paint.Align.RIGHT);
            break;
            default:
            paint.setTextAlign(Paint.Align.CENTER);
            break;
        }
        paint.setTypeface(font);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        ArrayList<String> mText = new ArrayList<>();
        int countLines = 0;
        if(text.contains(newline)){    
            while(text.contains(newline)){
                mText.add(text.substring(0, text.indexOf(newline)));
                // The text is cut after the separator's first character only, which removes a
                // one-character separator entirely. Worked for "ab\ncd" with separator "\n": mText
                // becomes ["ab", "cd"] and countLines becomes 1.
                text = text.substring(text.indexOf(newline)+1);
                countLines++;
            }
            mText.add(text);
            
        }
        // This local height shadows the static field, which is why the canvas height is read from
        // canvas.getHeight() below. ascent is negative, so the sum is usually negative, and
        // subtracting half of it moves the baseline down by half of (|ascent| − descent), centring
        // the first line.
        float height = paint.descent() + paint.ascent();
        int y = (int) (canvas.getHeight() / 2 + Y - ((height) / 2));
        // save and restore confine the rotation to the text drawing, so the reset paint and the
        // compositing below are not rotated.
        canvas.save();
        canvas.rotate(angle, centerX, y);
        if(countLines != 0){
            for(int i=0;i<=countLines;i++){
                canvas.drawText(mText.get(i), centerX, y, paint); 
                // Subtracting 2·height adds twice (|ascent| − descent), so each further line sits
                // below the one before it.
                y = (int) (y-2*height);
            }
        }
        else{
            // Single-line text is drawn from the original string, because mText stays empty when
            // no separator is found.
            canvas.drawText(text, centerX, y, paint); 
        }                
        canvas.restore();
        paint.reset();
        
        bmpNextLayer = mergeLayers(bitmapM);        
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        paint.setAlpha(val);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));        
        canvas.drawBitmap(bmpNextLayer, 0, 0, paint);
        
        return bitmap;
    }
    
    /**
     * Draws the applyMask shape, outlined or filled, in previewColor on a transparent canvas-sized
     * bitmap for display. It uses no inversion, no blur and no layer merging, and leaves
     * bmpNextLayer untouched.
     */
    public static Bitmap previewMask(int X, int Y, int radius,int stroke,int polygon,int polygon2, int round, int angle){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);
       
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        if(polygon != 0){
            if (round != 0){
                CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
                paint.setPathEffect(cornerPathEffect);
            }
            if(polygon2!=0){
                double pi2 = 2 * Math.PI;
                float curR = radius;
                double angleP = pi2 / polygon;
                path.reset();
                path.moveTo(
                (float)(centerX + radius * Math.cos(0)),
                (float)(centerY + radius * Math.sin(0))
                );
                path.lineTo(
                (float)(centerX + polygon2 * Math.cos(0 + angleP/2)),
                (float)(centerY + polygon2 * Math.sin(0 + angleP/2))
                );
                for (int i = 1; i < polygon; i++) {

                    path.lineTo(
                    (float) (centerX + curR * Math.cos(i * angleP)),
                    (float) (centerY + curR * Math.sin(i * angleP))
                    );
                    path.lineTo(
                    (float)(centerX + polygon2 * Math.cos(i * angleP + angleP/2)),
                    (float)(centerY + polygon2 * Math.sin(i * angleP + angleP/2))
                    );
                }
                path.close();
            }
            else{
                double pi2 = 2 * Math.PI;
                float curR = radius;
                double angleP = pi2 / polygon;
                path.reset();
                path.moveTo(
                (float)(centerX + radius * Math.cos(0)),
                (float)(centerY + radius * Math.sin(0))
                );
                for (int i = 1; i < polygon; i++) {
                    path.lineTo(
                    (float) (centerX + curR * Math.cos(i * angleP)),
                    (float) (centerY + curR * Math.sin(i * angleP))
                    );
                }
                path.close();
            }
            if(angle != 0){
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(angle, centerX, centerY);
                path.transform(rotationMatrix);
            }
        }
        else{
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
        
        return preview;
    }

    /**
     * Preview of applyText in previewColor, with the same line splitting, vertical centring and
     * rotation about the first line's anchor.
     */
    public static Bitmap previewText(String text,int X, int Y, int fontSize,Typeface font,int stroke,int angle, int alignment){
        String newline = System.getProperty("line.separator");
        int centerX = width/2 + X;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);
        paint.setTextSize(fontSize);
        
        switch(alignment){
            case 0:
            paint.setTextAlign(Paint.Align.LEFT);
            break;
            case 1:
            paint.setTextAlign(Paint.Align.CENTER);
            break;
            // Here alignment code 2 selects RIGHT, whereas applyText uses 3 for it.
            case 2:
            paint.setTextAlign(Paint.Align.RIGHT);
            break;
            default:
            paint.setTextAlign(Paint.Align.CENTER);
            break;
        }
        paint.setTypeface(font);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        ArrayList<String> mText = new ArrayList<>();
        int countLines = 0;
        if(text.contains(newline)){    
            while(text.contains(newline)){
                mText.add(text.substring(0, text.indexOf(newline)));
                text = text.substring(text.indexOf(newline)+1);
                countLines++;
            }
            mText.add(text);
            
        }
        float height = paint.descent() + paint.ascent();
        int y = (int) (canvas.getHeight() / 2 + Y - ((height) / 2));
        canvas.save();
        canvas.rotate(angle, centerX, y);
        if(countLines != 0){
            for(int i=0;i<=countLines;i++){
                canvas.drawText(mText.get(i), centerX, y, paint); 
                y = (int) (y-2*height);
            }
        }
        else{
            canvas.drawText(text, centerX, y, paint); 
        }                
        canvas.restore();
        
        return preview;
    }
    
    /**
     * Preview of the applyMaskFrame rectangle, drawn in previewColor with the same inset, corner
     * rounding and rotation pivot.
     */
    public static Bitmap previewMaskFrame(int X, int Y, int stroke, int inset, int angle, int round){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);
        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        if (round != 0){
            CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
            paint.setPathEffect(cornerPathEffect);
        }
        
        Path path = new Path();
        path.reset();        
        path.moveTo(inset, inset);
        path.lineTo(width - inset, inset);        
        path.lineTo(width - inset, height - inset);        
        path.lineTo(inset, height - inset);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }         
        canvas.drawPath(path, paint);
        
        return preview;
    }
    
    //face detector
    public static Bitmap previewMaskGlassesFace(int X, int Y, int stroke, int size,int angle, SparseArray<Face> mFaces, boolean isFDInactive){
        // Preview counterpart of applyMaskGlassesFace: one glasses outline per detected face in
        // previewColor, handing over to previewMaskGlasses under the same conditions.
        int centerX = width/2 + X;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        if(mFaces == null){
            return previewMaskGlasses(X, Y, stroke, size, angle);
        }
        if (mFaces.size() == 0 || isFDInactive) {
            return previewMaskGlasses(X, Y, stroke, size, angle);
        }
        
        for (int i = 0; i < mFaces.size(); i++) {
            int pupilAX = 0;
            int pupilAY = 0;
            int pupilBX = 0;
            int pupilBY = 0;
            // Reset for each face, so a previous face's nose position cannot pass the landmark
            // check.
            centerX = 0;
            for (Landmark landmark : mFaces.valueAt(i).getLandmarks()) {
                switch (landmark.getType()) {
                    case Landmark.LEFT_EYE:
                        pupilAX = (int) landmark.getPosition().x;
                        pupilAY = (int) landmark.getPosition().y;
                        break;
                    case Landmark.NOSE_BASE:
                        centerX = (int) landmark.getPosition().x;
                        break;
                    case Landmark.RIGHT_EYE:
                        pupilBX = (int) landmark.getPosition().x;
                        pupilBY = (int) landmark.getPosition().y;
                        break;
                }
            }
            // As in the apply version, a missing landmark on any face returns the manual preview
            // and drops the outlines already drawn for earlier faces.
            if(centerX==0 || pupilAX==0 || pupilAY==0 || pupilBX==0 || pupilBY==0){
                return previewMaskGlasses(X, Y, stroke, size, angle);
            }
            int noseX = pupilAX - pupilBX;
            if(pupilAY > pupilBY){            
                int offset = pupilAY - pupilBY;
                double dist = Math.sqrt((noseX * noseX) + (offset * offset));
                size = (int) dist;
                // Same tilt and size formulas as applyMaskGlassesFace; the preview lines up with
                // the applied mask only while the two stay identical.
                angle = (int) (Math.acos(((noseX * noseX) + dist * dist - (offset * offset)) / (noseX * 2 * dist)) * 100.0 / 2.0);
                pupilAY = pupilBY;
            }  
            else if(pupilAY < pupilBY){            
                int offset = pupilBY - pupilAY;
                double dist = Math.sqrt((noseX * noseX) + (offset * offset));
                angle = (int) (Math.acos(((noseX * noseX) + dist * dist - (offset * offset)) / (noseX * 2 * dist)) * -100.0 / 2.0);
                size = (int) dist;
            }
            else{
                angle = 0;
                size = Math.abs(noseX);
            }
            
            Path path = new Path();
            path.reset();
            path.moveTo(centerX, pupilAY + 0.06f * size);
            path.quadTo(centerX - 0.13f * size, pupilAY + 0.06f * size, centerX - 0.2f * size, pupilAY + 0.3f * size);
            path.quadTo(centerX - 0.26f * size, pupilAY + 0.66f * size, centerX - 0.9f * size, pupilAY + 0.5f * size);
            path.quadTo(centerX - 1.1f * size, pupilAY + 0.4f * size, centerX - 1.1f * size, pupilAY);
            path.quadTo(centerX - 1.1f * size, pupilAY - 0.04f * size, centerX - 1.15f * size, pupilAY - 0.05f * size);
            path.quadTo(centerX - 1.17f * size, pupilAY - 0.1f * size, centerX - 1.15f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX - 0.6f * size, pupilAY - 0.25f * size, centerX - 0.2f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX, pupilAY - 0.1f * size, centerX + 0.2f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX + 0.6f * size, pupilAY - 0.25f * size, centerX + 1.15f * size, pupilAY - 0.15f * size);
            path.quadTo(centerX + 1.17f * size, pupilAY - 0.1f * size, centerX + 1.15f * size, pupilAY - 0.05f * size);
            path.quadTo(centerX + 1.1f * size, pupilAY - 0.04f * size, centerX + 1.1f * size, pupilAY);
            path.quadTo(centerX + 1.1f * size, pupilAY + 0.4f * size, centerX + 0.9f * size, pupilAY + 0.5f * size);
            path.quadTo(centerX + 0.26f * size, pupilAY + 0.66f * size, centerX + 0.2f * size, pupilAY + 0.3f * size);
            path.quadTo(centerX + 0.13f * size, pupilAY + 0.06f * size, centerX, pupilAY + 0.06f * size);
            path.close();
            if(angle != 0){
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(angle, centerX, pupilAY);
                path.transform(rotationMatrix);
            }
            canvas.drawPath(path, paint);
        }
        
        return preview;
    }

    /**
     * Manual glasses preview centred on the shifted canvas centre; the drawing is done by
     * previewDrawGlasses, which merges nothing into the layers.
     */
    public static Bitmap previewMaskGlasses(int X, int Y, int stroke, int size,int angle){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        previewDrawGlasses(centerX, centerY, size, angle, canvas, paint);
        
        return preview;
    }

    /**
     * Same outline as drawGlasses, stroked or filled onto the given canvas with the caller's paint
     * and rotated about (centerX, centerY); nothing is composited.
     */
    private static void previewDrawGlasses(int centerX, int centerY, int size, int angle, Canvas canvas, Paint paint){
        Path path = new Path();
        path.reset();
        path.moveTo(centerX, centerY + 0.06f * size);
        path.quadTo(centerX - 0.13f * size, centerY + 0.06f * size, centerX - 0.2f * size, centerY + 0.3f * size);
        path.quadTo(centerX - 0.26f * size, centerY + 0.66f * size, centerX - 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX - 1.1f * size, centerY + 0.4f * size, centerX - 1.1f * size, centerY);
        path.quadTo(centerX - 1.1f * size, centerY - 0.04f * size, centerX - 1.15f * size, centerY - 0.05f * size);
        path.quadTo(centerX - 1.17f * size, centerY - 0.1f * size, centerX - 1.15f * size, centerY - 0.15f * size);
        path.quadTo(centerX - 0.6f * size, centerY - 0.25f * size, centerX - 0.2f * size, centerY - 0.15f * size);
        path.quadTo(centerX, centerY - 0.1f * size, centerX + 0.2f * size, centerY - 0.15f * size);
        path.quadTo(centerX + 0.6f * size, centerY - 0.25f * size, centerX + 1.15f * size, centerY - 0.15f * size);
        path.quadTo(centerX + 1.17f * size, centerY - 0.1f * size, centerX + 1.15f * size, centerY - 0.05f * size);
        path.quadTo(centerX + 1.1f * size, centerY - 0.04f * size, centerX + 1.1f * size, centerY);
        path.quadTo(centerX + 1.1f * size, centerY + 0.4f * size, centerX + 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX + 0.26f * size, centerY + 0.66f * size, centerX + 0.2f * size, centerY + 0.3f * size);
        path.quadTo(centerX + 0.13f * size, centerY + 0.06f * size, centerX, centerY + 0.06f * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);    
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Preview of the applyMaskHeart outline with the same proportions: the tip 2·size below the
     * centre and the lobes 2·size to each side.
     */
    public static Bitmap previewMaskHeart(int X, int Y,int stroke, int size,int angle){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        path.reset();
        path.moveTo(centerX, centerY + 2 * size);
        path.quadTo(centerX - 2.2f * size, centerY + 1 * size, centerX - 2 * size, centerY - 0.8f * size);
        path.quadTo(centerX - 1.6f * size, centerY - 2.5f * size, centerX, centerY - 1.45f * size);
        path.quadTo(centerX + 1.6f * size, centerY - 2.5f * size, centerX + 2 * size, centerY - 0.8f * size);
        path.quadTo(centerX + 2.2f * size, centerY + 1 * size, centerX, centerY + 2 * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
        
        return preview;
    }

    /**
     * Preview of the applyMaskRect rectangle, extending width2/10·size on each side of the centre
     * horizontally and size vertically.
     */
    public static Bitmap previewMaskRect(int X, int Y, int stroke, int size,int width2, int angle, int round){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;

        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);

        if(stroke != 0){paint.setStyle(Paint.Style.STROKE);}
        paint.setStrokeWidth(stroke);

        if (round != 0){
            CornerPathEffect cornerPathEffect = new CornerPathEffect(round);
            paint.setPathEffect(cornerPathEffect);
        }

        Path path = new Path();
        path.reset();
        path.moveTo(centerX - width2/10.0f * size, centerY - 1.0f * size);
        path.lineTo(centerX + width2/10.0f * size, centerY - 1.0f * size);
        path.lineTo(centerX + width2/10.0f * size, centerY + 1.0f * size);
        path.lineTo(centerX - width2/10.0f * size, centerY + 1.0f * size);
        path.close();
        if(angle != 0){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);
        
        return preview;
    }
    
    /**
     * Preview of applyMaskZ that shares its static control points. With isRandom true it picks and
     * stores new ones, so a following applyMaskZ or applyMaskWave call with isRandom false draws
     * from the same points.
     */
    public static Bitmap previewMaskZ(int stroke, int type, int effect,int intense,boolean isRandom){
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setPathEffect(new DiscretePathEffect(effect, intense));
        paint.setColor(previewColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);

        if(isRandom){
            Random random = new Random();

            h1m = random.nextInt(height);
            w1m = random.nextInt(width);
            h2m = random.nextInt(height);
            w2m = random.nextInt(width);

            h1p = random.nextInt(height);
            w1p = random.nextInt(width);
            h2p = random.nextInt(height);
            w2p = random.nextInt(width);
        }
        
        Path path = new Path();
        path.reset();
        
        switch(type){
            case 0:
            path.moveTo(w1m, 0);
            path.cubicTo(w1p, h1p, w2p, h2p, w2m, height);
            break;
            case 1:
            path.moveTo(0, h1m);
            path.cubicTo(w1p, h1p, w2p, h2p, width, h2m);
            break;
        }
        canvas.drawPath(path, paint);
        
        return preview;
    }
    
    /**
     * Preview of applyMaskZebra with the same stripe spacing and alternating copies; X and Y move
     * only the vertical and horizontal base lines.
     */
    public static Bitmap previewMaskZebra(int X, int Y, int stroke, int type, int count, int space){
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);        
        
        Path path = new Path();
        path.reset();
        float matrixX = 0;
        float matrixY = 0;
        float d = stroke * ((float)space/10 + 1);
        
        if(type == 0){
            path.moveTo(0, 0);
            path.lineTo(width, height);
            matrixX = -d;
            matrixY = d;
        }
        if(type == 1){
            path.moveTo(centerX+X, 0);
            path.lineTo(centerX+X, height);
            matrixX = d;
            matrixY = 0;
        }        
        if(type == 2){
            path.moveTo(width, 0);
            path.lineTo(0, height);
            matrixX = d;
            matrixY = d;
        }
        if(type == 3){
            path.moveTo(0, centerY+Y);
            path.lineTo(width, centerY+Y);
            matrixX = 0;
            matrixY = d;
        }
        canvas.drawPath(path, paint);
        
        if(count != 1){ 
            Matrix matrix = new Matrix();
            matrix.setTranslate(matrixX, matrixY);
            boolean isBack = true;
            for(int i=0;i<count;i++){
                if(isBack){
                    matrix.setTranslate(i*matrixX, i*matrixY);
                    isBack = false;
                }
                else{
                    matrix.setTranslate(-i*matrixX, -i*matrixY);
                    isBack = true;
                }
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }
        
        return preview;
    }

    /**
     * Preview of the applyMaskEQ bar layout, with parameters in a different order from that
     * method. Every bar is drawn at a fixed half-canvas length shifted by X or Y, since the real
     * lengths are random and not stored.
     */
    public static Bitmap previewMaskEQ(int type, int X, int Y, int space, int stroke){
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        path.reset();
        
        switch(type){
            case 0:
            for(int i=0;i<width;i++){
                path.moveTo(i*(stroke+space), height);
                // Worked: height 800 and Y 0 put each bar's top at 400, one pixel longer than the
                // longest random bar, whose top can only reach 401.
                path.lineTo(i*(stroke+space),height-centerY+Y);
            }
            break;
            case 1:
            for(int i=0;i<height;i++){
                path.moveTo(0,i*(stroke+space));
                path.lineTo(centerX+X,i*(stroke+space));
            }
            break;
            case 2:
            for(int i=0;i<height;i++){
                path.moveTo(width,i*(stroke+space));
                path.lineTo(width-centerX+X,i*(stroke+space));
            }
            break;
            case 3:
            for(int i=0;i<width;i++){
                path.moveTo(i*(stroke+space), 0);
                path.lineTo(i*(stroke+space),centerY+Y);
            }
            break;        
        }
        canvas.drawPath(path, paint);

        return preview;
    }
          
    /**
     * Preview of applyMaskLevel with the same type codes and the same split through the centre
     * shifted by (X, Y).
     */
    public static Bitmap previewMaskLevel(int type, int X, int Y){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();

        paint.setColor(previewColor);

        Path path = new Path();
        path.reset();

        switch(type){
            case 1:
            path.moveTo(0, 0);
            path.lineTo(centerX, 0);
            path.lineTo(centerX, height);
            path.lineTo(0, height);
            break;
            case 2:
            path.moveTo(0, centerY);
            path.lineTo(width, centerY);
            path.lineTo(width, height);
            path.lineTo(0, height);
            break;
            case 7:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, centerY);
            path.lineTo(0, centerY);
            break;
            case 9:
            path.moveTo(centerX, 0);
            path.lineTo(centerX, height);
            path.lineTo(width, height);
            path.lineTo(width, 0);
            break;
        }
        path.close();
        canvas.drawPath(path, paint);

        return preview;
    }

    /**
     * Preview of applyMaskHalf with the same type codes; (X, Y) is again the curve's absolute
     * control point, and (0, 0) means a straight edge.
     */
    public static Bitmap previewMaskHalf(int type, int X, int Y){
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();

        paint.setColor(previewColor);

        Path path = new Path();
        path.reset();

        switch(type){
            case 0:
            path.moveTo(0, 0);
            if(X == 0 && Y == 0){
                path.lineTo(width, height);
            }
            else{
                path.quadTo(X, Y, width, height);
            }
            path.lineTo(0, height);
            break;
            case 1:
            path.moveTo(0, 0);
            path.lineTo(centerX, 0);
            if(X == 0 && Y == 0){
                path.lineTo(centerX, height);
            }
            else{
                path.quadTo(X, Y, centerX, height);
            }
            path.lineTo(0, height);
            break;
            case 2:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, centerY);
            if(X == 0 && Y == 0){
                path.lineTo(0, centerY);
            }
            else{
                path.quadTo(X, Y, 0, centerY);
            }
            break;
            case 3:
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            if(X == 0 && Y == 0){
                path.lineTo(0, height);
            }
            else{
                path.quadTo(X, Y, 0, height);
            }
            break;
            case 4:
            path.moveTo(0, 0);
            if(X == 0 && Y == 0){
                path.lineTo(width, height);
            }
            else{
                path.quadTo(X, Y, width, height);
            }
            path.lineTo(width, 0);
            break;
            case 5:
            path.moveTo(width, 0);
            if(X == 0 && Y == 0){
                path.lineTo(0, height);
            }
            else{
                path.quadTo(X, Y, 0, height);
            }
            path.lineTo(width, height);
            break;
            case 7:
            path.moveTo(0, centerY);
            if(X == 0 && Y == 0){
                path.lineTo(width, centerY);
            }
            else{
                path.quadTo(X, Y, width, centerY);
            }
            path.lineTo(width, height);
            path.lineTo(0, height);
            break;
            case 9:
            path.moveTo(centerX, 0);            
            if(X == 0 && Y == 0){
                path.lineTo(centerX, height);
            }
            else{
                path.quadTo(X, Y, centerX, height);
            }
            path.lineTo(width, height);
            path.lineTo(width, 0);
            break;
        }
        path.close();
        canvas.drawPath(path, paint);

        return preview;
    }

    /**
     * Preview of applyMaskLine with the same type codes and the same rule for which codes are
     * rotated.
     */
    public static Bitmap previewMaskLine(int stroke,int type, int angle){
        int centerX = width/2;
        int centerY = height/2;
        
        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();

        paint.setColor(previewColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);

        Path path = new Path();
        path.reset();        

        if(type==0 || type==13 || type==123 || type==134 || type==1234){
            path.moveTo(0, 0);
            path.lineTo(width, height);
        }
        if(type==1 || type==24 || type==123 || type==1234){
            path.moveTo(centerX, 0);
            path.lineTo(centerX, height);
        }
        if(type==2 || type==13 || type==123 || type==134 || type==1234){
            path.moveTo(width, 0);
            path.lineTo(0, height);
        }
        if(type==3 || type==24 || type==134 || type==1234){
            path.moveTo(0, centerY);
            path.lineTo(width, centerY);
        }
        if((type==0 && angle!=0) || type==2){
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(angle, centerX, centerY);
            path.transform(rotationMatrix);
        }
        canvas.drawPath(path, paint);

        return preview;
    }
    
    /**
     * Marks only the centre of the radial filter with a dot whose radius is a fifth of size, not
     * the full fade circle. Worked: size 200 gives a 40 px dot at the shifted centre, and integer
     * division turns any size below 5 into a radius of 0.
     */
    public static Bitmap previewFilterRadial(int X, int Y, int size){
        int centerX = width/2 + X;
        int centerY = height/2 + Y;
        int radius = size;

        Bitmap preview;
        try {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        
        Canvas canvasA = new Canvas(preview);
        Paint paint = new Paint();
        
        paint.setColor(previewColor);        
        
        canvasA.drawCircle(centerX, centerY, radius/5, paint);
        
        return preview;
    }
}

/*
 * Runs StartActivity under Robolectric through picking a picture, taking a photo and refusing
 * storage permission. Each test builds the activity with only the permissions it names and clicks
 * a button. It then reads the intent the activity started from its shadow, feeds a result back,
 * and checks the next intent, toast or finishing state. The pick test also runs UCropActivity on a
 * real PNG, so the crop result passed back is real uCrop output.
 */
package com.example.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Grants exactly the given permissions before the activity is built, so StartActivity sees
     * them from its first lifecycle step; called with no arguments, nothing is granted. setup()
     * takes the activity through create, start and resume.
     */
    private StartActivity start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void pickedImageIsCroppedByUCropAndOpensEditor() throws Exception {
        StartActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.start_button).performClick();
        // The storage permission is already held, so the click opens a chooser at once with
        // request code 501.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(501, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.BLUE);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful pick does not reach the editor directly; it must first start a uCrop
        // request.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        // uCrop crops for real and hands its result back.
        ActivityController<UCropActivity> uCrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        // Polls for at most 100 rounds of 50 ms, about five seconds. Each round runs the main
        // looper's queued work and presses the crop menu item again, and the loop stops once the
        // activity is finishing.
        for (int i = 0; i < 100 && !uCrop.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            uCrop.get().onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(uCrop.get()).getResultCode());
        Intent cropped = shadowOf(uCrop.get()).getResultIntent();
        assertTrue(new File(UCrop.getOutput(cropped).getPath()).length() > 0);

        // The crop intent is given back so the shadow routes the result to the request code it was
        // started with.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorHVD.class.getName(), editor.getComponent().getClassName());
        // The editor gets the cropped file's Uri under imageUri, not the picked file's.
        assertEquals(UCrop.getOutput(cropped), editor.getParcelableExtra("imageUri"));
    }

    @Test
    public void refusedPermissionAndEmptyCropResultAreReported() {
        // Nothing is granted, so the click must ask for storage permission instead of opening the
        // picker.
        StartActivity activity = start();
        activity.findViewById(R.id.start_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is delivered by hand with the activity's own request code, since Robolectric
        // records a permission request without answering it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());

        // Once refused, the next try explains and sends the user to the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Drops intents already recorded, so the one read below is the intent started by the
        // dialog's positive button.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.start_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.darkroom", settings.getDataString());

        // RESULT_OK for the crop request with no data intent counts as a failure: an "error" toast
        // is shown and the activity closes.
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsCropped() {
        StartActivity activity = start(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(502, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is handed a content Uri under the app's own provider authority as the place
        // to write the photo.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.darkroom.provider", output.getAuthority());

        // With EXTRA_OUTPUT the camera returns no data; the photo is in the file it was given.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri photo = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertNotNull(photo.getPath());
        // uCrop gets a file Uri rather than the provider Uri: it has a real path, the same last
        // segment and a file already on disk.
        assertEquals(output.getLastPathSegment(), photo.getLastPathSegment());
        assertTrue(new File(photo.getPath()).exists());
    }
}

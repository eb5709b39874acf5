/*
 * Gets an image from the gallery or the camera, sends it to the UCrop cropper and opens the editor
 * with the cropped result. Each button stores a request code and permission in fields, then asks
 * for the permission, and afterPermission uses the stored code to decide the next step. Codes 101
 * and 102 come from the buttons, 103 is the camera chaining to storage, and 501, 502 and
 * UCrop.REQUEST_CROP are the activity results handled in onActivityResult. The cropped image's Uri
 * is left in a static field and also passed to EditorHVD as the "imageUri" extra.
 */
package com.example.darkroom;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import vocsy.ads.GoogleAds;

public class StartActivity extends AppCompatActivity {
    /**
     * Shared with the permission callback, so it must be set before any request is launched; it
     * picks the branch in afterPermission.
     */
    private int mRequestCode = 0;
    private String mPermission = "";


    private Bitmap bitmap = null;
    private File photoFile = null;
    /**
     * Static, so it stays readable from other classes after the crop, until the next crop replaces
     * it.
     */
    public static Uri fileUri;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The launcher is registered in onCreate because the activity result API needs
        // registration before the activity is started.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        afterPermission();
                    } else {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();

                    }
                });

        GoogleAds.getInstance().admobBanner(this, findViewById(R.id.ad_view));

        findViewById(R.id.start_button).setOnClickListener(view -> {
            startPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
        });
        findViewById(R.id.camera_button).setOnClickListener(view -> {
            startPermission(StartActivity.this, Manifest.permission.CAMERA, 102);
        });
    }

    /**
     * When the permission is already granted the next step runs at once; otherwise the user either
     * gets an explanation dialog or the system prompt.
     */
    public void startPermission(final Activity activity, String permission, int requestCode) {

        mRequestCode = requestCode;
        mPermission = permission;
        //if SDK version is >=23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(activity, mPermission)
                    == PackageManager.PERMISSION_GRANTED) {

                afterPermission();

            } else {

                // After an earlier refusal the dialog only opens the app's settings page, so the
                // user must grant the permission there and press the button again.
                if (activity.shouldShowRequestPermissionRationale(mPermission)) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(StartActivity.this);
                    alertDialog.setTitle("Permission");
                    alertDialog.setMessage("You need to grant the " + mPermission + " permission for use our application");
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("I UNDERSTAND", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(myAppSettings);
                        }
                    });

                    alertDialog.show();

                } else {

                    // The result comes back to the launcher callback in onCreate, which calls
                    // afterPermission only when the permission is granted.
                    requestPermissionLauncher.launch(
                            permission);

                }

            }

        }
    }

    private void afterPermission() {

        switch (mRequestCode) {
            case 101:
                pickFromGallery(501);

                break;
            case 102:
                // The camera path needs two grants: after CAMERA (102) it asks for storage with
                // code 103, and only that second grant opens the camera.
                startPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);

                break;
            case 103:
                chooseFromCamera(502);

                break;
        }
    }

    private void pickFromGallery(int code) {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture from"), code);
    }

    /**
     * If creating the file or getting its Uri throws, the stack trace is printed and the camera is
     * not started.
     */
    private void chooseFromCamera(int code) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photoFile = createImageFile();
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws and is caught below.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.example.darkroom.provider",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes into photoFile, so the result for 502 is
                // read from that field, not from the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createTempFile adds its own random characters between the prefix and ".jpg", so two calls in
     * the same millisecond still get different files in the app's own pictures folder.
     */
    private File createImageFile() throws IOException {
        File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                "IMG_" + Calendar.getInstance().getTimeInMillis(),
                ".jpg",
                file
        );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling and go only to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 501: {
                    if (data != null) {
                        try {
                            startCropActivity(data.getData());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                break;
                case 502: {
                    // Relies on photoFile still holding the file made in chooseFromCamera.
                    startCropActivity(Uri.fromFile(photoFile));
                }
                break;

                case UCrop.REQUEST_CROP:
                    if (data != null) {

                        fileUri = UCrop.getOutput(data);

                        Intent intent = new Intent(this, EditorHVD.class);
                        intent.putExtra("imageUri", fileUri);
                        startActivity(intent);
                    } else {
                        // A crop result without data shows an error and closes this screen.
                        Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCropActivity(Uri file) {

        String destinationFileName = "crop.jpg";

        // Every crop writes to the same "crop.jpg" in the cache folder, replacing the last one.
        UCrop uCrop = UCrop.of(file, Uri.fromFile(new File(getCacheDir(), destinationFileName)));


        UCrop.Options options = new UCrop.Options();


        options.setToolbarColor(getResources().getColor(R.color.app_color));
        options.setToolbarWidgetColor(getResources().getColor(R.color.whiteOrg));

        options.setStatusBarColor(getResources().getColor(R.color.app_color));
        options.setActiveWidgetColor(getResources().getColor(R.color.seekbarcolor));

        options.setToolbarTitle("Crop");


        uCrop.withOptions(options);


        // The cropper returns with UCrop.REQUEST_CROP, which onActivityResult turns into the
        // editor launch.
        uCrop.start(this);
    }

}

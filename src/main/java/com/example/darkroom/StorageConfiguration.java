/*
 * Builds the folder where saved images go: "Darkroom Photo Editor/Darkroom", under Downloads on
 * Android 10 and later or under the external storage root before that. Each level is created if
 * missing.
 */
package com.example.darkroom;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageConfiguration {

    public static final String DARKROOM_FOLDER = "Darkroom";
    public static final String APP_NAME_FOLDER = "Darkroom Photo Editor";


    private static File createFile(File file){

        if (!file.exists()){
            // The mkdirs result is not checked, so the File is returned even when the folder could
            // not be made.
            file.mkdirs();
        }

        return file;

    }

    private static File getBasePath(){

        File file;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), APP_NAME_FOLDER );
        }
        else{
            file = new File(Environment.getExternalStorageDirectory(), APP_NAME_FOLDER);
        }

        return createFile(file);
    }

    public static File getSaveLocation(){
        return createFile(new File(getBasePath(), DARKROOM_FOLDER));
    }
}

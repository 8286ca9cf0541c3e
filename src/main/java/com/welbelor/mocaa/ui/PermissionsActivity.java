/*
 * Asks for the camera permission alone as soon as it is created, then finishes with RESULT_OK when
 * every requested permission is granted and RESULT_CANCELED otherwise. A caller that starts it for
 * a result learns the outcome from the result code.
 */
package com.welbelor.mocaa.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class PermissionsActivity extends Activity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //어차피 Camera 만 물어보면됨
        String[] permissions = {
                Manifest.permission.CAMERA
        };

        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_STORAGE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results with other request codes set no result and leave the activity open.
        if(requestCode == REQUEST_PERMISSION_STORAGE) {
            // Any denied entry cancels, and so does an empty grantResults array (an interrupted request).
            boolean bAllPermissionGranted = grantResults.length > 0;
            for(int i=0; i<grantResults.length; ++i)
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    bAllPermissionGranted = false;
                    break;
                }

            if(bAllPermissionGranted){
                setResult(Activity.RESULT_OK);
                finish();
            }
            else{
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            return;
        }

    }
}

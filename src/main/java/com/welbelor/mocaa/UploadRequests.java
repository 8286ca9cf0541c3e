/*
 * Offers one static factory that creates an UploadBinaryTask from an activity, a file path, a file
 * name and a listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class UploadRequests {

    public static UploadBinaryTask makeUploadBinaryRequest(Activity activity, String filePath, String fileName,
                                                           MocaaListener.ApiListener listener) {
        return new UploadBinaryTask(activity, filePath, fileName, listener);
    }
}

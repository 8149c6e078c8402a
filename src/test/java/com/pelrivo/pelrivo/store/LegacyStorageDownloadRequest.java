package com.pelrivo.pelrivo.store;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * A download request as the app (targetSdk 28, legacy external storage) has it on any device: any folder of external
 * storage is a destination, made when missing. Robolectric's own request shadow refuses folders that are not one of
 * the standard ones, as for apps that target Android 10 and later.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    /**
     * The request this shadow stands for. The setter returns it so that calls can chain.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // Any dirType counts as a folder of external storage and is made when missing. So the
        // app's own folders work as destinations and no exception is thrown.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // The request itself, as the real setter returns it.
        return request;
    }
}

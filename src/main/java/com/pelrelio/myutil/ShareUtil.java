/*
 * Builds a send intent for one file and shows the chooser. The receiving app reads the file
 * through a content URI with a temporary read grant.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelrelio.R;

import java.io.File;

/**
 * Shares one of the app's files with another app through the system chooser. The file is handed
 * out through the app's FileProvider ("<package>.fileprovider").
 */
public class ShareUtil {
    public static void shareFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.base_share_title)));
    }
}

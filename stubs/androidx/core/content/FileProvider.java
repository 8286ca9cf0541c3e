// Stand-in for androidx.core: FileProvider.getUriForFile, giving a content URI
// content://<authority>/root/<absolute file path> for a file.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root")
                .appendEncodedPath(Uri.encode(file.getAbsolutePath().substring(1), "/"))
                .build();
    }
}

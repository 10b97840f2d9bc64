/*
 * Builds the app's folders for saved videos and screenshots inside the public Movies and Pictures
 * directories, and keeps a running count of saved files per type in private shared preferences.
 * Both folder getters go through getAppDir, which names the folder after the app's label and
 * creates it on first use.
 */
package pridatec.editor.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class AppUtils {
    public static String getVideoDir(Context context) throws PackageManager.NameNotFoundException {
        return getAppDir(context, Environment.DIRECTORY_MOVIES);
    }

    public static String getImageDir(Context context) throws PackageManager.NameNotFoundException {
        return getAppDir(context, Environment.DIRECTORY_PICTURES);
    }

    // A sub-folder named after the app's label in the given public folder, made when missing.
    private static String getAppDir(Context context, String type) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // The label comes from the installed package's info, so a package lookup failure surfaces
        // as NameNotFoundException to every caller.
        String label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), label);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a bare file name.
        return dir.getAbsolutePath() + File.separator;
    }

    // Counts the saved files per type (1 video, 2 interactive video).
    public static void addCount(Context context, int type) {
        SharedPreferences shared = context.getSharedPreferences("SharedDataVideoRecorder", Context.MODE_PRIVATE);
        String key = "count_" + type;
        // A missing key reads as 0, so the first call for a type stores 1.
        shared.edit().putInt(key, shared.getInt(key, 0) + 1).apply();
    }
}

/*
 * Lists the files in the app's image or video directory by name, newest first, and opens a tapped
 * one in ShowVideoDialogActivity; a path passed in GALLERY_VIDEO_PLAY opens at once over the list.
 * Given the Settings extra, the same activity shows only SettingsFragment. The files list and the
 * adapter's names share one order, so a tapped position indexes the file.
 */
package pridatec.editor.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pridatec.editor.screenrecorder.utils.AppUtils;

// The saved videos (or screenshots), newest first; with "Settings" true, the settings instead.
public class GalleryActivity extends Activity {
    /**
     * Filled once in onCreate; its order is the list's order.
     */
    private final List<File> files = new ArrayList<>();
    private boolean isImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("Settings", false)) {
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would stack a second one.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
            }
            return;
        }
        setContentView(R.layout.activity_gallery);
        isImage = getIntent().getBooleanExtra(FloatingService.GALLERY_TYPE_IMAGE, false);
        try {
            // listFiles gives null when the directory is missing or unreadable; that and a lookup
            // failure both leave the list empty, which shows txt_empty.
            File[] list = new File(isImage ? AppUtils.getImageDir(this) : AppUtils.getVideoDir(this)).listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reversed arguments sort descending: times 300 and 100 put the 300 file first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = (ListView) findViewById(R.id.list_files);
        listView.setEmptyView(findViewById(R.id.txt_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position).getAbsolutePath());
            }
        });
        // Opened after the list is built, so backing out of the viewer lands on the list.
        String path = getIntent().getStringExtra(FloatingService.GALLERY_VIDEO_PLAY);
        if (path != null) {
            open(path);
        }
    }

    private void open(String path) {
        Intent show = new Intent(this, ShowVideoDialogActivity.class);
        show.putExtra("VideoPath", path);
        // The viewer picks VideoView or ImageView from this.
        show.putExtra("isVideo", !isImage);
        startActivity(show);
    }

    // The preferences FloatingService reads.
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}

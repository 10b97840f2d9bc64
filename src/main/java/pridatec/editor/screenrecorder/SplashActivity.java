/*
 * Launcher entry that only starts MainActivity and closes itself.
 */
package pridatec.editor.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The launcher's entry: hands over to MainActivity.
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Closed so Back from later screens skips it.
        finish();
    }
}

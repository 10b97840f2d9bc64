package pridatec.editor.screenrecorder.server;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import pridatec.editor.screenrecorder.model.FirebaseDataDevice;

// Logs the app's events through Firebase Analytics. There is no server of the app's own here.
public class ServerAPI {
    private static ServerAPI instance;

    public static synchronized ServerAPI getInstance() {
        if (instance == null) {
            instance = new ServerAPI();
        }
        return instance;
    }

    // Describes the device and the event, and logs both when subscribed.
    public Single<FirebaseDataDevice> addToFireBase(final Context context, final String event) {
        return Single.fromCallable(new Callable<FirebaseDataDevice>() {
            @Override
            public FirebaseDataDevice call() {
                FirebaseDataDevice device = new FirebaseDataDevice(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, event);
                Bundle bundle = new Bundle();
                bundle.putString("manufacturer", device.getManufacturer());
                bundle.putString("model", device.getModel());
                bundle.putInt("sdk", device.getSdkVersion());
                bundle.putString("event", device.getEvent());
                FirebaseAnalytics.getInstance(context).logEvent("device_event", bundle);
                return device;
            }
        });
    }

    // type: 2 video, 3 interactive video; recorderType is the example_list_recorder value.
    public void recordingEvent(Context context, int type, String path, String recorderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("path", path);
        bundle.putString("recorder", recorderType);
        FirebaseAnalytics.getInstance(context).logEvent("recording", bundle);
    }
}

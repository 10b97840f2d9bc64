package pridatec.editor.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;


import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// Shared test steps: the start as Android runs it, the consent screen's result, overlay windows
// and RxJava time.
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // RxJava's timers run on a TestScheduler that advance() moves on.
    static TestScheduler useTestScheduler() {
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> scheduler);
        return scheduler;
    }

    static void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        FloatingService.mMediaProjection = null;
        FloatingService.mMediaRecorder = null;
        FloatingService.isUserInteractionVideo = false;
        MainActivity.showDirectly = null;
    }

    // Moves both RxJava's and the main looper's clocks on by ms.
    static void advance(TestScheduler scheduler, long ms) {
        for (long step = 0; step < ms; step += 10) {
            scheduler.advanceTimeBy(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    // Rows the app inserted into MediaStore. Robolectric's own media provider refuses the _data
    // column and wildcard MIME types, as Android does only for apps that target SDK 29 and later;
    // this app targets 28, for which Android takes both.
    static final List<ContentValues> mediaRows = new ArrayList<>();

    // The launcher starts SplashActivity; it opens MainActivity, which starts the service.
    static ServiceController<FloatingService> launch() {
        mediaRows.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                mediaRows.add(values);
                return ContentUris.withAppendedId(uri, mediaRows.size());
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(FloatingService.class, service).create().startCommand(0, 1);
    }

    // The overlay windows attached now, in the order they were added. Robolectric's list keeps a
    // view whose second add Android refused, and a removed one, so those are left out.
    static List<View> windows() {
        WindowManager wm = app().getSystemService(WindowManager.class);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && view.getParent() != null && !overlays.contains(view)) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    // RecordingActivity started with this intent, answered by the consent screen with RESULT_OK.
    static void grantConsent(Intent start) {
        Activity activity = Robolectric.buildActivity(RecordingActivity.class, start).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, consent());
    }

    // The data that the consent screen returns with RESULT_OK: it carries the system's binder.
    static Intent consent() {
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class<?>[]{android.media.projection.IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        binder.attachInterface((android.os.IInterface) projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }
}

package pridatec.editor.screenrecorder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import pridatec.editor.screenrecorder.float_camera.CameraPreview;
import pridatec.editor.screenrecorder.float_camera.StickerCameraView2;
import pridatec.editor.screenrecorder.float_camera.StickerView;
import pridatec.editor.screenrecorder.model.FirebaseDataDevice;
import pridatec.editor.screenrecorder.model.SharedDataForOtherApp;
import pridatec.editor.screenrecorder.recorder.MediaAudioEncoder;
import pridatec.editor.screenrecorder.recorder.MediaEncoder;
import pridatec.editor.screenrecorder.recorder.MediaMuxerWrapper;
import pridatec.editor.screenrecorder.recorder.MediaScreenEncoder;
import pridatec.editor.screenrecorder.server.ServerAPI;
import pridatec.editor.screenrecorder.utils.AppUtils;

/**
 * A started, unbound service: onCreate builds the overlays and the foreground notification,
 * onStartCommand re-shows the bubble, and onDestroy tears down windows, recorders and receivers.
 * It is also the click listener for the menu backdrop, so a tap outside the menu buttons reaches
 * onClick.
 */
@SuppressLint({"WrongConstant"})
public class FloatingService extends Service implements View.OnClickListener {
    // Length in ms of each button's move and resize in playEnterAnimation and playExitAnimation.
    // With the largest entry of enterDelay or exitDelay (50 ms) a full fan takes 250 ms, which the
    // 250 ms touch lock in clicked and the 260 ms launch delays in the button handlers are sized
    // to cover.
    private static final long ANIMATION_DURATION = 200;
    private static final long ANIMATION_DURATION_EXTEND = 60;
    public static final String FLAG_PAUSE_RECORDING = "PauseRecording";
    public static final String FLAG_RESUME_RECORDING = "ResumeRecording";
    // Action of every broadcast that broadcastReceiver listens for. FLAG_PAUSE_RECORDING,
    // FLAG_RESUME_RECORDING, FLAG_SHOW_FLOATING, NEW_FLAG_SHOW_FLOATING, SHOW_GALLERY and
    // IS_SCREEN_SHOT are boolean extras on that intent; the receiver tests them in a fixed order
    // and acts on the first branch that matches.
    public static final String FLAG_RUNNING_SERVICE = "RunningSerovericeCheck";
    public static final String FLAG_SHOW_FLOATING = "ShowFloating";
    // Boolean extra sent along with FLAG_SHOW_FLOATING by the camera failure paths;
    // broadcastReceiver stores it in unaccessCamera, and the result screen receives it as
    // "isUnAspected".
    private static final String FLAG_UNACCESS_CAMERA = "NoCameraAccess";
    // Notification id for every startForeground call in showNotification, so each new notification
    // replaces the one before instead of adding a second.
    private static final int FOREGROUND_ID = 3411;
    public static final String GALLERY_TYPE_IMAGE = "Imagegallery";
    public static final String GALLERY_VIDEO_PLAY = "VideopPlay";
    // Size in pixels given to the camera overlay and its sticker view right after the overlay is
    // added in addSurfaceView; 300 also seeds the size that scaleStop restores.
    private static final int INITIAL_HEIGHT = 300;
    private static final int INITIAL_WIDTH = 300;
    public static final String IS_SCREEN_SHOT = "IsScreenShot";
    public static final String NEW_FLAG_SHOW_FLOATING = "NeShowFloatingBubble";
    public static final int NOTIFICATION_IMAGE = 112;
    // Number of menu buttons and hexagon vertices. enterDelay, exitDelay and the switch in
    // calculateHexagonVertices each cover exactly six indexes, so changing this value requires
    // changing them as well.
    public static final int NUM_OF_SIDES = 6;
    // Key in the "SharedDataVideoRecorder" preferences that holds a JSON list of
    // SharedDataForOtherApp entries; addPathToPref reads it, appends one entry and writes it back.
    private static final String SAVED_FILES = "SavedFilesForVideorecordingFromOtherApp";
    public static final String SHOW_GALLERY = "showGallery";
    // Extra passed to RecordingActivity: true from the camera menu button and long-click option 3,
    // false from the two recording entries of the menu and of the long click.
    public static final String TYPE = "TyeToStartrecorder";
    // Static flag for a recording with the floating camera preview. Menu button 5 and long-click
    // option 2 set it true, menu button 0 and long-click option 1 set it false, and a recording
    // broadcast copies it from "isUserInteractive2". startRecord then adds the camera overlay, and
    // the stop paths count the recording as 2 instead of 1 and report event type 3 instead of 2.
    public static boolean isUserInteractionVideo;
    // Shared projection used by both recording pipelines and by screenshots. It is stopped and set
    // to null when a standalone screenshot, a recording or the service ends; while it is non-null,
    // taps on the bubble do not open the menu and onStartCommand leaves the bubble alone.
    public static MediaProjection mMediaProjection;
    // Recorder of the MediaRecorder pipeline; while it is non-null broadcastReceiver refuses to
    // start another recording.
    public static MediaRecorder mMediaRecorder;
    public static int mScreenDensity;
    // Display that mirrors the screen into mMediaRecorder's input surface; stopScreenSharing
    // releases it.
    public static VirtualDisplay mVirtualDisplay;
    // Recording size in pixels, kept portrait-first: setResolution writes the larger side to
    // DISPLAY_HEIGHT and the smaller to DISPLAY_WIDTH, and the recorders swap the two for
    // landscape. The 640 by 480 defaults stay until setResolution meets a width that is in its
    // table.
    public static int DISPLAY_HEIGHT = 640;
    public static int DISPLAY_WIDTH = 480;
    // Window type of the most recently built overlay params: TYPE_APPLICATION_OVERLAY on API 26
    // and up, TYPE_PHONE below. paramsCountDown reads this field, so onCreate sets it before
    // building those params.
    int LAYOUT_FLAG;
    int defaultWidth;
    private Animation scaleUpAnimation;
    private Animation fadeOutAnimation;
    // True when startNewRecording2 attached an audio encoder; the encoder listener then waits for
    // a second stop event before it cleans up.
    private boolean audioAddedRecorderType2;
    // Set by any finger movement on the bubble and cleared on each new touch, so a long press that
    // follows a drag does not fire the long-click action.
    boolean avoidLongClick;
    int defaultHeight;
    private WindowManager.LayoutParams backRecord;
    private View backView;
    // Menu buttons in vertex order; button i is placed at hexagonVertices[i] and animates with
    // enterDelay[i] and exitDelay[i].
    private ImageView[] buttons;
    // Legacy camera opened by openCamera2 for the floating preview; parameter holds its settings
    // and cameraId its index.
    private Camera camera;
    private boolean cameraCloseByUser;
    private int cameraId;
    // Latched true by the orientation listener when the device turns into the other orientation
    // band during a recording; the result screen receives it as "changeOrientation".
    private boolean changeOrientation;
    // Seconds left in the recording countdown; read from preferences by broadcastReceiver, then
    // decreased by FadeOutListener.
    private int count;
    // Countdown overlay view, inflated on first use, added for each countdown and removed by
    // FadeOutListener when it ends.
    private View countDownTimer;
    private TextView countDownTxt;
    // Elapsed recording time in ms shown by updateTimer; it advances only while that runnable is
    // posted, so it stands still during a pause.
    private int countTimer;
    View floatingView;
    View floatingViewClose;
    private int height;
    ImageView imgFloat;
    // Set when the bubble is dragged; onClick clears it and skips the menu, so the tap detected at
    // the end of a drag does not open the menu.
    boolean isDragged;
    // Which screen half the recording bubble was last dragged into; it decides the edge the bubble
    // snaps to and whether the option fan opens to the right (false) or to the left (true).
    private boolean isRight;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private Camera mCamera;
    private CameraDevice mCameraDevice;
    private View mCameraTextureView;
    String mCurrentVideoPath;
    // True while the recording bubble's three options are fanned out and the backdrop covers the
    // screen.
    private boolean mExpanded;
    private FirebaseAnalytics mFirebaseAnalytics;
    // Reader for the screenshot in progress; each capture replaces it and closes it after the
    // first frame.
    ImageReader mImageReader;
    private MediaEncoder.MediaEncoderListener mMediaEncoderListener;
    View mNewFloatingView;
    private ImageView mNewimgFloat;
    private OrientationEventListener mOrientationListener;
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraCaptureSession mPreviewSession;
    // Preview size chosen by setCameraParameter; both transform methods and startPreview do
    // nothing while it is null.
    private Camera.Size mPreviewSize;
    private ScreenRecorder mRecorder;
    private TextureView mTextureView;
    private Camera.Size mVideoSize;
    // Window params for view1, view2 and view3; created by showFloatingRecordingBubble and set to
    // null by stopScreenRecording, which is why the animation and drag code checks them.
    private WindowManager.LayoutParams mWindowParams1;
    private WindowManager.LayoutParams mWindowParams2;
    private WindowManager.LayoutParams mWindowParams3;
    private MediaScreenEncoder mediaScreenRecorder;
    // Last notification built; showNotification posts it again when called with a type it does not
    // handle.
    private Notification notification;
    // Last angle from the orientation listener, 0 to 359 degrees, or
    // OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device lies flat; it starts at 0.
    // The recorders compare it against fixed bands to pick portrait or landscape, and -1 falls
    // through to the portrait branch.
    private int orientation;
    // Settings of camera; cleared whenever camera is released so stale settings are not reused for
    // another camera.
    private Camera.Parameters parameter;
    // Window params of the idle bubble. showFloatingRecordingBubble makes paramsRecord the same
    // object, so moving the recording bubble also moves where the idle bubble reappears.
    WindowManager.LayoutParams params;
    WindowManager.LayoutParams paramsCloseView;
    // Params of the centred countdown overlay, built once in onCreate.
    private WindowManager.LayoutParams paramsCountDown;
    // Alias of params while the recording bubble is shown; stopScreenRecording sets it to null,
    // and the handlers that use it check for null first.
    private WindowManager.LayoutParams paramsRecord;
    // Set on the first pause of a recording and cleared when startNewRecording2 starts one;
    // stopScreenRecording then waits 50 ms instead of 400 ms before stopping the muxer.
    private boolean pausedOnce;
    // Menu button targets in screen pixels, one per side, rebuilt by calculateHexagonVertices on
    // creation and on each configuration change.
    private Point[] hexagonVertices;
    SharedPreferences prefs;
    private Surface previewSurface;
    // Hexagon radius in pixels from the radius dimension resource.
    private int radius;
    // Orientation captured when a recording starts; the orientation listener compares the current
    // angle with it to decide changeOrientation.
    private int recordTimeOrientation;
    // Timer bubble of a recording; its txt_timer child receives the touches and clicks.
    private View recordView;
    // Muxer of the encoder pipeline; non-null only from startNewRecording2 until a stop path
    // clears it.
    private MediaMuxerWrapper sMuxer;
    private TextView txtTimer;
    // True when the preview camera could not be used; forwarded to the result screen.
    private boolean unaccessCamera;
    private View view1;
    private View view2;
    private View view3;
    private int width;
    WindowManager windowManager;
    // Receiver for FLAG_RUNNING_SERVICE broadcasts, registered in onCreate and removed in
    // onDestroy. A receiver registered without a handler runs on the main thread, so it may touch
    // the overlays directly.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Rebuilds the idle notification with its button row.
            if (intent.getBooleanExtra(FloatingService.SHOW_GALLERY, false)) {
                FloatingService.this.showNotification(0);
            } else if (intent.getBooleanExtra(FloatingService.FLAG_PAUSE_RECORDING, false)) {
                if (FloatingService.this.mRecorder != null) {
                    FloatingService.this.mRecorder.setRecording(false);
                }
                if (FloatingService.this.sMuxer != null) {
                    FloatingService.this.sMuxer.pauseRecording();
                }
                FloatingService.this.pausedOnce = true;
                if (FloatingService.this.view1 != null) {
                    ((ImageView) FloatingService.this.view1.findViewById(R.id.img_option)).setImageResource(R.drawable.play_recorder_selector);
                    // The tag, not the icon, is what view1's click handler reads to choose between
                    // the pause and resume broadcasts.
                    FloatingService.this.view1.findViewById(R.id.img_option).setTag("Resume");
                    AlphaAnimation blinkanimation = new AlphaAnimation(0.0f, 1.0f);
                    blinkanimation.setDuration(450);
                    blinkanimation.setStartOffset(20);
                    // The timer text pulses until clearAnimation on resume.
                    blinkanimation.setRepeatMode(Animation.REVERSE);
                    blinkanimation.setRepeatCount(Animation.INFINITE);
                    FloatingService.this.txtTimer.startAnimation(blinkanimation);
                }
                // Notification type 4 offers resume and stop actions. Removing updateTimer freezes
                // countTimer, so the time shown continues from the same value on resume.
                FloatingService.this.showNotification(4);
                FloatingService.this.handler.removeCallbacks(FloatingService.this.updateTimer);
            } else if (intent.getBooleanExtra(FloatingService.FLAG_RESUME_RECORDING, false)) {
                // Resume mirrors pause: the notification shade is collapsed, both recorders
                // continue, the icon and tag return to "Pause" and the timer is reposted after 10
                // ms.
                FloatingService.this.hideNotificationTray();
                if (FloatingService.this.mRecorder != null) {
                    FloatingService.this.mRecorder.setRecording(true);
                }
                if (FloatingService.this.sMuxer != null) {
                    FloatingService.this.sMuxer.resumeRecording();
                }
                if (FloatingService.this.view1 != null) {
                    ((ImageView) FloatingService.this.view1.findViewById(R.id.img_option)).setImageResource(R.drawable.pause_recorder_selector);
                    FloatingService.this.view1.findViewById(R.id.img_option).setTag("Pause");
                    FloatingService.this.handler.postDelayed(FloatingService.this.updateTimer, 10);
                }
                FloatingService.this.showNotification(1);
                if (FloatingService.this.txtTimer != null) {
                    FloatingService.this.txtTimer.clearAnimation();
                }
                // If the options are fanned out, a click on the timer runs its collapse branch.
                if (FloatingService.this.txtTimer != null && FloatingService.this.mExpanded) {
                    FloatingService.this.txtTimer.callOnClick();
                }
            } else if (intent.getBooleanExtra(FloatingService.FLAG_SHOW_FLOATING, false)) {
                FloatingService.this.getFrontAppsListNames();
                FloatingService.this.unaccessCamera = intent.getBooleanExtra(FloatingService.FLAG_UNACCESS_CAMERA, false);
                FloatingService.this.stopScreenRecording();
                FloatingService.this.recordTimeOrientation = 0;
                // The flag is passed by value before it is cleared below, so the delayed analytics
                // still see whether the recording was interactive.
                FloatingService.this.addToFireBaseAnalytics(true, FloatingService.isUserInteractionVideo);
                if (FloatingService.isUserInteractionVideo) {
                    FloatingService.this.closeCamera();
                    FloatingService.this.stopBackgroundThread();
                    FloatingService.this.removeSurfaceView();
                    FloatingService.isUserInteractionVideo = false;
                }
                // updateViewLayout throws when the bubble is not attached, for example while the
                // menu has removed it; the exception is only logged.
                try {
                    FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, FloatingService.this.params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (FloatingService.this.floatingView != null) {
                    FloatingService.this.floatingView.setVisibility(View.VISIBLE);
                }
            } else if (!intent.getBooleanExtra(FloatingService.NEW_FLAG_SHOW_FLOATING, false)) {
                Log.i("jj", "onReceive: recorder");
                if (FloatingService.this.floatingView != null) {
                    // The bubble is hidden so it does not appear in the capture; takeScreenShot
                    // shows it again afterwards, and the stop branch does so for recordings.
                    FloatingService.this.floatingView.setVisibility(View.GONE);
                }
                if (intent.getBooleanExtra(FloatingService.IS_SCREEN_SHOT, false)) {
                    FloatingService.this.takeScreenShot(false);
                } else if (FloatingService.this.mRecorder == null && FloatingService.mMediaRecorder == null) {
                    FloatingService.isUserInteractionVideo = intent.getBooleanExtra("isUserInteractive2", false);
                    // The countdown length comes from a string preference, default "3";
                    // Integer.parseInt throws on a non-numeric value. A value of 0 skips the
                    // countdown entirely.
                    FloatingService.this.count = Integer.parseInt(FloatingService.this.prefs.getString("example_list_count_down", "3"));
                    if (FloatingService.this.count == 0) {
                        FloatingService.this.startRecord();
                        Log.i("jj", "onReceive: c" + FloatingService.this.count);
                        return;
                    }
                    // The countdown view is inflated once and reused for later recordings.
                    if (FloatingService.this.countDownTimer == null) {
                        FloatingService.this.countDownTimer = LayoutInflater.from(FloatingService.this).inflate(R.layout.layout_count_down_timer, null);
                    }
                    // If the overlay cannot be added, recording starts at once without the
                    // countdown.
                    try {
                        FloatingService.this.windowManager.addView(FloatingService.this.countDownTimer, FloatingService.this.paramsCountDown);
                        if (FloatingService.this.countDownTxt == null) {
                            FloatingService.this.countDownTxt = FloatingService.this.countDownTimer.findViewById(R.id.txt_count_down);
                        }
                        FloatingService.this.countDownTxt.setText(String.valueOf(FloatingService.this.count));
                        // ScaleUpListener and FadeOutListener chain the two animations: each
                        // scale-up ends in a fade-out, and each fade-out either shows the next
                        // number or starts recording. With count 3 the overlay shows 3, 2 and 1,
                        // then calls startRecord.
                        FloatingService.this.scaleUpAnimation = AnimationUtils.loadAnimation(FloatingService.this, R.anim.scale_up);
                        FloatingService.this.fadeOutAnimation = AnimationUtils.loadAnimation(FloatingService.this, R.anim.fade_out);
                        FloatingService.this.fadeOutAnimation.setAnimationListener(new FadeOutListener());
                        FloatingService.this.scaleUpAnimation.setAnimationListener(new ScaleUpListener());
                        FloatingService.this.countDownTxt.startAnimation(FloatingService.this.scaleUpAnimation);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        FloatingService.this.startRecord();
                    }
                } else {
                    Toast.makeText(FloatingService.this.getApplicationContext(), "Recorder Already Recording.Please Stop Recording then Try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    // Registered during a recording when the "notifications_screen_off" preference is on (default
    // true). The filter also carries ACTION_SCREEN_ON, which is ignored; a screen-off logs an
    // event and sends the FLAG_SHOW_FLOATING broadcast, so broadcastReceiver stops the recording.
    private BroadcastReceiver broadcastReceiverOnOffScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    ServerAPI.getInstance().addToFireBase(context, "Stop Recording By User").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                        }
                    });
                    Intent showFloath = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
                    showFloath.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
                    context.sendBroadcast(showFloath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    // Start delay in ms of each button's enter animation, indexed like buttons; button 4 moves
    // first (0 ms) and button 5 last (50 ms).
    private int[] enterDelay = {20, 30, 40, 10, 0, 50};
    // Exit start delays with the same indexing; button 2 starts first (0 ms) and button 5 last (50
    // ms).
    private int[] exitDelay = {20, 10, 0, 30, 40, 50};
    // File names from the current local time to the second with a literal extension, so two
    // captures within the same second get the same name.
    private final DateFormat fileFormat = new SimpleDateFormat("yyyyMMdd-HHmmss'.mp4'", Locale.US);
    private final DateFormat fileFormat2 = new SimpleDateFormat("yyyyMMdd-HHmmss'.jpg'", Locale.US);
    // Handler on the main thread, since a service is constructed there; it runs the timer, the
    // shrink runnables and the other delayed UI work.
    Handler handler = new Handler();
    // Cleared for 250 ms while the menu animates, so onClick cannot toggle the menu again halfway
    // through an animation.
    boolean isAllowTouch = true;
    // One permit: openCamera takes it with a 2.5 s timeout, mStateCallback gives it back, and
    // closeCamera holds it while closing.
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    // Screen size read when the recording bubble is created and on each touch-up;
    // updateWindowPosition compares x against half its width.
    private final Point mDisplaySize = new Point();
    // Raw touch point at ACTION_DOWN; the idle bubble and the recording bubble both use it, one
    // gesture at a time.
    private final PointF mInitialDown = new PointF();
    // Recording bubble position at ACTION_DOWN; each move adds the finger's offset to it.
    private final Point mInitialPosition = new Point();
    // Callbacks for the camera2 device opened in openCamera. Disconnect and error both release the
    // lock, close the device and remove the preview overlay; unless the user closed the camera,
    // they then broadcast FLAG_SHOW_FLOATING with FLAG_UNACCESS_CAMERA, which stops the recording.
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            FloatingService.this.mCameraOpenCloseLock.release();
            cameraDevice.close();
            FloatingService.this.removeSurfaceView();
            FloatingService.this.mCameraDevice = null;
            if (!FloatingService.this.cameraCloseByUser) {
                // The broadcast is sent 20 ms later on an RxJava computation thread rather than
                // inside the camera callback.
                Single.just(true).delay(20, TimeUnit.MILLISECONDS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        Intent showFloath = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
                        showFloath.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
                        showFloath.putExtra(FloatingService.FLAG_UNACCESS_CAMERA, true);
                        FloatingService.this.sendBroadcast(showFloath);
                    }
                });
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            FloatingService.this.mCameraOpenCloseLock.release();
            cameraDevice.close();
            FloatingService.this.removeSurfaceView();
            FloatingService.this.mCameraDevice = null;
            if (!FloatingService.this.cameraCloseByUser) {
                Single.just(true).delay(20, TimeUnit.MILLISECONDS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        Intent showFloath = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
                        showFloath.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
                        showFloath.putExtra(FloatingService.FLAG_UNACCESS_CAMERA, true);
                        FloatingService.this.sendBroadcast(showFloath);
                    }
                });
            }
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // On open the device is stored and the preview started before the lock is released,
            // then the preview transform is matched to the current display rotation.
            FloatingService.this.mCameraDevice = cameraDevice;
            FloatingService.this.startPreview();
            FloatingService.this.mCameraOpenCloseLock.release();
            if (FloatingService.this.mTextureView != null) {
                FloatingService.this.confirgureTransform2(FloatingService.this.windowManager.getDefaultDisplay().getRotation(), FloatingService.this.mTextureView.getWidth(), FloatingService.this.mTextureView.getHeight());
            }
        }
    };
    // Updates the recording timer text once per second.
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            // Shows countTimer as mm:ss, then adds a second and reposts itself a second later.
            // Minutes wrap at 60 and hours are not shown: 3,725,000 ms gives 3725 % 60 = 5 seconds
            // and 62 % 60 = 2 minutes, shown as "02:05".
            long seconds = FloatingService.this.countTimer / 1000 % 60;
            long minutes = FloatingService.this.countTimer / 60000 % 60;
            FloatingService.this.txtTimer.setText(String.format("%02d:%02d", minutes, seconds));
            FloatingService.this.countTimer = FloatingService.this.countTimer + 1000;
            FloatingService.this.handler.postDelayed(this, 1000);
        }
    };
    // Shrinks the recording bubble towards the nearest screen edge.
    private Runnable shrinkRecordBubble = new Runnable() {
        @Override
        public void run() {
            if (!FloatingService.this.mExpanded && FloatingService.this.paramsRecord != null) {
                float pivotX;
                // Left of the midline the pivot is the left edge, so the bubble shrinks towards
                // it; otherwise the pivot sits 94% across, near the right edge. A 100 px bubble on
                // the right shrinks about x = 100 - 6 = 94. Nothing happens while expanded or
                // after the params were cleared.
                if (FloatingService.this.paramsRecord.x < (FloatingService.this.windowManager.getDefaultDisplay().getWidth() - FloatingService.this.recordView.getWidth()) / 2) {
                    pivotX = 0.0f;
                } else {
                    pivotX = FloatingService.this.recordView.getWidth() - (int) (FloatingService.this.recordView.getWidth() * 0.06);
                }
                FloatingService.this.recordView.setPivotX(pivotX);
                FloatingService.this.recordView.animate().scaleX(0.7f).scaleY(0.7f).setDuration(400).start();
            }
        }
    };
    // Shrinks and fades the floating bubble towards the nearest screen edge.
    Runnable shrinkFloatingBubble = new Runnable() {
        @Override
        public void run() {
            float pivotX;
            // Same edge rule as shrinkRecordBubble. After shrinking, the icon fades to 50% alpha;
            // ACTION_DOWN on the icon restores both scale and alpha.
            if (FloatingService.this.params.x < (FloatingService.this.windowManager.getDefaultDisplay().getWidth() - FloatingService.this.floatingView.getWidth()) / 2) {
                pivotX = 0.0f;
            } else {
                pivotX = FloatingService.this.floatingView.getWidth() - (int) (FloatingService.this.floatingView.getWidth() * 0.06);
            }
            FloatingService.this.floatingView.setPivotX(pivotX);
            // Scale and alpha are separate: the whole view shrinks to 70% over 400 ms, and only
            // the icon fades when the scale ends.
            FloatingService.this.floatingView.animate().scaleX(0.7f).scaleY(0.7f).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    FloatingService.this.imgFloat.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            }).start();
        }
    };
    // Top-left point the menu buttons start from and return to; clicked sets it to the menu icon's
    // position plus 50 px.
    private int startPositionX = 0;
    private int startPositionY = 0;
    // Screen width and height, set in onCreate and onConfigurationChanged; resetPosition and the
    // edge-snap animations use it.
    Point szWindow = new Point();
    // Menu state: 0 closed, 1 open. clicked toggles it, and onConfigurationChanged closes an open
    // menu before rebuilding the vertices.
    private int whichAnimation = 0;
    private int x = 0;

    // Probes the microphone: opens a 44.1 kHz mono 16-bit AudioRecord with the minimum buffer,
    // starts it and reads once. A result of 0 or ERROR_INVALID_OPERATION, or any exception, gives
    // false; the recorder is released on the normal path and after an Exception.
    private boolean canRecordAudio() {
        AudioRecord mAudioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            mAudioRecord.startRecording();
            int status = mAudioRecord.read(new short[bufferSize], 0, bufferSize);
            boolean canRecord = status != AudioRecord.ERROR_INVALID_OPERATION && status != 0;
            mAudioRecord.release();
            return canRecord;
        } catch (Exception e) {
            if (mAudioRecord != null) {
                mAudioRecord.release();
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    // Builds the overlay shown at the bottom of the screen while the bubble is dragged. The view
    // has not been measured yet, so getWidth() is 0 and x is simply half the screen width: on a
    // 1080 by 2340 screen it sits at x 540, y 2240.
    private void addCloseLay() {
        int layout_parms;
        if (Build.VERSION.SDK_INT >= 26) {
            layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
        }
        LAYOUT_FLAG = layout_parms;
        floatingViewClose = LayoutInflater.from(this).inflate(R.layout.floating_close_lay, null);
        paramsCloseView = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        paramsCloseView.gravity = Gravity.TOP | Gravity.LEFT;
        int widt = windowManager.getDefaultDisplay().getWidth();
        int heigt = windowManager.getDefaultDisplay().getHeight();
        paramsCloseView.x = widt / 2 - floatingViewClose.getWidth();
        paramsCloseView.y = heigt - 100;
        try {
            windowManager.addView(floatingViewClose, paramsCloseView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs only when MainActivity.showDirectly holds an entry: sets its video path, reads the
    // saved JSON list (empty if none), appends the entry, writes the list back and clears
    // showDirectly. The chain has no scheduler, so it runs synchronously on the calling thread,
    // and clearing the field stops the same entry from being appended twice. A list of two saved
    // entries becomes three.
    private void addPathToPref(final String currentVideoPath) {
        if (MainActivity.showDirectly != null) {
            MainActivity.showDirectly.setVideoPath(currentVideoPath);
            final Gson mgson = new Gson();
            final SharedPreferences sharedData = getSharedPreferences("SharedDataVideoRecorder", Context.MODE_PRIVATE);
            Single.create(new SingleOnSubscribe<ArrayList<SharedDataForOtherApp>>() {
                @Override
                public void subscribe(SingleEmitter<ArrayList<SharedDataForOtherApp>> e) {
                    String data = sharedData.getString(FloatingService.SAVED_FILES, null);
                    if (data == null) {
                        e.onSuccess(new ArrayList<SharedDataForOtherApp>());
                    } else {
                        // Gson parses the stored JSON into a list, which is copied into an
                        // ArrayList so the entry can be appended.
                        e.onSuccess(new ArrayList<SharedDataForOtherApp>((List<SharedDataForOtherApp>) mgson.fromJson(data, new TypeToken<List<SharedDataForOtherApp>>() {
                        }.getType())));
                    }
                }
            }).map(new Function<ArrayList<SharedDataForOtherApp>, ArrayList<SharedDataForOtherApp>>() {
                @Override
                public ArrayList<SharedDataForOtherApp> apply(ArrayList<SharedDataForOtherApp> mSharedDataArrayList) {
                    mSharedDataArrayList.add(MainActivity.showDirectly);
                    return mSharedDataArrayList;
                }
            }).flatMap(new Function<ArrayList<SharedDataForOtherApp>, SingleSource<String>>() {
                @Override
                public SingleSource<String> apply(final ArrayList<SharedDataForOtherApp> mSharedDataForOtherAppArrayList) {
                    return Single.create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(SingleEmitter<String> e) {
                            e.onSuccess(mgson.toJson(mSharedDataForOtherAppArrayList));
                        }
                    });
                }
            }).subscribe(new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String json) {
                    // apply() writes the preferences in the background without blocking the
                    // caller.
                    sharedData.edit().putString(FloatingService.SAVED_FILES, json).apply();
                    MainActivity.showDirectly = null;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    // Adds the floating camera preview for interactive recordings: a draggable sticker view at
    // (20, 100), a TextureView that opens the camera once its surface exists, and a background
    // thread. Any exception while building it is only logged, leaving whatever was already added
    // in place.
    @SuppressLint({"ClickableViewAccessibility"})
    private void addSurfaceView() {
        try {
            int layout_parms;
            if (Build.VERSION.SDK_INT >= 26) {
                layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
            }
            LAYOUT_FLAG = layout_parms;
            final WindowManager.LayoutParams cameraParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layout_parms,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            cameraParams.gravity = Gravity.TOP | Gravity.LEFT;
            cameraParams.x = 20;
            cameraParams.y = 100;
            mCameraTextureView = LayoutInflater.from(this).inflate(R.layout.camera_layout, null);
            final StickerCameraView2 cameraStickerView = mCameraTextureView.findViewById(R.id.camera_preview);

            // Drag and tap handling for the preview; each gesture starts from the window position
            // and touch point saved at ACTION_DOWN.
            View.OnTouchListener onCameraTouch = new View.OnTouchListener() {
                private final PointF mInitialDown = new PointF();
                private final Point mInitialPosition = new Point();
                private long startTime;

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_MOVE:
                            // Moves only while the overlay is attached, since updateViewLayout on
                            // a detached view throws.
                            if (mCameraTextureView.getWindowToken() != null) {
                                int newY = mInitialPosition.y + ((int) (e.getRawY() - mInitialDown.y));
                                cameraParams.x = mInitialPosition.x + ((int) (e.getRawX() - mInitialDown.x));
                                cameraParams.y = newY;
                                windowManager.updateViewLayout(mCameraTextureView, cameraParams);
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            if (mCameraTextureView.getWindowToken() != null) {
                                windowManager.updateViewLayout(mCameraTextureView, cameraParams);
                            }
                            mInitialPosition.set(cameraParams.x, cameraParams.y);
                            mInitialDown.set(e.getRawX(), e.getRawY());
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // A gesture shorter than 300 ms counts as a tap and toggles the
                            // sticker controls, whether or not the finger moved.
                            long diff = System.currentTimeMillis() - startTime;
                            if (diff < 300) {
                                cameraStickerView.setControlItemsHidden(!cameraStickerView.isHidden());
                            }
                            break;
                    }
                    return true;
                }
            };
            // While the user scales, the window grows to 600 by 600 so the sticker has room; when
            // scaling stops it returns to the last size reported by onScale, starting at 300 by
            // 300.
            cameraStickerView.setOnScaleView(new StickerView.onScaleView() {
                int scaleWidth = 300, scaleHeight = 300;

                @Override
                public void scaleStart() {
                    cameraParams.width = 600;
                    cameraParams.height = 600;
                    windowManager.updateViewLayout(mCameraTextureView, cameraParams);
                }

                @Override
                public void scaleStop() {
                    cameraParams.width = scaleWidth;
                    cameraParams.height = scaleHeight;
                    windowManager.updateViewLayout(mCameraTextureView, cameraParams);
                }

                @Override
                public void onScale(int width, int height) {
                    scaleWidth = width;
                    scaleHeight = height;
                }

                @Override
                public void move(float dx, float dy) {
                }

                @Override
                public void closeCamera() {
                    // Marks the close as user-initiated so the camera callbacks do not broadcast a
                    // stop.
                    cameraCloseByUser = true;
                    removeSurfaceView();
                }

                // Releases the current camera and opens another: openCamera2 asks getOtherCameraId
                // for an index other than cameraId, so with cameras 0 and 1 each flip alternates
                // between them.
                @Override
                public void flipCamera() {
                    if (camera != null) {
                        camera.release();
                        parameter = null;
                        camera = null;
                    }
                    openCamera2(mTextureView.getWidth(), mTextureView.getHeight());
                }
            });
            mTextureView = (TextureView) cameraStickerView.getMainView();
            mTextureView.setOnTouchListener(onCameraTouch);
            // The flip control is offered only when both a back and a front camera exist.
            if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) && hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                cameraStickerView.addFlip();
            }
            windowManager.addView(mCameraTextureView, cameraParams);
            // These sizes go into the attached views' layout params and take effect on their next
            // layout pass.
            mCameraTextureView.getLayoutParams().width = INITIAL_WIDTH;
            mCameraTextureView.getLayoutParams().height = INITIAL_HEIGHT;
            cameraStickerView.getLayoutParams().width = INITIAL_WIDTH;
            cameraStickerView.getLayoutParams().height = INITIAL_HEIGHT;
            // Starting from 0 makes the first openCamera2 pick index 1 when it exists, since
            // getOtherCameraId skips the current index.
            cameraId = 0;
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
                    System.out.println("DF-->" + w + "<>" + h);
                    openCamera2(w, h);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
                    confirgureTransform2(windowManager.getDefaultDisplay().getRotation(), w, h);
                }

                // Returning true lets the TextureView release its SurfaceTexture itself.
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
            // Thread for camera2 callbacks; stopBackgroundThread ends it when an interactive
            // recording stops.
            startBackgroundThread();
            // Toggles the sticker's control items once right after creation.
            cameraStickerView.setControlItemsHidden(!cameraStickerView.isHidden());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs a "select_content" analytics event 3 s after the call, with a random item id, the
    // content type and the file size, plus the duration for a video. It reads mCurrentVideoPath
    // when the timer fires, not when it is called, so for a screenshot the path must already be
    // set, as captureScreen does before calling it.
    final void addToFireBaseAnalytics(final boolean isVideo, final boolean isInteractive) {
        Single.timer(3000, TimeUnit.MILLISECONDS).subscribe(new DisposableSingleObserver<Long>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Long aLong) {
                Random random = new Random();
                Bundle bundle = new Bundle();
                bundle.putString("item_id", String.valueOf(random.nextInt()));
                File file = new File(FloatingService.this.mCurrentVideoPath);
                if (isVideo) {
                    bundle.putString("content_type", isInteractive ? "Video With User Interaction" : "Video");
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(FloatingService.this, Uri.fromFile(file));
                        // Duration is in ms: 125,000 gives "2 min, 5 sec". A missing or unparsable
                        // value throws, which drops only the duration from the event.
                        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        retriever.release();
                        bundle.putString("Duration", "Duration :" + String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(duration),
                                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Integer math gives hundredths of a MB rounded down: 1,500,000 bytes gives
                    // 150,000,000 / 1024 / 1024 = 143, shown as 1.43MB.
                    double size = Math.round(file.length() * 100L / 1024L / 1024L);
                    bundle.putString("Size", " Size :" + size / 100.0 + "MB");
                } else {
                    double size = Math.round(file.length() * 100L / 1024L / 1024L);
                    bundle.putString("Size", " Size :" + size / 100.0 + "MB");
                    bundle.putString("content_type", "Image");
                }
                FloatingService.this.mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
    }

    // Damped cosine for the edge-snap bounce: scale * exp(-0.055 * step) * cos(0.08 * step). Step
    // 0 returns scale; at step 100, the last tick, exp(-5.5) is about 0.0041 and cos(8) about
    // -0.146, so the value is about -0.0006 * scale, nearly at rest.
    private double bounceValue(long step, long scale) {
        return scale * Math.exp(-0.055 * step) * Math.cos(step * 0.08);
    }

    // Places NUM_OF_SIDES points and builds one button per point.
    private void calculateHexagonVertices(int radius, int rotationOffset, View view) {
        // The six angles step by 2π/6 from rotationOffset, which is added as radians, around the
        // screen centre raised by 100 px. With the offset 11 used here, vertex 0 has cos(11) about
        // 0.004 and sin(11) about -1.0, so it sits straight above that centre at about (centerX,
        // centerY - 100 - radius).
        this.hexagonVertices = new Point[NUM_OF_SIDES];
        Display display = this.windowManager.getDefaultDisplay();
        int centerX = display.getWidth() / 2;
        int centerY = display.getHeight() / 2;
        for (int i = 0; i < NUM_OF_SIDES; i++) {
            double angle = rotationOffset + i * 2 * Math.PI / NUM_OF_SIDES;
            this.hexagonVertices[i] = new Point((int) (Math.cos(angle) * radius) + centerX, (int) (radius * Math.sin(angle)) + centerY - 100);
        }
        if (this.buttons != null) {
            // A configuration change builds the menu again; the previous buttons leave the layout.
            for (ImageView oldButton : this.buttons) {
                ((RelativeLayout) view.findViewById(R.id.floating_lay)).removeView(oldButton);
            }
        }
        // New buttons start invisible and 20 by 20 px at (0, 0); clicked positions them and
        // playEnterAnimation grows them to width.
        this.buttons = new ImageView[this.hexagonVertices.length];
        for (int i2 = 0; i2 < this.buttons.length; i2++) {
            this.buttons[i2] = new ImageView(this);
            this.buttons[i2].setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
            this.buttons[i2].setX(0.0f);
            this.buttons[i2].setY(0.0f);
            // The tag is the button's index.
            this.buttons[i2].setTag(i2);
            this.buttons[i2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.buttons[i2].setVisibility(View.INVISIBLE);
            ((RelativeLayout) view.findViewById(R.id.floating_lay)).addView(this.buttons[i2]);
            // Each button first calls clicked() to close the menu; those that launch something
            // wait 260 ms, just past the 250 ms exit animation, before starting the activity.
            switch (i2) {
                case 0:
                    this.buttons[i2].setImageResource(R.drawable.video_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Logs the start request, clears the interactive flag and
                                    // opens RecordingActivity for a plain video.
                                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Start Recording By User from Floating").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                                        }
                                    });
                                    FloatingService.isUserInteractionVideo = false;
                                    Intent record = new Intent(FloatingService.this, RecordingActivity.class);
                                    record.putExtra(FloatingService.TYPE, false);
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                    // from a Service context.
                                    record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    FloatingService.this.startActivity(record);
                                }
                            }, 260);
                        }
                    });
                    break;
                case 1:
                    this.buttons[i2].setImageResource(R.drawable.camera_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent record = new Intent(FloatingService.this, RecordingActivity.class);
                                    record.putExtra(FloatingService.TYPE, true);
                                    record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    FloatingService.this.startActivity(record);
                                }
                            }, 260);
                        }
                    });
                    break;
                case 2:
                    this.buttons[i2].setImageResource(R.drawable.gallery_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent showGallery = new Intent(FloatingService.this, GalleryActivity.class);
                                    // The gallery opens in a fresh task.
                                    showGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    FloatingService.this.startActivity(showGallery);
                                }
                            }, 260);
                        }
                    });
                    break;
                case 3:
                    // Help only closes the menu.
                    this.buttons[i2].setImageResource(R.drawable.help2_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                        }
                    });
                    break;
                case 4:
                    this.buttons[i2].setImageResource(R.drawable.settings_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent showGallery = new Intent(FloatingService.this, GalleryActivity.class);
                                    showGallery.putExtra("Settings", true);
                                    showGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    FloatingService.this.startActivity(showGallery);
                                }
                            }, 260);
                        }
                    });
                    break;
                case 5:
                    this.buttons[i2].setImageResource(R.drawable.video_user_selector);
                    this.buttons[i2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatingService.this.clicked();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Start Recording Interactive By User from Floating").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                                        }
                                    });
                                    FloatingService.isUserInteractionVideo = true;
                                    Intent record = new Intent(FloatingService.this, RecordingActivity.class);
                                    record.putExtra(FloatingService.TYPE, false);
                                    record.putExtra("isUserInteractive", true);
                                    record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    FloatingService.this.startActivity(record);
                                }
                            }, 260);
                        }
                    });
                    break;
            }
        }
    }

    // Returns the smallest choice by area that has the aspect ratio of aspectRatio, tested in
    // integer math, and is at least width by height; if none qualifies, the first choice. With
    // aspect 1920 by 1080, 1280 by 720 passes since 1280 * 1080 / 1920 = 720.
    private Camera.Size chooseOptimalSize(Camera.Size[] choices, int width, int height, Camera.Size aspectRatio) {
        List<Camera.Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.width;
        int h = aspectRatio.height;
        for (Camera.Size option : choices) {
            if (option.height == option.width * h / w && option.width >= width && option.height >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        }
        Log.e("dfs", "Couldn't find any suitable preview size");
        return choices[0];
    }

    // Returns the first choice that is exactly 4:3 in integer math and at most 1080 wide, else the
    // last choice. 960 by 720 passes (720 * 4 / 3 = 960); 1440 by 1080 is 4:3 but too wide.
    private Camera.Size chooseVideoSize(Camera.Size[] choices) {
        for (Camera.Size size : choices) {
            if (size.width == (size.height * 4) / 3 && size.width <= 1080) {
                return size;
            }
        }
        Log.e("dfdsf", "Couldn't find any suitable video size");
        return choices[choices.length - 1];
    }

    // Toggles the menu. Opening swaps the bubble's window for the full-screen menu window and fans
    // the buttons out from the icon; closing reverses the fan, puts the bubble window back, and
    // 250 ms later removes the menu window, snaps the bubble to the nearer edge and saves its
    // position.
    final void clicked() {
        int i = 0;
        if (this.whichAnimation == 0) {
            int layout_parms;
            if (Build.VERSION.SDK_INT >= 26) {
                layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
            }
            this.LAYOUT_FLAG = layout_parms;
            // The menu window fills the screen so its dimmed backdrop catches taps, which reach
            // onClick and close the menu.
            WindowManager.LayoutParams menuParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    layout_parms,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            menuParams.x = 0;
            menuParams.y = 0;
            // The menu's copy of the icon is placed at the bubble's window position, so swapping
            // the two windows does not move the icon.
            this.mNewimgFloat.setX(this.params.x);
            this.mNewimgFloat.setY(this.params.y);
            // Black with alpha 0xAA, 170 of 255, dims everything behind the menu.
            this.mNewFloatingView.setBackgroundColor(Color.parseColor("#AA000000"));
            try {
                this.windowManager.addView(this.mNewFloatingView, menuParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The bubble window is removed while the menu shows; the close branch adds it
                // back.
                this.windowManager.removeViewImmediate(this.floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mNewimgFloat.setVisibility(View.VISIBLE);
            // Buttons start 50 px right of and below the icon's top-left corner.
            this.startPositionX = ((int) this.mNewimgFloat.getX()) + 50;
            this.startPositionY = ((int) this.mNewimgFloat.getY()) + 50;
            for (ImageView imageButton : this.buttons) {
                imageButton.setX(this.startPositionX);
                imageButton.setY(this.startPositionY);
                imageButton.setVisibility(View.VISIBLE);
            }
            while (i < this.buttons.length) {
                playEnterAnimation(this.buttons[i], i);
                i++;
            }
            // Touch is locked for 250 ms, the longest animation plus its delay (200 + 50 ms).
            this.isAllowTouch = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatingService.this.isAllowTouch = true;
                }
            }, 250);
            this.whichAnimation = 1;
        } else {
            while (i < this.buttons.length) {
                playExitAnimation(this.buttons[i], i);
                i++;
            }
            this.whichAnimation = 0;
            this.isAllowTouch = false;
            this.mNewimgFloat.setVisibility(View.INVISIBLE);
            try {
                // The bubble is added back before the menu window is removed, so there is no
                // moment with neither on screen.
                this.windowManager.addView(this.floatingView, this.params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int finalx;
                    try {
                        // A pending shrink is dropped so it cannot fire during the slide.
                        FloatingService.this.handler.removeCallbacks(FloatingService.this.shrinkFloatingBubble);
                        FloatingService.this.windowManager.removeViewImmediate(FloatingService.this.mNewFloatingView);
                        int widt = FloatingService.this.windowManager.getDefaultDisplay().getWidth();
                        // Snap target: the left edge when the bubble is left of the midline, else
                        // the right edge. On a 1080 px screen with a 104 px bubble the midline is
                        // 488, so x 400 snaps to 0 and x 700 to 976.
                        if (FloatingService.this.params.x < (widt - FloatingService.this.floatingView.getWidth()) / 2) {
                            finalx = 0;
                        } else {
                            finalx = widt - FloatingService.this.floatingView.getWidth();
                        }
                        ValueAnimator anim = ValueAnimator.ofInt(FloatingService.this.params.x, finalx);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                FloatingService.this.params.x = (Integer) animation.getAnimatedValue();
                                try {
                                    FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, FloatingService.this.params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the 370 ms slide the bubble shrinks 1.5 s later unless it
                                // is touched first.
                                FloatingService.this.handler.postDelayed(FloatingService.this.shrinkFloatingBubble, 1500);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        anim.setDuration(370);
                        anim.start();
                        SharedPreferences sharedData = FloatingService.this.getSharedPreferences("SharedDataVideoRecorder", Context.MODE_PRIVATE);
                        if (sharedData != null) {
                            // onCreate restores this saved position the next time the service
                            // starts.
                            sharedData.edit().putInt("posX", finalx).putInt("posY", FloatingService.this.params.y).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FloatingService.this.isAllowTouch = true;
                }
            }, 250);
        }
    }

    // Closes the camera2 preview session and device, then releases the shared mMediaRecorder and
    // stops the muxer, all while holding the open/close lock. The normal path releases the lock
    // before returning; an Exception or Throwable falls through to the release at the end, and an
    // interrupt while waiting is rethrown as a RuntimeException.
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            closePreviewSession();
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (sMuxer != null) {
                sMuxer.stopRecording();
                sMuxer = null;
            }
            mCameraOpenCloseLock.release();
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
        mCameraOpenCloseLock.release();
    }

    // Closes and clears the camera2 capture session if one exists.
    private void closePreviewSession() {
        if (this.mPreviewSession != null) {
            this.mPreviewSession.close();
            this.mPreviewSession = null;
        }
    }

    // Transform for the camera2 preview: maps the view rectangle onto the preview buffer rectangle
    // centred on it, with the buffer's sides swapped at 90 and 270 degrees, then scales uniformly
    // about the centre by the larger view-to-preview ratio. A 300 by 300 view with a 1280 by 720
    // preview at rotation 0 scales by max(300/720, 300/1280), about 0.417.
    private void configureTransform(int w, int h) {
        if (this.mTextureView != null && this.mPreviewSize != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            RectF bufferRect = Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation ? new RectF(0.0f, 0.0f, (float) this.mPreviewSize.height, (float) this.mPreviewSize.width) : new RectF(0.0f, 0.0f, (float) this.mPreviewSize.width, (float) this.mPreviewSize.height);
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(((float) h) / ((float) this.mPreviewSize.height), ((float) w) / ((float) this.mPreviewSize.width));
            matrix.postScale(scale, scale, centerX, centerY);
            this.mTextureView.setTransform(matrix);
        }
    }

    // Transform for the legacy camera preview. It first sets the camera's display orientation from
    // the display rotation, then builds the same centre-based matrix as configureTransform, but
    // with the buffer's sides swapped the other way: width by height at 90 and 270 degrees, height
    // by width otherwise. Without camera, mPreviewSize or mTextureView nothing changes.
    private void confirgureTransform2(int rotation, int w, int h) {
        if (this.mTextureView != null && this.mPreviewSize != null && this.camera != null) {
            int rotationDegree = getRotationDegrees(rotation);
            int orientation = getDisplayOrientation(rotationDegree, this.cameraId);
            System.out.println("rotation:" + rotation + " rotationDegree:" + rotationDegree + " orientation:" + orientation);
            try {
                // A failure here is only logged; the matrix is still applied.
                this.camera.setDisplayOrientation(orientation);
            } catch (Throwable t) {
                System.out.println("setDisplayOrientation failed: " + Log.getStackTraceString(t));
            }
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
            RectF bufferRect = 90 == rotationDegree || 270 == rotationDegree ? new RectF(0.0f, 0.0f, (float) this.mPreviewSize.width, (float) this.mPreviewSize.height) : new RectF(0.0f, 0.0f, (float) this.mPreviewSize.height, (float) this.mPreviewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(((float) h) / ((float) this.mPreviewSize.height), ((float) w) / ((float) this.mPreviewSize.width));
            matrix.postScale(scale, scale, centerX, centerY);
            this.mTextureView.setTransform(matrix);
        }
    }

    // Builds a timestamped .jpg path in the image directory and registers it with MediaStore
    // before the file is written. A registration failure shows a toast or is logged, but the path
    // is still returned, so the caller still writes the file.
    final String createImageFile() throws PackageManager.NameNotFoundException {
        String mDir = AppUtils.getImageDir(getApplicationContext());
        File image = new File(mDir + this.fileFormat2.format(new Date()));
        try {
            addImage(image, image.getPath());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_permission_allow_save_img, Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Log.e("image file:", image.getPath());
        return image.getAbsolutePath();
    }

    // Builds a timestamped .mp4 path in the video directory and registers it with MediaStore
    // before recording; unlike createImageFile, a runtime exception from registration propagates
    // to the caller.
    private String createVideoFile() throws PackageManager.NameNotFoundException {
        String mDir = AppUtils.getVideoDir(getApplicationContext());
        File video = new File(mDir + this.fileFormat.format(new Date()));
        video.setReadable(true);
        video.setWritable(true);
        addVideo(video, video.getPath());
        Log.e("video file:>>", video.getAbsolutePath());
        return video.getAbsolutePath();
    }

    // Mirrors the screen into mMediaRecorder's input surface at the given size and mScreenDensity.
    // The recorder must already be prepared, since its surface exists only after prepare(), which
    // is why startRecording calls prepareRecorder first.
    private VirtualDisplay createVirtualDisplay(int width, int height) {
        return mMediaProjection.createVirtualDisplay("RecordScreen", width, height, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }

    // Converts dp to px with the horizontal physical dpi (xdpi), not the density bucket: at xdpi
    // 320, 52 dp becomes 104 px.
    final int dpToPx(int dp) {
        return Math.round(((float) dp) * (getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    final void getFrontAppsListNames() {
    }

    // Returns the first camera index other than cameraId whose facing is front or back, or -1 when
    // there is none.
    private int getOtherCameraId() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        int i = 0;
        while (i < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && i != cameraId) {
                return i;
            }
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK && i != cameraId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade and other system dialogs.
    final void hideNotificationTray() {
        Intent collapseIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(collapseIntent);
    }

    // Configures mMediaRecorder in the order MediaRecorder requires: sources, then output format,
    // then encoders, rate, size and bit rate, then the output file; prepareRecorder follows. Video
    // comes from a surface. Audio is added only when the "notifications_audio" preference is on
    // and the microphone probe succeeds.
    private void initRecorder() {
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        boolean canRecordAudio;
        try {
            canRecordAudio = canRecordAudio();
        } catch (Throwable t1) {
            t1.printStackTrace();
            canRecordAudio = true;
        }
        if (!this.prefs.getBoolean("notifications_audio", true)) {
            // With audio turned off, a capture rate of 30 is set and no audio source is added.
            mMediaRecorder.setCaptureRate(30);
        } else if (canRecordAudio) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (this.prefs.getBoolean("notifications_audio", true) && canRecordAudio) {
            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncodingBitRate(128000);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Frame rate and bit rate come from string preferences with defaults 30 and 1,000,000;
        // Integer.parseInt throws on non-numeric values. MPEG_4_SP is used when
        // "notifications_green" is on, H264 otherwise.
        mMediaRecorder.setVideoFrameRate(Integer.parseInt(this.prefs.getString("example_list_frame_rate", String.valueOf(30))));
        mMediaRecorder.setVideoEncoder(this.prefs.getBoolean("notifications_green", false) ? MediaRecorder.VideoEncoder.MPEG_4_SP : MediaRecorder.VideoEncoder.H264);
        // setResolution runs before the size is chosen because it updates DISPLAY_WIDTH and
        // DISPLAY_HEIGHT.
        setResolution();
        String recType = this.prefs.getString("example_list_orientation", "Auto");
        int mwidth;
        int mheight;
        // In Auto mode the orientation bands pick the size: portrait for (310, 360), [0, 60) and
        // (130, 240), landscape for (240, 310) and (60, 130); the exact boundary angles and -1
        // fall to the last branch, portrait. With "1280x720" saved and orientation 270 the video
        // is 1280 by 720; at orientation 10 it is 720 by 1280.
        if (recType.equalsIgnoreCase("Auto")) {
            if ((this.orientation > 310 && this.orientation < 360) || ((this.orientation >= 0 && this.orientation < 60) || (this.orientation > 130 && this.orientation < 240))) {
                mwidth = DISPLAY_WIDTH;
                mheight = DISPLAY_HEIGHT;
            } else if ((this.orientation > 240 && this.orientation < 310) || (this.orientation > 60 && this.orientation < 130)) {
                mwidth = DISPLAY_HEIGHT;
                mheight = DISPLAY_WIDTH;
            } else {
                mwidth = DISPLAY_WIDTH;
                mheight = DISPLAY_HEIGHT;
            }
        } else if (recType.equalsIgnoreCase("LandScape")) {
            mwidth = DISPLAY_HEIGHT;
            mheight = DISPLAY_WIDTH;
        } else {
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mwidth = DISPLAY_WIDTH;
            mheight = DISPLAY_HEIGHT;
        }
        mMediaRecorder.setVideoSize(mwidth, mheight);
        mMediaRecorder.setVideoEncodingBitRate(Integer.parseInt(this.prefs.getString("example_list_bit_rate", String.valueOf(1000000))));
        try {
            mCurrentVideoPath = createVideoFile();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns before addPathToPref and setOutputFile when no path is known.
        if (mCurrentVideoPath == null) {
            Toast.makeText(this, "Unable to set OutPath for recorder", Toast.LENGTH_LONG).show();
            return;
        }
        // The path is handed to MainActivity's pending entry before the output file is set.
        addPathToPref(mCurrentVideoPath);
        mMediaRecorder.setOutputFile(mCurrentVideoPath);
    }

    // Scans the running services for one whose class name matches serviceClass.
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Among choices within maxWidth by maxHeight that match aspectRatio exactly in integer math,
    // returns the smallest at least width by height, else the largest smaller one, else the first
    // choice. For a 300 by 300 view and a 4:3 aspect with 320x240, 640x480 and 1280x960 in bounds,
    // 320x240 is too short, so 640x480 wins.
    private Camera.Size choosePreviewSize(List<Camera.Size> choices, int width, int height, int maxWidth, int maxHeight, Camera.Size aspectRatio) {
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.width;
        int h = aspectRatio.height;
        for (Camera.Size option : choices) {
            if (option.width <= maxWidth && option.height <= maxHeight && option.height == (option.width * h) / w) {
                if (option.width >= width && option.height >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeAreaComparator());
        }
        if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new SizeAreaComparator());
        }
        System.out.println("Couldn't find any suitable preview size");
        return choices.get(0);
    }

    private int getRotationDegrees(int rotation) {
        // Maps Surface.ROTATION_90, _180 and _270 to degrees. ROTATION_0 and any other
        // value give 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    // Degrees to rotate the preview for a display turned by degrees. Front cameras are mirrored,
    // so their result is negated: sensor 270 at 90 degrees gives (360 - 0) % 360 = 0, while a back
    // camera with sensor 90 at rotation 0 gives 90. If getCameraInfo throws, info keeps its
    // defaults, orientation 0 and back-facing.
    private int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
        }
        System.out.println("info.orientation:" + info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return ((info.orientation - degrees) + 360) % 360;
    }

    // True when some camera has the requested facing; indexes whose info cannot be read are
    // skipped.
    private boolean hasCameraFacing(int reqCameraFacing) {
        int num = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int i = 0;
        while (i < num) {
            try {
                Camera.getCameraInfo(i, info);
                if (reqCameraFacing == info.facing) {
                    return true;
                }
            } catch (Exception e) {
            }
            i++;
        }
        return false;
    }

    private void moveToLeft(int toX) {
        // distance is measured from the right edge: screen width minus the release x. x =
        // -bounceValue(step, distance) starts at -distance and settles near 0, so on a 1080 px
        // screen a release at 300 starts at -780 and oscillates into the left edge.
        final int distance = this.szWindow.x - toX;
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) FloatingService.this.floatingView.getLayoutParams();

            @Override
            public void onTick(long t) {
                // A 500 ms timer ticking every 5 ms makes (500 - t) / 5 run from 0 to about 100.
                // onFinish pins x exactly, since tick times are not exact. A tap opens the menu,
                // which removes the bubble's window: ticks are skipped while it has no token.
                if (FloatingService.this.floatingView.getWindowToken() == null) {
                    return;
                }
                this.layoutParams.x = -(int) FloatingService.this.bounceValue((500 - t) / 5, distance);
                FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, this.layoutParams);
            }

            @Override
            public void onFinish() {
                Log.i("jj", "onFinish: moveToLeft");
                if (FloatingService.this.floatingView.getWindowToken() == null) {
                    return;
                }
                this.layoutParams.x = 0;
                FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, this.layoutParams);
            }
        }.start();
    }

    // x starts at the screen width plus targetX minus the bubble width and settles at the right
    // edge: on a 1080 px screen with a 104 px bubble and targetX 800 it runs from 1776 towards
    // 976. The same window-token checks as in moveToLeft apply.
    private void moveToRight(final int targetX) {
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) FloatingService.this.floatingView.getLayoutParams();

            @Override
            public void onTick(long t) {
                if (FloatingService.this.floatingView.getWindowToken() == null) {
                    return;
                }
                this.layoutParams.x = FloatingService.this.szWindow.x + (int) FloatingService.this.bounceValue((500 - t) / 5, targetX) - FloatingService.this.floatingView.getWidth();
                FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, this.layoutParams);
            }

            @Override
            public void onFinish() {
                Log.i("jj", "onFinish: moveToRight");
                if (FloatingService.this.floatingView.getWindowToken() == null) {
                    return;
                }
                this.layoutParams.x = FloatingService.this.szWindow.x - FloatingService.this.floatingView.getWidth();
                FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, this.layoutParams);
            }
        }.start();
    }

    // Opens the front camera through camera2 after taking the open/close lock with a 2.5 s
    // timeout. When several cameras face front, the last one listed is used; when none does, a
    // toast is shown. Any exception, including the timeout, broadcasts FLAG_SHOW_FLOATING with
    // FLAG_UNACCESS_CAMERA 20 ms later, which stops the recording.
    private void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            String frontCameraId = null;
            for (String id : manager.getCameraIdList()) {
                if (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
                    frontCameraId = id;
                }
            }
            if (frontCameraId == null) {
                Toast.makeText(this, R.string.front_camera_error, Toast.LENGTH_LONG).show();
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(frontCameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            configureTransform(width, height);
            manager.openCamera(frontCameraId, mStateCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            Single.just(true).delay(20, TimeUnit.MILLISECONDS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    Intent showFloath = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
                    showFloath.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
                    showFloath.putExtra(FloatingService.FLAG_UNACCESS_CAMERA, true);
                    FloatingService.this.sendBroadcast(showFloath);
                }
            });
        }
    }

    // Opens the preview with the legacy camera API: picks the camera other than cameraId, applies
    // the settings from setCameraParameter, sizes the surface texture to the view and starts the
    // preview on it. The transform is posted to the main handler so it runs after this method
    // returns. Any failure removes the overlay and broadcasts a stop with FLAG_UNACCESS_CAMERA.
    private void openCamera2(final int width, final int height) {
        try {
            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            // Called from onSurfaceTextureAvailable and flipCamera; a texture that is not
            // available is treated as a failure.
            if (surfaceTexture == null) {
                throw new RuntimeException("Texture NULL");
            }
            cameraId = getOtherCameraId();
            camera = Camera.open(cameraId);
            if (camera != null) {
                setCameraParameter(width, height);
                surfaceTexture.setDefaultBufferSize(width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingService.this.confirgureTransform2(FloatingService.this.windowManager.getDefaultDisplay().getRotation(), width, height);
                    }
                });
                try {
                    // Rejected parameters are only logged; the preview still starts with the
                    // camera's current settings.
                    camera.setParameters(parameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.setPreviewTexture(surfaceTexture);
                // Read back so parameter reflects what the camera accepted.
                parameter = camera.getParameters();
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                windowManager.removeViewImmediate(mCameraTextureView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Single.just(true).delay(20, TimeUnit.MILLISECONDS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    Intent showFloath = new Intent(FloatingService.FLAG_RUNNING_SERVICE);
                    showFloath.putExtra(FloatingService.FLAG_SHOW_FLOATING, true);
                    showFloath.putExtra(FloatingService.FLAG_UNACCESS_CAMERA, true);
                    FloatingService.this.sendBroadcast(showFloath);
                }
            });
        }
    }

    // Moves one button from the menu icon to its vertex while growing it from 5 px to width, all
    // three over 200 ms after enterDelay[child]. The x value tracks the button's centre: the
    // view's left is set to it minus half the current width, so the button ends centred on the
    // vertex x. y is the top edge, from startPositionY + 5 to the vertex y.
    private void playEnterAnimation(final ImageView imgView, int child) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator translationXAnimator = ValueAnimator.ofFloat(this.startPositionX + imgView.getLayoutParams().width / 2, this.hexagonVertices[child].x);
        translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.setX((Float) animation.getAnimatedValue() - imgView.getLayoutParams().width / 2);
                imgView.requestLayout();
            }
        });
        translationXAnimator.setDuration(ANIMATION_DURATION);
        ValueAnimator translationYAnimator = ValueAnimator.ofFloat(this.startPositionY + 5, this.hexagonVertices[child].y);
        translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.setY((Float) animation.getAnimatedValue());
                imgView.requestLayout();
            }
        });
        translationYAnimator.setDuration(ANIMATION_DURATION);
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(5, this.width);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                imgView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                imgView.requestLayout();
            }
        });
        scaleAnimator.setDuration(ANIMATION_DURATION);
        animatorSet.play(translationXAnimator).with(translationYAnimator).with(scaleAnimator);
        animatorSet.setStartDelay(this.enterDelay[child]);
        animatorSet.start();
    }

    // Reverse of playEnterAnimation: from the vertex back to startPositionX and startPositionY + 5
    // while shrinking to 5 px. Here x is the left edge throughout, starting at the vertex x minus
    // half the current width.
    private void playExitAnimation(final ImageView imgView, int child) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator translationXAnimator = ValueAnimator.ofFloat(this.hexagonVertices[child].x - imgView.getLayoutParams().width / 2, this.startPositionX);
        translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.setX((Float) animation.getAnimatedValue());
                imgView.requestLayout();
            }
        });
        translationXAnimator.setDuration(ANIMATION_DURATION);
        ValueAnimator translationYAnimator = ValueAnimator.ofFloat(this.hexagonVertices[child].y, this.startPositionY + 5);
        translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.setY((Float) animation.getAnimatedValue());
                imgView.requestLayout();
            }
        });
        translationYAnimator.setDuration(ANIMATION_DURATION);
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(this.width, 5);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                imgView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                imgView.requestLayout();
            }
        });
        scaleAnimator.setDuration(ANIMATION_DURATION);
        animatorSet.play(translationXAnimator).with(translationYAnimator).with(scaleAnimator);
        animatorSet.setStartDelay(this.exitDelay[child]);
        animatorSet.start();
    }

    // prepare() errors are only logged, with a toast for an IOException, so a failed prepare
    // surfaces later when startRecording calls start().
    private void prepareRecorder() {
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_permission_allow_save, Toast.LENGTH_LONG).show();
        }
    }

    // Releases whichever camera objects exist and removes the preview overlay. The overlay field
    // is not cleared, so a second call gets IllegalArgumentException from removeView, which is
    // caught.
    private void removeSurfaceView() {
        try {
            if (this.mCamera != null) {
                this.mCamera.release();
                this.mCamera = null;
            }
            if (this.camera != null) {
                this.camera.release();
                this.parameter = null;
                this.camera = null;
            }
            if (this.mCameraTextureView != null) {
                this.windowManager.removeView(this.mCameraTextureView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // The screen midline decides the edge: on a 1080 px screen a release at x 300 goes left and
    // one at 700 goes right.
    final void resetPosition(int x_cord) {
        if (x_cord <= this.szWindow.x / 2) {
            moveToLeft(x_cord);
        } else {
            moveToRight(x_cord);
        }
    }

    // Prepares parameter for the legacy camera: JPEG pictures, the largest picture size as the
    // aspect reference, a size chosen for the w by h view with the screen size capped at 1920 by
    // 1080, and continuous video focus when supported. The rotation check only logs. The chosen
    // size becomes both the picture and the preview size and is stored in mPreviewSize for the
    // transform methods.
    private void setCameraParameter(int w, int h) {
        if (this.camera != null) {
            this.parameter = this.camera.getParameters();
            this.parameter.setPictureFormat(ImageFormat.JPEG);
            Camera.Size largest = Collections.max(this.parameter.getSupportedPictureSizes(), new SizeAreaComparator());
            int rotation = windowManager.getDefaultDisplay().getRotation();
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(this.cameraId, info);
            } catch (Exception e) {
            }
            int sensorOrientation = info.orientation;
            boolean orientationCorrect = false;
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    if (sensorOrientation == 90 || sensorOrientation == 270 || sensorOrientation == 0 || sensorOrientation == 180) {
                        orientationCorrect = true;
                    }
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    if (sensorOrientation == 0 || sensorOrientation == 180) {
                        orientationCorrect = true;
                    }
                    break;
            }
            if (!orientationCorrect) {
                System.out.println("Display rotation is invalid: " + rotation);
            }
            Point displaySize = new Point();
            windowManager.getDefaultDisplay().getSize(displaySize);
            int rotatedPreviewWidth = w;
            int rotatedPreviewHeight = h;
            int maxPreviewWidth = displaySize.x;
            int maxPreviewHeight = displaySize.y;
            if (maxPreviewWidth > 1920) {
                maxPreviewWidth = 1920;
            }
            if (maxPreviewHeight > 1080) {
                maxPreviewHeight = 1080;
            }
            System.out.println("largest:" + largest.width + "x" + largest.height + " sensorOrientation:" + sensorOrientation + " rotation:" + displaySize.x + " textureSize:" + rotatedPreviewWidth + "x" + rotatedPreviewHeight + " maxPreviewSize:" + maxPreviewWidth + "x" + maxPreviewHeight);
            Camera.Size optimalSize = choosePreviewSize(this.parameter.getSupportedPictureSizes(), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewHeight, maxPreviewWidth, largest);
            this.parameter.setPictureSize(optimalSize.width, optimalSize.height);
            System.out.println("Picture size:" + optimalSize.width + "x" + optimalSize.height);
            this.mPreviewSize = optimalSize;
            this.parameter.setPreviewSize(this.mPreviewSize.width, this.mPreviewSize.height);
            System.out.println("Preview size:" + this.mPreviewSize.width + "x" + this.mPreviewSize.height);
            if (this.parameter.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                this.parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
    }

    // Sets DISPLAY_WIDTH and DISPLAY_HEIGHT from the "example_list_resolution" preference. On
    // first use it saves the first listed resolution that fits the real screen, where "WxH" fits
    // when W is within the longer screen side and H within the shorter. Only the width picks the
    // size, stored portrait-first: "1280x720" gives 720 by 1280. A width not in the table leaves
    // the previous sizes.
    private void setResolution() {
        int WIDTH;
        int HEIGHT;
        if (!this.prefs.contains("example_list_resolution")) {
            String[] menuCategories = getResources().getStringArray(R.array.pref_resolution_list_titles);
            Point point = new Point();
            this.windowManager.getDefaultDisplay().getRealSize(point);
            int height = point.y;
            int width = point.x;
            List<String> menuArray = new ArrayList<>();
            for (String s : menuCategories) {
                int mWidth = Integer.parseInt(s.split("x")[0]);
                int mHeight = Integer.parseInt(s.split("x")[1]);
                // On a 1080 by 2340 portrait screen "1920x1080" fits (1920 <= 2340 and 1080 <=
                // 1080), while "2560x1440" does not.
                if (height > width) {
                    if (mWidth <= height && mHeight <= width) {
                        menuArray.add(s);
                    }
                } else if (mHeight <= height && mWidth <= width) {
                    menuArray.add(s);
                }
            }
            String[] menuCat = menuArray.toArray(new String[menuArray.size()]);
            if (menuCat.length > 0) {
                this.prefs.edit().putString("example_list_resolution", menuCat[0]).apply();
            }
        }
        // A value without "x" is read as the width alone.
        String res = this.prefs.getString("example_list_resolution", "1280x720");
        if (res.contains("x")) {
            WIDTH = Integer.parseInt(res.split("x")[0]);
        } else {
            WIDTH = Integer.parseInt(res);
        }
        switch (WIDTH) {
            // Each case stores the width as the height and a fixed smaller value as the width: 426
            // gives 240 by 426.
            case 426:
                HEIGHT = 426;
                WIDTH = 240;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 640:
                HEIGHT = 640;
                WIDTH = 360;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 854:
                HEIGHT = 854;
                WIDTH = 480;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 1024:
                HEIGHT = 1024;
                WIDTH = 600;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 1280:
                HEIGHT = 1280;
                WIDTH = 720;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 1920:
                HEIGHT = 1920;
                WIDTH = 1080;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 2048:
                HEIGHT = 2048;
                WIDTH = 1536;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 2220:
                HEIGHT = 2220;
                WIDTH = 1080;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 2560:
                HEIGHT = 2560;
                WIDTH = 1440;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            case 2960:
                HEIGHT = 2960;
                WIDTH = 1440;
                DISPLAY_HEIGHT = HEIGHT;
                DISPLAY_WIDTH = WIDTH;
                return;
            default:
                return;
        }
    }

    // CONTROL_MODE_AUTO lets the device run automatic exposure, focus and white balance for the
    // preview.
    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    }

    private void showAnimation(final int i, float toX, float toY, float fromX, float fromY) {
        // Animates from (fromX, fromY) to (toX, toY); the target comes first in the
        // parameter list. i selects view1, view2 or view3. A view whose window params were nulled
        // is skipped.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("posX", fromX, toX), PropertyValuesHolder.ofFloat("posY", fromY, toY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedX = (Float) animation.getAnimatedValue("posX");
                float animatedY = (Float) animation.getAnimatedValue("posY");
                switch (i) {
                    case 1:
                        if (FloatingService.this.mWindowParams1 != null && FloatingService.this.view1 != null) {
                            FloatingService.this.mWindowParams1.x = (int) animatedX;
                            FloatingService.this.mWindowParams1.y = (int) animatedY;
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view1, FloatingService.this.mWindowParams1);
                            return;
                        }
                        return;
                    case 2:
                        if (FloatingService.this.mWindowParams2 != null && FloatingService.this.view2 != null) {
                            FloatingService.this.mWindowParams2.x = (int) animatedX;
                            FloatingService.this.mWindowParams2.y = (int) animatedY;
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view2, FloatingService.this.mWindowParams2);
                            return;
                        }
                        return;
                    case 3:
                        if (FloatingService.this.mWindowParams3 != null && FloatingService.this.view3 != null) {
                            FloatingService.this.mWindowParams3.x = (int) animatedX;
                            FloatingService.this.mWindowParams3.y = (int) animatedY;
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view3, FloatingService.this.mWindowParams3);
                            return;
                        }
                        return;
                }
            }
        });
        // All option moves last 100 ms, well within the 250 ms the collapse waits before hiding
        // them.
        animator.setDuration(100);
        animator.start();
    }

    // Builds and shows the recording bubble: the timer bubble recordView, a backdrop window and
    // three option windows stacked under it (view1 pause or resume, view2 stop, view3 screenshot).
    // The timer restarts from 0, the options start hidden and the bubble shrinks after 600 ms.
    @SuppressLint({"ClickableViewAccessibility"})
    private void showFloatingRecordingBubble() {
        this.countTimer = 0;
        // Same object, not a copy: the recording bubble appears where the idle bubble was, and
        // moving it changes params too.
        this.paramsRecord = this.params;
        int layout_parms;
        if (Build.VERSION.SDK_INT >= 26) {
            layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
        }
        this.LAYOUT_FLAG = layout_parms;
        // The backdrop starts as wrap-content; expanding stretches it to full screen and
        // collapsing shrinks it to 0 by 0 so it stops catching touches.
        this.backRecord = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        this.mWindowParams1 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        this.mWindowParams2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        this.mWindowParams3 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        this.mWindowParams1.gravity = Gravity.TOP | Gravity.LEFT;
        this.mWindowParams1.x = 0;
        this.mWindowParams1.y = (this.windowManager.getDefaultDisplay().getHeight() / 2) - 50;
        this.mWindowParams2.gravity = Gravity.TOP | Gravity.LEFT;
        this.mWindowParams2.x = 0;
        this.mWindowParams2.y = (this.windowManager.getDefaultDisplay().getHeight() / 2) - 50;
        this.mWindowParams3.gravity = Gravity.TOP | Gravity.LEFT;
        this.mWindowParams3.x = 0;
        this.mWindowParams3.y = (this.windowManager.getDefaultDisplay().getHeight() / 2) - 50;
        this.recordView = LayoutInflater.from(this).inflate(R.layout.lay_record, null);
        this.backView = LayoutInflater.from(this).inflate(R.layout.lay_record_back, null);
        // A tap on the backdrop clicks the timer, which collapses the options.
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingService.this.txtTimer.callOnClick();
            }
        });
        this.windowManager.getDefaultDisplay().getSize(this.mDisplaySize);
        this.txtTimer = this.recordView.findViewById(R.id.txt_timer);
        this.view1 = LayoutInflater.from(this).inflate(R.layout.lay_float1, null);
        ((ImageView) this.view1.findViewById(R.id.img_option)).setImageResource(R.drawable.pause_recorder_selector);
        // The pause icon is hidden for recorder types "1" and "2".
        if (this.prefs.getString("example_list_recorder", "1").equalsIgnoreCase("1") || this.prefs.getString("example_list_recorder", "1").equalsIgnoreCase("2")) {
            this.view1.findViewById(R.id.img_option).setVisibility(View.GONE);
        }
        this.view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatingService.this.txtTimer != null) {
                    FloatingService.this.txtTimer.callOnClick();
                }
                if (FloatingService.this.view1 != null) {
                    // The tag kept in step by broadcastReceiver picks pause or resume; each goes
                    // out as a broadcast to its own receiver class.
                    String tagValue = (String) FloatingService.this.view1.findViewById(R.id.img_option).getTag();
                    if (tagValue.equalsIgnoreCase("Pause")) {
                        FloatingService.this.sendBroadcast(new Intent(FloatingService.this, BroadcastReceiverPauseRecord.class));
                    } else if (tagValue.equalsIgnoreCase("Resume")) {
                        FloatingService.this.sendBroadcast(new Intent(FloatingService.this, BroadcastReceiverResumeRecord.class));
                    }
                }
            }
        });
        this.view1.findViewById(R.id.img_option).setTag("Pause");
        this.view2 = LayoutInflater.from(this).inflate(R.layout.lay_float1, null);
        ((ImageView) this.view2.findViewById(R.id.img_option)).setImageResource(R.drawable.stop_recorder_selector);
        this.view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingService.this.sendBroadcast(new Intent(FloatingService.this, BroadcastReceiverStopRecord.class));
            }
        });
        this.view3 = LayoutInflater.from(this).inflate(R.layout.lay_float1, null);
        ((ImageView) this.view3.findViewById(R.id.img_option)).setImageResource(R.drawable.camera_selector);
        this.view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatingService.this.txtTimer != null) {
                    FloatingService.this.txtTimer.callOnClick();
                }
                // true keeps the projection for the running recording and leaves its video path
                // and notification alone.
                FloatingService.this.takeScreenShot(true);
            }
        });
        // Returns false so the view still gets its click; a tap both restores full size here and
        // toggles the options in the click listener.
        this.txtTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    // Moves drag only while collapsed.
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            FloatingService.this.recordView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                            if (FloatingService.this.paramsRecord != null) {
                                FloatingService.this.mInitialPosition.set(FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                                FloatingService.this.mInitialDown.set(e.getRawX(), e.getRawY());
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            System.out.println("TOUCH UP");
                            FloatingService.this.windowManager.getDefaultDisplay().getSize(FloatingService.this.mDisplaySize);
                            // The bubble snaps to the side chosen by the last drag: x 0 on the
                            // left, screen width minus bubble width on the right. While collapsed
                            // the three options move with it.
                            int mid = FloatingService.this.isRight ? FloatingService.this.mDisplaySize.x - FloatingService.this.recordView.getWidth() : 0;
                            ValueAnimator anim = ValueAnimator.ofInt(FloatingService.this.paramsRecord.x, mid);
                            anim.setDuration(300);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int newX = (Integer) animation.getAnimatedValue();
                                    if (FloatingService.this.paramsRecord != null) {
                                        FloatingService.this.paramsRecord.x = newX;
                                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.recordView, FloatingService.this.paramsRecord);
                                        if (!FloatingService.this.mExpanded) {
                                            FloatingService.this.mWindowParams1.x = newX;
                                            FloatingService.this.mWindowParams2.x = newX;
                                            FloatingService.this.mWindowParams3.x = newX;
                                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view1, FloatingService.this.mWindowParams1);
                                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view2, FloatingService.this.mWindowParams2);
                                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view3, FloatingService.this.mWindowParams3);
                                        }
                                    }
                                }
                            });
                            anim.start();
                            if (!FloatingService.this.mExpanded) {
                                FloatingService.this.handler.postDelayed(FloatingService.this.shrinkRecordBubble, 600);
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!FloatingService.this.mExpanded) {
                                FloatingService.this.updateWindowPosition(FloatingService.this.mInitialPosition.x + ((int) (e.getRawX() - FloatingService.this.mInitialDown.x)), FloatingService.this.mInitialPosition.y + ((int) (e.getRawY() - FloatingService.this.mInitialDown.y)));
                                break;
                            }
                            break;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            }
        });
        // Converted with dpToPx: at xdpi 320, 150 dp is 300 px and 120 dp is 240 px.
        final int edgeMargin = dpToPx(150);
        final int fanRadius = dpToPx(120);
        txtTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("CLICKED");
                // Expanding is allowed only when y lies in [edgeMargin, screen height -
                // edgeMargin]. Otherwise the bubble first slides vertically into that band
                // over 300 ms and expands when that animation ends.
                int max = FloatingService.this.windowManager.getDefaultDisplay().getHeight() - edgeMargin;
                if (FloatingService.this.paramsRecord != null) {
                    if (FloatingService.this.mExpanded) {
                        // Closing: each option animates from its fan position back onto the
                        // bubble. The fan angles are 0, 45 and -45 degrees on the left side and
                        // 180, 135 and -135 on the right, so the fan always opens away from the
                        // screen edge.
                        int targetX1 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                        int targetY1 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                        int targetX2 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                        int targetY2 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                        FloatingService.this.showAnimation(1, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y, FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius), FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius));
                        FloatingService.this.showAnimation(2, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y, targetX1, targetY1);
                        FloatingService.this.showAnimation(3, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y, targetX2, targetY2);
                        // The options are hidden 250 ms later, after the 100 ms moves, and the
                        // bubble gets its translucent background back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (FloatingService.this.view1 != null) {
                                    FloatingService.this.view1.setVisibility(View.INVISIBLE);
                                }
                                if (FloatingService.this.view2 != null) {
                                    FloatingService.this.view2.setVisibility(View.INVISIBLE);
                                }
                                if (FloatingService.this.view3 != null) {
                                    FloatingService.this.view3.setVisibility(View.INVISIBLE);
                                }
                                if (FloatingService.this.recordView != null) {
                                    FloatingService.this.recordView.findViewById(R.id.back_lay_record).setBackgroundResource(R.drawable.circle_color_opacity_back);
                                }
                                FloatingService.this.mExpanded = false;
                            }
                        }, 250);
                        // A 0 by 0 backdrop no longer covers the screen.
                        if (!(FloatingService.this.backRecord == null || FloatingService.this.backView == null)) {
                            FloatingService.this.backRecord.height = 0;
                            FloatingService.this.backRecord.width = 0;
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.backView, FloatingService.this.backRecord);
                        }
                        FloatingService.this.mExpanded = false;
                        if (!FloatingService.this.mExpanded) {
                            FloatingService.this.handler.postDelayed(FloatingService.this.shrinkRecordBubble, 600);
                        }
                    } else if (FloatingService.this.paramsRecord.y <= max && FloatingService.this.paramsRecord.y >= edgeMargin) {
                        int targetX1 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius);
                        int targetY1 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius);
                        int targetX2 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                        int targetY2 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                        int targetX3 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                        int targetY3 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                        FloatingService.this.recordView.findViewById(R.id.back_lay_record).setBackgroundResource(R.drawable.circle_color_back);
                        FloatingService.this.view1.setVisibility(View.VISIBLE);
                        FloatingService.this.view2.setVisibility(View.VISIBLE);
                        FloatingService.this.view3.setVisibility(View.VISIBLE);
                        // The backdrop covers the screen.
                        FloatingService.this.backRecord.height = WindowManager.LayoutParams.MATCH_PARENT;
                        FloatingService.this.backRecord.width = WindowManager.LayoutParams.MATCH_PARENT;
                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.backView, FloatingService.this.backRecord);
                        FloatingService.this.showAnimation(1, targetX1, targetY1, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                        FloatingService.this.showAnimation(2, targetX2, targetY2, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                        FloatingService.this.showAnimation(3, targetX3, targetY3, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                        FloatingService.this.mExpanded = true;
                    } else {
                        // The target is the nearer band edge. With a 2000 px screen and a 300 px
                        // margin the band is [300, 1700]: y 100 slides to 300 and y 1900 to 1700.
                        ValueAnimator anim = ValueAnimator.ofInt(FloatingService.this.paramsRecord.y, FloatingService.this.paramsRecord.y < edgeMargin ? edgeMargin : max);
                        anim.setDuration(300);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int newY = (Integer) animation.getAnimatedValue();
                                if (FloatingService.this.paramsRecord != null) {
                                    FloatingService.this.paramsRecord.y = newY;
                                    FloatingService.this.windowManager.updateViewLayout(FloatingService.this.recordView, FloatingService.this.paramsRecord);
                                    if (!FloatingService.this.mExpanded) {
                                        FloatingService.this.mWindowParams1.y = newY;
                                        FloatingService.this.mWindowParams2.y = newY;
                                        FloatingService.this.mWindowParams3.y = newY;
                                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view1, FloatingService.this.mWindowParams1);
                                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view2, FloatingService.this.mWindowParams2);
                                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.view3, FloatingService.this.mWindowParams3);
                                    }
                                }
                            }
                        });
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Opens exactly like the in-band branch, once the bubble has
                                // arrived.
                                int targetX1 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius);
                                int targetY1 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 180.0f : 0.0f, fanRadius);
                                int targetX2 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                                int targetY2 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? 135.0f : 45.0f, fanRadius);
                                int targetX3 = FloatingService.this.paramsRecord.x + FloatingService.this.getTranslateX(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                                int targetY3 = FloatingService.this.paramsRecord.y + FloatingService.this.getTranslateY(FloatingService.this.isRight ? -135.0f : -45.0f, fanRadius);
                                FloatingService.this.recordView.findViewById(R.id.back_lay_record).setBackgroundResource(R.drawable.circle_color_back);
                                FloatingService.this.view1.setVisibility(View.VISIBLE);
                                FloatingService.this.view2.setVisibility(View.VISIBLE);
                                FloatingService.this.view3.setVisibility(View.VISIBLE);
                                FloatingService.this.showAnimation(1, targetX1, targetY1, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                                FloatingService.this.showAnimation(2, targetX2, targetY2, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                                FloatingService.this.showAnimation(3, targetX3, targetY3, FloatingService.this.paramsRecord.x, FloatingService.this.paramsRecord.y);
                                FloatingService.this.backRecord.height = WindowManager.LayoutParams.MATCH_PARENT;
                                FloatingService.this.backRecord.width = WindowManager.LayoutParams.MATCH_PARENT;
                                FloatingService.this.windowManager.updateViewLayout(FloatingService.this.backView, FloatingService.this.backRecord);
                                FloatingService.this.mExpanded = true;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        anim.start();
                    }
                }
            }
        });
        // The order sets the stacking: backdrop lowest, then the options, then the timer bubble on
        // top. One failed add skips those after it.
        try {
            this.windowManager.addView(this.backView, this.backRecord);
            this.windowManager.addView(this.view1, this.mWindowParams1);
            this.windowManager.addView(this.view2, this.mWindowParams2);
            this.windowManager.addView(this.view3, this.mWindowParams3);
            this.windowManager.addView(this.recordView, this.paramsRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.view1.setVisibility(View.INVISIBLE);
        this.view2.setVisibility(View.INVISIBLE);
        this.view3.setVisibility(View.INVISIBLE);
        // Removing before posting keeps a single timer chain; two chains would advance the time
        // twice per second.
        this.countTimer = 0;
        this.handler.removeCallbacks(this.updateTimer);
        this.handler.post(this.updateTimer);
        this.mExpanded = false;
        if (!this.mExpanded) {
            this.handler.postDelayed(this.shrinkRecordBubble, 600);
        }
    }

    // Builds a notification by type and makes it the foreground notification: 0 idle with custom
    // collapsed and expanded button layouts, 1 recording with stop as tap and action, 2 screenshot
    // saved and 3 video recorded, both opening the gallery, 4 paused with resume and stop. Any
    // other type reposts the last notification built. On API 26 and up the channel is created with
    // no importance on each call.
    @TargetApi(26)
    @RequiresApi(api = 26)
    private void showNotification(int type) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.example.simpleapp");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("com.example.simpleapp", "My Background Service", NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Intent resultIntent;
        PendingIntent pending;
        switch (type) {
            case 0:
                // These broadcast PendingIntents share request code 0 but target different
                // receiver classes, so they stay distinct.
                PendingIntent pendingIntentGallery = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverVideoRecording.class), 0);
                PendingIntent pendingIntentVideoI = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverVideoIRecording.class), 0);
                PendingIntent pendingIntentCamera = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverScreenShot.class), 0);
                Intent showGallery2 = new Intent(this, GalleryActivity.class);
                showGallery2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingShowGallery = PendingIntent.getActivity(this, 0, showGallery2, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntentClose = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverStopBubble.class), 0);
                Intent settings = new Intent(this, SplashActivity.class);
                PendingIntent pendingSettings = PendingIntent.getActivity(this, 0, settings, 0);

                RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.custom_notifcation_buttons);
                collapsedView.setOnClickPendingIntent(R.id.btn_camera, pendingIntentCamera);
                collapsedView.setOnClickPendingIntent(R.id.btn_video, pendingIntentGallery);
                collapsedView.setOnClickPendingIntent(R.id.btn_gallery, pendingShowGallery);
                collapsedView.setOnClickPendingIntent(R.id.btn_close, pendingIntentClose);
                collapsedView.setOnClickPendingIntent(R.id.btn_video_in, pendingIntentVideoI);
                collapsedView.setOnClickPendingIntent(R.id.img_app_icon, pendingSettings);
                collapsedView.setOnClickPendingIntent(R.id.lay_show_bubble, pendingSettings);

                RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.custom_notifcation_buttons_small);
                smallView.setOnClickPendingIntent(R.id.btn_camera, pendingIntentCamera);
                smallView.setOnClickPendingIntent(R.id.btn_video, pendingIntentGallery);
                smallView.setOnClickPendingIntent(R.id.btn_gallery, pendingShowGallery);
                smallView.setOnClickPendingIntent(R.id.btn_close, pendingIntentClose);
                smallView.setOnClickPendingIntent(R.id.btn_videoi, pendingIntentVideoI);
                // The small layout has no settings target; only the expanded one opens
                // SplashActivity from the app icon and the show-bubble area.
                this.notification = mBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_started)).setCustomBigContentView(collapsedView).setCustomContentView(smallView).setAutoCancel(false).build();
                break;
            case 1:
                // FLAG_CANCEL_CURRENT cancels and replaces any earlier matching PendingIntent.
                PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverStopRecord.class), PendingIntent.FLAG_CANCEL_CURRENT);
                PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverPauseRecord.class), PendingIntent.FLAG_CANCEL_CURRENT);
                this.notification = mBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.record_start)).setTicker(getString(R.string.record_start)).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(pendingIntentStop).setAutoCancel(false).setContentIntent(pendingIntentStop).addAction(R.drawable.ic_stop, getString(R.string.stop_recording), pendingIntentStop).build();
                break;
            case 2:
                // Opens the gallery on the latest capture; FLAG_UPDATE_CURRENT replaces the extras
                // of an earlier matching PendingIntent.
                resultIntent = new Intent(this, GalleryActivity.class);
                resultIntent.putExtra(GALLERY_TYPE_IMAGE, true);
                resultIntent.putExtra(GALLERY_VIDEO_PLAY, this.mCurrentVideoPath);
                // GALLERY_TYPE_IMAGE tells the gallery which tab applies; the video path is sent
                // in both cases.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.notification = mBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.image_capture)).setTicker(getString(R.string.image_capture)).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(false).setContentIntent(pending).build();
                break;
            case 3:
                resultIntent = new Intent(this, GalleryActivity.class);
                resultIntent.putExtra(GALLERY_TYPE_IMAGE, false);
                resultIntent.putExtra(GALLERY_VIDEO_PLAY, this.mCurrentVideoPath);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.notification = mBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.video_recorded)).setTicker(getString(R.string.video_recorded)).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(false).setContentIntent(pending).build();
                break;
            case 4:
                PendingIntent pendingIntentStop2 = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverStopRecord.class), PendingIntent.FLAG_CANCEL_CURRENT);
                PendingIntent pendingIntentResume = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiverResumeRecord.class), PendingIntent.FLAG_CANCEL_CURRENT);
                this.notification = mBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText("Recording Paused.Tap to resume.").setTicker("Recording Paused.Tap to resume.").setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(pendingIntentResume).addAction(R.mipmap.ic_play, "Resume", pendingIntentResume).addAction(R.drawable.ic_stop, getString(R.string.stop_recording), pendingIntentStop2).setAutoCancel(false).setContentIntent(pendingIntentResume).build();
                break;
            default:
                break;
        }
        // Using the same id each time replaces the visible foreground notification.
        startForeground(FOREGROUND_ID, this.notification);
    }

    // Starts the "CameraBackground" thread whose handler receives camera2 session callbacks and
    // preview requests.
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void startGetFrontApps() {
    }

    // Encoder pipeline: stops any leftover muxer, creates the output file and a MediaMuxerWrapper,
    // attaches a MediaScreenEncoder on the projection and, when audio is on and the microphone
    // works, a MediaAudioEncoder, then prepares and starts. The listener does the cleanup once
    // encoding stops. Any exception in the encoder setup shows a toast, restores the bubble and
    // clears the muxer, projection and recorder.
    private void startNewRecording2() {
        setResolution();
        pausedOnce = false;
        try {
            if (this.sMuxer != null) {
                this.sMuxer.stopRecording();
            }
            this.sMuxer = null;
        } catch (Exception e) {
        }
        audioAddedRecorderType2 = false;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The orientation at start is the reference for changeOrientation.
        recordTimeOrientation = orientation;
        changeOrientation = false;
        try {
            mCurrentVideoPath = createVideoFile();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String recType = prefs.getString("example_list_orientation", "Auto");
        // If the wrapper cannot be created, sMuxer stays null and sMuxer.prepare() below throws
        // into the outer catch.
        try {
            this.sMuxer = new MediaMuxerWrapper(this, mCurrentVideoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            boolean canRecordAudio;
            try {
                canRecordAudio = canRecordAudio();
            } catch (Throwable t1) {
                t1.printStackTrace();
                canRecordAudio = true;
            }
            mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
                // With an audio encoder attached, the first stop event is skipped so cleanup runs once both stop.
                boolean firstEncoderStopped;

                @Override
                public void onPrepared(MediaEncoder encoder) {
                }

                @Override
                public void onStopped(MediaEncoder encoder) {
                    if (!firstEncoderStopped && FloatingService.this.audioAddedRecorderType2) {
                        firstEncoderStopped = true;
                        return;
                    }
                    // Cleanup for the whole recording: stops the projection, turns off the touch
                    // indicator, counts and reports the recording, drops the screen-off receiver,
                    // clears the statics and opens the result screen in a new task.
                    if (FloatingService.mMediaProjection != null) {
                        FloatingService.mMediaProjection.stop();
                    }
                    Settings.System.putInt(FloatingService.this.getContentResolver(), "show_touches", 0);
                    AppUtils.addCount(FloatingService.this, FloatingService.isUserInteractionVideo ? 2 : 1);
                    ServerAPI.getInstance().recordingEvent(FloatingService.this.getApplicationContext(), FloatingService.isUserInteractionVideo ? 3 : 2, FloatingService.this.mCurrentVideoPath, FloatingService.this.prefs.getString("example_list_recorder", "1"));
                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Recording Stops").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                        }
                    });
                    try {
                        FloatingService.this.unregisterReceiver(FloatingService.this.broadcastReceiverOnOffScreen);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    FloatingService.mMediaProjection = null;
                    FloatingService.mMediaRecorder = null;
                    Intent showVideo = new Intent(FloatingService.this, ShowVideoDialogActivity.class);
                    showVideo.putExtra("VideoPath", FloatingService.this.mCurrentVideoPath);
                    showVideo.putExtra("isVideo", true);
                    showVideo.putExtra("isUnAspected", FloatingService.this.unaccessCamera);
                    showVideo.putExtra("changeOrientation", FloatingService.this.changeOrientation);
                    showVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    FloatingService.this.startActivity(showVideo);
                }
            };
            int videoWidth;
            int videoHeight;
            // Same orientation bands as initRecorder.
            if (recType.equalsIgnoreCase("Auto")) {
                if ((orientation > 310 && orientation < 360) || (orientation >= 0 && orientation < 60) || (orientation > 130 && orientation < 240)) {
                    videoWidth = DISPLAY_WIDTH;
                    videoHeight = DISPLAY_HEIGHT;
                } else if ((orientation > 240 && orientation < 310) || (orientation > 60 && orientation < 130)) {
                    videoWidth = DISPLAY_HEIGHT;
                    videoHeight = DISPLAY_WIDTH;
                } else {
                    videoWidth = DISPLAY_WIDTH;
                    videoHeight = DISPLAY_HEIGHT;
                }
            } else if (recType.equalsIgnoreCase("LandScape")) {
                videoWidth = DISPLAY_HEIGHT;
                videoHeight = DISPLAY_WIDTH;
            } else {
                videoWidth = DISPLAY_WIDTH;
                videoHeight = DISPLAY_HEIGHT;
            }
            mediaScreenRecorder = new MediaScreenEncoder(this.sMuxer, mMediaEncoderListener, mMediaProjection,
                    videoWidth, videoHeight, displayMetrics.densityDpi,
                    Integer.parseInt(prefs.getString("example_list_bit_rate", String.valueOf(1000000))),
                    Integer.parseInt(prefs.getString("example_list_frame_rate", String.valueOf(30))));
            // The flag is set before recording starts so the listener knows to wait for two stop
            // events.
            if (prefs.getBoolean("notifications_audio", true) && canRecordAudio) {
                audioAddedRecorderType2 = true;
                new MediaAudioEncoder(this.sMuxer, mMediaEncoderListener);
            }
            this.sMuxer.prepare();
            this.sMuxer.startRecording();
            showNotification(1);
            // Lets a screen-off end this recording.
            if (prefs.getBoolean("notifications_screen_off", true)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(broadcastReceiverOnOffScreen, filter);
            }
            ServerAPI.getInstance().addToFireBase(this, "Recording Starts").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.recorder_type_desc2), Toast.LENGTH_LONG).show();
            if (this.floatingView != null) {
                this.floatingView.setVisibility(View.VISIBLE);
            }
            if (this.sMuxer != null) {
                this.sMuxer.stopRecording();
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
            this.sMuxer = null;
            mMediaProjection = null;
            mMediaRecorder = null;
        }
    }

    // Starts the camera2 preview once the device, the texture and the preview size are ready:
    // closes any old session, sizes the texture buffer, builds a preview request, and when the
    // session is configured stores it and starts the repeating request.
    private void startPreview() {
        if (mCameraDevice != null && mTextureView.isAvailable() && mPreviewSize != null) {
            try {
                closePreviewSession();
                SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
                assert surfaceTexture != null;
                surfaceTexture.setDefaultBufferSize(mPreviewSize.width, mPreviewSize.height);
                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewBuilder.addTarget(new Surface(surfaceTexture));
                if (Build.VERSION.SDK_INT >= 21) {
                    mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e("sda", "failde");
                        }

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            FloatingService.this.mPreviewSession = session;
                            FloatingService.this.updatePreview();
                        }
                    }, mBackgroundHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Starts a recording 110 ms later on the main thread: records the start orientation, runs
    // startNewRecording2 for recorder type "2" and startRecording otherwise, adds the camera
    // overlay for an interactive recording, shows the recording bubble unless
    // "notifications_bubble_recording_hide" is on, and sets the system show_touches value from
    // "notifications_touches".
    private void startRecord() {
        this.recordTimeOrientation = 0;
        this.changeOrientation = false;
        // The timer fires on RxJava's computation scheduler, and observeOn delivers to the main
        // thread, where the overlay work below has to run.
        Observable.timer(110, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                FloatingService.this.recordTimeOrientation = FloatingService.this.orientation;
                FloatingService.this.changeOrientation = false;
                if (FloatingService.this.prefs.getString("example_list_recorder", "1").equalsIgnoreCase("2")) {
                    FloatingService.this.startNewRecording2();
                } else {
                    FloatingService.this.startRecording();
                }
                if (FloatingService.isUserInteractionVideo) {
                    FloatingService.this.addSurfaceView();
                }
                if (!FloatingService.this.prefs.getBoolean("notifications_bubble_recording_hide", false)) {
                    FloatingService.this.showFloatingRecordingBubble();
                }
                try {
                    if (FloatingService.this.prefs.getBoolean("notifications_touches", false)) {
                        Settings.System.putInt(FloatingService.this.getContentResolver(), "show_touches", 1);
                    } else {
                        Settings.System.putInt(FloatingService.this.getContentResolver(), "show_touches", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // MediaRecorder pipeline: creates the recorder, configures and prepares it, mirrors the screen
    // into it at the size for the current orientation, starts it 200 ms later, then shows the
    // recording notification and registers the screen-off receiver. The Flowable has no scheduler,
    // so its body runs synchronously on the calling thread and emits nothing.
    private void startRecording() {
        Flowable.create(new FlowableOnSubscribe<Void>() {
            @Override
            public void subscribe(FlowableEmitter<Void> emitter) {
                // IllegalArgumentException and NullPointerException are only logged; any other
                // exception restores the bubble, stops the projection, clears the statics and
                // removes the camera overlay.
                try {
                    // Set first, so broadcastReceiver refuses a second recording from here on.
                    FloatingService.mMediaRecorder = new MediaRecorder();
                    FloatingService.this.initRecorder();
                    FloatingService.this.prepareRecorder();
                    String recType = FloatingService.this.prefs.getString("example_list_orientation", "Auto");
                    int orientation = FloatingService.this.orientation;
                    if (recType.equalsIgnoreCase("Auto")) {
                        if ((orientation > 310 && orientation < 360) || (orientation >= 0 && orientation < 60) || (orientation > 130 && orientation < 240)) {
                            FloatingService.mVirtualDisplay = FloatingService.this.createVirtualDisplay(FloatingService.DISPLAY_WIDTH, FloatingService.DISPLAY_HEIGHT);
                        } else if ((orientation > 240 && orientation < 310) || (orientation > 60 && orientation < 130)) {
                            FloatingService.mVirtualDisplay = FloatingService.this.createVirtualDisplay(FloatingService.DISPLAY_HEIGHT, FloatingService.DISPLAY_WIDTH);
                        } else {
                            FloatingService.mVirtualDisplay = FloatingService.this.createVirtualDisplay(FloatingService.DISPLAY_WIDTH, FloatingService.DISPLAY_HEIGHT);
                        }
                    } else if (recType.equalsIgnoreCase("LandScape")) {
                        FloatingService.mVirtualDisplay = FloatingService.this.createVirtualDisplay(FloatingService.DISPLAY_HEIGHT, FloatingService.DISPLAY_WIDTH);
                    } else {
                        FloatingService.mVirtualDisplay = FloatingService.this.createVirtualDisplay(FloatingService.DISPLAY_WIDTH, FloatingService.DISPLAY_HEIGHT);
                    }
                    Thread.sleep(200);
                    FloatingService.mMediaRecorder.start();
                    FloatingService.this.showNotification(1);
                    if (FloatingService.this.prefs.getBoolean("notifications_screen_off", true)) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        FloatingService.this.registerReceiver(FloatingService.this.broadcastReceiverOnOffScreen, filter);
                    }
                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Recording Starts").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                        }
                    });
                    Log.i("jj", "subscribe: rec_started");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (FloatingService.this.floatingView != null) {
                        FloatingService.this.floatingView.setVisibility(View.VISIBLE);
                    }
                    if (FloatingService.mMediaProjection != null) {
                        FloatingService.mMediaProjection.stop();
                    }
                    FloatingService.mMediaProjection = null;
                    FloatingService.mMediaRecorder = null;
                    FloatingService.this.removeSurfaceView();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribe(new DisposableSubscriber<Void>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    // quitSafely lets already queued messages finish; join waits for the thread to end before the
    // fields are cleared.
    private void stopBackgroundThread() {
        try {
            if (mBackgroundThread != null) {
                mBackgroundThread.quitSafely();
                mBackgroundThread.join();
            }
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Stops whichever pipeline is active. It collapses the shade, releases the virtual display,
    // removes the recording bubble's windows and clears their params, then resets and releases
    // mMediaRecorder and ends mRecorder. With a muxer it pauses it, stops it 50 or 400 ms later
    // and returns, leaving the rest to the encoder listener. Otherwise it stops the projection,
    // resets show_touches, counts and reports the recording, drops the screen-off receiver and,
    // for recorder types "1" and "2", opens the result screen after 40 ms.
    private void stopScreenRecording() {
        try {
            hideNotificationTray();
            stopScreenSharing();
            try {
                // The first removeView that throws skips the remaining removals and the nulling
                // that follows.
                if (recordView != null) {
                    windowManager.removeView(recordView);
                }
                if (view1 != null) {
                    windowManager.removeView(view1);
                }
                if (view2 != null) {
                    windowManager.removeView(view2);
                }
                if (view3 != null) {
                    windowManager.removeView(view3);
                }
                if (backView != null) {
                    windowManager.removeView(backView);
                }
                paramsRecord = null;
                mWindowParams1 = null;
                mWindowParams2 = null;
                mWindowParams3 = null;
                recordView = null;
                view1 = null;
                view2 = null;
                view3 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            if (mRecorder != null) {
                mRecorder.setRecording(false);
                mRecorder.end();
                mRecorder = null;
            }
            // The delayed stop checks sMuxer again, since another path may have cleared it in the
            // meantime.
            if (sMuxer != null) {
                sMuxer.pauseRecording();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatingService.this.sMuxer != null) {
                            FloatingService.this.sMuxer.stopRecording();
                        }
                        FloatingService.this.sMuxer = null;
                    }
                }, pausedOnce ? 50 : 400);
                return;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
            Settings.System.putInt(getContentResolver(), "show_touches", 0);
            mMediaProjection = null;
            mMediaRecorder = null;
            AppUtils.addCount(this, isUserInteractionVideo ? 2 : 1);
            ServerAPI.getInstance().recordingEvent(getApplicationContext(), isUserInteractionVideo ? 3 : 2, mCurrentVideoPath, prefs.getString("example_list_recorder", "1"));
            ServerAPI.getInstance().addToFireBase(this, "Recording Stops").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                }
            });
            try {
                // Throws if the receiver was never registered, for example when
                // "notifications_screen_off" is off; the catch absorbs it.
                unregisterReceiver(broadcastReceiverOnOffScreen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaProjection = null;
            mMediaRecorder = null;
            if (prefs.getString("example_list_recorder", "1").equalsIgnoreCase("1") || prefs.getString("example_list_recorder", "1").equalsIgnoreCase("2")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("jj", "run:---- " + FloatingService.this.prefs.getString("example_list_recorder", "1"));
                        Intent showVideo = new Intent(FloatingService.this, ShowVideoDialogActivity.class);
                        showVideo.putExtra("VideoPath", FloatingService.this.mCurrentVideoPath);
                        showVideo.putExtra("isVideo", true);
                        showVideo.putExtra("isUnAspected", FloatingService.this.unaccessCamera);
                        showVideo.putExtra("changeOrientation", FloatingService.this.changeOrientation);
                        showVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        FloatingService.this.startActivity(showVideo);
                    }
                }, 40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Releases the mirroring display; the static field still refers to the released object
    // afterwards.
    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
    }

    // After 700 ms, captures the screen, then shows the idle bubble again unless the call came
    // from the recording bubble, whose windows stay as they are.
    private void takeScreenShot(final boolean fromRecordingBubble) {
        startGetFrontApps();
        // Waits 700 ms, captures on the main thread, then shows the idle bubble again for a
        // standalone shot.
        Observable.timer(700, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(captureScreen(fromRecordingBubble)).flatMap(new Function<Long, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Long aLong) {
                if (!fromRecordingBubble && FloatingService.this.floatingView != null) {
                    FloatingService.this.floatingView.setVisibility(View.VISIBLE);
                }
                return Observable.just(true);
            }
        }).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });
    }

    // One frame of the screen, through the projection, into a JPEG from createImageFile(); emits
    // once the file is written. The projection is stopped unless a recording owns it.
    private Function<Long, ObservableSource<Long>> captureScreen(final boolean fromRecordingBubble) {
        return new Function<Long, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(final Long aLong) {
                return Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Long> emitter) {
                        // Uses the real display size, system bars included, so the capture covers
                        // the whole screen.
                        Point size = new Point();
                        FloatingService.this.windowManager.getDefaultDisplay().getRealSize(size);
                        final int width = size.x;
                        final int height = size.y;
                        // RGBA_8888 with room for two images; only the first image is read.
                        FloatingService.this.mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                        final VirtualDisplay[] display = new VirtualDisplay[1];
                        // The listener is set before the display exists, so the first frame is not missed.
                        FloatingService.this.mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader reader) {
                                Image image = reader.acquireNextImage();
                                Image.Plane plane = image.getPlanes()[0];
                                // A row may be longer than the width: the bitmap is a row wide, then cropped.
                                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                                image.close();
                                try {
                                    String path = FloatingService.this.createImageFile();
                                    FileOutputStream out = new FileOutputStream(path);
                                    // The cropped bitmap is saved as JPEG at quality 100.
                                    Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                    // A shot during a recording leaves its video path and notification.
                                    if (!fromRecordingBubble) {
                                        FloatingService.this.mCurrentVideoPath = path;
                                        FloatingService.this.showNotification(2);
                                        FloatingService.this.addToFireBaseAnalytics(false, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The display and reader are released after the first frame, so
                                // each call saves exactly one image.
                                display[0].release();
                                reader.close();
                                if (!fromRecordingBubble) {
                                    FloatingService.mMediaProjection.stop();
                                    FloatingService.mMediaProjection = null;
                                }
                                emitter.onNext(aLong);
                                emitter.onComplete();
                            }
                        }, FloatingService.this.handler);
                        display[0] = FloatingService.mMediaProjection.createVirtualDisplay("ScreenShot", width, height, FloatingService.mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, FloatingService.this.mImageReader.getSurface(), null, null);
                    }
                });
            }
        };
    }

    // Applies the auto control mode and starts the repeating preview request on the background
    // handler.
    private void updatePreview() {
        if (mCameraDevice != null) {
            try {
                setUpCaptureRequestBuilder(mPreviewBuilder);
                new HandlerThread("CameraPreview").start();
                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // Moves the timer bubble and all three options to the same point, so collapsed options stay
    // hidden under it, and records which half of the screen it is in: on a 1080 px screen x 600
    // sets isRight.
    private void updateWindowPosition(int x1, int y1) {
        this.isRight = x1 > this.mDisplaySize.x / 2;
        this.paramsRecord.x = x1;
        this.paramsRecord.y = y1;
        this.mWindowParams1.x = x1;
        this.mWindowParams1.y = y1;
        this.mWindowParams2.x = x1;
        this.mWindowParams2.y = y1;
        this.mWindowParams3.x = x1;
        this.mWindowParams3.y = y1;
        this.windowManager.updateViewLayout(this.recordView, this.paramsRecord);
        this.windowManager.updateViewLayout(this.view1, this.mWindowParams1);
        this.windowManager.updateViewLayout(this.view2, this.mWindowParams2);
        this.windowManager.updateViewLayout(this.view3, this.mWindowParams3);
    }

    // Inserts a MediaStore row with the path as both TITLE and DATA and returns the new row's uri,
    // which createImageFile does not use.
    public Uri addImage(File file, String mName) {
        ContentValues image = new ContentValues(3);
        image.put(MediaStore.MediaColumns.TITLE, mName);
        image.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        image.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    // Same as addImage, for a video row.
    public Uri addVideo(File file, String mName) {
        ContentValues ve = new ContentValues(3);
        ve.put(MediaStore.MediaColumns.TITLE, mName);
        ve.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
        ve.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ve);
    }

    public int getTranslateX(float angle, int distance) {
        // The cast truncates toward zero. With angle 45 and distance 240: x = 169, y = -169.
        return (int) (distance * Math.cos(Math.toRadians(angle)));
    }

    // Negated because screen y grows downward, so positive angles move up: angle 90 with distance
    // 240 gives -240.
    public int getTranslateY(float angle, int distance) {
        return (int) (-distance * Math.sin(Math.toRadians(angle)));
    }

    // Not bindable; the service is only started.
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Handles taps from the bubble's touch listener and from the menu backdrop. Ignored while the
    // 250 ms lock is on; a tap right after a drag only clears isDragged, and so does any tap while
    // a projection exists, so the menu does not open then.
    @Override
    public void onClick(View view) {
        if (this.isAllowTouch) {
            if (this.isDragged || mMediaProjection != null) {
                this.isDragged = false;
            } else {
                clicked();
            }
        }
    }

    // On rotation: refreshes szWindow, closes an open menu using the old vertices, then recomputes
    // the vertices for the new screen size.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.szWindow.set(this.windowManager.getDefaultDisplay().getWidth(), this.windowManager.getDefaultDisplay().getHeight());
        if (this.whichAnimation != 0) {
            clicked();
        }
        calculateHexagonVertices(this.radius, 11, this.mNewFloatingView);
    }

    // Sets up the service: analytics, the idle foreground notification on API 26 and up, the
    // broadcast receiver, preferences, the 52 dp bubble window with its saved position, the
    // countdown params, the drag overlay, the bubble's touch and long-click handlers, the menu
    // view and the orientation listener. Any exception shows a toast and leaves the service partly
    // built.
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    @RequiresApi(api = 26)
    public void onCreate() {
        super.onCreate();
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            if (Build.VERSION.SDK_INT >= 26) {
                // The idle notification is posted first, before any overlay work that could throw.
                showNotification(0);
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // Only this app's own broadcasts reach the receiver.
                registerReceiver(this.broadcastReceiver, new IntentFilter(FLAG_RUNNING_SERVICE), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.broadcastReceiver, new IntentFilter(FLAG_RUNNING_SERVICE));
            }
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences sharedData = getSharedPreferences("SharedDataVideoRecorder", Context.MODE_PRIVATE);
            this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            this.floatingView = LayoutInflater.from(this).inflate(R.layout.floating_layout22, null);
            int layout_parms;
            if (Build.VERSION.SDK_INT >= 26) {
                layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
            }
            this.LAYOUT_FLAG = layout_parms;
            this.params = new WindowManager.LayoutParams(
                    dpToPx(52),
                    dpToPx(52),
                    layout_parms,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            // With RIGHT gravity x counts from the right edge; onStartCommand switches the gravity
            // to TOP|LEFT.
            this.params.gravity = Gravity.TOP | Gravity.RIGHT;
            this.params.x = 0;
            this.params.y = (this.windowManager.getDefaultDisplay().getHeight() / 2) - 50;
            try {
                this.windowManager.addView(this.floatingView, this.params);
                // The saved position is applied 20 ms after the window is added.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FloatingService.this.params.x = sharedData.getInt("posX", 0);
                        FloatingService.this.params.y = sharedData.getInt("posY", (FloatingService.this.windowManager.getDefaultDisplay().getHeight() / 2) - 50);
                        FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, FloatingService.this.params);
                    }
                }, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The countdown overlay is centred on screen.
            this.paramsCountDown = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, this.LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            this.paramsCountDown.gravity = Gravity.CENTER;
            addCloseLay();
            this.floatingViewClose.setVisibility(View.GONE);
            this.imgFloat = this.floatingView.findViewById(R.id.img_float);
            final int widt = this.windowManager.getDefaultDisplay().getWidth();
            final int heig = this.windowManager.getDefaultDisplay().getHeight();
            // widt and heig are fixed at creation, so the drag clamp below keeps using the
            // creation-time height after a rotation, while szWindow is refreshed on configuration
            // change.
            this.szWindow.set(widt, heig);
            this.imgFloat.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        // Returning false leaves long-click detection to the view.
                        case MotionEvent.ACTION_DOWN:
                            FloatingService.this.handler.removeCallbacks(FloatingService.this.shrinkFloatingBubble);
                            FloatingService.this.floatingView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                            FloatingService.this.imgFloat.setAlpha(1.0f);
                            this.initialX = FloatingService.this.params.x;
                            this.initialY = FloatingService.this.params.y;
                            FloatingService.this.mInitialDown.set(event.getRawX(), event.getRawY());
                            FloatingService.this.avoidLongClick = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            int dx = (int) (event.getRawX() - FloatingService.this.mInitialDown.x);
                            int dy = (int) (event.getRawY() - FloatingService.this.mInitialDown.y);
                            if (dx != 0 || dy != 0) {
                                // A dragged bubble neither opens the menu nor triggers the long-click action.
                                FloatingService.this.avoidLongClick = true;
                                FloatingService.this.isDragged = true;
                                if (FloatingService.this.floatingViewClose != null) {
                                    FloatingService.this.floatingViewClose.setVisibility(View.VISIBLE);
                                }
                            }
                            FloatingService.this.params.x = this.initialX + dx;
                            FloatingService.this.params.y = this.initialY + dy;
                            // Clamped vertically to the screen; horizontal movement is not
                            // limited.
                            if (FloatingService.this.params.y < 0) {
                                FloatingService.this.params.y = 0;
                            }
                            if (FloatingService.this.params.y > heig - FloatingService.this.floatingView.getHeight()) {
                                FloatingService.this.params.y = heig - FloatingService.this.floatingView.getHeight();
                            }
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.floatingView, FloatingService.this.params);
                            return false;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (FloatingService.this.floatingViewClose != null) {
                                FloatingService.this.floatingViewClose.setVisibility(View.GONE);
                            }
                            // The edge the bubble snaps to is saved now, before resetPosition
                            // animates it there.
                            int finalX = FloatingService.this.params.x <= FloatingService.this.szWindow.x / 2 ? 0 : FloatingService.this.szWindow.x - FloatingService.this.floatingView.getWidth();
                            FloatingService.this.resetPosition(FloatingService.this.params.x);
                            sharedData.edit().putInt("posX", finalX).putInt("posY", FloatingService.this.params.y).apply();
                            // A release before the long-press timeout counts as a tap; onClick
                            // still ignores it if the bubble was dragged.
                            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                                FloatingService.this.onClick(v);
                            }
                            FloatingService.this.handler.postDelayed(FloatingService.this.shrinkFloatingBubble, 1500);
                            return false;
                        default:
                            return false;
                    }
                }
            });
            // Long-press action from "example_list_long_click": 0 does nothing, 1 plain recording,
            // 2 interactive recording, 3 RecordingActivity with TYPE true, 4 gallery, 5 settings;
            // any other non-zero value only vibrates. A long press after a drag is ignored.
            this.imgFloat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!FloatingService.this.avoidLongClick) {
                        int longText = Integer.parseInt(FloatingService.this.prefs.getString("example_list_long_click", "0"));
                        if (longText != 0) {
                            ((Vibrator) FloatingService.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            Intent resultIntent = null;
                            switch (longText) {
                                case 1:
                                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Start Recording By User from Floating").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                                        }
                                    });
                                    FloatingService.isUserInteractionVideo = false;
                                    resultIntent = new Intent(FloatingService.this, RecordingActivity.class);
                                    resultIntent.putExtra(FloatingService.TYPE, false);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    break;
                                case 2:
                                    ServerAPI.getInstance().addToFireBase(FloatingService.this, "Start Recording Interactive By User from Floating").subscribe(new DisposableSingleObserver<FirebaseDataDevice>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccess(FirebaseDataDevice mFirebaseDataDevice) {
                                        }
                                    });
                                    FloatingService.isUserInteractionVideo = true;
                                    resultIntent = new Intent(FloatingService.this, RecordingActivity.class);
                                    resultIntent.putExtra(FloatingService.TYPE, false);
                                    resultIntent.putExtra("isUserInteractive", true);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    break;
                                case 3:
                                    resultIntent = new Intent(FloatingService.this, RecordingActivity.class);
                                    resultIntent.putExtra(FloatingService.TYPE, true);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    break;
                                case 4:
                                    resultIntent = new Intent(FloatingService.this, GalleryActivity.class);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    break;
                                case 5:
                                    resultIntent = new Intent(FloatingService.this, GalleryActivity.class);
                                    resultIntent.putExtra("Settings", true);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    break;
                            }
                            if (resultIntent != null) {
                                FloatingService.this.startActivity(resultIntent);
                            }
                        }
                    }
                    // Always consumed.
                    return true;
                }
            });
            // Sizes in pixels from dimension resources; width is the size the menu buttons grow
            // to.
            this.height = (int) getResources().getDimension(R.dimen.button_height);
            this.width = (int) getResources().getDimension(R.dimen.button_width);
            this.radius = (int) getResources().getDimension(R.dimen.radius);
            this.mNewFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_layout2, null);
            this.mNewimgFloat = this.mNewFloatingView.findViewById(R.id.img_float);
            // The offset 11 is added as radians; see calculateHexagonVertices.
            calculateHexagonVertices(this.radius, 11, this.mNewFloatingView);
            // Taps on the menu backdrop reach onClick and close the menu.
            this.mNewFloatingView.setOnClickListener(this);
            this.mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Keeps the camera preview's transform in step with the display rotation.
                    if (FloatingService.this.mTextureView != null && FloatingService.this.mTextureView.isAvailable()) {
                        FloatingService.this.confirgureTransform2(FloatingService.this.windowManager.getDefaultDisplay().getRotation(), FloatingService.this.mTextureView.getWidth(), FloatingService.this.mTextureView.getHeight());
                    }
                    FloatingService.this.orientation = orientation;
                    // changeOrientation latches true the first time, during an active projection,
                    // that the device enters the other band from the one recordTimeOrientation was
                    // in. Example: recording started at 10 (portrait), then the device turns to
                    // 270, so the flag becomes true. It is reset only when a recording starts, so
                    // that it still reaches the result screen after a stop.
                    if ((orientation > 310 && orientation < 360) || ((orientation >= 0 && orientation < 60) || (orientation > 130 && orientation < 240))) {
                        if (!FloatingService.this.changeOrientation && FloatingService.mMediaProjection != null) {
                            boolean startedInLandscape = true;
                            if ((FloatingService.this.recordTimeOrientation <= 240 || FloatingService.this.recordTimeOrientation >= 310) && (FloatingService.this.recordTimeOrientation <= 60 || FloatingService.this.recordTimeOrientation >= 130)) {
                                startedInLandscape = false;
                            }
                            FloatingService.this.changeOrientation = startedInLandscape;
                        }
                    } else if (((orientation > 240 && orientation < 310) || (orientation > 60 && orientation < 130)) && !FloatingService.this.changeOrientation && FloatingService.mMediaProjection != null) {
                        boolean startedInPortrait = true;
                        if ((FloatingService.this.recordTimeOrientation <= 310 || FloatingService.this.recordTimeOrientation >= 360) && ((FloatingService.this.recordTimeOrientation < 0 || FloatingService.this.recordTimeOrientation >= 60) && (FloatingService.this.recordTimeOrientation <= 130 || FloatingService.this.recordTimeOrientation >= 240))) {
                            startedInPortrait = false;
                        }
                        FloatingService.this.changeOrientation = startedInPortrait;
                    }
                    if (FloatingService.this.changeOrientation && FloatingService.this.mCamera != null) {
                        CameraPreview.setCameraDisplayOrientation(FloatingService.this.getApplicationContext(), 0, FloatingService.this.mCamera);
                    }
                }
            };
            // Enabled only when the device can detect orientation; otherwise orientation stays 0
            // and Auto recordings use portrait.
            if (this.mOrientationListener.canDetectOrientation()) {
                this.mOrientationListener.enable();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            Toast.makeText(this, R.string.show_bubble_error, Toast.LENGTH_LONG).show();
        }
    }

    // Tears down in order: orientation listener, subscriptions, main receiver, menu and bubble
    // windows, then the muxer, MediaRecorder and virtual display, mRecorder, the projection and
    // the screen-off receiver.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mOrientationListener != null) {
            this.mOrientationListener.disable();
        }
        this.compositeDisposable.dispose();
        unregisterReceiver(this.broadcastReceiver);
        try {
            if (this.mNewFloatingView != null) {
                this.windowManager.removeView(this.mNewFloatingView);
            }
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        }
        try {
            if (this.floatingView != null) {
                this.windowManager.removeView(this.floatingView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            if (this.sMuxer != null) {
                this.sMuxer.stopRecording();
                this.sMuxer = null;
            }
            if (mMediaRecorder != null) {
                // stop() throws if the recorder never started; the catch then skips reset, release
                // and stopScreenSharing.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                stopScreenSharing();
            }
            mMediaRecorder = null;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            if (this.mRecorder != null) {
                this.mRecorder.end();
                this.mRecorder = null;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        try {
            unregisterReceiver(this.broadcastReceiverOnOffScreen);
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // While a projection exists the bubble is left as it is.
        if (mMediaProjection != null) {
            return super.onStartCommand(intent, flag, startId);
        }
        // Re-shows the bubble near the left edge at mid-height; addView throws if it is already
        // attached, and updateViewLayout then applies the new params.
        this.params.gravity = Gravity.TOP | Gravity.LEFT;
        this.params.x = 10;
        this.params.y = (this.windowManager.getDefaultDisplay().getHeight() / 2) - 50;
        try {
            this.windowManager.addView(this.floatingView, this.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.windowManager.updateViewLayout(this.floatingView, this.params);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.isAllowTouch = true;
        this.isDragged = false;
        // A pending entry from MainActivity opens the menu 500 ms later.
        if (MainActivity.showDirectly != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatingService.this.clicked();
                }
            }, 500);
        }
        return super.onStartCommand(intent, flag, startId);
    }

    // Orders sizes by area, multiplied as long so large sizes cannot overflow int; Long.signum
    // turns the difference into -1, 0 or 1.
    static class CompareSizesByArea implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum((((long) lhs.width) * ((long) lhs.height)) - (((long) rhs.width) * ((long) rhs.height)));
        }
    }

    // Same ordering as CompareSizesByArea, with a log line for every comparison.
    static class SizeAreaComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareAreas(lhs, rhs);
        }

        public int compareAreas(Camera.Size lhs, Camera.Size rhs) {
            System.out.println("SD-->" + lhs.width + "<>" + lhs.height + "<>" + rhs.width + "<>" + rhs.height);
            long lhsAreas = ((long) lhs.width) * ((long) lhs.height);
            long rhsAreas = ((long) rhs.width) * ((long) rhs.height);
            if (lhsAreas == rhsAreas)
                return 0;
            else if (lhsAreas > rhsAreas)
                return 1;
            else
                return -1;
        }
    }

    // Ends one countdown step: above 1 it decrements, shows the new number and restarts the
    // scale-up; at 1 it removes the overlay and starts recording.
    private class FadeOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (FloatingService.this.count > 1) {
                FloatingService.this.count = FloatingService.this.count - 1;
                Log.i("jj", "onAnimationEnd: " + FloatingService.this.count);
                FloatingService.this.countDownTxt.setText(String.valueOf(FloatingService.this.count));
                FloatingService.this.countDownTxt.startAnimation(FloatingService.this.scaleUpAnimation);
                return;
            }
            Log.i("jj", "onAnimationEnd:record " + FloatingService.this.count);
            FloatingService.this.windowManager.removeView(FloatingService.this.countDownTimer);
            FloatingService.this.startRecord();
        }
    }

    // Shows the number when the scale-up starts and hands over to the fade-out when it ends.
    private class ScaleUpListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            FloatingService.this.countDownTxt.startAnimation(FloatingService.this.fadeOutAnimation);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            FloatingService.this.countDownTxt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

/*
 * Handles touches for a floating sticker and reports them to one onScaleView listener: close and
 * flip taps, the scale handle's start, size and stop, and drag steps on the view itself. The view
 * only resizes its own layout params while scaling; moving, closing and flipping are left to the
 * listener. setOnScaleView must be called before any touch or click, since every callback goes
 * straight to the listener.
 */
package pridatec.editor.screenrecorder.float_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pridatec.editor.screenrecorder.R;

// A view with handles on its corners: close at the top left, flip at the top right (addFlip) and
// scale at the bottom right. The subclass puts its main view under them, inset by half a handle.
public abstract class StickerView extends FrameLayout {
    public interface onScaleView {
        void scaleStart();

        void scaleStop();

        void onScale(int width, int height);

        void move(float dx, float dy);

        void closeCamera();

        void flipCamera();
    }

    // 24 dp.
    protected final int handleSize;
    private final ImageView closeHandle;
    private final ImageView scaleHandle;
    private ImageView flipHandle;
    private onScaleView listener;
    private boolean hidden;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels from dp: at density 2.0 a handle is 48 px square.
        handleSize = (int) (24 * getResources().getDisplayMetrics().density);
        closeHandle = addHandle(R.id.sticker_close, R.drawable.sticker_close, Gravity.TOP | Gravity.LEFT);
        closeHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeCamera();
            }
        });
        scaleHandle = addHandle(R.id.sticker_scale, R.drawable.sticker_scale, Gravity.BOTTOM | Gravity.RIGHT);
        scaleHandle.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state, set on ACTION_DOWN.
            private float downX;
            private int startWidth, startHeight;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Screen coordinates, since the handle itself moves as the view grows and
                        // view-relative ones would drift.
                        downX = e.getRawX();
                        // Read from the layout params, so they must hold pixel sizes rather than
                        // MATCH_PARENT or WRAP_CONTENT.
                        startWidth = getLayoutParams().width;
                        startHeight = getLayoutParams().height;
                        listener.scaleStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The width follows the pointer, down to two handles; the height keeps
                        // the aspect ratio.
                        int width = Math.max(2 * handleSize, startWidth + (int) (e.getRawX() - downX));
                        // Multiplying before dividing keeps integer precision: starting at 200 by
                        // 150 and dragging 100 px right gives 300 by 225.
                        int height = startHeight * width / startWidth;
                        getLayoutParams().width = width;
                        getLayoutParams().height = height;
                        requestLayout();
                        listener.onScale(width, height);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.scaleStop();
                        break;
                }
                // Taking ACTION_DOWN keeps the move and up events coming to this handle.
                return true;
            }
        });
    }

    /**
     * Adds a handle-sized square image at the given corner; later handles draw above earlier ones.
     */
    private ImageView addHandle(int id, int drawable, int gravity) {
        ImageView handle = new ImageView(getContext());
        handle.setId(id);
        handle.setImageResource(drawable);
        addView(handle, new LayoutParams(handleSize, handleSize, gravity));
        return handle;
    }

    // Touches that no child takes drag the view: each move reports the pointer's step.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            listener.move(e.getRawX() - lastX, e.getRawY() - lastY);
        }
        // Updated on every event, including ACTION_DOWN, so the first move step is measured from
        // where the finger landed.
        lastX = e.getRawX();
        lastY = e.getRawY();
        // Consuming ACTION_DOWN is what keeps the rest of the drag arriving here.
        return true;
    }

    public abstract View getMainView();

    public void setOnScaleView(onScaleView listener) {
        this.listener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        this.hidden = hidden;
        int visibility = hidden ? View.GONE : View.VISIBLE;
        closeHandle.setVisibility(visibility);
        scaleHandle.setVisibility(visibility);
        // The flip handle exists only once addFlip has run.
        if (flipHandle != null) {
            flipHandle.setVisibility(visibility);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void addFlip() {
        flipHandle = addHandle(R.id.sticker_flip, R.drawable.sticker_flip, Gravity.TOP | Gravity.RIGHT);
        flipHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.flipCamera();
            }
        });
    }
}

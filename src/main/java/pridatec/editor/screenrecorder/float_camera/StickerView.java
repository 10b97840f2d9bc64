package pridatec.editor.screenrecorder.float_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

// Placeholder until issue 6 fills it in.
public abstract class StickerView extends FrameLayout {
    public interface onScaleView {
        void scaleStart();

        void scaleStop();

        void onScale(int width, int height);

        void move(float dx, float dy);

        void closeCamera();

        void flipCamera();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract View getMainView();

    public void setOnScaleView(onScaleView listener) {
    }

    public void setControlItemsHidden(boolean hidden) {
    }

    public boolean isHidden() {
        return false;
    }

    public void addFlip() {
    }
}

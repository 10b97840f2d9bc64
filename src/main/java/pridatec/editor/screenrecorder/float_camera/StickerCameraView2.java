package pridatec.editor.screenrecorder.float_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

// Placeholder until issue 6 fills it in.
public class StickerCameraView2 extends StickerView {
    private TextureView textureView;

    public StickerCameraView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView);
    }

    @Override
    public View getMainView() {
        return textureView;
    }
}

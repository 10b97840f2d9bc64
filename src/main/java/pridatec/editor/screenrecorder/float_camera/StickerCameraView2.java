package pridatec.editor.screenrecorder.float_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

// The camera sticker: its main view is the TextureView that the camera previews into.
public class StickerCameraView2 extends StickerView {
    private TextureView textureView;

    public StickerCameraView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        // Below the handles, so they get their touches first.
        addView(textureView, 0, params);
    }

    @Override
    public View getMainView() {
        return textureView;
    }
}

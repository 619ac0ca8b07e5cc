// Stand-in for the meeting SDK's video view, not the real SDK: a plain view that draws nothing.
package tee3.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView {
    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

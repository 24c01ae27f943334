package app.media.codec;

/**
 * The step after each captured frame is drawn, sized to the video. It adds nothing to the frame.
 */
public class FrameFilter {
    public final int width;
    public final int height;

    public FrameFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw() {
    }

    public void release() {
    }
}

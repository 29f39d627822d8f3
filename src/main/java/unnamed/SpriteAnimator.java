package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimator {
    FrameSet sheet;
    public int frameIndex;
    public IntBuffer frameData;
    public int frameTick;

    public int getFrameCount() {
        return this.sheet.getClipCount();
    }

    public void drawFrame(final Graphics g, final int frame, final int x, final int y) {
        this.frameIndex = frame;
        this.drawAt(g, x, y);
    }

    /**
     * The tick comes from the global DrawUtils.frameTick counter wrapped to this animation's length, so
     * all animators stay in step.
     */
    public void drawAt(final Graphics g, final int x, final int y) {
        this.frameData = this.sheet.clips[this.frameIndex];
        this.frameTick = DrawUtils.frameTick % this.frameData.length;
        this.sheet.paintFrame(g, this.frameData.values[this.frameTick], x, y);
    }
}

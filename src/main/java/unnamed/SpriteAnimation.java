package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimation {

	public boolean visible;
	
	/**Is sprite flipped? (Mirrored?)*/
	public boolean mirrored;
	
	/**Custom index of action.*/
	public int kind;
	
	/**Current frame index which is being displayed*/
	public byte frameIndex;
	
	/**Current sequence index which is being played*/
	public byte sequenceIndex;
	
	/**Current frame id*/
	public int frameId;
	
	/**X pos of first frame (calculated by first frame, changes if different size frames are included in sequence)*/
	public int anchorX;
	
	private int tickCount;
	/**Y pos of first frame (calculated by first frame, changes if different size frames are included in sequence)*/
	public int anchorY;
	
	public int width, height;
	
	public int posX, posY;

	public int delay;
	
	public int elapsed;
	
	/**Loaded sprite for current animation*/
	public FrameSet sprite;
	
	public String label;
	
	public static boolean debugDraw = false;
	public boolean finished = false;
	public SpriteAnimation()
	{
		
	}
	
	public SpriteAnimation(int kind)
	{
		this.kind = kind;
	}

	public SpriteAnimation(String action, String[] imageFiles)
	{
		visible = true;
		mirrored = false;
		load(action, imageFiles);
	}
	
	public SpriteAnimation(String action, String imageFile)
	{
		visible = true;
		mirrored = false;
		load(action, new String[] {imageFile});
	}
	
	public void load(String action, String[] imageFiles)
	{
		sprite = DrawUtils.loadCachedSprite(GameConstants.actionPath+action + GameConstants.animationExtension, imageFiles);
		width = sprite.originX;
		height = sprite.originY;
	}
	
	/**
	 * Sets to start of sequence
	 * @param sequenceIndex
	 */
	public void setSequence(byte sequenceIndex)
	{
		this.sequenceIndex = sequenceIndex;
		frameIndex = 0;
		elapsed = 0;
	}
	
	/**
	 * Animation ticks
	 * @param threshold number of calls needed per tick
	 * @return true if the tick threshold was reached
	 */
	public boolean tick(int threshold)
	{
		// Counter is shared by every caller of tick, so mixing thresholds on one instance changes
		// the spacing; a threshold of 1 or less fires on every call.
		tickCount++;
		if (tickCount>=threshold)
		{
			tickCount = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Give next frame (main loop animations)
	 * @return current frame
	 */
	public int nextFrame()
	{
		// Threshold 1 means every call advances. Returns 0 on wrap, -1 when the last frame is
		// reached, otherwise the new index, so 0 can mean both wrap and first frame.
		if (tick(1))
		{
			frameIndex++;
			
			//Out of frames, reset to start
			if (frameIndex >= this.sprite.clips[this.sequenceIndex].length)
			{
				frameIndex = 0;
				//Last frame is done
				return 0;
			}else 
			
			//One before last frame
			if (frameIndex >= this.sprite.clips[this.sequenceIndex].length-1)
			{
				//Last frame
				return -1;
			}
			
				
		}
		return frameIndex;
	}
	
	public void reset()
	{
		// Disposes the shared loaded sprite and rewinds sequence, frame and elapsed; release only
		// disposes.
		if (sprite != null)
		{
			sprite.releaseImages();
			sprite = null;
		}
		sequenceIndex = 0;
		frameIndex = 0;
		elapsed = 0;
	}
	
	public void release()
	{
		if (sprite != null)
		{
			sprite.releaseImages();
			sprite = null;
		}
	}
	
	public void paintAt(Graphics g, int x, int y)
	{	
		if (!visible)
			return;
		if (sprite != null)
		{
			try {
				// Any bad sequence or frame index throws here and is caught below, so the frame is
				// skipped, not fatal.
				frameId = this.sprite.clips[this.sequenceIndex].values[frameIndex];
				
				sprite.paintFrame(g, frameId , x + MapManager.getInstance().map.shakeOffsetX,y + MapManager.getInstance().map.shakeOffsetY);
				
				//Debug rectangles
				if (debugDraw)
				{
					//paint caller
					g.setColor(255<<8 | 255);
					// Uses camera coordinates and anchor, unlike the frame rectangles below, which
					// use the passed x and y.
					g.drawRect(anchorX-MapManager.cameraX, anchorY-MapManager.cameraY, width, height);
					
					//frame body
					g.setColor(255<<8);
					g.drawRect(sprite.frames[frameId].bodyBounds.x+x, sprite.frames[frameId].bodyBounds.y+y, 
							sprite.frames[frameId].bodyBounds.width, sprite.frames[frameId].bodyBounds.height);
					
					//frame attack
					g.setColor(255<<16);
					g.drawRect(sprite.frames[frameId].attackBounds.x+x, sprite.frames[frameId].attackBounds.y+y, 
							sprite.frames[frameId].attackBounds.width, sprite.frames[frameId].attackBounds.height);
					
					//frame hurt
					g.setColor(255<<16 |255);
					g.drawRect(sprite.frames[frameId].hurtBounds.x+x, sprite.frames[frameId].hurtBounds.y+y, 
							sprite.frames[frameId].hurtBounds.width, sprite.frames[frameId].hurtBounds.height);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Paint animation self position
	 * @param g Graphics
	 */
	public void paint(Graphics g)
	{
		if (!visible)
			return;
		try {
			// Centres horizontally on posX and puts the bottom edge at posY; e.g. width 32, height
			// 48 at (100,200) paints from (84,152). A null sprite lands in the catch.
			paintAt(g, posX - (sprite.originX>>1), posY - sprite.originY);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Paint animation self anchor at specified place & notify if more frames will be played
	 * @param g
	 * @param x
	 * @param y
	 * @return if more frames to be done
	 */
	public boolean paintOnce(Graphics g, int x, int y)
	{
		try {
			frameId = this.sprite.clips[this.sequenceIndex].values[frameIndex];
			this.sprite.paintFrame(g, frameId, x, y);
			int frameCount = this.sprite.clips[this.sequenceIndex].length;
			// Returns false once the last frame is painted and rewinds to 0, so the next call
			// starts over.
			if (frameIndex < frameCount - 1)
			{
				frameIndex++;
				return true;
			}
			frameIndex = 0;
			return false;
		}catch (Exception e) {
				e.printStackTrace();
				// Errors report "more frames", so a caller waiting for false keeps calling.
				return true;
		}
	}
	
	
	public boolean paintUntilEnd(Graphics g, int x, int y)
	{
		try {
			frameId = this.sprite.clips[this.sequenceIndex].values[frameIndex];
			this.sprite.paintFrame(g, frameId, x, y);
			int frameCount = this.sprite.clips[this.sequenceIndex].length;
			// Unlike paintOnce, stays on the last frame, so later calls repaint it and keep
			// returning false.
			if (frameIndex < frameCount - 1)
			{
				frameIndex++;
				
				return true;
			}
			return false;
		}catch (Exception e) {
				e.printStackTrace();
		}
		return true;
	}
	
	//Paint & advance to next frame
	/**
	 * Paints and advances animation, wrapping to the first frame and flagging finished at the end
	 * @param g Graphics
	 * @param x posx
	 * @param y posy
	 */
	public void paintAndAdvance(Graphics g, int x, int y)
	{
		// Outside any try, so a null sprite or bad index throws to the caller.
		frameId = this.sprite.clips[this.sequenceIndex].values[frameIndex];
		this.sprite.paintFrame(g, frameId, x, y);
		int frameCount = 0;
		try {
			frameCount = this.sprite.clips[this.sequenceIndex].length;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// If frameCount stayed 0 after a failed lookup, this takes the else branch and flags
		// finished.
		if (frameIndex < frameCount - 1)
		{
			frameIndex++;
			finished = false;
		}else {
			finished = true;
			frameIndex = 0;
		}
	}
	
	
	//Paint last frame
	/**
	 * Paints last frame
	 * @param g Graphics
	 * @param x posx
	 * @param y posy
	 */
	public void paintLast(Graphics g, int x, int y)
	{
		int frameCount = 0;
		try {
			frameCount = this.sprite.clips[this.sequenceIndex].length;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Skips painting on an empty sequence or failed lookup, since frameCount-1 would be -1.
		if (frameCount>0)
		{
			frameId = this.sprite.clips[this.sequenceIndex].values[frameCount-1];
			this.sprite.paintFrame(g, frameId, x, y);
		}
	}
	
	
	public void paintAndLoop(Graphics g, int x, int y)
	{
		try {
			frameId = this.sprite.clips[this.sequenceIndex].values[frameIndex];
			this.sprite.paintFrame(g, frameId, x, y);
			int frameCount = 0;
			try {
				frameCount = this.sprite.clips[this.sequenceIndex].length;
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A frameCount of 0 after a failed lookup keeps frameIndex at 0.
			if (frameIndex < frameCount - 1)
			{
				frameIndex++;
			}else
				frameIndex = 0;
				
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

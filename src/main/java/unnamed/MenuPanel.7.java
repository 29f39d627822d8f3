/*
 * Draws the menu, dialogue, slide-in, scrolling-banner and save screens, and routes key and
 * pointer events to a handler chosen by game.state. Pressed and released keys go through separate
 * switches; each branch either calls game.setState or changes fields that the draw methods read on
 * the next frame, so input and drawing share state only through these fields and GameController.
 * Dialogue pages turn by timer in updateSequence or by the fire key in advanceSequence, and both
 * paths clear the pager and set state 14 directly when it wraps. Static images such as
 * panelBorderImage and borderImage are read without null checks, so they must be assigned before
 * any draw method runs.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu, dialogue, scrolling text and save screen drawing, together with
 * the key and pointer handling for those states.
 */
public class MenuPanel
{
    /**
     * Shared controller read by every dispatch switch; it must be assigned before any key, pointer
     * or draw call, since each one reads game.state or game fields first.
     */
    static GameController game;
    private static MenuPanel instance;

    /**
     * Animated marker painted beside the selected save slot on every frame through paintAndLoop.
     */
    public static SpriteAnimation cursor;
    /**
     * Loaded lazily the first time its speaker name is drawn, then kept for later frames and later
     * dialogues.
     */
    public static Image portraitHua;

    // =====================================================================
    //  Story / Dialogue state
    // =====================================================================

    public TextPager sequence;
    /**
     * Grows by damagePerTick / 8 on each updateSequence call and is compared with animRepeatLimit
     * to turn pages automatically.
     */
    public int animCycleCounter = 0;
    /**
     * A value above zero turns on timed paging and makes advanceSequence and skipSequence do
     * nothing; zero means the player pages by hand.
     */
    public int animRepeatLimit = 0;

    // =====================================================================
    //  Speaker / Portrait
    // =====================================================================

    public String speakerName;
    /**
     * Drawn at the right edge while non-null; cleared whenever the dialogue pager wraps, so each
     * dialogue must set it again.
     */
    public Image speakerPortrait;
    
    /**
     * Three lazily loaded portraits; slots 0, 1 and 2 come from image names 35, 36 and 37 and each
     * belongs to one fixed speaker name in drawSpeaker.
     */
    public static Image[] iconArray = new Image[3];
    public static Image frameImage;
    public static Image arrowImage2;
    public static Image panelImage;
    public static Image portraitExtra;
    public static Image[] portraitFrames = new Image[3];
    public static Image actorImage;
    public static Image bgImage;
    /**
     * Holds the x and y for bgImage in drawOverlay, so it needs at least two elements while a play
     * name is active.
     */
    public static int[] overlayPos;
    public static Image cornerImage;
    public static Image cornerTopRight;
    public static Image bigStepIcon;
    public static Image cornerBottomRight;

    // =====================================================================
    //  Cursor / Navigation state
    // =====================================================================

    private int menuIndex = 0;
    /**
     * Highest valid menuIndex; navigateMenu wraps between 0 and this value, and the default of 6
     * matches cases 0 to 6 in playCurrentEffect.
     */
    public int maxIndex = 6;

    /**
     * Cycled by soft-left in states 1 and 39; the limit is inclusive, so with cycleLimitA at 2 the
     * index runs 0, 1, 2, 0.
     */
    private byte cycleIndexA = 0;
    private int cycleLimitA;
    /**
     * Cycled the same way by soft-left in state 2, wrapping to 0 once it passes altFrameCount.
     */
    private byte altFrameIndex = 0;
    private int altFrameCount;

    /**
     * Set to 4 just before the star key opens state 22.
     */
    int currentTab = 0;
    private byte clickState;

    final int spacing = 8;
    int offsetX;
    int offsetY;

    /**
     * Three save-slot rectangles as {x, y, width, height} in screen coordinates, used both to draw
     * the slots and to hit-test touches on them.
     */
    public int[][] buttonRects2;
    /**
     * Shared control rectangles; in the save menu index 0 steps the slot up, 1 steps it down, 4
     * confirms and 5 cancels.
     */
    public static int[][] buttonRects;

    int barHeight;
    Image origBg;
    Image eastBadge;
    Image northBadge;
    Image westBadge;
    Image southBadge;
    Image abilityBadge;
    Image fateBadge;

    public void handlePointer(int x, int y)
    {
        onTouch(x, y);
    }

    public void releasePointer(int x, int y)
    {
        // Only state 14 reacts to a pointer release: the hero keeps its current direction but gets
        // move flag 0, which ends the movement a key press started.
        switch (game.state)
        {
            case 14: // Stop hero movement
                MapManager.hero.setDirectionAndMove(MapManager.hero.direction, (byte) 0);
                break;
            default:
                break;
        }
    }

    /** J2ME key code */
    public void pressKey(int keyCode)
    {
        handlePressedKey(keyCode);
    }

    /** J2ME key code */
    public void releaseKey(int keyCode)
    {
        handleReleasedKey(keyCode);
    }

    /**
     * Both edges are inclusive: rect {10, 20, 30, 40} with zero offsets accepts x from 10 to 40
     * and y from 20 to 60.
     */
    private static boolean isInside(int px, int py, int[] rect, int offX, int offY)
    {
        if (px >= offX + rect[0] && px <= offX + rect[0] + rect[2]
                && py >= offY + rect[1] && py <= offY + rect[1] + rect[3])
            return true;
        return false;
    }

    public void endTransition()
    {
        // Acts only when no wait is pending; updateWaitTimer zeroes waitDuration before calling
        // here, so a direct call while a wait is still running does nothing.
        if (waitDuration == 0)
        {
            game.story.checkReady();
            game.state = 14;
        }
    }

    public void onHide()
    {
    }

    public void drawOverlay(Graphics g)
    {
        // Drawn only while HintManager has a play name; anchor 0 is treated by MIDP as top-left,
        // so overlayPos gives the image's top-left corner.
        if (HintManager.getInstance().playName != null)
        {
            g.drawImage(bgImage, overlayPos[0], overlayPos[1], 0);
        }
    }

    public void handlePressedKey(int k)
    {
        // Pressed keys are ignored while loading; the release handler is the one that ends
        // loading.
        if (GameController.loading)
        {
            return;
        }

        switch (game.state)
        {

            case 1:
            case 39:
                if (InputHandler.isSoftLeftKey(k, false))
                {
                    // Soft-left steps the index with an inclusive wrap; soft-right returns to the
                    // state held in game.lastState.
                    cycleIndexA++;
                    if (cycleIndexA > cycleLimitA)
                        cycleIndexA = 0;
                }
                else if (InputHandler.isSoftRightKey(k, false))
                {
                    game.setState(game.lastState);
                }

                break;

            case 2:
                if (InputHandler.isSoftLeftKey(k, false))
                {
                    altFrameIndex++;
                    if (altFrameIndex > altFrameCount)
                        altFrameIndex = 0;
                }
                else if (InputHandler.isSoftRightKey(k, false))
                {
                    game.setState(game.lastState);
                }

                break;

            case 3:
                handleKeyAudio(k);

                break;

            case 6:
                navigateMenu(k);
                break;

            case 9:
                handleKeyOptions(k);
                break;

            case 14: // Hero movement
                // The hero moves only once the story reports ready; each key sets its own
                // direction code with move flag 1, and movement lasts until a release sends flag
                // 0.
                if (game.story.isReady())
                {
                    if (InputHandler.isUpKey(k, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 4, (byte) 1);
                    }
                    else if (InputHandler.isSelectKey(k, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 5, (byte) 1);
                    }
                    else if (InputHandler.isDownKey(k, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 6, (byte) 1);
                    }
                    else if (InputHandler.isRightKey(k, false))
                    {
                        MapManager.hero.setDirectionAndMove((byte) 7, (byte) 1);
                    }
                }

                break;

            case 17:
                handleKey2(k);

                break;

            case 42:
                handleSoftKey(k);
                break;

            default:
                break;
        }
    }

    public void handleReleasedKey(int keyCode)
    {
        // While loading, only a fire release matters: it maps state 42 to 6, clears loading and
        // resumes music if sound is on, and every other key is consumed.
        if (GameController.loading)
        {
            if (InputHandler.isFireKey(keyCode, false))
            {
                if (game.state == 42) { game.setState((short) 6); }
                GameController.loading = false;
                if (GameConfig.soundOn) { game.resumeMusic(); }
            }
            return;
        }
        
        // Skipping a playing name takes priority over every state and consumes the key, so no
        // state handler sees that soft-right release.
        if (HintManager.getInstance().playName != null && InputHandler.isSoftRightKey(keyCode, false))
        {
            HintManager.getInstance().skipPlayName();
            return;
        }

        switch (game.state)
        {
            case 5: // Sound prompt
                // Either soft key records the sound choice and moves on to state 0; any other key
                // keeps the prompt open.
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    GameConfig.soundOn = true;
                    game.setState((short) 0);
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    GameConfig.soundOn = false;
                    game.setState((short) 0);
                }
                break;

            case 14:
                // Stop hero movement on any key release
                MapManager.hero.setDirectionAndMove(MapManager.hero.direction, (byte) 0);

                // The pending hint script loads once and is then cleared, so a second fire release
                // does not load it again.
                if (InputHandler.isFireKey(keyCode, false))
                {
                    if (HintManager.getInstance().pendingText != null)
                    {
                        HintManager.instance.loadScriptFile(HintManager.getInstance().pendingText);
                        HintManager.getInstance().pendingText = null;
                    }
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    closeMenu();
                }
                else if (InputHandler.isStarKey(keyCode, false))
                {
                    // Tab and click state are set before the state change, so state 22 starts on
                    // tab 4 with a cleared click state.
                    currentTab = 4;
                    clickState = 0;
                    game.setState((short) 22);
                }
                break;

            case 16:
                // advanceSequence ignores this while timed paging is active, so fire has no effect
                // on auto-advancing dialogue.
                if (InputHandler.isFireKey(keyCode, false))
                {
                    getInstance().advanceSequence();
                }
                break;

            case 20:
                if (InputHandler.isFireKey(keyCode, false))
                {
                    game.sceneRenderer.endTransition();
                }
                break;

            case 22:
                handleKey(keyCode);
                break;

            case 27:
                // Clearing bRunning ends the MIDlet's run loop; soft-right instead returns to the
                // previous state.
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    // Exit game
                    GameMidlet.instance.bRunning = false;
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    // Back to previous state
                    game.setState(game.lastState);
                }
                break;

            case 32:
                game.talkScreen.onKey(keyCode);
                break;

            case 33:
                onKeyRepeat(keyCode);
                break;

            case 34:
                if (InputHandler.isFireKey(keyCode, false))
                {
                    game.setState((short) 6);
                }
                break;

            case 36: // Save menu
                handleMenuKey(keyCode);
                // States 37 and 40 reuse the options and audio handlers that states 9 and 3 run on
                // key press, but here they run on release.
                break;

            case 37:
                handleKeyOptions(keyCode);
                break;

            case 40:
                handleKeyAudio(keyCode);
                break;

            case 41:
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    game.setState((short) 6);
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    game.setState(game.lastState);
                }
                break;
                
            case 43:
                if (InputHandler.isSoftLeftKey(keyCode, false))
                {
                    // Exit game
                    GameMidlet.instance.bRunning = false;
                }
                else if (InputHandler.isSoftRightKey(keyCode, false))
                {
                    // Unlike state 27, soft-right here always returns to state 22 rather than to
                    // game.lastState.
                    game.setState((short) 22);
                }
                break;

            default:
                break;
        }
    }

    public static boolean drawPanelFrame(Graphics g, int x, int y, int width,
            int height)
    {
        // Fills the body first, then tiles 5-pixel slices of panelBorderImage along the edges and
        // finally draws the four corner quarters over the ends of those edges; it always returns
        // true.
        DrawUtils.fillRectColor(g, x, y, width, height, 6182271);
		// Top and bottom edges use a 5x5 slice taken at one third of the image width; with an
		// image 20 wide the tiles start at x + 10, take the slice from x 6 and stop before x +
		// width - 10.
		for (int q = x + panelBorderImage.getWidth() / 2; q < x + width
                - panelBorderImage.getWidth() / 2; q += 5)
        {
            DrawUtils.drawTransformedImage(g, panelBorderImage,
                    panelBorderImage.getWidth() / 3, 0, 5, 5,
                    Sprite.TRANS_NONE, q, y);
            DrawUtils.drawTransformedImage(g, panelBorderImage,
                    panelBorderImage.getWidth() / 3, 0, 5, 5,
                    Sprite.TRANS_MIRROR_ROT180, q, y + height - 4);
        }

        // Left and right edges use a 4x5 slice from the image's vertical middle, mirrored for the
        // right side, which starts 3 pixels inside the right border.
        for (int p = y + panelBorderImage.getHeight() / 2; p < y + height
                - panelBorderImage.getHeight() / 2; p += 5)
        {
            DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                    panelBorderImage.getHeight() / 2, 4, 5, Sprite.TRANS_NONE,
                    x, p);
            DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                    panelBorderImage.getHeight() / 2, 4, 5,
                    Sprite.TRANS_MIRROR, x + width - 3, p);
        }

        // Each corner is the matching quarter of panelBorderImage, so the image is split into four
        // quadrants: top-left, top-right, bottom-left and bottom-right.
        DrawUtils.drawTransformedImage(g, panelBorderImage, 0, 0,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE, x, y);
        DrawUtils.drawTransformedImage(g, panelBorderImage,
                panelBorderImage.getWidth() / 2, 0,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE,
                x + width - panelBorderImage.getWidth() / 2, y);
        DrawUtils.drawTransformedImage(g, panelBorderImage, 0,
                panelBorderImage.getHeight() / 2,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE, x,
                y + height - panelBorderImage.getHeight() / 2);
        DrawUtils.drawTransformedImage(g, panelBorderImage,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2,
                panelBorderImage.getWidth() / 2,
                panelBorderImage.getHeight() / 2, Sprite.TRANS_NONE,
                x + width - panelBorderImage.getWidth() / 2,
                y + height - panelBorderImage.getHeight() / 2);

        return true;
    }

    public void playCurrentEffect()
    {
		
        // Maps menuIndex 0 to 6 onto target states; any index outside that range does nothing.
        switch (menuIndex)
        {
            case 0: {
                // Entry 0 switches to state 35 first and only then calls onStateExit for state 6,
                // the menu state this handler runs in.
                game.setState((short)35);
                game.onStateExit((short)6);
                break;
            }
            case 1: game.setState((short) 9); break;
            case 2: game.setState((short) 1); break;
            case 3: game.setState((short) 3); break;
            case 4: game.setState((short) 2); break;
            case 5: game.setState((short) 42); break;
            case 6: game.setState((short) 27); break;
            default: break;
        }
    }

    public void navigateMenu(int keyCode)
    {
        // Wraps in both directions: from 0 the first key group jumps to maxIndex, and with
        // maxIndex 6 the second group moves from 6 back to 0.
        if (InputHandler.isUpKey(keyCode, false) || InputHandler.isDownKey(keyCode, true))
        {
            if (menuIndex > 0)
                menuIndex--;
            else
                menuIndex = maxIndex;
        }
        else if (InputHandler.isSelectKey(keyCode, false) || InputHandler.isRightKey(keyCode, true))
        {
            if (menuIndex < maxIndex)
                menuIndex++;
            else
                menuIndex = 0;
        }
        else if (InputHandler.isFireKey(keyCode, false) )
        {
            playCurrentEffect();
        }

    }

    public void updateSequence()
    {
        // Integer division means damagePerTick below 8 adds nothing; with damagePerTick 40 the
        // counter grows by 5, so a limit of 50 turns a page every 10 updates.
        animCycleCounter += GameController.damagePerTick / 8;
        if (animRepeatLimit > 0 && animCycleCounter >= animRepeatLimit)
        {
            sequence.nextPage();
            animCycleCounter = 0;
            // When the pager wraps past its last page, the dialogue ends just as it does in
            // advanceSequence, and game.state is set directly without going through setState.
            if (sequence.wrapped)
            {
                animRepeatLimit = 0;
                sequence=null;
                speakerPortrait=null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }

    }

    public void drawSpeaker(Graphics g)
    {
        if (sequence != null)
        {
	        // Font height plus padding, rounded up to an even value
	        int nameBarHeight = GameController.fontHeight + 2;
	        // Example: font height 15 gives 17, which is odd and becomes 18.
	        if ((nameBarHeight & 1) != 0)
	            nameBarHeight += 1;

	        // Example: a 40-pixel page with an 18-pixel name bar gives 40 + 4 + 9 = 53, so the
	        // panel starts 53 pixels above the bottom of the screen.
	        int panelH = sequence.getPageHeight() + 4
	                + nameBarHeight / 2;
	        int startY=GameController.screenHeight - panelH;
	        // A portrait is picked by exact name match, loaded into its static field on first use,
	        // and drawn at the left edge with its bottom touching the top of the panel; two
	        // branches share one image between two names.
	        if (speakerName != null)
            {
	            if ("刚泽".equals(speakerName)){
	            	if(iconArray[0]==null){
	            		iconArray[0]=DrawUtils.loadImageByType(GameConstants.imageNames[35], (byte) 5);
	            	}
	            	g.drawImage(iconArray[0], 0, GameController.screenHeight - panelH-iconArray[0].getHeight(), 0);
	            }
	            else if ("瑞恩利亚".equals(speakerName)){
	            	if(iconArray[1]==null){
	            		iconArray[1]=DrawUtils.loadImageByType(GameConstants.imageNames[36], (byte) 5);
	            	}
	            	g.drawImage(iconArray[1], 0, GameController.screenHeight - panelH-iconArray[1].getHeight(), 0);
	            }
	            else if ("坎兹".equals(speakerName)){
	            	if(iconArray[2]==null){
	            		iconArray[2]=DrawUtils.loadImageByType(GameConstants.imageNames[37], (byte) 5);
	            	}
	            	g.drawImage(iconArray[2], 0, GameController.screenHeight - panelH-iconArray[2].getHeight(), 0);
	            }
	            else if ("华雄".equals(speakerName)){
	            	if(null==portraitHua){
	            		portraitHua=DrawUtils.loadImageByType(GameConstants.imageNames[59], (byte) 5);
	            	}
	            	g.drawImage(portraitHua, 0, GameController.screenHeight - panelH-portraitHua.getHeight(), 0);
	            }
	            else if ("吕布".equals(speakerName)||"尹天豪".equals(speakerName)){
	            	if(null==frameImage){
	            		frameImage=DrawUtils.loadImageByType(GameConstants.imageNames[60], (byte) 5);
	            	}
	            	g.drawImage(frameImage, 0, GameController.screenHeight - panelH-frameImage.getHeight(), 0);
	            }
	            else if ("董卓".equals(speakerName)){
	            	if(null==arrowImage2){
	            		arrowImage2=DrawUtils.loadImageByType(GameConstants.imageNames[61], (byte) 5);
	            	}
	            	g.drawImage(arrowImage2, 0, GameController.screenHeight - panelH-arrowImage2.getHeight(), 0);
	            }
	            else if ("通天教主".equals(speakerName)||"？？？".equals(speakerName)){
	            	if(null==panelImage){
	            		panelImage=DrawUtils.loadImageByType(GameConstants.imageNames[64], (byte) 5);
	            	}
	            	g.drawImage(panelImage, 0, GameController.screenHeight - panelH-panelImage.getHeight(), 0);
	            }
            }
	            
	        // The text panel spans the full screen width along the bottom.
	        DrawUtils.drawPanel(g, panelBorderImage, null, 0,
	                GameController.screenHeight - panelH,
	                GameController.screenWidth, panelH);

	        // The portrait's right edge lines up with the screen's right edge.
	        if (speakerPortrait != null)
	        {
	            g.drawImage(speakerPortrait, GameController.screenWidth
	                    - speakerPortrait.getWidth(), GameController.screenHeight
	                    - 80 + speakerPortrait.getHeight(),
	                    0);
	        }

	        // The name tab is drawn on every page whatever the null check above found, so a
	        // dialogue needs speakerName set; the tab is the name width plus 62 pixels wide and
	        // sits one and a half font heights above the panel.
	        int minW = GameController.font.stringWidth(speakerName) + 2;
	        int speakerW = minW + 60;
	        DrawUtils.drawPanel(
	                g,
	                panelBorderImage,
	                null,
	                GameController.screenWidth - speakerW,
	                startY - GameController.fontHeight
	                        - GameController.fontHeight / 2,
	                minW + 60, GameController.fontHeight
	                        + GameController.fontHeight / 2);

	        // Assumes every character is cjkCharWidth wide: a two-character name with width 12
	        // starts at screenWidth - 54.
	        DrawUtils.drawOutlinedString(g, speakerName,
	                GameController.screenWidth - 30 - speakerName.length()
	                        * GameController.cjkCharWidth, startY
	                        - GameController.fontHeight
	                        - GameController.fontHeight / 4,
	                16777215, 0, (byte) 2);

            // Page text starts 10 pixels from the left, half a font height below the top of the
            // panel; the page cursor is drawn at a fixed offset from the bottom-right corner.
            sequence.drawPage(g, 10, startY + GameController.fontHeight / 2);
	        game.pageCursor.paintAndLoop(g, GameController.screenWidth - 20, GameController.screenHeight - 30);
        }
    }

    public void advanceSequence()
    {
        // Works only for manual paging; once skipForward wraps, it ends the dialogue the same way
        // the timed path does.
        if (sequence != null && animRepeatLimit == 0)
        {
            sequence.skipForward();
            if (sequence.wrapped)
            {
                sequence = null;
                speakerPortrait = null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }
    }

    public void skipSequence()
    {
        // Same ending as advanceSequence, but it steps with skipBack.
        if (sequence != null && animRepeatLimit == 0)
        {
            sequence.skipBack();
            if (sequence.wrapped)
            {
                sequence = null;
                speakerPortrait = null;
                HintManager.getInstance().checkReady();
                game.state=14;
            }
        }
    }

    /** Current width of the slide-in panel */
    public int slideX;
    /** Pager for the slide-in panel text */
    public TextPager slideSequence;

    /**
     * Draws the slide-in animation panel.
     * Panel opens from center, expanding horizontally until full width,
     * then renders the text pager.
     */
    public void drawSlideIn(Graphics g)
    {
        // The panel is centred and slideX wide; its top is 10 pixels above the centred text and it
        // is 30 pixels taller than a page.
        DrawUtils.drawPanel(g, panelBorderImage, null, (GameController.screenWidth - slideX) / 2,
                (GameController.screenHeight - slideSequence.getPageHeight()) / 2 - 10,
                slideX, slideSequence.getPageHeight() + 30);
        // Growth happens inside the draw call, one step per frame: with a 240-pixel screen it
        // grows by 48 a frame, and from 0 the fifth frame reaches 240, which draws the text.
        // slideX must be reset to replay the animation.
        slideX += GameController.screenWidth / 5;
        if (slideX >= GameController.screenWidth)
        {
            slideX = GameController.screenWidth;
            slideSequence.drawPage(g, 10, (GameController.screenHeight - slideSequence.getPageHeight()) / 2);
        }
    }
    
    
    
    /** Timer and duration for a delayed transition */
    public int waitTimer = 0;
    /**
     * A value above zero means a delayed transition is pending; zero means no wait is pending.
     */
    public int waitDuration = 0;
    

    /**
     * Advances the wait timer.
     * When the timer expires, resets it and calls endTransition().
     */
    public void updateWaitTimer()
    {
        // Uses the same damagePerTick / 8 scaling as updateSequence.
        waitTimer += GameController.damagePerTick / 8;
        if (waitDuration > 0 && waitTimer >= waitDuration)
        {
            // Both values are zeroed before endTransition runs, because endTransition proceeds
            // only when waitDuration is 0.
            waitTimer = 0;
            waitDuration = 0;
            endTransition();
        }
    }
    
    
    /**
     * Treated as three frames of equal height stacked vertically; the three bottom-corner helpers
     * each draw one of them.
     */
    static Image borderImage;
    
    
    /** Queue of text lines waiting to be scrolled (initial capacity 10) */
    public Vector textQueue = new Vector(10);

    // =====================================================================
    //  Transient — text display animation state
    // =====================================================================

    /** Current line being scrolled */
    private String currentText;
    /** Text scroll state: 1=expanding, 2=scrolling, 0=done/waiting */
    private byte textState;
    /** Height of the text panel */
    private final int lineHeight = GameController.font.getHeight() + 4;
    /** Half-width of the expanding panel (starts at 18, ends at 73) */
    private int textReveal;
    /** Horizontal scroll pixel counter */
    private int textScroll;
    
    /**
     * Enqueues a text line for scrolling display.
     * Skips if the text is already the current line.
     */
    public void enqueueText(String str)
    {
        // While currentText is null the new line starts at once, ahead of anything still queued; a
        // line equal to the one now showing is dropped, but lines equal to queued ones are queued
        // again.
        if (currentText == null)
        {
            startText(str);
        }
        else if (!currentText.equals(str))
        {
            textQueue.addElement(str);
        }
    }

    /**
     * Starts displaying a new text line.
     * Sets state=1 (expanding), resets reveal and scroll.
     */
    private void startText(String str)
    {
        // Copies the line and restarts the expansion from a half-width of 18 with no scroll.
        textState = 1;
        textReveal = 18;
        textScroll = 0;
        currentText = new String(str);
    }

    /**
     * Updates the text display animation.
     * State 1: expand width. State 2: scroll horizontally. State 0: dequeue next.
     */
    public void updateText()
    {
        // State 0 takes the oldest queued line first; state 1 widens the panel; state 2 scrolls
        // the text until it has passed through.
        switch (textState)
        {
            case 0:
                if (textQueue.size() > 0)
                {
                    startText((String)textQueue.elementAt(0));
                    textQueue.removeElementAt(0);
                }
                break;

            case 1:
                // From 18 the half-width goes 28, 38, 48, 58, 68, then snaps to 73 and switches to
                // scrolling, which takes six updates; 73 is half the 146-pixel panel.
                if (textReveal < 63)
                    textReveal += 10;
                else
                {
                    textReveal = 63 + 10;
                    textState = 2;
                }
                break;

            case 2:
                // Scrolls 6 pixels per update; for text 100 pixels wide the limit is 241, reached
                // on the 41st update, after which the line is cleared and the next queued one can
                // start.
                textScroll += 6;
                if (textScroll >= (GameController.font.stringWidth(currentText) + 146 - 5))
                {
                    textScroll = GameController.font.stringWidth(currentText) + 146 - 5;
                    textState = 0;
                    currentText = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the text display at Y=10 on the right side.
     * Panel expands in state 1, scrolls text in state 2.
     */
    public void drawText(Graphics g)
    {
        if (textState > 0)
        {
            // The panel stays centred on screenWidth - 73: a half-width of 18 draws it 36 wide
            // starting at screenWidth - 91.
            DrawUtils.drawPanel(g, panelBorderImage, null,
                    GameController.screenWidth - 146 + 73 - textReveal, 10,
                    textReveal << 1, lineHeight);

            if (textState == 2)
            {
                // The clip limits the text to the 141-pixel inner width so the scrolling string
                // stays inside the panel; it is then reset to the full screen, so any clip set
                // before this call is lost.
                g.setClip(GameController.screenWidth - 146 + 3,
                        10 + (lineHeight - GameController.font.getHeight() >> 1),
                        146 - 5, lineHeight);
                DrawUtils.drawColoredString(g, currentText, GameController.screenWidth - textScroll,
                        10 + (lineHeight - GameController.font.getHeight() >> 1),
                        -1, 0);
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            }
        }
    }
    
    /**
     * Draws the first third of the border image at the bottom-left corner.
     */
    public static void drawBottomLeft(Graphics g)
    {
        // With a border image 90 high, each third is 30 pixels and this draws rows 0 to 29 flush
        // with the bottom-left corner.
        DrawUtils.drawTransformedImage(g, borderImage, 0, 0,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE, 0,
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    /**
     * Draws the middle third of the border image at the bottom-right corner.
     */
    public static void drawMiddleRight(Graphics g)
    {
        // Draws rows from one third to two thirds of borderImage at the bottom-right;
        // drawBottomRight draws to the same spot, so whichever runs later covers the other.
        DrawUtils.drawTransformedImage(g, borderImage, 0,
                borderImage.getHeight() / 3,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE,
                GameController.screenWidth - borderImage.getWidth(),
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    /**
     * Draws the last third of the border image at the bottom-right corner.
     */
    public static void drawBottomRight(Graphics g)
    {
        // The source starts at two thirds of the image height, so any rows left over from the
        // integer division at the bottom are never drawn.
        DrawUtils.drawTransformedImage(g, borderImage, 0,
                borderImage.getHeight() / 3 * 2,
                borderImage.getWidth(), borderImage.getHeight() / 3,
                Sprite.TRANS_NONE,
                GameController.screenWidth - borderImage.getWidth(),
                GameController.screenHeight - borderImage.getHeight() / 3);
    }

    // =====================================================================
    //  Save menu
    // =====================================================================

    private Image bufferImage;
    /**
     * Only its top-left frameW by frameH area is drawn, centred at the top of the save panel.
     */
    public Image backgroundSheet;
    /**
     * A vertical sheet of rows cellH high; the main save view draws the row at menuIndex and the
     * alternate view draws row 8, each offset by ox and oy.
     */
    public Image bannerImage;
    private int panelX, panelY;
    /**
     * Static, so every instance shares the save panel size.
     */
    public static int panelW, panelH;
    int frameW, frameH, sheetW;
    int cellH;
    int ox, oy;
    /**
     * When true, both save views draw a no-save message over the panel.
     */
    private boolean saveEmpty = false;
    static Image panelBorderImage;
    /**
     * alternateMode means an overwrite is waiting for confirmation; alternateMode2 means the next
     * confirm saves; while either is set the slot cannot be changed.
     */
    private boolean alternateMode = false, alternateMode2 = false;
    public void drawSaveMenu(Graphics g)
    {
        // The buffered background is centred on screen before the panel and its decorations are
        // drawn over it.
        g.drawImage(bufferImage,
                (GameController.screenWidth - bufferImage.getWidth()) / 2,
                (GameController.screenHeight - bufferImage.getHeight()) / 2, 0);
        drawPanelFrame(g, panelX, panelY, panelW, panelH);
        DrawUtils.drawTransformedImage(g, backgroundSheet, 0, 0, frameW, frameH,
                Sprite.TRANS_NONE,
                panelX + (panelW - frameW) / 2, panelY);
        DrawUtils.drawTransformedImage(g, bannerImage, 0, cellH * menuIndex, sheetW, cellH,
                Sprite.TRANS_NONE,
                panelX + (panelW - frameW) / 2 + ox, panelY + oy);

        // Each of the three slots shows its noSaveMessages label, centred on the assumption of
        // cjkCharWidth per character: 4 characters at 12 in a 120-wide slot start 36 pixels in.
        for (int k = 0; k <= 2; k++)
        {
            drawPanelFrame(g, buttonRects2[k][0], buttonRects2[k][1],
                    buttonRects2[k][2], buttonRects2[k][3]);
            g.setColor(65535);
            g.drawString(GameConstants.noSaveMessages[k],
                    buttonRects2[k][0] + (buttonRects2[k][2]
                            - GameConstants.noSaveMessages[k].length() * GameController.cjkCharWidth) / 2,
                    buttonRects2[k][1] + (buttonRects2[k][3] - GameController.fontHeight) / 2,
                    0);
        }

        // game.saveSlot must stay between 0 and 2 because it indexes buttonRects2 directly; the
        // cursor sits 30 pixels left of and 10 pixels above the slot's bottom-right corner.
        cursor.paintAndLoop(g,
                buttonRects2[game.saveSlot][0] + buttonRects2[game.saveSlot][2] - 30,
                buttonRects2[game.saveSlot][1] + buttonRects2[game.saveSlot][3] - 10);
        drawBottomLeft(g);
        drawMiddleRight(g);

        if (saveEmpty)
        {
            g.setColor(16776960);
            drawPanelFrame(g, panelX, panelY, panelW, panelH);
            drawPanelFrame(g, panelX, panelY, panelW, panelH);
            g.drawString("存档点暂无存档",
                    panelX + (panelW - GameController.cjkCharWidth * 8) / 2,
                    panelY + (panelH - GameController.fontHeight) / 2,
                    0);
        }
    }

    /** Alternate save menu display mode */
    public void drawSaveMenuAlt(Graphics g)
    {
        // Same layout as drawSaveMenu but with no buffered background, a fixed banner row 8, and
        // labels moved 5 pixels to the right.
        drawPanelFrame(g, panelX, panelY, panelW, panelH);
        DrawUtils.drawTransformedImage(g, backgroundSheet, 0, 0, frameW, frameH,
                Sprite.TRANS_NONE,
                panelX + (panelW - frameW) / 2, panelY);
        DrawUtils.drawTransformedImage(g, bannerImage, 0, cellH * 8, sheetW, cellH,
                Sprite.TRANS_NONE,
                panelX + (panelW - frameW) / 2 + ox, panelY + oy);

        for (int k = 0; k <= 2; k++)
        {
            drawPanelFrame(g, buttonRects2[k][0], buttonRects2[k][1],
                    buttonRects2[k][2], buttonRects2[k][3]);
            g.setColor(65280);
            g.drawString(GameConstants.noSaveMessages[k],
                    buttonRects2[k][0] + (buttonRects2[k][2]
                            - GameConstants.noSaveMessages[k].length() * GameController.cjkCharWidth) / 2 + 5,
                    buttonRects2[k][1] + (buttonRects2[k][3] - GameController.fontHeight) / 2,
                    0);
        }

        cursor.paintAndLoop(g,
                buttonRects2[game.saveSlot][0] + buttonRects2[game.saveSlot][2] - 30,
                buttonRects2[game.saveSlot][1] + buttonRects2[game.saveSlot][3] - 10);
        drawBottomLeft(g);
        drawMiddleRight(g);

        if (saveEmpty)
        {
            drawPanelFrame(g, panelX, panelY, panelW, panelH);
            drawPanelFrame(g, panelX, panelY, panelW, panelH);
            g.drawString("些存档点暂无存档",
                    panelX + (panelW - GameController.cjkCharWidth * 8) / 2,
                    panelY + (panelH - GameController.fontHeight) / 2,
                    0);
        }
    }

    /**
     * Pointer input for the save menu.
     */
    private void handleMenuPointer(int x, int y)
    {
        // Slot rectangles are tested only while no confirmation is pending; the control rectangles
        // below are tested afterwards on their own, so one touch can both pick a slot and press a
        // control.
        if (!alternateMode && !alternateMode2)
        {
            if (isTouched(x, y, buttonRects2[0]))
            {
                game.saveSlot = 0;
            }
            else if (isTouched(x, y, buttonRects2[1]))
            {
                game.saveSlot = 1;
            }
            else if (isTouched(x, y, buttonRects2[2]))
            {
                game.saveSlot = 2;
            }
        }

        if (isTouched(x, y, buttonRects[0]))
        {
            // Slot stepping clamps at 0 and 2 rather than wrapping, unlike navigateMenu.
            if (game.saveSlot <= 0)
                game.saveSlot = 0;
            else
                game.saveSlot--;
        }
        else if (isTouched(x, y, buttonRects[1]))
        {
            if (game.saveSlot >= 2)
                game.saveSlot = 2;
            else
                game.saveSlot++;
        }
        else if (isTouched(x, y, buttonRects[4]))
        {
            // Confirm/Save
            if (alternateMode2)
            {
                // The save labels the slot with the current map name and marks it used before
                // writing the save, then clears the flag and returns to state 22.
                GameConstants.noSaveMessages[game.saveSlot] = MapManager.currentMapName;
                game.saveSlotUsed[game.saveSlot] = true;
                game.saveGame();
                alternateMode2 = false;
                game.setState((short) 22);
                return;
            }
            if (alternateMode)
            {
                alternateMode2 = true;
                alternateMode = false;
                return;
            }
            if (!game.saveSlotUsed[game.saveSlot])
            {
                // Empty slot: one more confirm saves
                alternateMode2 = true;
            }
            else
            {
                // Occupied slot: confirm overwrite first
                alternateMode = true;
            }
        }
        else if (isTouched(x, y, buttonRects[5]))
        {
            // Cancel
            alternateMode = false;
            alternateMode2 = false;
            // Both flags are cleared before leaving, so the next visit starts with no confirmation
            // pending.
            game.setState((short) 22);
        }
    }

    /** Keyboard equivalent of handleMenuPointer */
    private void handleMenuKey(int keyCode)
    {
        // Up and select move the slot with clamping only while no confirmation is pending.
        if (InputHandler.isUpKey(keyCode, false))
        {
            if (!alternateMode && !alternateMode2)
            {
                if (game.saveSlot <= 0)
                    game.saveSlot = 0;
                else
                    game.saveSlot--;
            }
        }
        else if (InputHandler.isSelectKey(keyCode, false))
        {
            if (!alternateMode && !alternateMode2)
            {
                if (game.saveSlot >= 2)
                    game.saveSlot = 2;
                else
                    game.saveSlot++;
            }
        }
        else if (InputHandler.isFireKey(keyCode, false) || InputHandler.isSoftLeftKey(keyCode, false))
        {
            // Fire and soft-left act the same; with either flag set the next press saves, so by
            // key both empty and occupied slots save on the second press.
            if (alternateMode2 || alternateMode)
            {
                GameConstants.noSaveMessages[game.saveSlot] = MapManager.currentMapName;
                game.saveSlotUsed[game.saveSlot] = true;
                game.saveGame();
                game.setState((short) 22);
                alternateMode = false;
                alternateMode2 = false;
                return;
            }
            if (!game.saveSlotUsed[game.saveSlot])
            {
                alternateMode2 = true;
            }
            else
            {
                alternateMode = true;
            }
        }
        else if (InputHandler.isSoftRightKey(keyCode, false))
        {
            // Soft-right cancels any pending confirmation and returns to state 22.
            alternateMode = false;
            alternateMode2 = false;
            game.setState((short) 22);
        }
    }

}

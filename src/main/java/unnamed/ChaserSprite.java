/*
 * Actor whose per-frame update branches on actorType. Types 8 and 9 react when the hero overlaps
 * them by switching animation sequence and passing their tag to HintManager, as a toast or as a
 * script to load after opening a chest slot. Types 4 and 6 publish their tag as
 * HintManager.pendingText while the hero overlaps, and paint then centres a shared overlay icon on
 * the sprite. Type 16 wanders inside a box around its construction point, pulls toward the hero
 * once the hero enters that box, and hands control to the talk screen on contact. Type 13 patrols
 * a straight leg and back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChaserSprite extends Actor {
    /**
     * Edge flag for tryGrab: set on the first overlapping frame and cleared once the hero leaves,
     * so pendingText is claimed once per contact.
     */
    private boolean grabbed = false;
    /**
     * queueTask fills this from index 1 upward; index 0 is never written.
     */
    public short[] taskQueue;
    private short taskCount;
    /**
     * Distance covered on the current patrol leg for type 13, kept between 0 and patrolLength.
     */
    private short progress;
    /**
     * Per-frame step kept between frames; several branches move with it before recomputing it, so
     * a move can use the previous frame's value.
     */
    private int velX;
    private int velY;
    private int moveDir;
    /**
     * Margin around the home point: the home box spans homeX - 80 to homeX + width + 80, and
     * likewise vertically.
     */
    private final int range = 80;
    private int homeX;
    private int homeY;
    /**
     * Consecutive wander steps taken in one direction; at 10 a new direction is picked.
     */
    private int retryCount = 0;


    public int slotIndex;


    /**
     * Hurt bounds of the first frame of this sprite and of the overlay; paint uses both to centre
     * the overlay.
     */
    Rect ownBounds = null;
    Rect grabBounds = null;
    /**
     * Same object as MapManager.taskIcon at construction, so its setSequence call in paint acts on
     * that shared instance.
     */
    private SpriteAnimation overlay;

    public ChaserSprite(int id, ItemData item, int x, int y) {
        super(id, item, x, y, (byte) 4);
        setSpeed(2);

        // The returned instance is discarded; the call runs before the static taskIcon is read.
        MapManager.getInstance();
        overlay = MapManager.taskIcon;
        ownBounds = sprite.frames[0].hurtBounds;
        grabBounds = overlay.sprite.frames[0].hurtBounds;
        // The starting anchor becomes home, the centre of the wander box and the point
        // resetPosition returns to.
        homeX = anchorX;
        homeY = anchorY;
    }


    /**
     * A hidden actor is reset to home only while isInView returns false for the camera area grown
     * by 25, so it does not reappear while still on screen; the returned visible reflects that
     * reset.
     */
    public boolean isActive() {
        if (!visible) {
            if (isInView(MapManager.cameraX - 25,
                    MapManager.cameraY - 25, MapManager.viewRight + 25, MapManager.viewBottom + 25)) {
            } else {
                resetPosition();
            }
        }
        return visible;
    }


    public void resetPosition() {
        anchorX = homeX;
        anchorY = homeY;
        visible = true;
        hp = maxHp;
        stopped = false;
        state = 0;
        // Re-applies the current facing after state is cleared.
        setDirection(direction);
    }

    public void update() {
        int frame = nextFrame();
        updateState(frame);
        switch (actorType) {

            case 9:
                // tryClaim has already stored tag as pendingScript, which is loaded and then
                // cleared below, so the claim must come first.
                if (tryClaim()) {
                    setSequence((byte) 1);
                    MapManager.getInstance().openChest(slotIndex);


                    HintManager.parser.loadScriptFile(HintManager.getInstance().pendingScript);
                    HintManager.getInstance().pendingScript = null;
                }
                break;
            case 8:
                if (overlaps(MapManager.hero) && sequenceIndex == 0) {
                    setSequence((byte) 1);
                }


                // A frame of -1 from nextFrame while on sequence 1 triggers the toast.
                if (sequenceIndex == 1 && frame == -1) {
                    HintManager.getInstance().showToast(tag);
                }
                break;
            case 6:
                // The grab result is not used here; tryGrab's effect on pendingText is what
                // matters.
                tryGrab();
                break;
            case 4:
                tryGrab();
                break;


            case 16://寻
                switch (appliedState) {
                    case 0://初始化
                        // Picks a first wander direction from 4 to 7 (randomInRange leaves out its
                        // upper bound).
                        moveDir = (byte) DrawUtils.randomInRange(4, 8);
                        setSpeed(5);
                        startMoving();
                        break;

                    case 1://开寻
                        setSpeed(5);
                        // Outside the home box the actor does not step; its anchor is clamped to
                        // home ± 80, e.g. homeY 100 and anchorY 250 give 180.
                        if (!isInsideHome()) {
                            if (anchorY > homeY + range) anchorY = homeY + range;
                            if (anchorY < homeY - range) anchorY = homeY - range;
                            if (anchorX < homeX - range) anchorX = homeX - range;
                            if (anchorX > homeX + range) anchorX = homeX + range;
                        } else {
                            // Each direction keeps stepping until the actor passes that side of
                            // the box or 10 steps are taken; then another direction is drawn, and
                            // cases 5 and 6 redraw until the result differs.
                            switch (moveDir) {
                                case 4:

                                    if (anchorY < (homeY - range) || retryCount >= 10) {
                                        moveDir = (byte) DrawUtils.randomInRange(5, 8);
                                        retryCount = 0;
                                    } else {
                                        sequenceIndex = 4;
                                        velX = 0;
                                        velY = -speed;
                                        retryCount++;
                                    }
                                    break;
                                case 5:

                                    if (anchorY > (homeY + range) || retryCount >= 10) {
                                        while (moveDir == 5)
                                            moveDir = (byte) DrawUtils.randomInRange(4, 8);

                                        retryCount = 0;
                                    } else {
                                        sequenceIndex = 5;
                                        velX = 0;
                                        velY = +speed;
                                        retryCount++;
                                    }
                                    break;
                                case 6:

                                    if (anchorX < (homeX - range) || retryCount >= 10) {
                                        while (moveDir == 6)
                                            moveDir = (byte) DrawUtils.randomInRange(4, 8);
                                        retryCount = 0;
                                    } else {
                                        sequenceIndex = 6;
                                        velX = -speed;
                                        velY = 0;
                                        retryCount++;
                                    }
                                    break;
                                case 7:
                                    // Set before the check, so sequence 7 is applied even on the
                                    // frame the direction changes.
                                    sequenceIndex = 7;

                                    if (anchorX > (homeX + range) || retryCount >= 10) {
                                        // Upper bound 7 here, unlike the other cases, so the new
                                        // pick stays within 4 to 6.
                                        moveDir = (byte) DrawUtils.randomInRange(4, 7);
                                        retryCount = 0;
                                    } else {
                                        velX = +speed;
                                        velY = 0;
                                        retryCount++;
                                    }
                                    break;
                            }
                            // On a frame that only picks a new direction, velX and velY still hold
                            // the last step, so the old direction moves once more.
                            moveOrTurn(velX, velY);
                        }
                        // Tests the hero, not this actor, against the home box; a hit switches to
                        // the pull state.
                        if (isTouchingTarget()) {
                            startPull();
                        }
                        break;

                    case 2:
                        // Contact uses current-frame hurt bounds; appliedState 3 hides the actor
                        // on the next update.
                        if (touches(MapManager.hero)) {//如果碰到英雄
                            GameController game = GameController.getInstance();
                            game.setState((short) 32);
                            MapManager.hero.stopMoving();
                            game.talkScreen.setState((byte) 0);
                            appliedState = (byte) 3;
                            System.out.println("touched");
                        }
                        // Pulling continues only while the hero stays inside the home box;
                        // otherwise the actor stops.
                        if (isTouchingTarget()) {
                            if (!isInsideHome()) {
                                stopMoving();
                            } else {
                                int tx, ty;
                                // tx and ty run from hero to chaser, so the negated velocities
                                // below move toward the hero. For example tx 50 gives 50 / 8 = 6,
                                // tx -15 gives -7, tx 5 closes the gap in one step, and tx 300
                                // gives 15.
                                tx = anchorX - MapManager.hero.anchorX;
                                ty = anchorY - MapManager.hero.anchorY;
                                // 距离越远,每步靠近的比例越小
                                if (tx < 100 && tx > -100) {
                                    if (tx < 80 && tx > -80) {
                                        if (tx < 60 && tx > -60) {
                                            if (tx < 40 && tx > -40) {
                                                if (tx < 20 && tx > -20) {
                                                    if (tx < 10 && tx > -10) {
                                                        velX = tx;
                                                    } else velX = tx / 2;
                                                } else velX = tx / 4;
                                            } else velX = tx / 8;
                                        } else velX = tx / 12;
                                    } else velX = tx / 16;
                                } else velX = tx / 20;

                                if (ty < 100 && ty > -100) {
                                    if (ty < 80 && ty > -80) {
                                        if (ty < 60 && ty > -60) {
                                            if (ty < 40 && ty > -40) {
                                                if (ty < 20 && ty > -20) {
                                                    if (ty < 10 && ty > -10) {
                                                        velY = ty;
                                                    } else velY = ty / 2;
                                                } else velY = ty / 4;
                                            } else velY = ty / 8;
                                        } else velY = ty / 12;
                                    } else velY = ty / 16;
                                } else velY = ty / 20;
                            }

                            // Runs after stopMoving as well, with the previous frame's velocities,
                            // when the chaser has left the box.
                            moveOrTurn(-velX, -velY);
                        } else stopMoving();
                        break;
                    case 3:
                        // Once hidden, isActive resets the actor to home when it is out of view.
                        visible = false;
                        break;
                }
                break;


            case 13:
                switch (appliedState) {
                    case 0:

                        // Starts moving only if a step by the current velocity would not collide
                        // with the hero.
                        if (!collidesWith(MapManager.hero, velX, velY)) {
                            startMoving();
                        }
                        break;


                    case 1:
                        if (intersectsActor(MapManager.hero)) {
                            stopMoving();
                            break;
                        }
                        // Moves with the velocity from the last frame; the switch below sets the
                        // velocity for the next one.
                        moveOrTurn(velX, velY);


                        // Patrols back and forth: progress climbs to patrolLength on 4
                        // or 6, then falls to 0 on 5 or 7, flipping direction at each end.
                        switch (direction) {
                            // For example, with speed 5 and patrolLength 12, progress goes 5, 10,
                            // 15, is clamped to 12, and the facing flips to 5.
                            case 4:

                                velX = 0;
                                velY = -speed;
                                progress += speed;
                                if (progress >= patrolLength) {
                                    progress = (short) patrolLength;
                                    setDirection((byte) 5);
                                }
                                break;
                            case 5:
                                velX = 0;
                                velY = speed;
                                progress -= speed;
                                if (progress <= 0) {
                                    progress = 0;
                                    setDirection((byte) 4);
                                }
                                break;
                            case 6:

                                velX = -speed;
                                velY = 0;
                                progress += speed;
                                if (progress >= patrolLength) {
                                    progress = (short) patrolLength;
                                    setDirection((byte) 7);
                                }
                                break;
                            case 7:

                                velX = speed;
                                velY = 0;
                                progress -= speed;
                                if (progress <= 0) {
                                    progress = 0;
                                    setDirection((byte) 6);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Only type 6 queues tasks. The check runs before allocation, so taskCount peaks at 9 and
     * holds nine ids at indices 1 to 9; a tenth is logged and dropped.
     */
    public void queueTask(short taskId) {
        if (actorType == 6) {
            if ((taskCount + 1) >= 10) {
                System.out.println("任务太多,加载失败");
                return;
            }
            if (taskQueue == null) {
                taskQueue = new short[10];
                taskCount = 0;
            }
            taskCount++;
            taskQueue[taskCount] = taskId;
        }
    }

    /**
     * Returns true only on the first overlapping frame. On leaving, pendingText is cleared only if
     * it still refers to this actor's tag (compared with ==), so another actor's text is left
     * alone.
     */
    private boolean tryGrab() {
        if (intersectsActor(MapManager.hero)) {
            if (!grabbed) {
                grabbed = true;
                HintManager.getInstance().pendingText = tag;
                return true;
            }
        } else {
            grabbed = false;
            if (HintManager.getInstance().pendingText == tag)
                HintManager.getInstance().pendingText = null;//只清除自己
        }
        return false;
    }

    /**
     * Side effect: stores tag as pendingScript whenever it returns true, i.e. the hero overlaps
     * and sequenceIndex is 0.
     */
    private boolean tryClaim() {
        if ((intersectsActor(MapManager.hero)) && sequenceIndex == 0) {
            HintManager.getInstance().pendingScript = tag;
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        paintAt(g, anchorX - MapManager.cameraX, anchorY - MapManager.cameraY);
        // pendingText may belong to any actor; the overlay needs this actor grabbed and some text
        // pending.
        if (grabbed && HintManager.getInstance().pendingText != null) {
            overlay.setSequence((byte) 0);

            // Centres the overlay's hurt box on this sprite's hurt box. For example, own x 0 and
            // width 32 with overlay x 4 and width 16 give dx = 0 - 4 + 8 = 4, placing the overlay
            // box at 8 to 24 inside 0 to 32.
            int dx = ownBounds.x - grabBounds.x + (ownBounds.width - grabBounds.width) / 2;
            int dy = ownBounds.y - grabBounds.y + (ownBounds.height - grabBounds.height) / 2;

            overlay.paintAt(g, anchorX - MapManager.cameraX + dx, anchorY - MapManager.cameraY + dy);
        }
    }

    private boolean isTouchingTarget() {
        // Home box for homeX 200 and width 16 spans x 120 to 296; the hero's anchor rect is tested
        // against it.
        return DrawUtils.rectsIntersect(MapManager.hero.anchorX, MapManager.hero.anchorY, MapManager.hero.width, MapManager.hero.height, homeX - range, homeY - range, width + range * 2, height + range * 2);
    }

    /**
     * Same box as isTouchingTarget, tested against this actor's current rect.
     */
    private boolean isInsideHome() {
        return DrawUtils.rectsIntersect(anchorX, anchorY, width, height, homeX - range, homeY - range, width + range * 2, height + range * 2);
    }

    /**
     * Copies only directions 4 to 7 into animIndex; any other facing leaves the previous animIndex
     * in place.
     */
    private void startPull() {
        switch (direction) {
            case 4:
                animIndex = 4;
                break;
            case 5:
                animIndex = 5;
                break;
            case 6:
                animIndex = 6;
                break;
            case 7:
                animIndex = 7;
                break;
        }
        // Sets both appliedState and state to 2, the value update reads to take the pull branch.
        appliedState = 2;
        state = 2;
        setSequence(animIndex);
    }

    /**
     * Collision uses the hurtBounds of each actor's current frame, offset by their positions.
     */
    public boolean touches(Actor other) {
        return DrawUtils.rectsOverlap(other.anchorX, other.anchorY, other.sprite.frames[other.frameId].hurtBounds, anchorX, anchorY, sprite.frames[frameId].hurtBounds);
    }
}

/*
 * Holds the loaded tile map, the list of scene objects, the camera and the party roles, and shares
 * them through static fields and a single instance that getInstance creates once and initialises
 * with initState. In normal play updateAll updates each active object, gathers those near the view
 * into visibleObjects, lets them react to the map and then recenters the camera on the hero and
 * checks for a tile hint. During scripted movement stepCamera and stepNpcMove instead use
 * collectVisible, which only advances animation, and move the camera themselves. render then
 * paints the map, the visible actors ordered by their y anchor, text and any flash. Chest flags
 * are kept in a byte array that is written to and read from save streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MapManager {
    public TileMap map;
    public static GameController screen;
    private static MapManager instance;
    public static byte roleCount;
    public static SavedSprite hero;
    public static RoleData[] activeRoles;
    public static RoleData[] roles;
    public static final int[][][][] neighborOffsets;
    public static final int[] bitValues;
    public static int cameraX;
    public static int cameraY;
    public static int viewRight;
    public static int viewBottom;
    public static int viewLeft;
    public static int viewTop;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Fixed capacity of 255; addObject ignores anything past that, and removed entries leave null
     * slots that every loop skips.
     */
    public Scene[] objects = new Scene[255];
    /**
     * Rebuilt on each update pass from index 0 up to collectCount, then visibleCount is set to
     * that count.
     */
    public Scene[] visibleObjects = new Scene[255];
    /**
     * Holds the layer 1 actors of the current frame so they can be painted after everything else.
     */
    public Scene[] drawQueue = new Scene[255];
    public int drawCount;
    /**
     * Slots 0 to objectCount - 1 are scanned; it only drops when the last slot is removed, so it
     * can count null holes.
     */
    int objectCount;
    public int visibleCount;
    private int collectCount;
    /**
     * Not read by any code in this class.
     */
    int bufferIndex;
    public int[] tempBuffer = new int[64];
    public static String currentMapName;
    public final static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Vector labels = new Vector(5);
    /**
     * Tile of the hero's centre at the last hint check; -1 forces the next check to count as a new
     * tile.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * Scenes kept outside the objects array; updateAll updates them only while they stay near the
     * view and removes them under the key given by getResult.
     */
    Hashtable cachedObjects = new Hashtable();
    /**
     * 0 selects the clamped linear camera move of startLinearMove, 1 the fixed step count of
     * startTimedMove.
     */
    public byte moveMode;
    public int stepX;
    public int stepY;
    /**
     * While true, centerCameraOn leaves the camera alone, so a scripted pan is not undone by the
     * hero follow.
     */
    public boolean cameraLocked;
    public int targetX;
    public int targetY;
    public int startX;
    public int startY;
    public int stepIndex;
    public int stepCount;
    public Actor npcMover;
    public int moveDistance;
    public int movedDistance;
    public int flashTimer;
    public int flashDuration;
    public static SpriteAnimation taskIcon = new SpriteAnimation("task2_icon", new String[] { "task2_icon" });
    public boolean needsRedraw;
    int tickCounter;
    /**
     * One flag per chest: 0 means closed, any other value means opened.
     */
    public byte[] chests;

    public static MapManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (MapManager.instance == null) {
            createInstance();
        }
        return MapManager.instance;
    }

    private static void initState() {
        // Only built when absent, so flags already filled by readChests are not reset here.
        if (MapManager.instance.chests == null) {
            MapManager.instance.chests = new byte[40];
            for (int i = 0; i < 40; ++i)
                MapManager.instance.chests[i] = 0;
        }
        // The view starts at the origin and spans the whole screen.
        MapManager.screen = GameController.getInstance();
        MapManager.viewLeft = 0;
        MapManager.viewTop = 0;
        MapManager.viewWidth = GameController.screenWidth;
        MapManager.viewHeight = GameController.screenHeight;
        MapManager.cameraX = 0;
        MapManager.cameraY = 0;
        MapManager.viewRight = GameController.screenWidth;
        MapManager.viewBottom = GameController.screenHeight;
        initRoles();
    }

    private static void createInstance() {
        MapManager.instance = new MapManager();
        initState();
    }

    public void unloadMap() {
        // The map is refreshed before the shared TileMap state, while updateMap runs the same pair
        // in the opposite order.
        this.map.clearCache();
        TileMap.unloadImages();
    }

    public static void updateMap() {
        TileMap.reloadImages();
        MapManager.instance.map.refreshCache();
    }

    public void releaseSprites() {
        // Each non-null entry is cast to Actor, so only actors may be stored in objects.
        for (int i = 0; i < this.objectCount; ++i) {
            Scene entry = this.objects[i];
            if (entry != null) {
                ((Actor) entry).releaseSprite();
            }
        }
        GameConstants.clearCache();
    }

    public void refreshObjects() {
        for (int i = 0; i < this.objectCount; ++i) {
            Scene entry = this.objects[i];
            if (entry != null) {
                final Actor actor = (Actor) entry;
                // Reloads the sprite from the action and image files the actor kept, the
                // counterpart of releaseSprites, and marks the view for a redraw.
                actor.load(actor.spriteInfo.action, actor.spriteInfo.imageFiles);
            }
        }
        this.needsRedraw = true;
    }

    /**
     * Always returns true. The first call builds the TileMap and later calls reload into it. Music
     * is picked from currentMapName, so that name must be set before this runs, and an unlisted
     * name leaves the current track playing.
     */
    public boolean loadMap(final String mapFileName) {
        if (this.map == null) {
            this.map = new TileMap(mapFileName, GameController.screenWidth, GameController.screenHeight, true);
        } else {
            this.map.loadFromResource(mapFileName, true);
        }
        // With sound turned off no track is started or changed; otherwise each group of listed map
        // names selects one of five tracks.
        if (GameConfig.soundOn) {
            if ("幽暗之境".equals(MapManager.currentMapName) || "圣殿教堂".equals(MapManager.currentMapName) || "地底一层".equals(MapManager.currentMapName) || "诺温废墟".equals(MapManager.currentMapName) || "礼拜广场".equals(MapManager.currentMapName)) {
                MapManager.screen.playMusic("/music/kongbu.mid");
            } else if ("圣城外围".equals(MapManager.currentMapName)) {
                MapManager.screen.playMusic("/music/zhandou.mid");
            } else if ("圣城伊尔丁".equals(MapManager.currentMapName) || "野外一".equals(MapManager.currentMapName) || "维塔镇郊野".equals(MapManager.currentMapName)) {
                MapManager.screen.playMusic("/music/beijing.mid");
            } else if ("维塔镇".equals(MapManager.currentMapName) || "迷失洞穴一层".equals(MapManager.currentMapName) || "迷失洞穴二层".equals(MapManager.currentMapName) || "迷失洞穴三层".equals(MapManager.currentMapName)) {
                MapManager.screen.playMusic("/music/chengzhen.mid");
            } else if ("废墟走廊".equals(MapManager.currentMapName) || "幽暗之门".equals(MapManager.currentMapName) || "境地深处".equals(MapManager.currentMapName) || "幽暗禁地".equals(MapManager.currentMapName)) {
                MapManager.screen.playMusic("/music/dixiacheng.mid");
            }
        }
        return true;
    }

    public void render(final Graphics g) {
        // Tiles are drawn first, then the clip is reset to the whole screen whatever drawMap left,
        // so actors, map overlays, text and flash all paint on top.
        this.map.drawMap(g, 0, 0);
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        this.drawSprites(g);
        this.map.drawSprites(g, 0, 0);
        MenuPanel.getInstance().drawText(g);
        this.drawFlash(g);
    }

    /**
     * Fills the view white on every second frame while flashDuration is set. For example, a
     * duration of 6 flashes on ticks 2, 4 and 6 and then resets both counters.
     */
    private void drawFlash(final Graphics g) {
        if (this.flashDuration > 0) {
            this.flashTimer++;
            if (this.flashTimer % 2 == 0) {
                final int oldColor = g.getColor();
                g.setColor(16777215);
                g.fillRect(0, 0, MapManager.viewWidth, MapManager.viewHeight);
                g.setColor(oldColor);
            }
            if (this.flashTimer >= this.flashDuration) {
                this.flashDuration = (this.flashTimer = 0);
            }
        }
    }

    public Actor findObject(final int targetMapId) {
        // Searching from the end means the most recently added actor with that id is found when
        // several share it.
        for (int i = this.objectCount - 1; i >= 0; --i) {
            final Actor object = (Actor) this.objects[i];
            if (object != null && object.mapId == targetMapId) {
                return object;
            }
        }
        return null;
    }

    public void removeByMapId(final int mapId) {
        for (int i = this.objectCount - 1; i >= 0; --i) {
            final Actor actor = (Actor) this.objects[i];
            if (actor != null && actor.mapId == mapId) {
                // Only the first match from the end is removed; if none matches a message is
                // printed instead.
                this.removeObjectAt(i);
                return;
            }
        }
        System.out.println("删除失败<<<<没有找到   mapid  为 " + mapId);
    }

    /**
     * Applies the HP factor to every type 3 actor of the given kind. Type 11 actors only log a
     * message.
     */
    public void setMonsterHpFactor(final int kind, final int factor) {
        // Every matching actor is handled, not only the first.
        for (int i = this.objectCount - 1; i >= 0; --i) {
            final Actor actor = (Actor) this.objects[i];
            if (actor != null && actor.kind == kind) {
                if (actor.actorType == 3) {
                    ((MonsterActor) actor).hpFactor = factor;
                    ((MonsterActor) actor).resetHp();
                } else if (actor.actorType == 11) {
                    System.out.println("boss 没有初始");
                }
            }
        }
    }

    private void drawSprites(final Graphics g) {
        this.drawCount = 0;
        // layer -1 is drawn first, layer 1 is queued and drawn last
        for (int i = 0; i < this.visibleCount; ++i) {
            final Actor actor = (Actor) this.visibleObjects[i];
            if (actor != null) {
                // Actors must report isReady to be drawn in either layer.
                if (actor.drawLayer == -1 && actor.isReady()) {
                    actor.paint(g);
                }
                if (actor.drawLayer == 1 && actor.isReady()) {
                    this.drawQueue[this.drawCount] = actor;
                    ++this.drawCount;
                }
            }
        }
        // selection sort by y while drawing, so lower objects overlap higher ones
        for (int i = 0; i < this.visibleCount; ++i) {
            Actor obj = (Actor) this.visibleObjects[i];
            // Type 14 actors neither take part in the ordering nor get painted in this pass.
            if (obj != null && obj.actorType != 14) {
                int minY = obj.anchorY;
                int minIdx = i;
                if (obj != null && obj.isReady()) {
                    for (int j = i + 1; j < this.visibleCount; ++j) {
                        final Actor objJ = (Actor) this.visibleObjects[j];
                        if (objJ != null && objJ.actorType != 14 && objJ.anchorY < minY) {
                            minY = objJ.anchorY;
                            minIdx = j;
                        }
                    }
                    // The swap is done in visibleObjects itself, so the array stays sorted for the
                    // next frame and the next sort has little to move.
                    if (minIdx != i) {
                        this.visibleObjects[i] = this.visibleObjects[minIdx];
                        this.visibleObjects[minIdx] = obj;
                    }
                    ((Actor) this.visibleObjects[i]).paint(g);
                }
            }
        }
        // The queued layer 1 actors are painted last, over the y-sorted ones, each checked again
        // with isReady.
        for (int i = 0; i < this.drawCount; ++i) {
            if (this.drawQueue[i].isReady()) {
                this.drawQueue[i].paint(g);
            }
        }
    }

    /**
     * Used while the camera or an NPC is moved by script: objects only advance their animation
     * frame and queued state instead of running a full update, and nothing recenters the camera.
     */
    public void collectVisible() {
        this.collectCount = 0;
        for (int i = 0; i < this.objectCount; ++i) {
            final Scene entry = this.objects[i];
            if (entry != null && entry.isActive()) {
                final int frame = ((Actor) entry).nextFrame();
                ((Actor) entry).updateState(frame);
                ((Actor) entry).consumeQueued(frame);
                // The area tested is widened by 50 pixels on every side, so objects just outside
                // the view are still gathered and do not pop in at the edge.
                if (entry.isInView(MapManager.cameraX - 50, MapManager.cameraY - 50, MapManager.viewRight + 50, MapManager.viewBottom + 50)) {
                    this.addVisible(entry);
                }
                entry.finishUpdate();
            }
        }
        // visibleCount is only set after the pass, so drawSprites never sees a half-built list.
        this.visibleCount = this.collectCount;
        MenuPanel.getInstance().updateText();
    }

    public void updateAll() {
        this.collectCount = 0;
        for (int i = 0; i < this.objectCount; ++i) {
            final Scene entry = this.objects[i];
            // Inactive objects are neither updated nor drawn.
            if (entry != null && entry.isActive()) {
                entry.update();
                if (entry.isInView(MapManager.cameraX - 50, MapManager.cameraY - 50, MapManager.viewRight + 50, MapManager.viewBottom + 50)) {
                    this.addVisible(entry);
                }
            }
        }
        // cached objects are dropped once they leave the checked area
        Enumeration e = this.cachedObjects.elements();
        while (e.hasMoreElements()) {
            final Scene entry2 = (Scene) e.nextElement();
            if (!entry2.isInView(MapManager.cameraX - 50, MapManager.cameraY - 50, MapManager.viewRight + 50, MapManager.viewBottom + 50)) {
                // A cached scene leaves the cache once it is outside the widened area; the ones
                // that stay are updated and drawn like normal objects.
                this.cachedObjects.remove(entry2.getResult());
            } else {
                entry2.update();
                this.addVisible(entry2);
                entry2.finishUpdate();
            }
        }
        this.visibleCount = this.collectCount;
        // This second pass runs after every object has moved, so enter sees the map with this
        // frame's positions.
        for (int j = 0; j < this.objectCount; ++j) {
            final Scene entry3 = this.objects[j];
            if (entry3 != null && entry3.isActive()) {
                entry3.enter(this.map);
                entry3.finishUpdate();
            }
        }
        // The camera follows the hero only after all updates, then the hero's new tile is checked
        // for a hint.
        this.centerOnHero();
        this.updateHintAt();
        MenuPanel.getInstance().updateText();
    }

    public void addVisible(final Scene entry) {
        // No bounds check here; collectCount is reset to 0 at the start of each pass.
        this.visibleObjects[this.collectCount] = entry;
        ++this.collectCount;
    }

    public void addObject(final Scene entry) {
        if (this.objectCount >= 255) {
            return;
        }
        this.objects[this.objectCount] = entry;
        ++this.objectCount;
    }

    public void removeObjectAt(final int index) {
        this.objects[index] = null;
        // Removing a middle slot only leaves a null hole; objectCount shrinks only when the last
        // slot is removed.
        if (index == this.objectCount - 1) {
            --this.objectCount;
        }
    }

    public void clearObjects() {
        for (int i = this.objectCount - 1; i >= 0; --i) {
            final Actor actor = (Actor) this.objects[i];
            // Type 0 actors are not released, yet every slot is still cleared and the count reset
            // to 0.
            if (actor != null && actor.actorType != 0) {
                actor.release();
            }
            this.objects[i] = null;
        }
        this.objectCount = 0;
    }

    public void clearVisible() {
        for (int i = this.visibleCount - 1; i >= 0; --i) {
            this.visibleObjects[i] = null;
        }
        this.visibleCount = 0;
    }

    public void clearLabels() {
        this.labels.removeAllElements();
    }

    public void resetState() {
        this.clearObjects();
        this.clearVisible();
        this.clearLabels();
        // Setting -1 makes the hero's current tile count as new, so a label on the starting tile
        // is shown on the next check.
        this.lastTileX = -1;
        this.lastTileY = -1;
        // The hero is put back as the first object and set moving with its current direction and a
        // second argument of 0.
        this.addObject(MapManager.hero);
        MapManager.hero.setDirectionAndMove(MapManager.hero.direction, (byte) 0);
        HintManager.getInstance().pendingText = null;
        GameConstants.clearCache();
    }

    public String findLabel(final int x, final int y) {
        // Labels are compared by tile column and row; the first match wins.
        for (int i = 0; i < this.labels.size(); ++i) {
            final Hotspot entry = (Hotspot) this.labels.elementAt(i);
            if (entry.x == x && entry.y == y) {
                return entry.name;
            }
        }
        return null;
    }

    public void updateHintAt() {
        final int midX = MapManager.hero.anchorX + (MapManager.hero.width >> 1);
        final int midY = MapManager.hero.anchorY + (MapManager.hero.height >> 1);
        // The hero's centre decides the tile: with 16 pixel tiles, anchorX 32 and width 16 give
        // centre 40 and column 2.
        final int col = midX / this.getTileWidth();
        final int row = midY / this.getTileHeight();
        // A toast appears only when the hero enters a different tile, so standing on a labelled
        // tile shows it once.
        if (col != this.lastTileX || row != this.lastTileY) {
            this.lastTileX = col;
            this.lastTileY = row;
            final String text = this.findLabel(col, row);
            if (text != null) {
                HintManager.getInstance().showToast(text);
            }
            return;
        }
    }

    public void centerOnHero() {
        this.centerCameraOn(MapManager.hero);
    }

    public void centerCameraOn(final Actor actor) {
        if (this.map == null) {
            return;
        }
        if (this.cameraLocked) {
            return;
        }
        // Centres the actor on screen, then clamps to the map: with a 240 pixel screen, a 1000
        // pixel map, anchorX 950 and width 20, 960 - 120 = 840 is clamped to 760.
        MapManager.cameraX = actor.anchorX + actor.width / 2 - GameController.screenWidth / 2;
        MapManager.cameraY = actor.anchorY + actor.height / 2 - GameController.screenHeight / 2;
        // On a map narrower than the screen the lower bound is tested first, so the camera stays
        // at 0.
        if (MapManager.cameraX < 0) {
            MapManager.cameraX = 0;
        } else if (MapManager.cameraX > this.getMapWidth() - GameController.screenWidth) {
            MapManager.cameraX = this.getMapWidth() - GameController.screenWidth;
        }
        if (MapManager.cameraY < 0) {
            MapManager.cameraY = 0;
        } else if (MapManager.cameraY > this.getMapHeight() - GameController.screenHeight) {
            MapManager.cameraY = this.getMapHeight() - GameController.screenHeight;
        }
        // The map is moved even when the camera did not change, keeping it in step with cameraX
        // and cameraY.
        this.moveMapTo(MapManager.cameraX, MapManager.cameraY);
    }

    /**
     * Moves by a fixed number of steps sized by the larger axis; the shorter axis spreads its
     * distance over the same steps. For example, targets (100, 30) with step 10 give 10 steps of
     * (10, 3), which moves 100 in x and 30 in y.
     */
    public void startTimedMove(final int targetX, final int targetY, final int step, final boolean captureStart) {
        this.moveMode = 1;
        // Targets are offsets added to the camera, not positions; a zero offset gives no motion on
        // that axis.
        this.stepX = ((targetX > 0) ? step : (-step));
        if (targetX == 0) {
            this.stepX = 0;
        }
        this.stepY = ((targetY > 0) ? step : (-step));
        if (targetY == 0) {
            this.stepY = 0;
        }
        // The division truncates: an offset of 105 with step 10 gives 10 steps and moves 100. An
        // offset smaller than the step gives 0 steps, so stepCamera reports done at once without
        // moving.
        this.stepCount = ((Math.abs(targetX) > Math.abs(targetY)) ? (Math.abs(targetX) / step) : (Math.abs(targetY) / step));
        // With equal magnitudes neither branch runs and both axes move by the full step.
        if (this.stepCount > 0 && Math.abs(targetX) < Math.abs(targetY)) {
            this.stepX = targetX / this.stepCount;
        } else if (this.stepCount > 0 && Math.abs(targetY) < Math.abs(targetX)) {
            this.stepY = targetY / this.stepCount;
        }
        this.stepIndex = 0;
        if (captureStart) {
            this.startX = MapManager.cameraX;
            this.startY = MapManager.cameraY;
        }
    }

    public void startLinearMove(final int step, final boolean captureStart) {
        this.moveMode = 0;
        // The target is read from startX and startY before captureStart overwrites them, so this
        // returns the camera to the point a previous move captured.
        this.targetX = this.startX;
        this.targetY = this.startY;
        this.stepX = step;
        this.stepY = step;
        if (captureStart) {
            this.startX = MapManager.cameraX;
            this.startY = MapManager.cameraY;
        }
    }

    public boolean stepCamera() {
        this.collectVisible();
        boolean done = false;
        if (this.moveMode == 0) {
            // Each axis moves toward its target and is snapped to it on overshoot, so a step of 7
            // toward a distance of 10 reaches it in two calls.
            if (MapManager.cameraX < this.targetX) {
                MapManager.cameraX += this.stepX;
                if (MapManager.cameraX > this.targetX) {
                    MapManager.cameraX = this.targetX;
                }
            } else if (MapManager.cameraX > this.targetX) {
                MapManager.cameraX -= this.stepX;
                if (MapManager.cameraX < this.targetX) {
                    MapManager.cameraX = this.targetX;
                }
            }
            if (MapManager.cameraY < this.targetY) {
                MapManager.cameraY += this.stepY;
                if (MapManager.cameraY > this.targetY) {
                    MapManager.cameraY = this.targetY;
                }
            } else if (MapManager.cameraY > this.targetY) {
                MapManager.cameraY -= this.stepY;
                if (MapManager.cameraY < this.targetY) {
                    MapManager.cameraY = this.targetY;
                }
            }
            // Done only when both axes have arrived; the caller keeps calling until it gets true.
            if (MapManager.cameraX == this.targetX && MapManager.cameraY == this.targetY) {
                done = true;
            }
        } else if (this.moveMode == 1) {
            // The call after the last step reports done, so a move of 10 steps returns true on the
            // 11th call.
            if (this.stepIndex < this.stepCount) {
                ++this.stepIndex;
                MapManager.cameraX += this.stepX;
                MapManager.cameraY += this.stepY;
            } else {
                done = true;
            }
        }
        // The map is updated on every call, including the one that reports done.
        getInstance().moveMapTo(MapManager.cameraX, MapManager.cameraY);
        return done;
    }

    public boolean stepNpcMove() {
        this.collectVisible();
        try {
            // A missing mover only prints a stack trace here; execution then continues with the
            // null value.
            if (this.npcMover == null) {
                throw new Exception("脚本中的npc移动为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Actor mover = this.npcMover;
        // The distance walked is tested before this frame's step is counted, so the final step is
        // applied. For example, distance 30 at speed 10 moves three times.
        if (this.movedDistance >= this.moveDistance) {
            mover.state = 0;
            return true;
        }
        this.movedDistance += mover.speed;
        // Directions 4 to 7 move up, down, left and right; any other direction still counts the
        // distance but moves nothing.
        switch (mover.direction) {
            case 4: {
                mover.moveOrTurn(0, -mover.speed);
                break;
            }
            case 5: {
                mover.moveOrTurn(0, mover.speed);
                break;
            }
            case 6: {
                mover.moveOrTurn(-mover.speed, 0);
                break;
            }
            case 7: {
                mover.moveOrTurn(mover.speed, 0);
                break;
            }
            default: {
                break;
            }
        }
        // The camera follows the moving NPC instead of the hero for the length of the move.
        this.centerCameraOn(mover);
        this.updateHintAt();
        return false;
    }

    public short getColumns() {
        return this.map.columns;
    }

    public short getRows() {
        return this.map.rows;
    }

    public short getMapWidth() {
        return this.map.pixelWidth;
    }

    public short getMapHeight() {
        return this.map.pixelHeight;
    }

    public short getTileWidth() {
        return this.map.tileWidth;
    }

    public short getTileHeight() {
        return this.map.tileHeight;
    }

    public boolean isPassable(final int x, final int y) {
        return this.map.isPassable(x, y);
    }

    public void moveMapTo(final int cameraX, final int cameraY) {
        this.map.setViewPosition(cameraX, cameraY);
    }

    public void shakeMap(final int time, final int amount) {
        if (this.map != null) {
            // -1 is passed on as a very large value
            if (time == -1) {
                // 1000000000 stands for a shake without a set end.
                this.map.shake(1000000000, amount);
            } else {
                this.map.shake(time, amount);
            }
        }
    }

    public static void addActiveRole(String name) {
        // The count is raised and capped at 3 even when no free slot is found below.
        MapManager.roleCount++;
        final byte maxRoles = 3;
        if (MapManager.roleCount > maxRoles) {
            MapManager.roleCount = maxRoles;
        }
        // The new role goes into the first empty active slot, and a fresh RoleData replaces the
        // entry at the same index in roles, so that slot can hold a role of another index.
        for (int i = 0; i < MapManager.activeRoles.length; ++i) {
            if (MapManager.activeRoles[i] == null) {
                int roleIndex = RoleData.findIndexByName(name);
                int actualIndex;
                // Indexes 0 to 2 map to themselves; any other value, such as a name that is not
                // found, is printed and passed on unchanged.
                switch (roleIndex) {
                    case 0: {
                        actualIndex = 0;
                        break;
                    }

                    case 1: {
                        actualIndex = 1;
                        break;
                    }

                    case 2: {
                        actualIndex = 2;
                        break;
                    }

                    default: {
                        System.out.println("加载 主角 错误");
                        actualIndex = roleIndex;
                        break;
                    }
                }
                MapManager.roles[i] = new RoleData(actualIndex);
                // Roles 1 and 2 start from fixed experience and stats; role 0 keeps what the
                // constructor gives.
                if (1 == actualIndex) {
                    MapManager.roles[i].exp = 0;
                    MapManager.roles[i].stats[0] = 1;
                    MapManager.roles[i].stats[1] = 300;
                    MapManager.roles[i].stats[2] = 113;
                    MapManager.roles[i].stats[3] = 110;
                    MapManager.roles[i].stats[4] = 12;
                    MapManager.roles[i].stats[5] = 5;
                } else if (2 == actualIndex) {
                    MapManager.roles[i].exp = 5520;
                    MapManager.roles[i].stats[0] = 10;
                    MapManager.roles[i].stats[1] = 500;
                    MapManager.roles[i].stats[2] = 350;
                    MapManager.roles[i].stats[3] = 187;
                    MapManager.roles[i].stats[4] = 33;
                    MapManager.roles[i].stats[5] = 20;
                }
                MapManager.activeRoles[i] = MapManager.roles[i];
                return;
            }
        }
    }

    /**
     * Role 0 is always active and counts as one role; the addActiveRole call raises roleCount to 2.
     */
    public static void initRoles() {
        MapManager.roles = new RoleData[3];
        MapManager.activeRoles = new RoleData[3];
        // All three roles are built first, and addActiveRole then replaces the one in its chosen
        // slot.
        for (int i = 0; i < MapManager.roles.length; ++i) {
            MapManager.roles[i] = new RoleData(i);
        }
        MapManager.roles[0].equipment[3] = 0;
        MapManager.activeRoles[0] = MapManager.roles[0];
        MapManager.roleCount = 1;
        addActiveRole("瑞恩利亚");
    }

    public static void resetActiveRoles() {
        // Clears every slot, then refills the first roleCount slots from roles in order, so the
        // active list always starts at index 0 without gaps.
        for (int i = 0; i < MapManager.activeRoles.length; ++i) {
            MapManager.activeRoles[i] = null;
        }
        for (int i = 0; i < MapManager.roleCount; ++i) {
            MapManager.activeRoles[i] = MapManager.roles[i];
        }
    }

    public void refreshMapView() {
        if (this.map != null) {
            this.map.refreshCache();
        }
    }

    public boolean isChestOpen(final int i) {
        // An index past the array counts as open, and so does any nonzero flag.
        if (i < this.chests.length && this.chests[i] == 0) {
            return false;
        }
        return true;
    }

    public void readChests(final DataInputStream dis) {
        try {
            // The count is read as one byte; an existing array is reused and keeps any flags past
            // that count.
            final byte len = dis.readByte();
            System.out.println("读取保箱数量:" + len);
            if (this.chests == null) {
                this.chests = new byte[len];
            }
            for (int i = 0; i < len; ++i) {
                this.chests[i] = dis.readByte();
                System.out.println("读取宝箱:" + i + "    为" + this.chests[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeChests(final DataOutputStream dos) {
        try {
            // Writes the length as one byte followed by one byte per chest, the layout readChests
            // expects.
            dos.writeByte(this.chests.length);
            System.out.println("保存保箱数量" + this.chests.length);
            for (int i = 0; i < this.chests.length; ++i) {
                dos.writeByte(this.chests[i]);
                System.out.println("保存宝箱:" + i + "    为" + this.chests[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openChest(final int i) {
        // Only a closed chest in range is marked, with 1; an open one or an index past the array
        // is left as it is.
        if (i < this.chests.length && this.chests[i] == 0) {
            this.chests[i] = 1;
        }
    }

    static {
        // This starting count is replaced by initRoles when the instance is created.
        MapManager.roleCount = 2;
        // Four groups, each made of two lists of four (x, y) offsets.
        neighborOffsets = new int[][][][]
                    {{{ { -1, 0 }, { -1, -1 }, { -2, 0 }, { -2, -1 } },
                            { { 1, 0 }, { 1, -1 }, { 2, 0 }, { 2, -1 } } },

                            {{ { -1, 0 }, { -1, 1 }, { -2, 0 }, { -2, 1 } },
                            { { 1, 0 	}, { 1, 1 }, { 2, 0 }, { 2, 1 } } },

                            {{ { 0, -1 }, { -1, -1 }, { 0, -2 }, { -1, -2 } },
                            { { 0, 1 	}, { -1, 1 }, { 0, 2 }, { -1, 2 } } },

                            {{ { 0, -1 }, { 1, -1 }, { 0, -2 }, { 1, -2 } },
                            { { 0, 1 	}, { 1, 1 }, { 0, 2 }, { 1, 2 } } }
                        };
        // One single-bit weight per position, from highest to lowest.
        bitValues = new int[] { 8, 4, 2, 1 };
    }
}

/*
 * Base for map characters that face one of four directions (4 up, 5 down, 6 left, 7 right) and
 * switch between an idle and a walking animation. Movement happens in two steps. First moveOrTurn
 * or setVelocity stores a per-tick offset, after tryMove has checked it against map tiles
 * (isFreeAt) and other visible actors (collidesOthers). Then finishUpdate adds that offset to the
 * anchor and clears it. Facing and walk state are requested through nextDirection and state, and
 * take effect in applyDirection, which restarts the animation sequence only on a change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor extends SpriteAnimation implements Scene {
	public byte actorType;
	/**
	 * State last passed to the animation (0 idle, 1 walking); applyDirection compares it with
	 * state to detect a change.
	 */
	public byte appliedState;
	public byte animIndex;
	public byte state;
	/**
	 * Requested facing; only applyDirection copies it into direction.
	 */
	public byte nextDirection;
	/**
	 * Pending per-tick offset in pixels, added to the anchor and reset to zero by finishUpdate.
	 */
	public int velocityX;
	public int velocityY;
	public byte direction;
	public int speed = 5;
	public final int gridSize = 10;
	public int hp = 0;
	public int maxHp = 0;
	public boolean stopped;
	public EnemyDef enemyDef;
	public ItemData spriteInfo;
	public int hpFactor;
	public String tag;
	public int mapId;
	public int patrolLength;
	public short targetIndex = -1;
	public byte drawLayer = 0;
	public byte queuedSequence = -1;
	public byte nextSequence = -1;
	public static int maxRecords = 98;

	public Object getResult() {
		return null;
	}

	/**
	 * A queued move always wins and is applied at once. A queued attack is applied only when frame is
	 * -1, but true is still returned so callers see it as pending.
	 */
	public boolean consumeQueued(int frame) {
		if (queuedSequence != -1) {
			setSequence(queuedSequence);
			queuedSequence = -1;
			return true;
		} else if (nextSequence != -1) {
			if (frame == -1) {
				setSequence(nextSequence);
				nextSequence = -1;
			}
			return true;
		}
		return false;
	}

	/**
	 * spriteInfo must be set before initState, which loads the sprite from it; the anchor is
	 * assigned afterwards.
	 */
	public Actor(int mapId, ItemData info, int x, int y, byte dir) {
		spriteInfo = info;
		initState(dir);
		this.mapId = mapId;
		anchorX = x;
		anchorY = y;
	}

	public void setVelocity(int x, int y) {
		velocityX = x;
		velocityY = y;
	}

	/**
	 * Second stat of enemyDef times hpFactor, e.g. stats[1] of 40 and hpFactor 3 give 120;
	 * enemyDef must be non-null.
	 */
	public int getMaxHp() {
		return enemyDef.stats[1] * hpFactor;
	}

	/**
	 * Order matters: applySpriteInfo loads the sprite before stopMoving calls setSequence, and
	 * direction is set first so stopMoving picks the matching idle sequence. Ends idle with state
	 * and appliedState both 0.
	 */
	private void initState(byte dir) {
		visible = true;
		kind = spriteInfo.kind;
		label = spriteInfo.label;
		actorType = spriteInfo.actorType;
		applySpriteInfo();
		direction = dir;
		nextDirection = direction;
		state = appliedState;
		stopMoving();
	}

	public void applySpriteInfo() {
		load(spriteInfo.action, spriteInfo.imageFiles);
	}

	public void releaseSprite() {
		if (sprite != null) {
			sprite.images = null;
			sprite = null;
		}
	}

	/**
	 * The camera offsets are subtracted from both boxes and so cancel, leaving a test in map
	 * coordinates; ox and oy shift only this actor, letting callers test a move before making it.
	 */
	public boolean collidesWith(Actor actor, int ox, int oy) {
		return DrawUtils.rectsIntersect(anchorX - MapManager.cameraX + ox, anchorY - MapManager.cameraY + oy, width, height, actor.anchorX - MapManager.cameraX, actor.anchorY - MapManager.cameraY,
				actor.width, actor.height);
	}

	/**
	 * Only actors with a non-null tag sense others, using their own box grown by 15 pixels on each
	 * side, so a 20 by 20 actor checks a 50 by 50 box.
	 */
	public boolean overlaps(Actor actor) {
		boolean touch = false;

		if (tag != null) {
			touch = DrawUtils.rectsIntersect(anchorX - MapManager.cameraX - 15, anchorY - MapManager.cameraY - 15, width + 30, height + 30, actor.anchorX - MapManager.cameraX, actor.anchorY - MapManager.cameraY,
					actor.width, actor.height);
		}

		return touch;
	}

	/**
	 * Builds a box that starts at the smaller of the anchor and the anchor plus the current
	 * frame's hurtBounds offset, sized by the larger of the two widths and heights; needs a loaded
	 * sprite and a valid frameId.
	 */
	public boolean intersectsRect(int rx, int ry, int rw, int rh) {
		return DrawUtils.rectsIntersect(anchorX > (sprite.frames[frameId].hurtBounds.x + anchorX) ? (sprite.frames[frameId].hurtBounds.x + anchorX) : anchorX, anchorY > (sprite.frames[frameId].hurtBounds.y + anchorY) ? (sprite.frames[frameId].hurtBounds.y + anchorY) : anchorY, width < sprite.frames[frameId].hurtBounds.width ? sprite.frames[frameId].hurtBounds.width : width, height < sprite.frames[frameId].hurtBounds.height ? sprite.frames[frameId].hurtBounds.height : height, rx, ry, rw, rh);
	}

	public boolean intersectsActor(Actor actor) {
		return intersectsRect(actor.anchorX, actor.anchorY, actor.width, actor.height);
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public boolean isActive() {
		return isReady();
	}

	public void enter(TileMap map) {
	}

	/**
	 * Zero offset, y at or above 18, or touching a map edge all count as not free. The move is
	 * free only when map.isPassable returns true for every tile the moved box covers, end tiles
	 * inclusive.
	 */
	private boolean isFreeAt(int cx, int cy) {

		MapManager map = MapManager.getInstance();
		if (cx == 0 && cy == 0) {
			return false;
		}

		int newX = anchorX + cx;
		int newY = anchorY + cy;

		if (newX <= 0 || newY <= 18 || newX + width >= map.getMapWidth() || newY + height >= map.getMapHeight()) {
			return false;
		}

		int startTileX = newX / map.getTileWidth();
		int startTileY = newY / map.getTileHeight();
		int endTileX = (newX + width) / map.getTileWidth();
		int endTileY = (newY + height) / map.getTileHeight();

		for (int tx = startTileX; tx <= endTileX; tx++) {
			for (int ty = startTileY; ty <= endTileY; ty++) {
				if (!map.isPassable(tx, ty)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True only in bounds when some covered tile has isPassable false. A zero offset or a map edge
	 * returns false, so moveOrTurn skips side-stepping there.
	 */
	private boolean isBlockedAt(int cx, int cy) {

		MapManager map = MapManager.getInstance();
		if (cx == 0 && cy == 0) {
			return false;
		}

		int newX = anchorX + cx;
		int newY = anchorY + cy;

		if (newX <= 0 || newY <= 18 || newX + width >= map.getMapWidth() || newY + height >= map.getMapHeight()) {
			return false;
		}

		int startTileX = newX / map.getTileWidth();
		int startTileY = newY / map.getTileHeight();
		int endTileX = (newX + width) / map.getTileWidth();
		int endTileY = (newY + height) / map.getTileHeight();

		for (int tx = startTileX; tx <= endTileX; tx++) {
			for (int ty = startTileY; ty <= endTileY; ty++) {
				if (!map.isPassable(tx, ty)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scores two sets of neighbour tiles around the actor's centre tile, chosen by direction minus
	 * 4 from MapManager.neighborOffsets, adding bitValues[i] for each passable in-map tile.
	 * Returns 0 when both scores are below 11, -1 when the first set scores at least as high as
	 * the second, otherwise 1; scores of 11 and 11 give -1.
	 */
	private byte chooseTurn() {

		MapManager map = MapManager.getInstance();
		int centerX = (anchorX + width / 2) / map.getTileWidth();
		int centerY = (anchorY + height / 2) / map.getTileHeight();
		int score1 = 0;
		int score2 = 0;

		for (int i = 0; i < MapManager.neighborOffsets[direction - 4][0].length; i++) {
			int cx = centerX + MapManager.neighborOffsets[direction - 4][0][i][0];
			int cy = centerY + MapManager.neighborOffsets[direction - 4][0][i][1];

			if (cx < 0 || cy < 0 || cx >= map.getColumns() || cy >= map.getRows()) {
				continue;
			}

			if (map.isPassable(cx, cy)) {
				score1 += MapManager.bitValues[i];
			}
		}

		for (int i = 0; i < MapManager.neighborOffsets[direction - 4][1].length; i++) {
			int cx = centerX + MapManager.neighborOffsets[direction - 4][1][i][0];
			int cy = centerY + MapManager.neighborOffsets[direction - 4][1][i][1];

			if (cx < 0 || cy < 0 || cx >= map.getColumns() || cy >= map.getRows()) {
				continue;
			}

			if (map.isPassable(cx, cy)) {
				score2 += MapManager.bitValues[i];
			}
		}

		if (score1 < 11 && score2 < 11) {
			return 0;
		}

		return score1 >= score2 ? (byte) (-1) : (byte) 1;
	}

	/**
	 * Returns true only for a direct move. When tiles block the direct path, it tries a 6-pixel
	 * step perpendicular to direction, on the side chooseTurn favours; a successful side step sets
	 * the velocity but still returns false. When only other actors block the path, no side step is
	 * tried.
	 */
	public boolean moveOrTurn(int nx, int ny) {

		if (tryMove(nx, ny)) {
			setVelocity(nx, ny);
			return true;
		}

		if (isBlockedAt(nx, ny)) {
			int spd = 6;
			byte turn = chooseTurn();
			switch (direction) {
			case 6: // 左
			case 7: // 右
				if (turn == -1) {
					if (tryMove(0, -spd)) {
						setVelocity(0, -spd);
					}
				} else if (turn == 1) {
					if (tryMove(0, spd)) {
						setVelocity(0, spd);
					}
				}
				break;
			case 4: // 上
			case 5: // 下
				if (turn == -1) {
					if (tryMove(-spd, 0)) {
						setVelocity(-spd, 0);
					}
				} else if (turn == 1 && tryMove(spd, 0)) {
					setVelocity(spd, 0);
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Walks MapManager's visible objects, each cast to Actor, skipping itself, null entries and
	 * actorTypes 14 and 17; an actor of type 3 also passes through types 3 and 11.
	 */
	public boolean collidesOthers(int nx, int ny) {

		MapManager map = MapManager.getInstance();

		for (int i = 0; i < map.visibleCount; i++) {
			Actor obj = (Actor) map.visibleObjects[i];
			if (obj != null && obj != this) {
				if (obj.actorType != 14 && obj.actorType != 17) {
					if (actorType == 3 && (obj.actorType == 3 || obj.actorType == 11)) {
						continue;
					}
					if (collidesWith(obj, nx, ny)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean tryMove(int nx, int ny) {
		if (isFreeAt(nx, ny)) {
			if (!collidesOthers(nx, ny)) {
				return true;
			}
		}
		return false;
	}

	public boolean isReady() {
		if (!stopped) {
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		paintAt(g, anchorX - MapManager.cameraX, anchorY - MapManager.cameraY);
	}

	/**
	 * Commits the offset stored by setVelocity and clears it, so each stored move is applied once.
	 */
	public void finishUpdate() {
		anchorX += velocityX;
		anchorY += velocityY;
		setVelocity(0, 0);
	}

	public boolean isInView(int rx, int ry, int rw, int rh) {
		return intersectsRect(rx, ry, rw, rh);
	}

	/**
	 * Walking sequences share the direction's number (4 to 7); setting both state fields to 1
	 * keeps applyDirection from restarting the sequence on the next tick.
	 */
	public void startMoving() {
		switch (direction) {
		case 7:
			animIndex = 7;
			break;
		case 6:
			animIndex = 6;
			break;
		case 5:
			animIndex = 5;
			break;
		case 4:
			animIndex = 4;
			break;
		}
		appliedState = 1;
		state = 1;
		setSequence(animIndex);
	}

	/**
	 * Idle sequences are the direction minus 4 (0 to 3); any other direction leaves animIndex
	 * unchanged.
	 */
	public void stopMoving() {
		switch (direction) {
		case 7:
			animIndex = 3;
			break;
		case 6:
			animIndex = 2;
			break;
		case 5:
			animIndex = 1;
			break;
		case 4:
			animIndex = 0;
			break;
		}
		appliedState = 0;
		state = 0;
		setSequence(animIndex);
	}

	public void updateState(int frame) {
		applyDirection(frame);
	}

	/**
	 * Applies at once with frame 0, whereas updateState passes the animation frame.
	 */
	public void setDirection(byte dir) {
		nextDirection = dir;
		applyDirection(0);
	}

	/**
	 * state is set before setDirection, so applyDirection sees a state change even when the
	 * direction stays the same.
	 */
	public void setDirectionAndMove(byte dir, byte moveState) {
		state = moveState;
		setDirection(dir);
	}

	/**
	 * appliedState records the last applied state. The sequence restarts only when direction or state
	 * changes.
	 */
	public void applyDirection(int frame) {
		if (nextDirection != direction || state != appliedState) {
			direction = nextDirection;
			switch (state) {
			case 0:
				stopMoving();
				break;
			case 1:
				startMoving();
				break;
			}
		}
	}
}

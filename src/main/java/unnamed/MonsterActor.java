/*
 * An enemy that walks in one of four directions at speed 3 around a home point. Each update
 * advances the animation, applies any pending direction change and, while walking, steps through
 * moveOrTurn. Whenever nextFrame returns -1, chaseOrWander picks the next heading: toward the hero
 * when their centres are within 20 pixels on both axes, otherwise a random direction near home or
 * a turn back toward it. isActive resets a stopped monster once it is outside a padded camera
 * area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MonsterActor extends Actor {
	/**
	 * Spawn point, used as the wander centre and the return target.
	 */
	private int homeX = 0;
	private int homeY = 0;

	public MonsterActor(int mapId, ItemData item, EnemyDef def, int x, int y) {
		super(mapId, item, x, y, (byte) 5);
		homeX = x;
		homeY = y;
		enemyDef = def;
		spriteInfo = item;
		speed = 3;
	}

	public void resetHp() {
		maxHp = getMaxHp();
		hp = maxHp;
	}

	public void returnHome() {
		hp = maxHp;
		stopped = false;
		state = 0;
		setDirection(direction);
	}

	public void enter(TileMap map) {
		if (stopped) {
		}
	}

	/**
	 * A stopped monster outside the camera rectangle padded by 25 pixels is restored by
	 * returnHome, but this call still reports false.
	 */
	public boolean isActive() {
		boolean ok = isReady();
		if (!ok && !isInView(MapManager.cameraX - 25, MapManager.cameraY - 25, MapManager.viewRight + 25, MapManager.viewBottom + 25)) {
			returnHome();
		}
		return ok;
	}

	public void paint(Graphics g) {
		paintAt(g, anchorX - MapManager.cameraX, anchorY - MapManager.cameraY);
	}

	/**
	 * appliedState is read after updateState, so a direction or state change requested at the last
	 * decision takes effect on this tick.
	 */
	public void update() {
		int frame = nextFrame();
		updateState(frame);
		switch (appliedState) {
		case 0:
			checkChase(frame);
			break;
		case 1:
			stepAndChase(frame);
			break;
		default:
			break;
		}
	}

	private void stepAndChase(int frame) {
		switch (direction) {
		default:
			break;
		case 7:
			moveOrTurn(speed, 0);
			break;
		case 6:
			moveOrTurn(-speed, 0);
			break;
		case 5:
			moveOrTurn(0, speed);
			break;
		case 4:
			moveOrTurn(0, -speed);
			break;
		}
		if (frame == -1) {
			chaseOrWander();
		}
	}

	private boolean chaseOrWander() {
		if (isNearPoint(MapManager.hero.anchorX + MapManager.hero.width / 2, MapManager.hero.anchorY + MapManager.hero.height / 2)) {
			if (isTouchingPoint(MapManager.hero.anchorX + MapManager.hero.width / 2, MapManager.hero.anchorY + MapManager.hero.height / 2)) {
				turnToward(MapManager.hero.anchorX, MapManager.hero.anchorY);
			} else {
				turnToward(MapManager.hero.anchorX, MapManager.hero.anchorY);
			}
			return true;
		}
		// Within 20 pixels of home on both axes it walks in a random direction; further away it
		// heads home.
		if (Math.abs(anchorX - homeX) <= 20 && Math.abs(anchorY - homeY) <= 20) {
			switch (DrawUtils.randomBelow(4, true)) {
			case 0:
				setDirectionAndMove((byte) 4, (byte) 1);
				break;
			case 1:
				setDirectionAndMove((byte) 5, (byte) 1);
				break;
			case 2:
				setDirectionAndMove((byte) 6, (byte) 1);
				break;
			case 3:
				setDirectionAndMove((byte) 7, (byte) 1);
				break;
			}
		} else {
			turnToward(homeX, homeY);
		}
		return false;
	}

	private void checkChase(int frame) {
		if (frame == -1) {
			chaseOrWander();
		}
	}

	/**
	 * Picks the axis with the larger distance, ties going horizontal. From (100,50) toward
	 * (60,80), xDif 40 beats |yDif| 30 and xDif is positive, so it faces left (6) and walks.
	 */
	private void turnToward(int x1, int y1) {
		int xDif = anchorX - x1;
		int yDif = anchorY - y1;
		if (Math.abs(xDif) >= Math.abs(yDif)) {
			if (xDif >= 0) {
				setDirectionAndMove((byte) 6, (byte) 1);
			} else {
				setDirectionAndMove((byte) 7, (byte) 1);
			}
		} else if (yDif >= 0) {
			setDirectionAndMove((byte) 4, (byte) 1);
		} else {
			setDirectionAndMove((byte) 5, (byte) 1);
		}
	}

	private boolean isNearPoint(int targetX, int targetY) {
		if (Math.abs(anchorX + width / 2 - targetX) <= 20 && Math.abs(anchorY + height / 2 - targetY) <= 20) {
			return true;
		}
		return false;
	}

	private boolean isTouchingPoint(int targetX, int targetY) {
		if (Math.abs(anchorX + width / 2 - targetX) <= 20 && Math.abs(anchorY + height / 2 - targetY) <= 20) {
			return true;
		}
		return false;
	}
}

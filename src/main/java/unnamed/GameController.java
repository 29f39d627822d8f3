/*
 * Drives the game as a singleton state machine keyed by a short state code. setState records the
 * previous code and loads the images and music the new state needs, and onStateExit releases them.
 * The canvas calls update and paint each frame, and both dispatch on the same code. initScreen
 * must run before either, since it creates the managers, reads the data tables and enters state 5.
 * Each save slot is a record store named "rpg" plus the slot number, holding one record that
 * loadGame and saveGame read and write field by field in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Central game state machine: screen states, data loading, music and save slots.
 */
public class GameController {

	/**
	 * These are defaults until initScreen overwrites both with the canvas size; paint, the pause
	 * screen and the clip use them.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	/**
	 * Current screen code; update and paintState switch on it, and codes without a case do nothing
	 * in update.
	 */
	public short state;

	/**
	 * setState stores the state being left here, but it does not call onStateExit itself.
	 */
	public short lastState;

	public HintManager story;

	public MenuPanel sceneRenderer;

	public MapManager mapManager;

	public InputHandler input;

	public Mission mission;

	public TalkScreen talkScreen;

	Inventory inventory;

	SkillSet skills;

	public GameConfig music;

	public int selected = -1;

	public static boolean ready = false;
	/** Definitions read from /npc.tbd. */
	public static ItemData[] itemDefs;
	/** Definitions read from /fightSpr.tbd. */
	public static EnemyDef[] enemyDefs;
	/**
	 * Index into itemDefs for the hero sprite built by startStage and startBossStage; nothing in
	 * this class changes it from 0.
	 */
	private int itemIndex = 0;

	/**
	 * Created eagerly at class load, so the constructor reads the slot headers then; static fields
	 * declared below it, such as font, are still unset while the constructor runs.
	 */
	public static final GameController INSTANCE = new GameController();

	public static Font font = MapManager.smallFont;

	/**
	 * Line height and the width of a single glyph, measured once from the shared font.
	 */
	public static int fontHeight = font.getHeight(), cjkCharWidth = font
			.stringWidth("\u535a");

	public SpriteAnimation pageCursor;

	/**
	 * Indexed by saveSlot; filled from the record headers at startup and set to true by saveGame.
	 */
	public boolean[] saveSlotUsed = { false, false, false };

	/**
	 * Chooses which record store loadGame and saveGame open; entering state 9 resets it to 0.
	 */
	public byte saveSlot = 0;

	/**
	 * Script started by startStage; loadGame replaces it with the name stored in the slot before
	 * starting.
	 */
	public String scriptName = "map_04.s";

	/**
	 * While true, paint shows only the hint, and the next pointer press clears it and resumes
	 * music.
	 */
	public static boolean paused = false;

	public static boolean running;

	public static int frameRate;

	public static int frameMillis = 80;

	/**
	 * Track that startMusic and resumeMusic open; setState compares against it before restarting
	 * the title track.
	 */
	public static String musicPath;

	/**
	 * Saved by state 32 just before the battle track replaces musicPath.
	 */
	public String previousMusic;
 

	public static GameController getInstance() {
		return INSTANCE;
	}

	private GameController() {

		// One record store per entry in saveSlotNames, named "rpg0", "rpg1" and so on;
		// saveSlotUsed holds three flags, so the two arrays must stay the same length.
		for (int i = 0; i < GameConstants.saveSlotNames.length; i++) {
			readSlotHeader(i);
		}

	}

	// Reads only the slot name and the used flag of a save record
	private void readSlotHeader(int slot) {
		try {
			RecordStore rs = RecordStore.openRecordStore("rpg" + slot, true);
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}

			DrawUtils.reset();
			byte[] raw = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			DataInputStream dis = new DataInputStream(bais);
			GameConstants.saveSlotNames[slot] = dis.readUTF();
			saveSlotUsed[slot] = dis.readBoolean();
			rs.closeRecordStore();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Order matters here. loadDataFiles needs inventory and skills to exist already, and
	 * layoutConfirm and initLayout run on the renderer fetched just before them.
	 */
	public void initScreen(int width, int height) {
		running = true;
		screenWidth = width;
		screenHeight = height;
		inventory = new Inventory();
		skills = new SkillSet();
		loadDataFiles();
		story = HintManager.getInstance();
		input = InputHandler.getInstance();
		sceneRenderer = MenuPanel.getInstance();
		sceneRenderer.layoutConfirm();
		mapManager = MapManager.getInstance();
		mission = Mission.getInstance();
		talkScreen = new TalkScreen();

		// The clip starts as the whole screen, using the size just stored.
		ClipState.setClip(0, 0, screenWidth, screenHeight);

		try {
			sceneRenderer.initLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		musicPath = "/music/fengmian.mid";
		// setState has no case for 5, so entering the title state only updates lastState and state
		// and loads nothing.
		setState((short) 5);
	}

	/**
	 * All four tables are read inside one try. A failure in an earlier file leaves the later
	 * tables unread, and the error is only printed.
	 */
	private void loadDataFiles() {
		try {
			loadItemDefs("/npc.tbd");
			loadEnemyDefs("/fightSpr.tbd");
			inventory.load("/items.tbd");
			skills.load("/skill.tbd");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads resources for the state being entered. State 0 gets its menu track and button images,
	 * 6 the panels and title track, and 32 frees every image and switches to the battle track
	 * after remembering the current one. Releasing the old state's resources is left to
	 * onStateExit.
	 */
	public void setState(short newState) {
		lastState = state;
		state = newState;
		switch (state) {
		case 0:
			if(GameConfig.soundOn){
				musicPath = "/music/music_00.mid";
				startMusic();
			}
			sceneRenderer.loadButtonImages();
			break;

		case 6:
			if(GameConfig.soundOn){
				// The title track is restarted only when another track was selected, so an already
				// chosen title track is not begun again.
				if (!musicPath.equals("/music/fengmian.mid")) {
					musicPath = "/music/fengmian.mid";
					startMusic();
				}
			}
			sceneRenderer.loadPanels();
			break;
		// Each entry into the save menu starts at slot 0.
		case 9:
			saveSlot = 0;
			break;
		case 10:
			sceneRenderer.loadEffects();
			break;
		case 17:
			sceneRenderer.loadShopImages();
			break;

		case 22:
			sceneRenderer.loadImages();
			break;

		case 32:
			sceneRenderer.releaseAllImages();
			previousMusic = musicPath;
			if(GameConfig.soundOn){
			playMusic("/music/zhandou.mid");
			}
			break;
		case 34:
			sceneRenderer.loadPanelImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Frees what setState loaded for states 0, 6 and 17; resources of other states stay loaded.
	 */
	public void onStateExit(short oldState) {
		switch (oldState) {
		case 0:
			sceneRenderer.releaseButtons();
			break;
		case 6:
			sceneRenderer.releasePanels();
			break;
		case 17:
			sceneRenderer.unloadImages();
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the current state by one frame.
	 *
	 * @return true while a story script is running
	 */
	public boolean update() {

		// While a script runs, input, overlay and state updates are all skipped, and the caller is
		// told so.
		if (isStoryRunning()) {
			return true;
		}
		input.update();
		sceneRenderer.updateOverlay();
		switch (state) {
		case 0:
			sceneRenderer.advanceStage();
			break;
		// Loading state: it waits for the story to become ready, then enters the map state 14.
		case 10:
			if (story.isReady()) {
				setState((short) 14);
			}
			break;
		case 15:
			// When stepCamera reports the pan finished, the parser is set to state 3 before the
			// map state is entered again.
			if(MapManager.getInstance().stepCamera()){
				HintManager.parser.setState(3);
				setState((short) 14);
			}
			break;
		case 16:
			mapManager.collectVisible();
			sceneRenderer.updateSequence();
			break;

		case 17:
			mapManager.collectVisible();
			sceneRenderer.refreshList();
			break;
		case 19:
			mapManager.collectVisible();
			// Count the hint timer down, then leave the hint
			if (story.waitTime > 0) {
				// With frameMillis at 80, the hint timer drops by 10 each frame.
				story.waitTime -= frameMillis / 8;
			} else {
				// Reached on the first frame that waitTime is 0 or below. Starting at 25, it goes
				// 15, 5, -5, so this branch runs on the fourth frame.
				story.checkReady();
				setState((short) 14);
			}
			break;

		case 20:
			mapManager.collectVisible();
			sceneRenderer.updateWaitTimer();
			break;

		case 22:
			mapManager.collectVisible();
			sceneRenderer.updateTab();
			break;

		case 24:
			// Once stepNpcMove reports the move complete, the story rechecks readiness and control
			// returns to the map.
			if(MapManager.getInstance().stepNpcMove()){
				story.checkReady();
				setState((short) 14);
			}
			break;

		case 14:
			// The full map update runs only once the story is ready; before that, only visible
			// objects are collected.
			if (story.isReady()) {
				mapManager.updateAll();
			} else {
				mapManager.collectVisible();
			}
			break;

		case 32:
			talkScreen.updateBattle();
			break;
		case 33:
			sceneRenderer.updateWait();
			break;
		case 35:
			// startBossStage switches to state 10, so this runs for a single frame.
			startBossStage();
			break;

		}
		// false tells the caller that the frame was processed normally, with no script running.
		return false;
	}

	public boolean isStoryRunning() {
		return story.isRunning();
	}

	public void idle() {
	}

	public void paint(Graphics g) {
		// While paused, only the continue hint is shown until the screen is touched
		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffff00);
			g.drawString(GameConstants.continueHint,
					(screenWidth - font.stringWidth(GameConstants.continueHint))/2,
					(screenHeight - fontHeight)/2, 0);
			g.setColor(0);
		} else {
			paintState(g);
		}
		
	}

	/**
	 * Draws the current state's screen and then the shared overlay on top; states with no case
	 * draw only the overlay.
	 */
	private void paintState(Graphics g) {
		g.setFont(font);
		switch (state) {
		case 0:
			sceneRenderer.paintButtons(g);
			break;
		case 1:
			sceneRenderer.paintHelpMenu(g);
			break;
		case 2:
			sceneRenderer.paintInfoMenu(g);
			break;
		case 3:
			sceneRenderer.paintTwoRowMenu(g);
			break;

		case 10:
			sceneRenderer.drawBottomBar(g);
			break;

		case 5:
			sceneRenderer.paintTitle(g);
			break;

		case 6:
		case 201:
			sceneRenderer.paintPanels(g);
			break;
		case 9:
			sceneRenderer.drawSaveMenu(g);
			break;

		// The HUD and the map name, right-aligned at the top edge, appear only once the story is
		// ready.
		case 14:
			mapManager.render(g);
			g.setColor(0xff0000);
			if (story.isReady()) {
				MenuPanel.drawHud(g);
				g.setColor(0xffffff);
				g.drawString(MapManager.currentMapName, screenWidth
						- font.stringWidth(MapManager.currentMapName), 2, 0);
			}
			break;
		case 15:
			mapManager.render(g);
			break;
		case 17:
			g.setFont(font);
			mapManager.render(g);
			sceneRenderer.paintShop(g);
			
			g.setFont(font);
			break;
		case 19:
			mapManager.render(g);
			break;
		case 16:
			mapManager.render(g);
			sceneRenderer.drawSpeaker(g);
			break;

		case 20:
			mapManager.render(g);
			sceneRenderer.drawSlideIn(g);
			break;

		case 22:
			g.setFont(font);
			mapManager.render(g);
			sceneRenderer.paint(g);
			g.setFont(font);
			break;
		case 24:
			mapManager.render(g);
			break;
		case 27:
			sceneRenderer.paintExitConfirm(g);
			break;

		case 32:
			g.setFont(font);
			talkScreen.paint(g);
			g.setFont(font);
			break;
		case 33:
			sceneRenderer.drawInfoScreen(g);
			break;

		case 34:
			sceneRenderer.drawSplash(g);
			break;
		case 36:
			mapManager.render(g);
			sceneRenderer.paintPanel(g);
			break;
		case 37:
			mapManager.render(g);
			sceneRenderer.drawSaveMenuAlt(g);
			break;

		case 39:
			mapManager.render(g);
			sceneRenderer.paintList(g);
			break;

		case 40:
			mapManager.render(g);
			sceneRenderer.paintSoundSettings(g);
			break;

		case 41:
			sceneRenderer.paintReturnConfirm(g);
			break;

		case 42:
			sceneRenderer.paintConfirm(g);
			break;
		case 43:
			sceneRenderer.paintExitConfirm(g);
			break;
		}
		sceneRenderer.drawOverlay(g);
	}

	/**
	 * The first touch after a pause clears it and also counts as a normal press, because it is
	 * still passed to input.
	 */
	public void pointerPressed(int x, int y) {
		if (paused) {
			paused = false;
			if(!paused && GameConfig.soundOn){
			 resumeMusic();
			}
		}
		input.pressPointer(x, y);
	}

	public void pointerReleased(int x, int y) {
		input.releasePointer(x, y);
	}

	public void keyPressed(int keyCode) {
		input.press(keyCode);
		System.out.println("keyCode" + keyCode);
	}

	

	public void keyReleased(int keyCode) {
		input.release(keyCode);
	}

	/**
	 * Reads the definition table at the given resource path into itemDefs.
	 * 
	 * @param path
	 *            resource path
	 * @throws IOException
	 */
	private void loadItemDefs(String path) throws IOException {
		// Entry layout after the int count: short kind, label, action, a ';'-separated list of
		// image files, then a byte actor type.
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
		int count = dis.readInt();
		itemDefs = new ItemData[count];
		for (int i = 0; i < count; i++) {
			itemDefs[i] = new ItemData();
			itemDefs[i].kind = dis.readShort();
			itemDefs[i].label = dis.readUTF();
			itemDefs[i].action = dis.readUTF();
			itemDefs[i].imageFiles = DrawUtils.splitString(dis.readUTF(), ';');
			itemDefs[i].actorType = dis.readByte();
		}
		dis.close();
	}

	/**
	 * Reads the definition table at the given resource path into enemyDefs.
	 * 
	 * @param path
	 *            resource path
	 * @throws IOException
	 */
	private void loadEnemyDefs(String path) throws IOException {
		// Entry layout after the int count: short kind, three strings, a ';' tag list, eleven int
		// stats, exp, gold, a ';' list of drop shorts and a short level. The file must match this
		// order exactly.
		InputStream is = getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		int count = dis.readInt();
		enemyDefs = new EnemyDef[count];
		for (int i = 0; i < count; i++) {
			enemyDefs[i] = new EnemyDef();
			enemyDefs[i].kind = dis.readShort();
			enemyDefs[i].name = dis.readUTF();
			enemyDefs[i].sprite = dis.readUTF();
			enemyDefs[i].image = dis.readUTF();
			enemyDefs[i].tags = DrawUtils.splitString(dis.readUTF(),
					';');
			for (int j = 0; j < 11; j++) {
				enemyDefs[i].stats[j] = dis.readInt();
			}
			enemyDefs[i].exp = dis.readInt();
			enemyDefs[i].gold = dis.readInt();
			enemyDefs[i].drops = DrawUtils.splitToShorts(dis.readUTF(),
					';');
			enemyDefs[i].level = dis.readShort();
		}
		dis.close();
		is.close();
	}

	/**
	 * Stops and drops the player; a later resumeMusic builds a new one from musicPath.
	 */
	public void dispose() {
		if (music != null) {
			music.stop();
			music = null;
		}
	}

	/**
	 * Replaces the shared path before starting, so later resumes use the new track.
	 */
	public void playMusic(String path) {
		GameController.musicPath = path;
		startMusic();
	}

	public void pauseMusic() {
		if(GameConfig.soundOn){
		music.stop();
		}
	}

	/**
	 * Any current player is stopped and discarded before a new one is made for musicPath, so only
	 * one track plays at a time. With sound off, nothing changes, including the old player.
	 */
	public void startMusic() {
		if(GameConfig.soundOn){
		if (music != null) {
			music.stop();
			music = null;
		}
		music = new GameConfig(musicPath, -1);
		System.out.println(musicPath);
		music.play();
		}
	}

	/**
	 * Reuses the existing player when there is one; otherwise it creates one for musicPath, then
	 * plays.
	 */
	public void resumeMusic() {
		if(GameConfig.soundOn){

		if (music == null) {
			music = new GameConfig(musicPath, -1);
		}
		music.play();
		}
	}

	// Record layout: slot name, used flag, script name, then the game state
	public void loadGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("rpg" + saveSlot,
					true);
			// An empty store means the slot was never saved, so nothing is loaded.
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return;
			}
			
			byte[] raw = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			DataInputStream dis = new DataInputStream(bais);
			GameConstants.saveSlotNames[saveSlot] = dis.readUTF();
			System.out.println("\u8bfb\u53d6\u5b58\u6863\u540d\u5b57_____________________________\uff1a" + GameConstants.saveSlotNames[saveSlot]);
			saveSlotUsed[saveSlot] = dis.readBoolean();

			scriptName = dis.readUTF();
			System.out.println("\u8bfb\u53d6\u811a\u672c\u540d\u5b57\uff1a" + scriptName);
			// The stage starts before the rest is read, so the hero sprite and script exist when
			// the parser state and hero data are restored from the stream.
			startStage();
			HintManager.parser.loadState(dis);
			MapManager.hero.load(dis);
			MapManager.roleCount = dis.readByte();
			System.out.println("\u8bfb\u53d6\u73a9\u5bb6\u6570\u91cf\uff1a" + MapManager.roleCount);
			// Every role in the roles array is read, not only roleCount of them, so the saved
			// blocks must match the array length used by saveGame.
			for (int i = 0; i < MapManager.roles.length; i++) {
				System.out.println("\u8bfb\u53d6\u73a9\u5bb6" + i + " \u6218\u6597\u6570\u636e");
				MapManager.roles[i].load(dis);
			}
			MapManager.resetActiveRoles();
			mapManager.readChests(dis);
			Inventory.setGold(dis.readInt());
			System.out.println("\u8bfb\u53d6\u91d1\u94b1\u6570\u4e3a\uff1a" + Inventory.getGold());
			for (int i = 0; i < Inventory.bagSlots.length; i++) {
				Inventory.bagSlots[i][0] = dis.readShort();
				Inventory.bagSlots[i][1] = dis.readShort();
				System.out.println("\u8bfb\u53d6\u7b2c" + i + "\u80cc\u5305\uff1a"+ Inventory.bagSlots[i][0] +"\u6570\u91cf:" +  Inventory.bagSlots[i][1]);
			}

			for (short i = 0; i < MenuPanel.specialItems.length; i++) {
				MenuPanel.specialItems[i] = dis.readShort();
				System.out.println("\u8bfb\u53d6\u7279\u6b8a\u7269\u54c1\uff1a" + MenuPanel.specialItems[i]);
			}
			this.mission.index = dis.readShort();
			System.out.println("\u8bfb\u53d6\u4efb\u52a1\uff1a" + this.mission.index);
			
			dis.close();
			bais.close();
			rs.closeRecordStore();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes fields in exactly the order loadGame reads them, so adding or moving a field means
	 * changing both methods.
	 */
	public void saveGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("rpg"
					+ saveSlot, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// The current map name serves as the slot label, and it is also copied into the
			// in-memory slot list below.
			dos.writeUTF(MapManager.getInstance().currentMapName);
			System.out.println("\u4fdd\u5b58\u5b58\u6863\u540d\u5b57_____________________________\uff1a"
					+ MapManager.getInstance().currentMapName);
			dos.writeBoolean(true);
			dos.writeUTF(HintManager.getInstance().mapScriptName);
			System.out.println("\u4fdd\u5b58\u811a\u672c\u540d\u79f0\uff1a"
					+ HintManager.getInstance().mapScriptName);

			// The slot list is updated before the record is written, so it shows the new label
			// even if a later write throws.
			GameConstants.saveSlotNames[saveSlot] = MapManager.getInstance().currentMapName;
			saveSlotUsed[saveSlot] = true;

			HintManager.parser.saveState(dos);
			MapManager.hero.save(dos);
			dos.writeByte(MapManager.roleCount);
			System.out.println("\u4fdd\u5b58\u73a9\u5bb6\u6570\u91cf\uff1a" + MapManager.roleCount);
			for (int i = 0; i < MapManager.roles.length; i++) {
				System.out.println("\u4fdd\u5b58\u73a9\u5bb6" + i + " \u6218\u6597\u6570\u636e");
				MapManager.roles[i].save(dos);
			}

			mapManager.writeChests(dos);
			dos.writeInt(Inventory.getGold());
			System.out.println("\u4fdd\u5b58\u91d1\u94b1\u6570\u4e3a\uff1a" + Inventory.getGold());

			for (int i = 0; i < Inventory.bagSlots.length; i++) {
				dos.writeShort(Inventory.bagSlots[i][0]);
				dos.writeShort(Inventory.bagSlots[i][1]);
				System.out.println("\u4fdd\u5b58\u7b2c" + i + "\u80cc\u5305\uff1a"+ Inventory.bagSlots[i][0] +"\u6570\u91cf:" +  Inventory.bagSlots[i][1]);
			}
			for (short i = 0; i < MenuPanel.specialItems.length; i++) {
				dos.writeShort(MenuPanel.specialItems[i]);
				System.out.println("\u4fdd\u5b58\u7279\u6b8a\u7269\u54c1\uff1a" + MenuPanel.specialItems[i]);
			}

			dos.writeShort(this.mission.index);
			System.out.println("\u4fdd\u5b58\u4efb\u52a1\uff1a" + this.mission.index);
			
			byte[] raw = bos.toByteArray();
			// A new, empty store gets its first record added as record 1; otherwise record 1 is
			// overwritten, so each slot holds one record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(raw, 0, raw.length);
			} else {
				rs.setRecord(1, raw, 0, raw.length);
			}
			dos.close();
			bos.close();
			rs.closeRecordStore();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showTalk(String words) {
		// The talk is set up before entering state 32, whose setState case frees all images and
		// plays the battle track.
		talkScreen.startTalkBattle(words);
		setState((short) 32);
	}

	/**
	 * Places a hero built from itemDefs[itemIndex] at (-50, -50), adds it to the map, starts
	 * scriptName and enters loading state 10. update then moves on to 14 once the story is ready.
	 */
	private void startStage() {
		MapManager.hero = new SavedSprite(itemDefs[itemIndex], -50, -50);
		mapManager.addObject(MapManager.hero);
		story.startScript(scriptName);
		setState((short) 10);
		Inventory.initBag();
	}

	/**
	 * Like startStage, but it also resets the roles and the shop, runs a fixed script, sets five
	 * special item counts and sets roleCount to 2.
	 */
	private void startBossStage() {
		MapManager.hero = new SavedSprite(itemDefs[itemIndex], -50, -50);
		mapManager.addObject(MapManager.hero);
		MapManager.initRoles();
		Shop.getInstance().reset();

		story.startScript("cc_01.s");
		// With an index of -1, the mission name and description lookups return null.
		mission.setIndex((short) -1);
		setState((short) 10);
		Inventory.initBag();

		MenuPanel.specialItems = new short[] { 30, 30, 30, 30, 300 };

		MapManager.roleCount = 2;

	}

}

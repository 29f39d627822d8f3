package unnamed;

public class HintManager implements CommandHandler
{
	public static HintManager instance;

	public static Shop parser;

	private boolean waiting;

	public String mapScriptName;

	public String playName = null;

	public String pendingText;

	public String pendingScript;

	public static HintManager getInstance()
	{
		if (instance == null)
			init();

		return instance;
	}

	static GameController core;

	private static void init()
	{
		instance = new HintManager();
		core = GameController.getInstance();

		parser = Shop.getInstance();
		parser.setHandler(getInstance());
	}

	public boolean isRunning()
	{
		return parser.step();
	}

	public void beginPlay(String fileName)
	{
		parser.loadScriptFile(fileName);

		playName = null;
		waiting = false;
		core.setState((short) 10);
	}

	public void skipPlayName()
	{
		if (this.playName != null) {
			setObjectLayer(-1, 0);
			skipCommand();
			refreshMapView();

			beginPlay(playName);
		} else {
			System.out.println("<<<<<<<<<<<<<<<<<<<<    skipPlayName  null");
		}
	}

	public boolean isWaiting()
	{
		return waiting;
	}

	// dispatches on the command code held in the first character
	public boolean handleCommand(String cmdLine)
	{
		switch (cmdLine.charAt(0)) {
		case '\u0004':
			startScript(parser.getArg(cmdLine, 1));
			return false;
		case '\u0005':
			setSceneName(parser.getArg(cmdLine, 1));
			break;
		case '\u0006':
			pauseGame();
			break;
		case '\u0007':
			loadMap(parser.getArg(cmdLine, 1));
			break;
		case '\b':
			placeHero(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2), parser.getArg(cmdLine, 3).toLowerCase());
			break;
		case '\t':
			addSortItem(cmdLine);
			break;
		case '\n':
			setHotspot(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2), parser.getArg(cmdLine, 3).toLowerCase());
			break;
		case '\u000b':
			showTextDialog(parser.getArg(cmdLine, 1).toLowerCase(), parser
			        .getArg(cmdLine, 2).toLowerCase(), 0);
			break;
		case '\f':
			setObjectTag(parser.getIntArg(cmdLine, 1), parser.getArg(
			        cmdLine, 2).toLowerCase());
			break;
		case '\r':
			showStatusBox(parser.getArg(cmdLine, 1).toLowerCase(), 0);
			break;
		case '\u000e':
			removeObject(parser.getIntArg(cmdLine, 1));
			break;
		case '\u000f':
			setSceneVar(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2));
			break;
		case '\u0010':
			startWait(parser.getIntArg(cmdLine, 1));
			break;
		case '\u0011':
			acceptTask(parser.getIntArg(cmdLine, 1));
			break;
		case '\u0012':
			setObjectPatrolLength(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2));
			break;
		case '\u0013':
			setObjectDirection(parser.getIntArg(cmdLine, 1), parser.getArg(cmdLine,
			        2));
			break;
		case '\u0014':
			moveObject(parser.getIntArg(cmdLine, 1), parser.getArg(
			        cmdLine, 2), parser.getIntArg(cmdLine, 3));
			break;
		case '\u0015':
			panCamera(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2), parser.getIntArg(cmdLine, 3), parser
			        .getBoolArg(cmdLine, 4));
			break;
		case '\u0016':
			panCameraBack(parser.getIntArg(cmdLine, 1), parser.getBoolArg(cmdLine,
			        2));
			break;
		case '\u0017':
			setCameraLocked(parser.getBoolArg(cmdLine, 1));
			break;
		case '\u0018':
			moveCamera(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2));
			break;
		case '\u0019':
			showToast(parser.getArg(cmdLine, 1));
			break;
		case '\u001a':
			showStatusBox(parser.getArg(cmdLine, 1).toLowerCase(), parser
			        .getIntArg(cmdLine, 2));
			break;
		case '\u001b':
			setObjectPlacement(parser.getIntArg(cmdLine, 1), parser.getArg(
			        cmdLine, 2).toLowerCase(), parser.getIntArg(cmdLine, 3),
			        parser.getIntArg(cmdLine, 4));
			break;
		case '\u001c':
			shakeMap(parser.getIntArg(cmdLine, 1));
			break;
		case '\u001d':
			refreshMapView();
			break;
		case '\u001e':
			showTextDialog(parser.getArg(cmdLine, 1).toLowerCase(), parser
			        .getArg(cmdLine, 2).toLowerCase(), parser.getIntArg(
			        cmdLine, 3));
			break;
		case '\u001f':
			setObjectLayer(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2));
			break;
		case ' ':
			setObjectAction(parser.getIntArg(cmdLine, 1), parser.getIntArg(
			        cmdLine, 2), parser.getIntArg(cmdLine, 3));
			break;
		case '!':
			flashScreen(parser.getIntArg(cmdLine, 1));
			break;
		case '"':
			skipValue(parser.getIntArg(cmdLine, 1));
			break;
		case '#':
			skipCommand();
			break;
		case '$':
			showMessageBox(parser.getArg(cmdLine, 1).toLowerCase(), parser
			        .getIntArg(cmdLine, 2));
			break;
		case '%':
			showMessageBox(parser.getArg(cmdLine, 1).toLowerCase(), 0);
			break;
		case '&':
			saveGame();
			break;
		case '\'':
			skipPair(parser.getIntArg(cmdLine, 1),
			        parser.getIntArg(cmdLine, 2));
			break;
		case '(':
			skipPair2(parser.getIntArg(cmdLine, 1), parser.getIntArg(cmdLine,
			        2));
			break;
		case ')':
			skipMark(parser.getIntArg(cmdLine, 1));
			break;
		case '0':
			placeChest(cmdLine);
			break;
		case 'c':
			addActiveRole(parser.getArg(cmdLine, 1).toLowerCase());
			break;
		case 'd':
			startBattle(parser.getArg(cmdLine, 1).toLowerCase());
			break;
		case 'f':
			openShop(parser.getIntArg(cmdLine, 1));
			break;
		case 'g':
			playName = parser.getArg(cmdLine, 1).toLowerCase();
			MenuPanel.loadSlotBounds();
			break;
		case 'h':
			awardItem(parser.getIntArg(cmdLine, 1), parser.getIntArg(cmdLine,
			        2));
			break;
		case 'i':
			quitToMenu();
			break;
		default:
			break;
		}

		return true;
	}

	public void startScript(String scriptName)
	{
		beginPlay(scriptName);
	}

	private void setSceneName(String mapName)
	{
		MapManager.getInstance();
		MapManager.currentMapName = mapName;
		MapManager.getInstance().resetState();
	}

	private void pauseGame()
	{
		waiting = true;
		MenuPanel.getInstance().onHide();
	}

	private void loadMap(String mapPath)
	{
		MenuPanel.hintIndex = DrawUtils.randomInRange(0, 10);
		mapScriptName = Shop.scriptName;
		core.mapManager.loadMap(mapPath);
	}

	private byte parseDirection(String direction)
	{
		int facing = 5;

		if (direction.compareTo("u") == 0)
			facing = 4;
		else if (direction.compareTo("r") == 0)
			facing = 7;
		else if (direction.compareTo("l") == 0)
			facing = 6;
		else if (direction.compareTo("d") == 0)
			facing = 5;

		return (byte) facing;
	}

	private void placeHero(int x, int y, String direction)
	{
		MapManager.hero.anchorX = x;
		MapManager.hero.anchorY = y;
		MapManager.hero.setDirection(parseDirection(direction));
		core.mapManager.centerOnHero();
	}

	private void addSortItem(String cmdLine)
	{
		addActor(parser.getIntArg(cmdLine, 1), parser.getIntArg(
		        cmdLine, 2), parser.getArg(cmdLine, 3).toLowerCase(), parser
		        .getIntArg(cmdLine, 4), parser.getIntArg(cmdLine, 5), parser
		        .getIntArg(cmdLine, 6));
	}

	private void addActor(int uid, int kind, String direction, int x,
	        int y, int status)
	{
		try {
			ItemData template = null;

			for (int i = 0; i < GameController.itemDefs.length; i++) {
				if (GameController.itemDefs[i].kind == kind) {
					template = GameController.itemDefs[i];
					break;
				}
			}

			if (template == null)
				throw new Exception("No Such SortID: " + kind);

			Actor actor = null;
			switch (template.actorType) {
			case 3: //怪物
				EnemyDef monsterDef = null;
				for (int i = 0; i < GameController.enemyDefs.length; i++) {
					if (GameController.enemyDefs[i].kind == kind) {
						monsterDef = GameController.enemyDefs[i];
						break;
					}
				}

				if (monsterDef == null)
					throw new Exception("No Such SortID: " + kind);

				actor = new MonsterActor(uid, template, monsterDef, x, y);
				break;
			default: //地图精灵
				actor = new ChaserSprite(uid, template, x, y);
				((ChaserSprite) actor).queueTask((short) 0x01);
				break;
			}

			if (actor != null) {
				actor.setDirection(parseDirection(direction));
				core.mapManager.addObject(actor);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setHotspot(int x, int y, String name)
	{
		boolean exists = false;

		if (name == null)
			name = "";

		for (int i = 0; i < MapManager.getInstance().labels.size(); i++) {
			Hotspot hotspot = (Hotspot) MapManager.getInstance().labels
			        .elementAt(i);
			if (hotspot.x == x && hotspot.y == y) {
				exists = true;
				if (name.length() == 0) {
					MapManager.getInstance().labels.removeElementAt(i);
				} else {
					hotspot.name = name;
				}
				break;
			}
		}

		if (!exists && name.length() > 0)
			MapManager.getInstance().labels
			        .addElement(new Hotspot(x, y, name));
	}


	private void showTextDialog(String npcName,String contents,int repeatLimit )
	{
		MenuPanel.getInstance().animCycleCounter = 0;
		MenuPanel.getInstance().animRepeatLimit = repeatLimit;
		MenuPanel.getInstance().speakerName = npcName;
		MenuPanel.getInstance().sequence = new TextPager(contents,
		        GameController.screenWidth - 30, 2, GameController.font,
		        GameController.font.getHeight(), null);

		parser.setState(4);
		HintManager.core.state = 16;
	}

	private void setObjectLayer(int mapItemId, int layer)
	{
		Actor actor = MapManager.getInstance().findObject(mapItemId);

		if (actor != null)
			actor.drawLayer = (byte) layer;
	}

	private void setObjectAction(int mapItemId, int moveSequence, int attackSequence)
	{
		Actor actor = MapManager.getInstance().findObject(mapItemId);

		if (actor != null) {
			actor.queuedSequence = (byte) moveSequence;
			actor.nextSequence= (byte) attackSequence;
		} else {
			System.out.println("脚本改变精灵动作<<<<<<<<<失败");
		}
	}

	private void flashScreen(int duration)
	{
		MapManager.getInstance().flashDuration = duration;
	}

	private void skipValue(int mapBlockId)
	{

	}

	private void skipCommand()
	{

	}

	private void skipMark(int mapBlockId)
	{

	}

	private void startBattle(String enemyName)
	{
		parser.setState(4);
		core.showTalk(enemyName);
	}

	private void openShop(int category)
	{
		MenuPanel.setCategory(category);
	}

	private void shakeMap(int time, int amount)
	{
		MapManager.getInstance().shakeMap(time, amount);
	}

	private void addActiveRole(String roleName)
	{
		MapManager.addActiveRole(roleName);
	}

	private void showMessageBox(String texts, int duration)
	{
		MenuPanel.getInstance().infoPanel = new TextPager(texts,
		        GameController.screenWidth - 20,
		        GameController.screenHeight / 3, GameController.font
		                .getHeight() / 3, 0, GameController.font);
		MenuPanel.getInstance().infoPanel.centerText();

		MenuPanel.getInstance().elapsedTicks = 0;
		MenuPanel.getInstance().frameTimer = duration;

		parser.setState(4);

		HintManager.core.state = 33;
	}

	private void showStatusBox(String contents, int duration)
	{
		MenuPanel.getInstance().slideSequence = new TextPager(contents,
		        GameController.screenWidth - 20,
		        GameController.screenHeight / 3, GameController.font
		                .getHeight() / 3, 0, GameController.font);
		MenuPanel.getInstance().slideSequence.centerText();
		MenuPanel.getInstance().slideX = 32;
		MenuPanel.getInstance().waitTimer = 0;
		MenuPanel.getInstance().waitDuration = duration;

		parser.setState(4);
		HintManager.core.state = 20;
	}

	public void shakeMap(int time)
	{
		shakeMap(time, 2);
	}

	public void refreshMapView()
	{
		MapManager.getInstance().refreshMapView();
	}


	public void saveGame()
	{
		core.saveGame();
		MenuPanel.getInstance().enqueueText("保存成功");
	}

	private void skipPair(int skipPair, int aiModule)
	{
	}

	private void skipPair2(int index, int value)
	{
	}

	private void placeChest(String itemString)
	{
		int uid = parser.getIntArg(itemString, 1);
		int kind = parser.getIntArg(itemString, 2);
		int chestIndex = parser.getIntArg(itemString, 3);
		addActor(uid, kind, "0", parser.getIntArg(
		        itemString, 4), parser.getIntArg(itemString, 5), parser
		        .getIntArg(itemString, 6));

		ChaserSprite chest = (ChaserSprite) MapManager.getInstance()
		        .findObject(uid);
		if (chest != null) {
			chest.slotIndex = chestIndex;
			if (!MapManager.getInstance().isChestOpen(chestIndex))
				chest.sequenceIndex = 0;
			else
				chest.sequenceIndex = 1;
		}
	}

	public void setObjectTag(int npcId, String dispText)
	{
		Actor actor = MapManager.getInstance().findObject(npcId);

		if (actor != null) {
			if (dispText != null && dispText.length() == 0)
				dispText = null;
			actor.tag = dispText;
		}
	}

	private void setObjectDirection(int npcId, String direction)
	{
		Actor actor;
		if (npcId == -1)
			actor = MapManager.hero;
		else
			actor = MapManager.getInstance().findObject(npcId);

		if (actor != null)
			actor.setDirection(parseDirection(direction));
	}

	private void setObjectPlacement(int mapItemId, String direction, int x, int y)
	{
		Actor actor = MapManager.getInstance().findObject(mapItemId);
		if (actor == null)
			return;
		actor.anchorX = x;
		actor.anchorY = y;

		actor.setDirection(parseDirection(direction));
	}

	public void removeObject(int npcId)
	{
		MapManager.getInstance().removeByMapId(npcId);
	}

	private void setSceneVar(int index, int status)
	{
		MapManager.getInstance().setMonsterHpFactor(index, status);
	}


	public int waitTime;

	private void startWait(int duration)
	{
		waitTime = duration;

		parser.setState(4);
		core.state = 19;
	}

	private void acceptTask(int missionIndex)
	{
		System.out.println("接到任务 ： " + missionIndex);

		Mission.getInstance().setIndex((short) missionIndex);
	}

	private void setObjectPatrolLength(int npcId, int patrolLength)
	{
		Actor actor = MapManager.getInstance().findObject(npcId);
		if (actor != null)
			actor.patrolLength = patrolLength;
	}

	private void awardItem(int itemId, int count)
	{
		Inventory.addToSlot((short) itemId, (short) count);

		showStatusBox("获得：" + Inventory.getName(itemId) + "*" + count, 0);
	}

	private void quitToMenu()
	{
		core.setState((short) 6);
	}

	private void moveObject(int mapItemId, String direction, int distance)
	{
		MapManager.getInstance().moveDistance = distance;
		MapManager.getInstance().movedDistance = 0;
		Actor actor;
		if (mapItemId == -1)
			actor = MapManager.hero;
		else
			actor = MapManager.getInstance().findObject(mapItemId);

		if (actor != null) {
			actor.setDirection(parseDirection(direction));
			actor.state = 0x01;
			MapManager.getInstance().npcMover = actor;
		}

		parser.setState(4);
		core.state = 24;
	}

	private void panCamera(int offsetX, int offsetY, int step, boolean captureStart)
	{
		MapManager.getInstance().startTimedMove(offsetX, offsetY, step, captureStart);
		parser.setState(4);
		core.state = 15;
	}

	public void panCameraBack(int step, boolean captureStart)
	{
		MapManager.getInstance().startLinearMove(step, captureStart);
		parser.setState(4);
		core.state = 15;
	}

	private void setCameraLocked(boolean lock)
	{
		MapManager.getInstance().cameraLocked = lock;
	}

	private void moveCamera(int x, int y)
	{
		MapManager.getInstance().startX = MapManager.cameraX;
		MapManager.getInstance().startY = MapManager.cameraY;
		MapManager.cameraX = x;
		MapManager.cameraY = y;

		MapManager.getInstance().moveMapTo(x, y);
	}

	public void showToast(String message)
	{
		MenuPanel.getInstance().enqueueText(message);
	}

	public boolean checkReady()
	{
		if (parser.state != 5) {
			parser.setState(3);
			return false;
		}

		return true;
	}

	public boolean isReady()
	{
		return (parser.state == 5);
	}
}

/*
 * Runs a turn-based battle. A loader spread over frames builds the party from
 * MapManager.activeRoles and a random enemy group for the current map, and a byte state machine
 * then moves through loading, choosing who moves first, the command menu, target choice, animated
 * actions, and the victory or defeat screens. updateBattle is the per-tick driver, onKey
 * and handlePointer handle input for the current state, and paint draws it; drawBattleScene
 * also advances the skill effect frames. Each role's actionStep field holds its action step, and
 * the step handlers run once per tick until a role reaches step 13, which hands the turn on.
 * endBattle must run before leaving: it releases the sprites, nulls the shared MenuPanel images
 * and resets initStep so the next battle loads again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-battle state lives mostly in instance fields, but the role counts, several images, the
 * one-shot effect sprites and the skill-effect flags are static, so every instance shares them;
 * endBattle resets most of them.
 */
public class TalkScreen {
    /**
     * Number of heroes counted in load step 3. Later loops run over slots 0..activeCount-1, so the
     * non-null heroes are expected at the front of MapManager.activeRoles.
     */
    static int activeCount;
    /**
     * Number of enemies chosen by rollEnemyCount from the party size. It sizes both enemyIds and
     * enemies, and it never exceeds 5, the length of enemyPositions.
     */
    static int enemyCount;
    RoleData[] heroes;
    RoleData[] enemies;
    /**
     * Enemy type id for each slot, picked by pickEnemies. In a talk battle, load step 4 overwrites
     * slot 0 with talkIndex before step 5 builds the enemies.
     */
    private int[] enemyIds;
    /**
     * Hero targeted by an item or a friendly skill. The item chooser steps it over every hero
     * slot, including downed ones; the skill chooser only reaches living heroes, through
     * activeHeroIndexes.
     */
    int heroIndex;
    /**
     * Slot in enemies of the enemy currently targeted. It is always read from enemyOrder, so it
     * refers to an enemy that was alive when the list was built.
     */
    int enemyIndex;
    /**
     * Selected command tab, 0 to 4. Confirm on tab 0 picks an enemy to strike, 1 opens the skills,
     * 2 the item list, 3 the buying list, and 4 rolls an escape.
     */
    int menuIndex = 0;
    /**
     * Set when tryHeroCombo succeeds. It routes the strike through the extra blow steps and clears
     * crit on those blows; finishHeroAction resets it.
     */
    private boolean comboHit = false;
    /**
     * Number of follow-up hits rolled with a combo. heroSecondBlow plays a third blow only when this
     * equals 2.
     */
    private int comboCount = 0;
    private boolean critHit = false;
    private boolean enemyCrit = false;
    private boolean heroDodged = false;
    private boolean enemyDodged = false;
    private boolean heroBlocked = false;
    /**
     * Counter state of the current enemy attack: -1 none, 0 counter rolled and its effect playing,
     * 1 counter strike under way, 2 counter resolved.
     */
    private byte counterStep = -1;
    /**
     * Percent added to every hero's crit rate in rollHeroCrit. A party skill raises it; it returns
     * to 0 during loading and on the defeat and victory screens.
     */
    int critBonus;
    /**
     * Layout grid of 24 columns by 32 rows. On a 240 by 320 screen both units are 10 pixels, so
     * hero slot 0 stands at (180, 150).
     */
    int unitWidth = GameController.screenWidth / 24;
    int unitHeight = GameController.screenHeight / 32;
    /**
     * Stand positions of hero slots 0 to 2 on the right side; finishHeroAction and the enemy steps
     * return heroes here after each action.
     */
    final int[][] heroPositions = {{unitWidth * 18, unitHeight * 15}, {unitWidth * 20, unitHeight * 23}, {unitWidth * 20, unitHeight * 7}};
    /**
     * Stand positions for up to five enemies on the left side. Enemy slot i always uses entry i,
     * so enemyCount must not pass 5.
     */
    final int[][] enemyPositions = {{unitWidth * 6, unitHeight * 10}, {unitWidth * 6, unitHeight * 18}, {unitWidth * 2, unitHeight * 14}, {unitWidth * 2, unitHeight * 6}, {unitWidth * 2, unitHeight * 22}};
    /**
     * Screen state read by updateBattle, paint and both input handlers. Change it only through
     * setState, so that previousState stays right for the message box.
     */
    byte state = 0;
    /**
     * State that the message box in state 10 returns to when it is dismissed.
     */
    byte previousState;
    String messageText;
    private final int MODE_IDLE = 0;
    private final int MODE_ATTACK = 1;
    private final int MODE_SKILL = 2;
    private final int MODE_ITEM = 3;
    private final int MODE_ESCAPE = 4;
    /**
     * Target pattern of the chosen skill. For enemy skills, 1 asks for a target, while 2, 3 and 5
     * hit the first entries of enemyOrder; for friendly skills, 1 asks for a hero and 3 covers the
     * party.
     */
    private int skillTargetCount;
    /**
     * Skill kind read at confirm time: 1 sends the skill at enemies (state 4 or area), 0 at heroes
     * (state 11 or party).
     */
    private int skillKind;
    /**
     * Only skills whose flag is 0 go on to target choice, effects and damage.
     */
    private int skillFlag;
    /**
     * Hero whose turn it is, taken from activeHeroIndexes[roundIndex]. It is also the row of
     * effectFrames used for that hero's skill.
     */
    int activeHero = 0;
    /**
     * Slot of the enemy attacking in the enemy phase, taken from enemyOrder[enemySelectIndex].
     */
    int actingEnemy = 0;
    /**
     * Hero picked at random in state 5 as the victim of the current enemy attack.
     */
    int actingHero = 0;
    /**
     * Damage of the last hero blow or skill, also used for the counter strike in
     * finishEnemyAction.
     */
    int damage;
    /**
     * Damage of the current enemy attack after dodge, block and reflect have been applied.
     */
    int hitDamage;
    /**
     * 1 while heroes act, 2 while enemies act. It selects the handler in state 6 and the draw
     * order in drawBattleScene.
     */
    byte phase;
    final byte PHASE_HERO = 1;
    final byte PHASE_ENEMY = 2;
    /**
     * Set by load step 10. updateBattle leaves state 0 only once it is true.
     */
    boolean stageReady = false;
    /**
     * Slots of the living heroes, in slot order. buildActiveHeroes rebuilds it whenever a hero may
     * have fallen or been revived.
     */
    int[] activeHeroIndexes;
    int aliveHeroes;
    /**
     * Position in activeHeroIndexes of the hero acting this round. Once it reaches the last
     * position, finishHeroAction starts the enemy phase.
     */
    int roundIndex = 0;
    /**
     * Position in activeHeroIndexes shown by the hero chooser in state 11.
     */
    int heroSelectIndex = 0;
    /**
     * Slots of the living enemies, in slot order. buildActiveEnemies rebuilds it after each
     * action, so its positions shift when an enemy dies.
     */
    int[] enemyOrder;
    int aliveEnemies;
    /**
     * Position in enemyOrder. The target chooser uses it, and in the enemy phase it also counts
     * which enemy acts next.
     */
    int enemySelectIndex = 0;
    Image labelImage;
    Image actionIcons;
    public Image gaugeImage;
    Image windowImage;
    /**
     * Skill effect sprites indexed by hero slot and skill. Load step 7 builds them and swaps the
     * sprite names of rows 1 and 2.
     */
    SpriteAnimation[][] effectFrames;
    /**
     * Effect sprite names in name order: row i holds the names for effect_hero(i+1), which
     * effectFrames does not follow for rows 1 and 2.
     */
    String[][] effectNames;
    static Image highlightImage;
    static Image normalImage;
    static Image mpDigitsImage;
    Image background;
    /**
     * Shared one-shot sprites loaded in load step 6, drawn over roles by drawBattleScene and
     * drawStats, and released by endBattle.
     */
    static SpriteAnimation selectRing;
    static SpriteAnimation dodgeEffect;
    static SpriteAnimation hitEffect;
    static SpriteAnimation backEffect;
    static SpriteAnimation batterEffect;
    static SpriteAnimation levelUpEffect;
    /**
     * Counter effect. drawBattleScene plays it once while counterStep is 0, and startCounter waits
     * for it to report finished.
     */
    SpriteAnimation counterEffect;
    /**
     * True for a scripted battle started by startTalkBattle. Escape rolls cannot succeed, the
     * escape item only shows a notice, and victory returns to the controller's last state.
     */
    boolean talkActive = false;
    /**
     * Enemy id looked up from a name in startTalkBattle; it replaces enemyIds[0] during loading.
     */
    int talkIndex;
    /**
     * Margin in pixels between the message text and its frame in drawMessage.
     */
    int padding = 20;
    /**
     * Name and description of the selected item or shop entry. It is wrapped into itemDescLines for
     * the description area.
     */
    String itemDescText;
    String[] itemDescLines;
    /**
     * First item row shown by the item window, which draws four rows.
     */
    int listScroll = 0;
    /**
     * Length of itemList, refreshed every tick while the item tab is open.
     */
    public int listCount = 0;
    public int listCursor = 0;
    /**
     * Row of the selected item inside the visible window; drawItemPanel uses it to place the use
     * prompt.
     */
    public int subCursor = 0;
    byte[] iconCell;
    /**
     * Item and shop dialog flags. useMenuOpen shows the use prompt; the three buy flags show the
     * buy prompt, the not-enough-gold notice and the bought notice.
     */
    private boolean useMenuOpen = false;
    private boolean buyMenuOpen = false;
    private boolean noGoldOpen = false;
    private boolean boughtOpen = false;
    /**
     * Item rows from Inventory.getPotionSlots: [i][0] is the item id (-1 once used up) and [i][1]
     * its count.
     */
    short[][] itemList;
    /**
     * Set when an item is used. drawBattleScene plays effectFrames[1][3] on heroIndex, and
     * updateHeroPhase ends the turn once that sprite reports finished.
     */
    private boolean effectPending = false;
    /**
     * Popups of the item hero chooser. targetDeadOpen shows when a living-only item targets a downed
     * hero, targetAliveOpen when a revive item targets a living one, and item 69 toggles statusNormalOpen.
     */
    private boolean targetDeadOpen = false;
    private boolean targetAliveOpen = false;
    private boolean statusNormalOpen = false;
    /**
     * Notice shown when the escape item is used in a talk battle; the next confirm only closes it.
     */
    private boolean noEscapeItemOpen = false;
    /**
     * Result of an escape roll or escape item. While either flag is set the tab cannot change, and
     * the next confirm acts on the result.
     */
    private boolean escapeSucceeded = false;
    private boolean escapeFailed = false;
    /**
     * Escape chance in percent, compared with DrawUtils.randomInRange(0, 100). It is 5 normally
     * and 0 in a talk battle.
     */
    private int escapeChance;
    /**
     * Shared controller used to switch the top-level game state and play music.
     */
    static GameController controller = GameController.getInstance();
    /**
     * Loading step run by runLoadStep. drawStatusBar also uses it to size the progress bar.
     */
    int initStep = 0;
    int[] popupRect = {0, GameController.screenHeight - 40, 130, 40};
    int tempCounter = 0;
    /**
     * Item ids offered on the shop tab, fetched again from Inventory.getPotionIds on every tick.
     */
    static int[] shopItems;
    int shopCount = 0;
    int shopCursor = 0;
    int shopScroll = 0;
    byte[] shopIconCell;
    /**
     * Row of the selected shop entry inside the window; drawShopPanel uses it to place the buy
     * prompts.
     */
    int shopRow = 0;
    int skillCount = 0;
    /**
     * Skill rows of the active hero. Only their count is used here; per-skill data comes from
     * RoleData getters called with the cursor.
     */
    short[][] skillList;
    int skillCursor = 0;
    int skillScroll = 0;
    String[] skillDescLines;
    byte[] skillIconCell;
    /**
     * One flag per skill target pattern. Any set flag makes drawBattleScene step and draw
     * effectFrames[activeHero][skillCursor]; finishHeroAction clears them all.
     */
    static boolean singleHitFx = false;
    static boolean multiHitFx = false;
    static boolean targetedFx = false;
    static boolean aoeFx = false;
    static boolean selfFx = false;
    static boolean heroFx = false;
    /**
     * Command bar geometry: a 240 by 80 panel centred on the bottom edge. On a 240 by 320 screen,
     * panelX is 0 and panelY is 240.
     */
    static int panelW = 240;
    static int panelH = 80;
    static int panelX = (GameController.screenWidth - panelW) / 2;
    static int panelY = GameController.screenHeight - panelH;
    /**
     * Sub-window for the skill, item and shop lists, 180 by 240, placed 60 pixels right of the
     * panel and ending at its top edge. On a 320-high screen, subY is 0.
     */
    static int subX = panelX + 60;
    static int subY = panelY - 240;
    static int subW = 180;
    static int subH = 240;
    /**
     * Frame count of the current action of the skill effect sprite, refreshed on every paint.
     */
    int effectLength;
    /**
     * Level and four stats of each slot, taken before and after grantRewards: 3 slots by 5 values.
     */
    private int[][] statsBefore;
    private int[][] statsAfter;
    /**
     * Per-slot flags set when addExp reports a level-up; drawStats plays levelUpEffect for them.
     */
    private boolean[] levelUpFlags;
    /**
     * Totals summed by grantRewards; rewardGold is shown on the victory screen.
     */
    private int rewardExp = 0;
    private int rewardGold = 0;
    /**
     * One drop entry per enemy plus a trailing entry that stays -1; -1 means nothing dropped.
     */
    private short[] dropItems;
    /**
     * Bonus count, 0, 1 or 2, added to item 70 in Inventory.bagSlots and shown on the victory
     * screen.
     */
    private short bonusItemCount;

    /**
     * Saves the current state before switching, so that state 10 can return to it. Every state
     * change in this class goes through here.
     */
    public void setState(byte newState) {
        this.previousState = this.state;
        this.state = newState;
    }

    /**
     * Loads each shared MenuPanel image only when it is null. After endBattle nulls them, the next
     * battle reloads them, while images still held are reused.
     */
    void loadPanelImages() {
        // The cursor sprite is rebuilt on every call, unlike the null-checked images below.
        MenuPanel.cursor = new SpriteAnimation("interface_ui_53", new String[]{"interface_ui_53"});
        // Only the array is created here; load step 3 fills one portrait per hero.
        if (null == MenuPanel.heroIcons) {
            MenuPanel.heroIcons = new Image[3];
        }

        if (null == MenuPanel.elementIcons) {
            MenuPanel.elementIcons = DrawUtils.loadImageByType(GameConstants.imageNames[9], (byte)5);
        }

        if (null == this.gaugeImage) {
            this.gaugeImage = DrawUtils.loadImageByType(GameConstants.imageNames[27], (byte)5);
        }

        if (null == MenuPanel.fontImage) {
            MenuPanel.fontImage = DrawUtils.loadImageByType(GameConstants.imageNames[26], (byte)5);
        }

        if (null == MenuPanel.statusTiles) {
            MenuPanel.statusTiles = DrawUtils.loadImageByType(GameConstants.imageNames[28], (byte)5);
        }

        if (null == MenuPanel.arrowImage) {
            MenuPanel.arrowImage = DrawUtils.loadImageByType(GameConstants.imageNames[15], (byte)5);
        }

        if (null == MenuPanel.menuImage) {
            MenuPanel.menuImage = DrawUtils.loadImageByType(GameConstants.imageNames[14], (byte)5);
        }

        if (null == MenuPanel.skillIcons) {
            MenuPanel.skillIcons = DrawUtils.loadImageByType(GameConstants.imageNames[51], (byte)5);
        }

        if (null == MenuPanel.levelNumber) {
            MenuPanel.levelNumber = DrawUtils.loadImageByType(GameConstants.imageNames[34], (byte)5);
        }

        if (null == MenuPanel.itemSheet) {
            MenuPanel.itemSheet = DrawUtils.loadImageByType(GameConstants.imageNames[49], (byte)5);
        }

        if (null == MenuPanel.goldIcon) {
            MenuPanel.goldIcon = DrawUtils.loadImageByType(GameConstants.imageNames[33], (byte)5);
        }

        if (null == MenuPanel.barImage) {
            MenuPanel.barImage = DrawUtils.loadImageByType(GameConstants.imageNames[6], (byte)5);
        }
    }

    // Loads the battle step by step, one step per frame.
    public void runLoadStep() {
        int i;
        int j;
        // Each call runs one case and then advances initStep. The load therefore spans eleven
        // calls (steps 0 to 10; step 9 has no work), and drawStatusBar shows progress in between.
        switch(this.initStep) {
        case 0:
            // Step 0 refreshes the map objects and opens the menu panel before any battle data is
            // touched.
            MapManager.getInstance().releaseSprites();
            MapManager.getInstance().unloadMap();
            MenuPanel.getInstance().releaseAllImages();
            break;
        case 1:
            this.loadPanelImages();
            break;
        case 2:
            // Step 2 resets the escape and crit values, takes the party from
            // MapManager.activeRoles and restarts both counts from zero.
            this.escapeSucceeded = false;
            this.escapeFailed = false;
            this.critBonus = 0;
            this.escapeChance = 5;
            this.heroes = MapManager.activeRoles;
            activeCount = 0;
            enemyCount = 0;
            break;
        case 3:
            // Step 3 counts the non-null heroes, places each at its slot position and sets its
            // idle or low-HP pose.
            for(i = 0; i < this.heroes.length; ++i) {
                if (null != this.heroes[i]) {
                    ++activeCount;
                    this.heroes[i].setup(this.heroPositions[i][0], this.heroPositions[i][1]);
                    this.setHeroFrame(i);
                }
            }

            // Portraits and bar icons load per hero index from consecutive image-name entries,
            // 22+i and 35+i.
            for(i = 0; i < activeCount; ++i) {
                MenuPanel.heroIcons[i] = DrawUtils.loadImageByType(GameConstants.imageNames[22 + i], (byte)5);
                MenuPanel.speakerPortraits[i] = DrawUtils.loadImageByType(GameConstants.imageNames[35 + i], (byte)5);
                this.heroes[i].reflecting = false;
                // A hero whose alive flag is false (checkHeroHp clears it at 0 HP) gets
                // incrementHpOffset and the flag back. checkHeroHp then derives the flag and pose
                // again from its HP.
                if (!this.heroes[i].alive) {
                    this.heroes[i].incrementHpOffset();
                    System.out.println(this.heroes[i].getHp());
                    this.heroes[i].alive = true;
                    this.checkHeroHp(i);
                }
            }

            // Clears every per-hero marker so that no dodge, hit, counter or combo graphic carries
            // over from an earlier battle.
            for(i = 0; i < activeCount; ++i) {
                this.heroes[i].comboState = 0;
                this.heroes[i].dodgeState = 0;
                this.heroes[i].pendingHit = 0;
                this.heroes[i].hitState = 0;
                this.heroes[i].counterState = 0;
                this.heroes[i].hitVisible = false;
                this.heroes[i].popupVisible = false;
            }

            for(j = 0; j < enemyCount; ++j) {
                this.enemies[j].dodgeState = 0;
                this.enemies[j].hitState = 0;
                this.enemies[j].pendingHit = 0;
                this.enemies[j].hitVisible = false;
                this.enemies[j].popupVisible = false;
            }
            break;
        case 4:
            // Step 4. The living hero list must exist before activeHero is read from it, and
            // rollEnemyCount must set enemyCount before pickEnemies sizes enemyIds with it.
            this.buildActiveHeroes();
            this.activeHero = this.activeHeroIndexes[0];
            this.actingHero = this.activeHeroIndexes[0];
            this.rollEnemyCount();
            this.pickEnemies();
            // A talk battle keeps the rolled enemy count but puts its scripted enemy in the first
            // slot.
            if (this.talkActive) {
                this.enemyIds[0] = this.talkIndex;
            }
            break;
        case 5:
            // Step 5 builds the enemies at their stand positions in the idle animation. The first
            // living enemy then becomes both the default target and the first to act.
            this.enemies = new RoleData[enemyCount];

            for(j = 0; j < enemyCount; ++j) {
                this.enemies[j] = new RoleData(this.enemyIds[j], this.enemyPositions[j][0], this.enemyPositions[j][1]);
                this.enemies[j].setAnimation((byte)0);
            }

            this.buildActiveEnemies();
            this.actingEnemy = 0;
            this.enemyIndex = this.enemyOrder[this.actingEnemy];
            break;
        case 6:
            this.loadEffects();
            break;
        case 7:
            // Step 7 loads four effects per hero. Rows 1 and 2 are filled from the opposite name
            // rows, so effectFrames[1][j] holds effect_hero3_(j+1) and effectFrames[2][j] holds
            // effect_hero2_(j+1).
            this.effectFrames = new SpriteAnimation[3][4];
            this.effectNames = new String[3][4];

            for(i = 0; i < 3; ++i) {
                for(j = 0; j < 4; ++j) {
                    this.effectNames[i][j] = (new StringBuffer()).append("effect_hero").append(i + 1).append("_").append(j + 1).toString();
                    if (i == 0) {
                        this.effectFrames[i][j] = new SpriteAnimation(this.effectNames[i][j], this.effectNames[i][j]);
                    } else if (i == 1) {
                        this.effectFrames[i + 1][j] = new SpriteAnimation(this.effectNames[i][j], this.effectNames[i][j]);
                    } else if (i == 2) {
                        this.effectFrames[i - 1][j] = new SpriteAnimation(this.effectNames[i][j], this.effectNames[i][j]);
                    }
                }
            }
            break;
        case 8:
            // Step 8 loads the counter effect that startCounter waits on.
            this.counterEffect = new SpriteAnimation("effect_back1", new String[]{"effect_back1"});
            break;
        case 10:
            this.stageReady = true;
            break;
        default:
            break;
        }

        // Runs after every case, including the default, so steps without work still advance the
        // progress bar.
        ++this.initStep;
    }

    /**
     * Load step 6: battle-only images and the shared one-shot effect sprites, which endBattle
     * later nulls or releases.
     */
    private void loadEffects() {
        this.labelImage = DrawUtils.loadImageByType(GameConstants.imageNames[25], (byte)5);
        this.actionIcons = DrawUtils.loadImageByType(GameConstants.imageNames[32], (byte)5);
        this.windowImage = DrawUtils.loadImageByType(GameConstants.imageNames[31], (byte)5);
        highlightImage = DrawUtils.loadImageByType(GameConstants.imageNames[39], (byte)5);
        normalImage = DrawUtils.loadImageByType(GameConstants.imageNames[40], (byte)5);
        mpDigitsImage = DrawUtils.loadImageByType(GameConstants.imageNames[67], (byte)5);
        selectRing = new SpriteAnimation("interface_ui_38", new String[]{"interface_ui_38"});
        dodgeEffect = new SpriteAnimation("effect_dodge", new String[]{"effect_dodge"});
        hitEffect = new SpriteAnimation("effect1", new String[]{"effect1"});
        backEffect = new SpriteAnimation("effect_back", new String[]{"effect_back"});
        batterEffect = new SpriteAnimation("effect_batter", new String[]{"effect_batter"});
        levelUpEffect = new SpriteAnimation("effect_levelup", new String[]{"effect_levelup"});
    }

    /**
     * Per-tick driver. State 0 loads, 1 decides who moves first, 3 keeps the list windows in
     * range, 5 picks an enemy's victim, and 6 plays actions; the other states only wait for input.
     */
    public void updateBattle() {
        switch(this.state) {
        case 0:
            this.runLoadStep();
            // State 1 is entered only after the last load step has set stageReady.
            if (this.stageReady) {
                this.setState((byte)1);
            }
            break;
        case 1:
            // The side with the fastest member moves first.
            this.phase = this.maxHeroSpeed() >= this.maxEnemySpeed() ? this.PHASE_HERO : this.PHASE_ENEMY;
            // Heroes win ties. Heroes go to state 2 to wait for the player, enemies to state 5 to
            // pick a victim.
            switch(this.phase) {
            case PHASE_HERO:
                this.setState((byte)2);
                break;
            case PHASE_ENEMY:
                this.setState((byte)5);
                break;
            default:
                break;
            }
            break;
        case 3:
            switch(this.menuIndex) {
            case 1:
                // The skill, item and shop lists are rebuilt every tick, so counts stay current
                // after items are used or bought.
                this.skillList = this.heroes[this.activeHero].getAvailableSkills();
                if (null != this.skillList) {
                    this.skillCount = this.skillList.length;
                }

                // Keeps skillScroll within 0..count-3, then moves it one row per tick toward the
                // cursor. With 6 skills and the cursor on 5, it goes from 0 to 1 and then 2, where
                // rows 2 to 5 are visible.
                if (this.skillScroll + 3 > this.skillCount) {
                    this.skillScroll = this.skillCount - 3;
                }

                if (this.skillScroll < 0) {
                    this.skillScroll = 0;
                }

                if (this.skillCursor > this.skillScroll + 3) {
                    ++this.skillScroll;
                }

                if (this.skillCursor < this.skillScroll) {
                    --this.skillScroll;
                }

                // The description is wrapped only when the selected skill has a nonzero value;
                // otherwise drawSkillPanel shows a fixed notice.
                if (0 != this.heroes[this.activeHero].getSkillValue(this.skillCursor)) {
                    this.skillDescLines = DrawUtils.splitByWidth(this.heroes[this.activeHero].getSkillDescription(this.skillCursor), subW - 18, GameController.cjkCharWidth);
                }
                break;
            case 2:
                this.itemList = Inventory.getPotionSlots();
                this.listCount = this.itemList.length;
                // The description is refreshed only while the cursor lies inside the list, so an
                // empty list keeps the text from before.
                if (0 != this.listCount && this.listCursor < this.listCount) {
                    this.itemDescText = Inventory.getNameAndDescription(this.itemList[this.listCursor][0]);
                    this.itemDescLines = DrawUtils.splitByWidth(this.itemDescText, subW - 18, GameController.cjkCharWidth);
                }

                // Same scroll rule as the skill list, applied to the item window.
                if (this.listScroll + 3 > this.listCount) {
                    this.listScroll = this.listCount - 3;
                }

                if (this.listScroll < 0) {
                    this.listScroll = 0;
                }

                if (this.listCursor > this.listScroll + 3) {
                    ++this.listScroll;
                }

                if (this.listCursor < this.listScroll) {
                    --this.listScroll;
                }
                break;
            case 3:
                // The description lookup indexes shopItems with shopCursor directly, so the cursor
                // must already lie within the shop list.
                shopItems = Inventory.getPotionIds();
                this.shopCount = shopItems.length;
                this.itemDescText = Inventory.getNameAndDescription(shopItems[this.shopCursor]);
                this.itemDescLines = DrawUtils.splitByWidth(this.itemDescText, subW - 18, GameController.cjkCharWidth);
                if (this.shopScroll + 3 > this.shopCount) {
                    this.shopScroll = this.shopCount - 3;
                }

                if (this.shopScroll < 0) {
                    this.shopScroll = 0;
                }

                if (this.shopCursor > this.shopScroll + 3) {
                    ++this.shopScroll;
                }

                if (this.shopCursor < this.shopScroll) {
                    --this.shopScroll;
                }

                // The description is wrapped again after scrolling, 20 pixels narrower than the
                // sub-window; drawShopPanel draws this version.
                this.itemDescText = Inventory.getNameAndDescription(shopItems[this.shopCursor]);
                this.itemDescLines = DrawUtils.splitByWidth(this.itemDescText, subW - 20, GameController.cjkCharWidth);
                break;
            default:
                break;
            }
            break;
        case 5: {
            // State 5 waits while every hero has both hitVisible and popupVisible set. Otherwise
            // it picks a random living hero as the victim and starts the enemy action in state 6.
            boolean allHitVisible = this.heroes[0].hitVisible;
            boolean allPopupVisible = this.heroes[0].popupVisible;

            for(int i = 1; i < activeCount; ++i) {
                allHitVisible = allHitVisible && this.heroes[i].hitVisible;
                allPopupVisible = allPopupVisible && this.heroes[i].popupVisible;
            }

            if (allHitVisible && allPopupVisible) {
                break;
            }

            // The living list is rebuilt first, so a hero downed by the previous attack cannot be
            // picked.
            this.buildActiveHeroes();
            this.actingHero = this.activeHeroIndexes[DrawUtils.randomInRange(0, this.activeHeroIndexes.length)];
            this.setState((byte)6);
            break;
        }
        case 6:
            switch(this.phase) {
            case PHASE_HERO:
                this.updateHeroPhase();
                break;
            case PHASE_ENEMY:
                this.enemyPhase();
                break;
            default:
                break;
            }
            break;
        case 7:
            // Resetting the crit bonus on the defeat screen (7) and the victory screen (8) keeps
            // it from carrying into the next battle.
            this.critBonus = 0;
            break;
        case 8:
            this.critBonus = 0;
            break;
        default:
            break;
        }
    }

    /**
     * Highest stats[5] among the heroes. It starts from hero 0, so at least one hero must exist;
     * state 1 compares it with maxEnemySpeed.
     */
    private int maxHeroSpeed() {
        int speed = this.heroes[0].stats[5];

        for(int i = 0; i < activeCount; ++i) {
            if (speed < this.heroes[i].stats[5]) {
                speed = this.heroes[i].stats[5];
            }
        }

        return speed;
    }

    /**
     * Highest stats[5] among the enemies; at least one enemy must exist.
     */
    private int maxEnemySpeed() {
        int speed = this.enemies[0].stats[5];

        for(int i = 0; i < enemyCount; ++i) {
            if (speed < this.enemies[i].stats[5]) {
                speed = this.enemies[i].stats[5];
            }
        }

        return speed;
    }

    /**
     * Touch handling per state. MenuPanel.buttonRects[4] acts as confirm and [5] as back, matching
     * the fire and soft-right keys in onKey.
     */
    public void handlePointer(int x, int y) {
        switch(this.state) {
        case 2:
            // Confirm opens the command menu on tab 0, with cursors reset and the first living
            // enemy preselected.
            if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
                this.menuIndex = 0;
                this.listCursor = 0;
                this.skillCursor = 0;
                this.useMenuOpen = false;
                this.buildActiveEnemies();
                this.enemyIndex = this.enemyOrder[0];
                this.setState((byte)3);
            }
            break;
        case 3:
            this.handleMainPointer(x, y);
            break;
        case 4:
            this.handleTargetPointer(x, y);
            break;
        case 7:
            // On the defeat screen, back ends the battle, drops any talk battle and switches the
            // controller to state 6, with a fixed music track when sound is on.
            if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
                this.endBattle();
                this.talkActive = false;
                controller.setState((short)6);
                if (GameConfig.soundOn) {
                    controller.playMusic("/music/fengmian.mid");
                }
            }
            break;
        case 8:
            // On the victory screen, confirm ends the battle and refreshes the map. A talk battle
            // then returns to the controller's last state and checks hints; any other battle goes
            // to controller state 14. The controller state stays unchanged if the map reports no
            // redraw is needed.
            if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
                this.endBattle();
                MapManager.updateMap();
                MapManager.getInstance().refreshObjects();
                if (MapManager.getInstance().needsRedraw) {
                    if (this.talkActive) {
                        this.talkActive = false;
                        controller.setState(controller.lastState);
                        HintManager.getInstance().checkReady();
                        break;
                    }
                    controller.setState((short)14);
                }
            }
            break;
        case 10:
            if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
                // Closes the message box and returns to the state that opened it.
                this.setState(this.previousState);
            }
            break;
        case 11:
            this.handleHeroPointer(x, y);
            break;
        case 12:
            this.handleItemPointer(x, y);
            break;
        default:
            break;
        }
    }

    /**
     * Key handling per state, matching handlePointer: fire or soft-left confirm, and soft-right
     * goes back.
     */
    public void onKey(int key) {
        switch(this.state) {
        case 2:
            // Only fire or soft-left leaves the hero-turn screen; any other key is ignored.
            if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
                break;
            }
            this.menuIndex = 0;
            this.listCursor = 0;
            this.skillCursor = 0;
            this.useMenuOpen = false;
            this.buildActiveEnemies();
            this.enemyIndex = this.enemyOrder[0];
            this.setState((byte)3);
            break;
        case 3:
            this.handleMainKey(key);
            break;
        case 4:
            this.handleTargetKey(key);
            break;
        case 7:
            // On the defeat screen only soft-right acts; it leaves the same way as the touch back
            // button.
            if (InputHandler.isSoftRightKey(key, false)) {
                this.endBattle();
                this.talkActive = false;
                controller.setState((short)6);
                if (GameConfig.soundOn) {
                    controller.playMusic("/music/fengmian.mid");
                }
            }
            break;
        case 8:
            // On the victory screen, fire or soft-left leaves the same way as the touch confirm
            // button.
            if (!InputHandler.isSoftLeftKey(key, false) && !InputHandler.isFireKey(key, false)) {
                break;
            }
            this.endBattle();
            MapManager.updateMap();
            MapManager.getInstance().refreshObjects();
            if (MapManager.getInstance().needsRedraw) {
                if (this.talkActive) {
                    this.talkActive = false;
                    controller.setState(controller.lastState);
                    HintManager.getInstance().checkReady();
                    break;
                }
                controller.setState((short)14);
            }
            break;
        case 10:
            if (InputHandler.isSoftRightKey(key, false)) {
                this.setState(this.previousState);
            }
            break;
        case 11:
            this.handleHeroKey(key);
            break;
        case 12:
            this.handleItemKey(key);
            break;
        default:
            break;
        }
    }

    /**
     * Cycles the friendly-skill target through living heroes, with wrap-around. Buttons 0 and 3
     * step back, 1 and 2 step forward; with three living heroes, stepping back from position 0
     * lands on 2.
     */
    private void handleHeroPointer(int x, int y) {
        if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[0])) {
            if (this.heroSelectIndex <= 0) {
                this.heroSelectIndex = this.activeHeroIndexes.length - 1;
            } else {
                --this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[1])) {
            if (this.heroSelectIndex >= this.activeHeroIndexes.length - 1) {
                this.heroSelectIndex = 0;
            } else {
                ++this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[2])) {
            if (this.heroSelectIndex >= this.activeHeroIndexes.length - 1) {
                this.heroSelectIndex = 0;
            } else {
                ++this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[3])) {
            if (this.heroSelectIndex <= 0) {
                this.heroSelectIndex = this.activeHeroIndexes.length - 1;
            } else {
                --this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
            switch(this.menuIndex) {
            case 1:
                this.setState((byte)6);
                break;
            default:
                break;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
            // Back returns to the command menu without casting.
            this.setState((byte)3);
        }
    }

    /**
     * Key version of handleHeroPointer: up and right step back, down and left step forward.
     */
    private void handleHeroKey(int key) {
        if (InputHandler.isUpKey(key, false)) {
            if (this.heroSelectIndex <= 0) {
                this.heroSelectIndex = this.activeHeroIndexes.length - 1;
            } else {
                --this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (InputHandler.isDownKey(key, false)) {
            if (this.heroSelectIndex >= this.activeHeroIndexes.length - 1) {
                this.heroSelectIndex = 0;
            } else {
                ++this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (InputHandler.isLeftKey(key, false)) {
            if (this.heroSelectIndex >= this.activeHeroIndexes.length - 1) {
                this.heroSelectIndex = 0;
            } else {
                ++this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (InputHandler.isRightKey(key, false)) {
            if (this.heroSelectIndex <= 0) {
                this.heroSelectIndex = this.activeHeroIndexes.length - 1;
            } else {
                --this.heroSelectIndex;
            }

            this.heroIndex = this.activeHeroIndexes[this.heroSelectIndex];
        } else if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
            if (InputHandler.isSoftRightKey(key, false)) {
                this.setState((byte)3);
            }
        } else {
            switch(this.menuIndex) {
            case 1:
                this.setState((byte)6);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Chooses the hero for the selected item, stepping heroIndex over every slot so that revive
     * items can reach downed heroes, then applies the item on confirm.
     */
    private void handleItemPointer(int x, int y) {
        if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[0])) {
            if (this.heroIndex <= 0) {
                this.heroIndex = activeCount - 1;
            } else {
                --this.heroIndex;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[1])) {
            if (this.heroIndex >= activeCount - 1) {
                this.heroIndex = 0;
            } else {
                ++this.heroIndex;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[2])) {
            if (this.heroIndex >= activeCount - 1) {
                this.heroIndex = 0;
            } else {
                ++this.heroIndex;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[3])) {
            if (this.heroIndex <= 0) {
                this.heroIndex = activeCount - 1;
            } else {
                --this.heroIndex;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
            // An open popup absorbs the confirm that closes it, so the item is not used on the
            // same press.
            if (this.targetDeadOpen) {
                this.targetDeadOpen = false;
                return;
            }

            if (this.targetAliveOpen) {
                this.targetAliveOpen = false;
                return;
            }

            // Dispatches on the item id of the selected list row; ids not listed do nothing.
            switch(this.itemList[this.listCursor][0]) {
            // Items 60 to 67 act only on a hero whose alive flag is set; on a downed hero they
            // show targetDeadOpen instead.
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                if (this.heroes[this.heroIndex].alive) {
                    this.effectPending = true;
                    // Both amounts come from Inventory formulas given the hero's getBaseMaxHp
                    // and getBaseMaxMp. checkHeroHp then updates the pose and the alive flag.
                    this.heroes[this.heroIndex].changeHp(Inventory.calcHpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxHp()), false);
                    this.heroes[this.heroIndex].changeMp(Inventory.calcMpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxMp()));
                    this.checkHeroHp(this.heroIndex);
                    // bagSlots is indexed by item id: [1] is the count, and reaching 0 marks
                    // the slot empty with -1 in [0].
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                    if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                        Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                    }

                    // State 6 plays the item effect, and updateHeroPhase ends the turn when it
                    // finishes.
                    this.setState((byte)6);
                    break;
                }

                this.targetDeadOpen = true;
                break;
            // Item 68 is the reverse case: it shows targetAliveOpen on a living hero and acts only on a
            // downed one.
            case 68:
                if (this.heroes[this.heroIndex].alive) {
                    this.targetAliveOpen = true;
                    break;
                }

                this.effectPending = true;
                this.heroes[this.heroIndex].changeHp(Inventory.calcHpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxHp()), false);
                this.heroes[this.heroIndex].changeMp(Inventory.calcMpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxMp()));
                this.checkHeroHp(this.heroIndex);
                // Rebuilding the living list at once lets the revived hero take turns again.
                this.buildActiveHeroes();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 69:
                // Item 69 only toggles its notice in this chooser; handleMainPointer and
                // handleMainKey apply its escape from the item list.
                if (this.statusNormalOpen) {
                    this.statusNormalOpen = false;
                    return;
                }

                this.statusNormalOpen = true;
                break;
            // Items 71 to 74 add Inventory amounts to the hero's bonuses at indexes 2, 1, 0 and 3
            // respectively.
            case 71:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[2] += Inventory.getBlockBoost();

                for(int i = 0; i < this.heroes[this.heroIndex].bonuses.length; ++i) {
                    System.out.println(this.heroes[this.heroIndex].bonuses[i]);
                }

                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 72:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[1] += Inventory.getCounterBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 73:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[0] += Inventory.getCritBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 74:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[3] += Inventory.getComboBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            default:
                break;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
            this.setState((byte)3);
            this.targetDeadOpen = false;
            this.targetAliveOpen = false;
            this.useMenuOpen = false;
        }
    }

    /**
     * Key version of handleItemPointer, with the same stepping and item effects: up and right step
     * back, down and left step forward.
     */
    private void handleItemKey(int key) {
        if (InputHandler.isUpKey(key, false)) {
            if (this.heroIndex <= 0) {
                this.heroIndex = activeCount - 1;
            } else {
                --this.heroIndex;
            }
        } else if (InputHandler.isDownKey(key, false)) {
            if (this.heroIndex >= activeCount - 1) {
                this.heroIndex = 0;
            } else {
                ++this.heroIndex;
            }
        } else if (InputHandler.isLeftKey(key, false)) {
            if (this.heroIndex >= activeCount - 1) {
                this.heroIndex = 0;
            } else {
                ++this.heroIndex;
            }
        } else if (InputHandler.isRightKey(key, false)) {
            if (this.heroIndex <= 0) {
                this.heroIndex = activeCount - 1;
            } else {
                --this.heroIndex;
            }
        } else if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
            if (InputHandler.isSoftRightKey(key, false)) {
                this.setState((byte)3);
                this.targetDeadOpen = false;
                this.targetAliveOpen = false;
                this.useMenuOpen = false;
            }
        } else {
            // As in the touch version, an open popup takes this confirm only to close itself.
            if (this.targetDeadOpen) {
                this.targetDeadOpen = false;
                return;
            }

            if (this.targetAliveOpen) {
                this.targetAliveOpen = false;
                return;
            }

            switch(this.itemList[this.listCursor][0]) {
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                if (this.heroes[this.heroIndex].alive) {
                    this.effectPending = true;
                    this.heroes[this.heroIndex].changeHp(Inventory.calcHpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxHp()), false);
                    this.heroes[this.heroIndex].changeMp(Inventory.calcMpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxMp()));
                    this.checkHeroHp(this.heroIndex);
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                    if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                        Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                    }

                    this.setState((byte)6);
                    break;
                }

                this.targetDeadOpen = true;
                break;
            case 68:
                if (this.heroes[this.heroIndex].alive) {
                    this.targetAliveOpen = true;
                    break;
                }

                this.effectPending = true;
                this.heroes[this.heroIndex].changeHp(Inventory.calcHpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxHp()), false);
                this.heroes[this.heroIndex].changeMp(Inventory.calcMpRestore(this.itemList[this.listCursor][0], this.heroes[this.heroIndex].getBaseMaxMp()));
                this.checkHeroHp(this.heroIndex);
                this.buildActiveHeroes();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 69:
                if (this.statusNormalOpen) {
                    this.statusNormalOpen = false;
                    return;
                }

                this.statusNormalOpen = true;
                break;
            case 71:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[2] += Inventory.getBlockBoost();

                for(int i = 0; i < this.heroes[this.heroIndex].bonuses.length; ++i) {
                    System.out.println(this.heroes[this.heroIndex].bonuses[i]);
                }

                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 72:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[1] += Inventory.getCounterBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 73:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[0] += Inventory.getCritBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            case 74:
                this.effectPending = true;
                this.heroes[this.heroIndex].bonuses[3] += Inventory.getComboBoost();
                Inventory.bagSlots[this.itemList[this.listCursor][0]][1]--;
                if (0 == Inventory.bagSlots[this.itemList[this.listCursor][0]][1]) {
                    Inventory.bagSlots[this.itemList[this.listCursor][0]][0] = -1;
                }

                this.setState((byte)6);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Cycles the enemy target over enemyOrder with wrap-around and starts the strike or skill in
     * state 6 on confirm.
     */
    private void handleTargetPointer(int x, int y) {
        if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[0])) {
            if (this.enemySelectIndex <= 0) {
                this.enemySelectIndex = this.enemyOrder.length - 1;
            } else {
                --this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[1])) {
            if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                this.enemySelectIndex = 0;
            } else {
                ++this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[2])) {
            if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                this.enemySelectIndex = 0;
            } else {
                ++this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[3])) {
            if (this.enemySelectIndex <= 0) {
                this.enemySelectIndex = this.enemyOrder.length - 1;
            } else {
                --this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
            // Confirm launches the pending strike or skill against enemyIndex.
            this.countAliveEnemies();
            this.setState((byte)6);
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
            this.setState((byte)3);
        }
    }

    /**
     * Key version of handleTargetPointer: up and right step back, down and left step forward,
     * soft-right returns to the menu.
     */
    private void handleTargetKey(int key) {
        if (InputHandler.isUpKey(key, false)) {
            if (this.enemySelectIndex <= 0) {
                this.enemySelectIndex = this.enemyOrder.length - 1;
            } else {
                --this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (InputHandler.isDownKey(key, false)) {
            if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                this.enemySelectIndex = 0;
            } else {
                ++this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (InputHandler.isLeftKey(key, false)) {
            if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                this.enemySelectIndex = 0;
            } else {
                ++this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (InputHandler.isRightKey(key, false)) {
            if (this.enemySelectIndex <= 0) {
                this.enemySelectIndex = this.enemyOrder.length - 1;
            } else {
                --this.enemySelectIndex;
            }

            this.enemyIndex = this.enemyOrder[this.enemySelectIndex];
        } else if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
            if (InputHandler.isSoftRightKey(key, false)) {
                this.setState((byte)3);
            }
        } else {
            this.countAliveEnemies();
            this.setState((byte)6);
        }
    }

    /**
     * Touch handling for the command menu: tabs, list rows, arrow buttons, confirm and back, each
     * acting on the current tab.
     */
    private void handleMainPointer(int x, int y) {
        // Command tabs along the bottom bar
        for(int tab = 0; tab < 5; ++tab) {
            // Tab t spans x from panelX+92+24t to panelX+116+24t. A shared edge pixel goes to the
            // lower tab because the loop returns on the first match, and a tab touch only selects,
            // never confirms.
            if (x >= panelX + tab * 24 + 92 && x <= panelX + (tab + 1) * 24 + 92 && y >= panelY + 5 && y <= panelY + 30) {
                this.menuIndex = tab;
                return;
            }
        }

        // The list windows draw four rows. Row r is hit between subY+30+22r and subY+50+20r, so
        // row 1 spans subY+52 to subY+70.
        int rows = 4;
        switch(this.menuIndex) {
        case 1:
            for(int row = 0; row < rows; ++row) {
                if (x >= subX + 10 && x <= subX + subW - 20 && y >= subY + 30 + row * 22 && y <= subY + 30 + (row + 1) * 20) {
                    // Touching the top row while it is already selected scrolls up one item,
                    // touching the bottom row while selected moves down one, and any other row
                    // simply selects it.
                    if (row == 0 && this.skillCursor == row + this.skillScroll) {
                        if (this.skillCursor > 0) {
                            --this.skillCursor;
                        }
                    } else if (row == rows - 1 && this.skillCursor == row + this.skillScroll) {
                        if (this.skillCursor < this.skillCount - 1) {
                            ++this.skillCursor;
                        }
                    } else {
                        this.skillCursor = row + this.skillScroll;
                    }
                }
            }

            // Clamps the cursor into the list after the touch; an empty skill list leaves it at
            // -1.
            if (this.skillCursor < 0 && this.skillCount > 0) {
                this.skillCursor = 0;
            }

            if (this.skillCursor > this.skillCount - 1) {
                this.skillCursor = this.skillCount - 1;
            }
            break;
        case 2:
            // Rows cannot be touched while the use prompt or the talk-battle notice is open.
            if (!this.useMenuOpen && !this.noEscapeItemOpen) {
                for(int row = 0; row < rows; ++row) {
                    if (x >= subX + 10 && x <= subX + subW - 20 && y >= subY + 30 + row * 22 && y <= subY + 30 + (row + 1) * 20) {
                        if (row == 0 && this.listCursor == row + this.listScroll) {
                            if (this.listCursor > 0) {
                                --this.listCursor;
                            }
                        } else if (row == rows - 1 && this.listCursor == row + this.listScroll) {
                            if (this.listCount > 0) {
                                ++this.listCursor;
                            }
                        } else {
                            this.listCursor = row + this.listScroll;
                        }
                    }
                }

                if (this.listCursor < 0 && this.listCount > 0) {
                    this.listCursor = 0;
                }

                if (this.listCursor > this.listCount - 1) {
                    this.listCursor = this.listCount - 1;
                }
            }
            break;
        case 3:
            // Rows cannot be touched while any buy popup is open.
            if (!this.buyMenuOpen && !this.boughtOpen && !this.noGoldOpen) {
                for(int row = 0; row < rows; ++row) {
                    if (x >= subX + 10 && x <= subX + subW - 20 && y >= subY + 30 + row * 22 && y <= subY + 30 + (row + 1) * 20) {
                        if (row == 0 && this.shopCursor == row + this.shopScroll) {
                            if (this.shopCursor > 0) {
                                --this.shopCursor;
                            }
                        } else if (row == rows - 1 && this.shopCursor == row + this.shopScroll) {
                            if (this.shopCursor < this.shopCount - 1) {
                                ++this.shopCursor;
                            }
                        } else {
                            this.shopCursor = row + this.shopScroll;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }

        // Buttons 0 and 1 move the cursor of the current list by one, held between 0 and count-1.
        if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[0])) {
            switch(this.menuIndex) {
            case 1:
                if (this.skillCursor <= 0) {
                    this.skillCursor = 0;
                    break;
                }
                --this.skillCursor;
                break;
            case 2:
                if (this.listCursor <= 0) {
                    this.listCursor = 0;
                    break;
                }
                --this.listCursor;
                break;
            case 3:
                if (this.shopCursor <= 0) {
                    this.shopCursor = 0;
                    break;
                }
                --this.shopCursor;
                break;
            default:
                break;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[1])) {
            switch(this.menuIndex) {
            case 1:
                if (this.skillCursor >= this.skillCount - 1) {
                    this.skillCursor = this.skillCount - 1;
                    break;
                }
                ++this.skillCursor;
                break;
            case 2:
                if (this.listCursor >= this.listCount - 1) {
                    this.listCursor = this.listCount - 1;
                    break;
                }
                ++this.listCursor;
                break;
            case 3:
                if (this.shopCursor >= this.shopCount - 1) {
                    this.shopCursor = this.shopCount - 1;
                    break;
                }
                ++this.shopCursor;
                break;
            default:
                break;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[2])) {
            this.listCursor = 0;
            this.skillCursor = 0;
            this.listScroll = 0;
            this.useMenuOpen = false;
            if (!this.escapeFailed && !this.escapeSucceeded) {
                if (this.menuIndex <= 0) {
                    this.menuIndex = 4;
                } else {
                    --this.menuIndex;
                }
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[3])) {
            this.listScroll = 0;
            this.listCursor = 0;
            this.skillCursor = 0;
            this.useMenuOpen = false;
            if (!this.escapeFailed && !this.escapeSucceeded) {
                if (this.menuIndex >= 4) {
                    this.menuIndex = 0;
                } else {
                    ++this.menuIndex;
                }
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[4])) {
            // Confirm acts on the current tab.
            switch(this.menuIndex) {
            case 0:
                // A strike needs an enemy chosen in state 4 first.
                this.setState((byte)4);
                break;
            case 1:
                // Reads the selected skill's target pattern, kind and flag now, so the later steps
                // dispatch on these fields rather than on the cursor.
                this.skillTargetCount = this.heroes[this.activeHero].getSkillTargetCount(this.skillCursor);
                this.skillKind = this.heroes[this.activeHero].getSkillKind(this.skillCursor);
                this.skillFlag = this.heroes[this.activeHero].getSkillType(this.skillCursor);
                // The cost check compares getMp with the skill cost. On failure, state 10 shows
                // a fixed message and then returns to this menu.
                if (this.heroes[this.activeHero].getMp() >= this.heroes[this.activeHero].getSkillCost(this.skillCursor)) {
                    if (this.skillFlag == 0) {
                        // Enemy skills with one target go to enemy choice; area patterns start at
                        // once.
                        if (this.skillKind == 1) {
                            switch(this.skillTargetCount) {
                            case 1:
                                this.setState((byte)4);
                                break;
                            case 2:
                            case 3:
                            case 5:
                                this.setState((byte)6);
                                break;
                            default:
                                break;
                            }
                        }

                        // Friendly skills with one target go to the hero chooser in state 11;
                        // party-wide ones start at once.
                        if (this.skillKind == 0) {
                            switch(this.skillTargetCount) {
                            case 1:
                                this.setState((byte)11);
                                break;
                            case 3:
                                this.setState((byte)6);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }

                this.messageText = "\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u9b54\u6cd5\u503c";
                this.setState((byte)10);
                break;
            case 2:
                // The item tab works as a small dialog. The first confirm opens the use prompt,
                // the second uses the item, and a confirm after a successful escape item leaves
                // the battle for controller state 14.
                if (this.escapeSucceeded) {
                    this.endBattle();
                    MapManager.updateMap();
                    MapManager.getInstance().refreshObjects();
                    controller.setState((short)14);
                    this.useMenuOpen = false;
                    this.escapeSucceeded = false;
                }

                // A pending failed escape hands the turn on: the last hero slot goes to state 5,
                // anyone else to state 6.
                if (this.escapeFailed) {
                    this.escapeFailed = false;
                    if (this.activeHero == activeCount - 1) {
                        this.setState((byte)5);
                    } else {
                        this.setState((byte)6);
                    }
                    return;
                }

                if (this.noEscapeItemOpen) {
                    this.useMenuOpen = false;
                    this.noEscapeItemOpen = false;
                    return;
                }

                // With the prompt open, item 69 either shows the talk-battle notice or succeeds as
                // an escape and spends one from its row. Any other item goes to the hero chooser
                // in state 12.
                if (this.useMenuOpen) {
                    if (69 == this.itemList[this.listCursor][0]) {
                        if (this.talkActive) {
                            this.noEscapeItemOpen = true;
                            this.useMenuOpen = false;
                            return;
                        }

                        this.escapeSucceeded = true;
                        this.itemList[this.listCursor][1]--;
                        if (0 == this.itemList[this.listCursor][1]) {
                            this.itemList[this.listCursor][0] = -1;
                        }
                    } else {
                        this.setState((byte)12);
                    }
                }

                // Reached by every confirm that did not return, so the prompt stays open and
                // follows the cursor row. For list row 5 with listScroll 3, it sits at window row
                // 2.
                this.useMenuOpen = true;
                this.subCursor = this.listCursor - this.listScroll;
                break;
            case 3:
                // Shop tab: the first confirm opens the buy prompt and the second buys. A confirm
                // while the bought notice shows closes both.
                if (this.buyMenuOpen) {
                    if (this.boughtOpen) {
                        this.boughtOpen = false;
                        this.buyMenuOpen = false;
                        return;
                    }

                    // Gold must be strictly greater than the price: with 100 gold, an item costing
                    // 100 shows the not-enough-gold notice.
                    if (Inventory.getGold() > Inventory.getPrice((short) shopItems[this.shopCursor])) {
                        this.boughtOpen = true;
                        Inventory.addToSlot((short) shopItems[this.shopCursor], (short)1);
                        Inventory.addGold(-Inventory.getPrice((short) shopItems[this.shopCursor]));
                        this.buyMenuOpen = false;
                    } else {
                        this.noGoldOpen = true;
                        this.boughtOpen = false;
                    }
                }

                // Set by every pass that does not return, so after a purchase or a gold failure
                // the prompt flag is raised again.
                this.buyMenuOpen = true;
                this.shopRow = this.shopCursor - this.shopScroll;
                break;
            case 4:
                // A failed escape shown by the last confirm sets the hero's step to 13, so
                // finishHeroAction passes the turn as if the hero had acted.
                if (this.escapeFailed) {
                    this.heroes[this.activeHero].actionStep = 13;
                    this.setState((byte)6);
                    this.escapeFailed = false;
                    return;
                }

                // A successful escape shown by the last confirm ends the battle and returns to
                // controller state 14.
                if (this.escapeSucceeded) {
                    this.endBattle();
                    MapManager.updateMap();
                    MapManager.getInstance().refreshObjects();
                    controller.setState((short)14);
                    this.escapeSucceeded = false;
                    break;
                }

                if (this.talkActive) {
                    this.escapeChance = 0;
                } else {
                    this.escapeChance = 5;
                }

                // A new escape roll. With chance 5 it succeeds on a roll below 5; either
                // result is shown first and acted on at the next confirm.
                if (this.escapeChance > DrawUtils.randomInRange(0, 100)) {
                    this.escapeSucceeded = true;
                    break;
                }

                this.escapeFailed = true;
                break;
            default:
                break;
            }
        } else if (MenuPanel.isTouched(x, y, MenuPanel.buttonRects[5])) {
            switch(this.menuIndex) {
            case 2:
                this.useMenuOpen = false;
                break;
            case 3:
                this.buyMenuOpen = false;
                this.boughtOpen = false;
                this.noGoldOpen = false;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Key version of handleMainPointer. Up and down move the cursor, left and right switch tabs
     * (left backward, right forward), fire or soft-left confirm, and soft-right closes popups.
     */
    private void handleMainKey(int key) {
        if (InputHandler.isUpKey(key, false)) {
            switch(this.menuIndex) {
            case 1:
                if (this.skillCursor <= 0) {
                    this.skillCursor = 0;
                    break;
                }
                --this.skillCursor;
                break;
            case 2:
                if (!this.useMenuOpen && !this.noEscapeItemOpen) {
                    if (this.listCursor <= 0) {
                        this.listCursor = 0;
                        break;
                    }
                    --this.listCursor;
                }
                break;
            case 3:
                // The shop cursor stays frozen while any buy popup is open.
                if (!this.buyMenuOpen && !this.boughtOpen && !this.noGoldOpen) {
                    if (this.shopCursor <= 0) {
                        this.shopCursor = 0;
                        break;
                    }
                    --this.shopCursor;
                }
                break;
            default:
                break;
            }
        } else if (InputHandler.isDownKey(key, false)) {
            switch(this.menuIndex) {
            case 1:
                if (this.skillCursor >= this.skillCount - 1) {
                    this.skillCursor = this.skillCount - 1;
                    break;
                }
                ++this.skillCursor;
                break;
            case 2:
                if (!this.useMenuOpen && !this.noEscapeItemOpen) {
                    if (this.listCursor >= this.listCount - 1) {
                        this.listCursor = this.listCount - 1;
                        break;
                    }
                    ++this.listCursor;
                }
                break;
            case 3:
                if (!this.buyMenuOpen && !this.boughtOpen && !this.noGoldOpen) {
                    if (this.shopCursor >= this.shopCount - 1) {
                        this.shopCursor = this.shopCount - 1;
                        break;
                    }
                    ++this.shopCursor;
                }
                break;
            default:
                break;
            }
        } else if (InputHandler.isLeftKey(key, false)) {
            // Switching tabs by key also clears the shop popups, which the touch buttons leave
            // set.
            this.buyMenuOpen = false;
            this.boughtOpen = false;
            this.noGoldOpen = false;
            this.listCursor = 0;
            this.skillCursor = 0;
            this.listScroll = 0;
            this.useMenuOpen = false;
            if (!this.escapeFailed && !this.escapeSucceeded) {
                if (this.menuIndex <= 0) {
                    this.menuIndex = 4;
                } else {
                    --this.menuIndex;
                }
            }
        } else if (InputHandler.isRightKey(key, false)) {
            this.buyMenuOpen = false;
            this.boughtOpen = false;
            this.noGoldOpen = false;
            this.listScroll = 0;
            this.listCursor = 0;
            this.skillCursor = 0;
            this.useMenuOpen = false;
            if (!this.escapeFailed && !this.escapeSucceeded) {
                if (this.menuIndex >= 4) {
                    this.menuIndex = 0;
                } else {
                    ++this.menuIndex;
                }
            }
        } else if (!InputHandler.isFireKey(key, false) && !InputHandler.isSoftLeftKey(key, false)) {
            if (InputHandler.isSoftRightKey(key, false)) {
                switch(this.menuIndex) {
                case 2:
                    this.useMenuOpen = false;
                    break;
                case 3:
                    this.buyMenuOpen = false;
                    this.boughtOpen = false;
                    this.noGoldOpen = false;
                    break;
                default:
                    break;
                }
            }
        } else {
            // Confirm by key follows the same tab rules as button 4 in handleMainPointer.
            switch(this.menuIndex) {
            case 0:
                this.setState((byte)4);
                break;
            case 1:
                this.skillTargetCount = this.heroes[this.activeHero].getSkillTargetCount(this.skillCursor);
                this.skillKind = this.heroes[this.activeHero].getSkillKind(this.skillCursor);
                this.skillFlag = this.heroes[this.activeHero].getSkillType(this.skillCursor);
                if (this.heroes[this.activeHero].getMp() >= this.heroes[this.activeHero].getSkillCost(this.skillCursor)) {
                    if (this.skillFlag == 0) {
                        if (this.skillKind == 1) {
                            switch(this.skillTargetCount) {
                            case 1:
                                this.setState((byte)4);
                                break;
                            case 2:
                            case 3:
                            case 5:
                                this.setState((byte)6);
                                break;
                            default:
                                break;
                            }
                        }

                        if (this.skillKind == 0) {
                            switch(this.skillTargetCount) {
                            case 1:
                                this.setState((byte)11);
                                break;
                            case 3:
                                this.setState((byte)6);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }

                this.messageText = "\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u9b54\u6cd5\u503c";
                this.setState((byte)10);
                break;
            case 2:
                // Leaving after a successful escape item ends the battle, refreshes the map and
                // switches to controller state 14.
                if (this.escapeSucceeded) {
                    this.endBattle();
                    MapManager.updateMap();
                    MapManager.getInstance().refreshObjects();
                    this.useMenuOpen = false;
                    this.escapeSucceeded = false;
                    controller.setState((short)14);
                }

                if (this.escapeFailed) {
                    this.escapeFailed = false;
                    if (this.activeHero == activeCount - 1) {
                        this.setState((byte)5);
                    } else {
                        this.setState((byte)6);
                    }
                    return;
                }

                if (this.noEscapeItemOpen) {
                    this.useMenuOpen = false;
                    this.noEscapeItemOpen = false;
                    return;
                }

                // As in the touch version, the escape item in a talk battle only raises the
                // notice.
                if (this.useMenuOpen) {
                    if (69 == this.itemList[this.listCursor][0]) {
                        if (this.talkActive) {
                            this.noEscapeItemOpen = true;
                            this.useMenuOpen = false;
                            return;
                        }

                        this.escapeSucceeded = true;
                        this.itemList[this.listCursor][1]--;
                        if (0 == this.itemList[this.listCursor][1]) {
                            this.itemList[this.listCursor][0] = -1;
                        }
                    } else {
                        this.setState((byte)12);
                    }
                }

                this.useMenuOpen = true;
                this.subCursor = this.listCursor - this.listScroll;
                break;
            case 3:
                if (this.buyMenuOpen) {
                    if (this.boughtOpen) {
                        this.boughtOpen = false;
                        this.buyMenuOpen = false;
                        return;
                    }

                    // The same strict gold check: the gold must exceed the price by at least 1.
                    if (Inventory.getGold() > Inventory.getPrice((short) shopItems[this.shopCursor])) {
                        this.boughtOpen = true;
                        Inventory.addToSlot((short) shopItems[this.shopCursor], (short)1);
                        Inventory.addGold(-Inventory.getPrice((short) shopItems[this.shopCursor]));
                        this.buyMenuOpen = false;
                    } else {
                        this.noGoldOpen = true;
                        this.boughtOpen = false;
                    }
                }

                this.buyMenuOpen = true;
                this.shopRow = this.shopCursor - this.shopScroll;
                break;
            case 4:
                // The same escape sequence as the touch version: a shown result is acted on first,
                // and a new roll is made only when none is pending.
                if (this.escapeFailed) {
                    this.heroes[this.activeHero].actionStep = 13;
                    this.setState((byte)6);
                    this.escapeFailed = false;
                    return;
                }

                if (this.escapeSucceeded) {
                    this.endBattle();
                    MapManager.updateMap();
                    MapManager.getInstance().refreshObjects();
                    controller.setState((short)14);
                    this.escapeSucceeded = false;
                    break;
                }

                // No escaping from a talk battle
                if (this.talkActive) {
                    this.escapeChance = 0;
                } else {
                    this.escapeChance = 5;
                }

                if (this.escapeChance > DrawUtils.randomInRange(0, 100)) {
                    this.escapeSucceeded = true;
                    break;
                }

                this.escapeFailed = true;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Clears the screen to a fixed colour, then draws the view for the current state; states 1 and
     * 9 show only that colour.
     */
    public void paint(Graphics graphics) {
        DrawUtils.fillRectColor(graphics, 0, 0, GameController.screenWidth, GameController.screenHeight, 5457729);
        switch(this.state) {
        case 0:
            // The loading state paints black over the fill and shows the hint and the progress
            // bar.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
            this.drawStatusBar(graphics);
            break;
        case 2:
            // Every battle view draws the map's background image at the top-left first.
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawHeroTurn(graphics);
            MenuPanel.drawBottomLeft(graphics);
            break;
        case 3:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawMenuPanels(graphics);
            break;
        case 4:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawEnemyOverlay(graphics);
            MenuPanel.drawBottomLeft(graphics);
            MenuPanel.drawMiddleRight(graphics);
            break;
        case 5:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawEnemyTurn(graphics);
            break;
        case 6:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawBattleScene(graphics);
            break;
        case 7:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawDefeat(graphics);
            MenuPanel.drawMiddleRight(graphics);
            break;
        case 8:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawStats(graphics);
            MenuPanel.drawBottomLeft(graphics);
            break;
        case 10:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawMessage(graphics);
            break;
        case 11:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawSkillHeroChooser(graphics);
            MenuPanel.drawBottomLeft(graphics);
            MenuPanel.drawMiddleRight(graphics);
            break;
        case 12:
            graphics.drawImage(this.background, 0, 0, 0);
            this.drawItemHeroChooser(graphics);
            MenuPanel.drawBottomLeft(graphics);
            MenuPanel.drawMiddleRight(graphics);
            break;
        default:
            break;
        }
    }

    // Loading screen: hint text and a progress bar that grows with each init step.
    public void drawStatusBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawImage(MenuPanel.footerImage, 3, GameController.screenHeight - 40, 0);
        graphics.setColor(16777215);
        // The tip is centred by character count times cjkCharWidth, which assumes full-width
        // characters.
        graphics.drawString(GameConstants.tips[MenuPanel.hintIndex], (GameController.screenWidth - GameConstants.tips[MenuPanel.hintIndex].length() * GameController.cjkCharWidth) / 2, GameController.screenHeight - 40 - 2 * GameController.fontHeight, 0);
        // The bar tiles the footer image, minus its first 14 columns, between the left cap and a
        // mirrored right cap. With a 40-pixel footer on a 240 screen, tileWidth is 26 and barSpace
        // 160, giving six full tiles and a 4-pixel remainder.
        int tileWidth = MenuPanel.footerImage.getWidth() - 14;
        int barSpace = GameController.screenWidth - MenuPanel.footerImage.getWidth() * 2;

        for(int i = 0; i < barSpace / tileWidth; ++i) {
            DrawUtils.drawTransformedImage(graphics, MenuPanel.footerImage, 14, 0, MenuPanel.footerImage.getWidth() - 14, MenuPanel.footerImage.getHeight(), 0, i * (MenuPanel.footerImage.getWidth() - 14) + MenuPanel.footerImage.getWidth(), GameController.screenHeight - 40);
        }

        if (barSpace % tileWidth != 0) {
            DrawUtils.drawTransformedImage(graphics, MenuPanel.footerImage, 14, 0, barSpace % tileWidth, MenuPanel.footerImage.getHeight(), 0, barSpace / tileWidth * (MenuPanel.footerImage.getWidth() - 14) + MenuPanel.footerImage.getWidth(), GameController.screenHeight - 40);
        }

        // The right cap is the whole footer drawn with transform 2, 3 pixels in from the edge.
        DrawUtils.drawTransformedImage(graphics, MenuPanel.footerImage, 0, 0, MenuPanel.footerImage.getWidth(), MenuPanel.footerImage.getHeight(), 2, GameController.screenWidth - MenuPanel.footerImage.getWidth() - 3, GameController.screenHeight - 40);
        graphics.setColor(65535);
        // Progress grows by a tenth of the usable width per step: on a 240 screen, (240-34)/10 =
        // 20 pixels per step, 200 at step 10.
        graphics.fillRect(17, GameController.screenHeight - 40 + 7, (GameController.screenWidth - 34) / 10 * this.initStep, 6);
    }

    /**
     * Draws the battle scene with a framed message centred over it, padding pixels wider than the
     * text on every side.
     */
    private void drawMessage(Graphics graphics) {
        this.drawBattleScene(graphics);
        MenuPanel.drawPanelFrame(graphics, (GameController.screenWidth - this.messageText.length() * GameController.cjkCharWidth) / 2 - this.padding, (GameController.screenHeight - (GameController.fontHeight + this.padding * 2)) / 2, this.messageText.length() * GameController.cjkCharWidth + this.padding * 2, GameController.fontHeight + this.padding * 2);
        graphics.drawString(this.messageText, (GameController.screenWidth - this.messageText.length() * GameController.cjkCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        MenuPanel.drawMiddleRight(graphics);
    }

    /**
     * Victory screen: a title, one row per hero with portrait, level, experience bar and stats,
     * and a lower box with gold, bonus count and drops.
     */
    private void drawStats(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        MenuPanel.drawPanelFrame(graphics, MenuPanel.originX + MenuPanel.panelWidth / 4, MenuPanel.originY - 20, MenuPanel.panelWidth / 2, 40);
        Font font = graphics.getFont();
        graphics.setFont(GameController.font);
        // The title uses the shared font, and the previous font is restored afterwards, so the
        // later strings use the caller's font.
        DrawUtils.drawOutlinedString(graphics, GameConstants.battleResults[0], MenuPanel.originX + MenuPanel.panelWidth / 4 + (MenuPanel.panelWidth / 2 - GameConstants.battleResults[0].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY - 20 + (40 - GameController.fontHeight) / 2, 16711680, 16777215, (byte)0);
        graphics.setFont(font);

        for(int i = 0; i < activeCount; ++i) {
            // Portraits are chosen by comparing heroName with fixed names, not by slot index.
            if ("刚泽".equals(this.heroes[i].label)) {
                graphics.drawImage(MenuPanel.heroIcons[0], MenuPanel.originX + 20, MenuPanel.originY + 25 + i * 55, 0);
            }

            if ("坎兹".equals(this.heroes[i].label)) {
                graphics.drawImage(MenuPanel.heroIcons[2], MenuPanel.originX + 20, MenuPanel.originY + 25 + i * 55, 0);
            }

            if ("瑞恩利亚".equals(this.heroes[i].label)) {
                graphics.drawImage(MenuPanel.heroIcons[1], MenuPanel.originX + 20, MenuPanel.originY + 25 + i * 55, 0);
            }

            graphics.drawString((new StringBuffer()).append("Lv.").append(this.heroes[i].getLevel()).toString(), MenuPanel.originX + 30, MenuPanel.originY + 25 + MenuPanel.heroIcons[i].getHeight() + i * 55, 0);
            // barImage holds six stacked strips; strip 2 is the experience background and strip 5
            // the fill.
            DrawUtils.drawTransformedImage(graphics, MenuPanel.barImage, 0, MenuPanel.barImage.getHeight() / 6 * 2, MenuPanel.barImage.getWidth(), MenuPanel.barImage.getHeight() / 6, 0, MenuPanel.originX + 120, MenuPanel.originY + 30 + i * 50);
            // The fill shows progress within the level. With exp 150, a current-level threshold of
            // 100 and a next threshold of 300, 50 of 200 fills a quarter of the bar. The fill is
            // skipped when the two amounts are equal.
            int expDone = this.heroes[i].exp - this.heroes[i].getExpForCurrentLevel();
            int expNeed = this.heroes[i].getExpToNextLevel() - this.heroes[i].getExpForCurrentLevel();
            if (expNeed != expDone) {
                DrawUtils.drawTransformedImage(graphics, MenuPanel.barImage, 0, MenuPanel.barImage.getHeight() / 6 * 5, MenuPanel.barImage.getWidth() * expDone / expNeed, MenuPanel.barImage.getHeight() / 6, 0, MenuPanel.originX + 120, MenuPanel.originY + 30 + i * 50);
            }

            graphics.setColor(65280);
            // Stat lines sit at fixed offsets per row, 50 pixels apart, while portraits step by
            // 55.
            graphics.drawString("经验:", MenuPanel.originX + 80, MenuPanel.originY + 22 + i * 50, 0);
            graphics.setColor(16631433);
            graphics.drawString((new StringBuffer()).append("生命:").append(this.heroes[i].getHp()).toString(), MenuPanel.originX + 80, MenuPanel.originY + 38 + i * 50, 0);
            graphics.drawString((new StringBuffer()).append("魔法值:").append(this.heroes[i].getMp()).toString(), MenuPanel.originX + 150, MenuPanel.originY + 38 + i * 50, 0);
            graphics.drawString((new StringBuffer()).append("攻击:").append(this.heroes[i].getAttack()).toString(), MenuPanel.originX + 80, MenuPanel.originY + 55 + i * 50, 0);
            graphics.drawString((new StringBuffer()).append("防御:").append(this.heroes[i].getDefense()).toString(), MenuPanel.originX + 150, MenuPanel.originY + 55 + i * 50, 0);
            // Plays the level-up sprite over heroes flagged in levelUpFlags.
            if (this.levelUpFlags[i]) {
                levelUpEffect.paintUntilEnd(graphics, MenuPanel.originX + 40, MenuPanel.originY + 25 + i * 50);
            }
        }

        // Lower box: gold and bonus count on its bottom line, drops on the two lines above.
        MenuPanel.drawPanelFrame(graphics, MenuPanel.originX, MenuPanel.originY + MenuPanel.panelHeight - 80, MenuPanel.panelWidth, MenuPanel.panelHeight - 180);
        graphics.drawString((new StringBuffer()).append(GameConstants.rewardLabels[0]).append(this.rewardGold).toString(), MenuPanel.originX + 5, MenuPanel.originY + 235, 0);
        graphics.drawString((new StringBuffer()).append(GameConstants.rewardLabels[1]).append(this.bonusItemCount).toString(), MenuPanel.originX + 125, MenuPanel.originY + 235, 0);
        graphics.drawString(GameConstants.rewardLabels[2], MenuPanel.originX + 17, MenuPanel.originY + 185, 0);
        int dropCount = 0;

        for(int i = 0; i < this.dropItems.length; ++i) {
            if (this.dropItems[i] > -1) {
                if (i == 0) {
                    graphics.drawString(Inventory.getName(this.dropItems[i]), MenuPanel.originX + 100, MenuPanel.originY + 185, 0);
                } else {
                    graphics.drawString(Inventory.getName(this.dropItems[i]), MenuPanel.originX + 17 + (i - 1) * 75, MenuPanel.originY + 205, 0);
                    ++dropCount;
                }
            }
        }
    }

    /**
     * Defeat screen: one framed title in the middle, drawn with the shared font.
     */
    private void drawDefeat(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, MenuPanel.originX, MenuPanel.originY, MenuPanel.panelWidth, MenuPanel.panelHeight);
        graphics.setFont(GameController.font);
        DrawUtils.drawOutlinedString(graphics, GameConstants.battleResults[1], MenuPanel.originX + MenuPanel.panelWidth / 4 + (MenuPanel.panelWidth / 2 - GameConstants.battleResults[1].length() * GameController.cjkCharWidth) / 2, MenuPanel.originY + (MenuPanel.panelHeight - 40) / 2 + (40 - GameController.fontHeight) / 2, 65280, 16777215, (byte)0);
        graphics.setColor(65280);
    }

    /**
     * Step 2 of a strike. It clears the crit, combo and dodge flags of the last swing, then runs
     * the hero at the target and rolls crit and combo while animationDone is set.
     */
    private void heroApproach() {
        if (this.critHit) {
            this.critHit = false;
        }

        if (this.comboHit) {
            this.comboHit = false;
        }

        if (this.heroDodged) {
            this.heroDodged = false;
        }

        if (this.heroes[this.activeHero].animationDone) {
            // The hero stops 50 pixels right of the enemy's stand position.
            this.heroes[this.activeHero].setAnimation((byte)3, this.enemyPositions[this.enemyIndex][0] + 50, this.enemyPositions[this.enemyIndex][1]);
            this.tryHeroCrit(this.activeHero);
            // pendingHit makes drawBattleScene use highlightImage for this hero's damage digits.
            if (this.critHit) {
                this.heroes[this.activeHero].pendingHit = 1;
            }

            // rollCombo also sets the hero's comboState, which draws the combo effect.
            this.tryHeroCombo(this.activeHero);
        }
    }

    /**
     * Step 3 of an action: rolls the target's dodge, then plays the first blow for a strike, or
     * starts the cast for a skill.
     */
    private void heroStrike() {
        if (this.heroes[this.activeHero].animationDone) {
            this.tryEnemyDodge(this.enemyIndex);
            switch(this.menuIndex) {
            case 0:
                // The first blow of a combo uses combo frame 0 and clears crit, so combo blows
                // never crit.
                if (this.comboHit) {
                    this.critHit = false;
                    batterEffect.frameIndex = 0;
                    this.heroes[this.activeHero].setAnimation((byte)5, this.enemyPositions[this.enemyIndex][0] + 50, this.enemyPositions[this.enemyIndex][1]);
                    // A dodging enemy slides left by 20 pixels (combo) or 10 pixels instead of
                    // playing its hit reaction. hitState 1 makes drawBattleScene draw hitEffect
                    // on the enemy.
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
                        break;
                    }

                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                    break;
                }

                this.heroes[this.activeHero].setAnimation((byte)5, this.enemyPositions[this.enemyIndex][0] + 50, this.enemyPositions[this.enemyIndex][1]);
                if (this.enemyDodged) {
                    this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                    break;
                }

                this.enemies[this.enemyIndex].setAnimation((byte)1);
                this.enemies[this.enemyIndex].hitState = 1;
                break;
            case 1:
                // For skills the step jumps to 4, so castSkill runs next.
                this.heroes[this.activeHero].actionStep = 4;
                this.heroes[this.activeHero].setAnimation((byte)4);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Step 5 of a strike: puts a dodged enemy back, then deals the first blow's damage, adding a
     * second combo blow when a combo was rolled.
     */
    private void heroFirstBlow() {
        if (this.heroes[this.activeHero].animationDone) {
            if (this.enemyDodged) {
                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0], this.enemyPositions[this.enemyIndex][1]);
            }

            if (this.comboHit) {
                if (this.enemyDodged) {
                    this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0], this.enemyPositions[this.enemyIndex][1]);
                }

                this.critHit = false;
                // comboState 1 on the hero draws combo frame 1 and a damage number over the hero.
                this.heroes[this.activeHero].comboState = 1;
                batterEffect.frameIndex = 1;
                this.heroes[this.activeHero].setAnimation((byte)6, this.enemyPositions[this.enemyIndex][0] + 50, this.enemyPositions[this.enemyIndex][1]);
                // For the hero in slot 1 this step plays no hit reaction; heroSecondBlow shows it for
                // slot 1 when frameIndex is 2.
                if (this.heroes[this.activeHero].kind != 1) {
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
                    } else {
                        this.enemies[this.enemyIndex].setAnimation((byte)1);
                        this.enemies[this.enemyIndex].hitState = 1;
                    }
                }

                // All blow damage uses calcDamage with its random attack factor. Crit was cleared
                // above, so the combo blow is not doubled.
                this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
            } else {
                // Without a combo the strike ends after this blow, and step 13 runs
                // finishHeroAction next.
                this.heroes[this.activeHero].actionStep = 13;
                if (this.critHit) {
                    this.enemies[this.enemyIndex].pendingHit = 1;
                    this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
                } else {
                    this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
                }
            }

            // A dodge zeroes this blow and rolls the enemy's dodge again for any blow that
            // follows.
            if (this.enemyDodged) {
                this.damage = 0;
                this.tryEnemyDodge(this.enemyIndex);
            }

            // Damage is passed as a negative amount; the enemy's pending-hit state decides how the
            // number is shown.
            this.enemies[this.enemyIndex].changeHp(-this.damage, this.enemies[this.enemyIndex].hasPendingHit());
        }
    }

    /**
     * Step 6. It shows the hit reaction for slot 1 at frameIndex 2, then plays a third combo blow
     * when comboCount is 2, otherwise the plain hit, whose step moves to 13.
     */
    private void heroSecondBlow() {
        if (this.heroes[this.activeHero].kind == 1 && this.heroes[this.activeHero].frameIndex == 2) {
            if (this.enemyDodged) {
                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
            } else {
                this.enemies[this.enemyIndex].setAnimation((byte)1);
                this.enemies[this.enemyIndex].hitState = 1;
            }
        }

        if (this.heroes[this.activeHero].animationDone) {
            if (this.enemyDodged) {
                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0], this.enemyPositions[this.enemyIndex][1]);
                this.enemyDodged = false;
                this.tryEnemyDodge(this.enemyIndex);
            }

            if (this.comboHit) {
                if (this.comboCount == 2) {
                    batterEffect.frameIndex = 2;
                    this.heroes[this.activeHero].comboState = 1;
                    this.critHit = false;
                    this.heroes[this.activeHero].setAnimation((byte)7, this.enemyPositions[this.enemyIndex][0] + 50, this.enemyPositions[this.enemyIndex][1]);
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                    } else {
                        this.enemies[this.enemyIndex].setAnimation((byte)1);
                        this.enemies[this.enemyIndex].hitState = 1;
                    }

                    // The combo's second blow deals 80 percent of its rolled damage.
                    this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true) * 80 / 100;
                } else {
                    this.heroes[this.activeHero].actionStep = 13;
                }
            } else {
                this.heroes[this.activeHero].actionStep = 13;
                if (this.critHit) {
                    this.enemies[this.enemyIndex].pendingHit = 1;
                    this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
                } else {
                    this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
                }
            }

            // A dodge still zeroes the damage before it is applied.
            if (this.enemyDodged) {
                this.damage = 0;
            }

            this.enemies[this.enemyIndex].changeHp(-this.damage, this.enemies[this.enemyIndex].hasPendingHit());
        }
    }

    /**
     * Step 7. Per hero slot, one frameIndex shows the enemy's hit reaction (or the dodge slide) and
     * another returns it to idle; then the final blow lands and the step moves to 13.
     */
    private void heroThirdBlow() {
        switch(this.activeHero) {
        case 0:
            if (this.heroes[this.activeHero].frameIndex == 9) {
                if (this.enemyDodged) {
                    this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
                } else {
                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
            }

            if (this.heroes[this.activeHero].frameIndex == 17) {
                this.enemies[this.enemyIndex].setAnimation((byte)0);
            }
            break;
        case 1:
            if (this.heroes[this.activeHero].frameIndex == 3) {
                if (this.enemyDodged) {
                    this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
                } else {
                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
            }

            if (this.heroes[this.activeHero].frameIndex == 11) {
                this.enemies[this.enemyIndex].setAnimation((byte)0);
            }
            break;
        case 2:
            if (this.heroes[this.activeHero].frameIndex == 5) {
                if (this.enemyDodged) {
                    this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 20, this.enemyPositions[this.enemyIndex][1]);
                } else {
                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
            }

            if (this.heroes[this.activeHero].frameIndex == 13) {
                this.enemies[this.enemyIndex].setAnimation((byte)0);
            }
            break;
        default:
            break;
        }

        if (this.heroes[this.activeHero].animationDone) {
            if (this.enemyDodged) {
                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0], this.enemyPositions[this.enemyIndex][1]);
                this.enemyDodged = false;
                this.tryEnemyDodge(this.enemyIndex);
            }

            if (this.critHit) {
                this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
            } else {
                this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true);
            }

            this.heroes[this.activeHero].actionStep = 13;
            if (this.comboHit) {
                // During a combo this blow is recomputed at 60 percent of its rolled damage.
                this.damage = this.calcDamage(this.critHit, this.heroes[this.activeHero].getAttack(), this.enemies[this.enemyIndex].getDefense(), true) * 60 / 100;
            }

            if (this.enemyDodged) {
                this.damage = 0;
            }

            this.enemies[this.enemyIndex].changeHp(-this.damage, this.enemies[this.enemyIndex].hasPendingHit());
        }
    }

    /**
     * Step 13 of a hero action: restores poses, removes dead enemies, clears the effect flags,
     * then either ends the battle, hands the turn to the next living hero, or starts the enemy
     * phase.
     */
    private void finishHeroAction() {
        this.setHeroFrame(this.activeHero);
        this.heroes[this.activeHero].setPosition(this.heroPositions[this.activeHero][0], this.heroPositions[this.activeHero][1]);
        // checkEnemyHp runs over the whole current list, so a skill that hit several enemies
        // removes every one brought to 0 HP.
        this.enemies[this.enemyIndex].setAnimation((byte)0);

        for(int i = 0; i < this.enemyOrder.length; ++i) {
            this.checkEnemyHp(this.enemyOrder[i]);
        }

        // Clearing these stops drawBattleScene from stepping and drawing the skill effect.
        singleHitFx = false;
        multiHitFx = false;
        targetedFx = false;
        aoeFx = false;
        selfFx = false;
        heroFx = false;
        // With no living enemy left, the victory screen in state 8 follows, and rewards are
        // granted now so it can show them.
        if (this.countAliveEnemies() == 0) {
            this.setState((byte)8);
            this.collectRewards();
            return;
        }

        if (this.enemyDodged) {
            this.enemies[this.enemyIndex].dodgeState = 0;
            this.enemyDodged = false;
        }

        // The enemy list is rebuilt after deaths, and the first living enemy becomes the default
        // target.
        this.buildActiveEnemies();
        this.actingEnemy = 0;
        this.enemyIndex = this.enemyOrder[this.actingEnemy];

        // Clears the hit and combo markers so that no effect lingers into the next turn.
        for(int i = 0; i < enemyCount; ++i) {
            this.enemies[i].hitState = 0;
        }

        for(int i = 0; i < activeCount; ++i) {
            this.heroes[i].comboState = 0;
        }

        batterEffect.frameIndex = 0;
        this.comboHit = false;
        // Using item 68 as either of two named heroes advances roundIndex one extra position.
        if (this.menuIndex == 2 && this.itemList[this.listCursor][0] == 68
                && ("\u574e\u5179".equals(this.heroes[this.activeHero].label) || "\u745e\u6069\u5229\u4e9a".equals(this.heroes[this.activeHero].label))) {
            ++this.roundIndex;
        }

        // With n living heroes the round ends once roundIndex reaches n-1. With three heroes the
        // turns go 0, 1, 2 and this check passes after the third; with one hero it passes at once.
        if (this.roundIndex >= this.activeHeroIndexes.length - 1) {
            // Every hero has acted: hand the turn to the enemies.
            this.roundIndex = 0;
            this.phase = this.PHASE_ENEMY;
            this.enemySelectIndex = 0;
            // Enemy turns start from position 0 of enemyOrder, and state 5 picks each victim.
            this.actingEnemy = this.enemyOrder[this.enemySelectIndex];
            this.heroes[this.activeHero].animationDone = false;

            // Resets every hero's effect markers so the enemy phase starts clean.
            for(int i = 0; i < activeCount; ++i) {
                this.heroes[i].comboState = 0;
                this.heroes[i].dodgeState = 0;
                this.heroes[i].hitState = 0;
                this.heroes[i].hitVisible = false;
                this.heroes[i].popupVisible = false;
                this.heroes[i].counterState = 0;
            }

            for(int i = 0; i < enemyCount; ++i) {
                this.enemies[i].dodgeState = 0;
            }

            this.setState((byte)5);
        } else {
            this.skillCursor = 0;
            ++this.roundIndex;
            // The next hero waits for input in state 2, with the skill cursor back at the top.
            this.setState((byte)2);
        }

        // Read after roundIndex has changed, so this is the next hero or, after a reset, the first
        // living one.
        this.activeHero = this.activeHeroIndexes[this.roundIndex];
        this.counterStep = -1;
    }

    /**
     * Step 4 of a skill. It pre-rolls dodge for each enemy the pattern covers, sets the effect
     * flag that drawBattleScene animates, and charges friendly-skill MP, then moves to step 15 for
     * resolveSkill.
     */
    private void castSkill() {
        if (this.heroes[this.activeHero].animationDone) {
            for(int i = 0; i < this.enemyOrder.length; ++i) {
                // Only enemy skills roll dodge, on the first skillTargetCount entries of
                // enemyOrder. Any dodge sets the shared enemyDodged flag and that enemy's
                // dodgeState.
                if (i < this.skillTargetCount && this.skillKind == 1) {
                    this.tryEnemyDodge(this.enemyOrder[i]);
                }
            }

            if (this.skillFlag == 0) {
                if (this.skillKind == 1) {
                    switch(this.skillTargetCount) {
                    case 1:
                        singleHitFx = true;
                        // Slot 1's single-target enemy skill also costs HP, taken from
                        // getSkillDamage.
                        if (this.activeHero == 1) {
                            this.heroes[this.activeHero].changeHp(-this.heroes[this.activeHero].getSkillDamage(this.skillCursor), false);
                        }
                        break;
                    case 2:
                        multiHitFx = true;
                        break;
                    case 3:
                        targetedFx = true;
                        break;
                    case 5:
                        aoeFx = true;
                        break;
                    default:
                        break;
                    }
                }

                // Friendly skills are charged here, enemy skills only when their effect finishes
                // in resolveSkill. Only slots 1 and 2 set effects for friendly skills.
                if (this.skillKind == 0) {
                    switch(this.skillTargetCount) {
                    case 1:
                        switch(this.activeHero) {
                        case 1:
                            selfFx = true;
                            this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                            // Slot 1's single-target friendly skill makes the chosen hero reflect
                            // normal enemy hits for the coming enemy phase.
                            this.heroes[this.heroIndex].reflecting = true;
                            break;
                        case 2:
                            selfFx = true;
                            this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                            break;
                        default:
                            break;
                        }
                        break;
                    case 3:
                        switch(this.activeHero) {
                        case 1:
                            heroFx = true;
                            this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                            break;
                        case 2:
                            heroFx = true;
                            this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // The caster returns to idle at step 15; resolveSkill now waits on the effect sprite.
            this.heroes[this.activeHero].setAnimation((byte)0);
            this.heroes[this.activeHero].actionStep = 15;
            // animationDone is cleared, so this body runs only once per cast.
            this.heroes[this.activeHero].animationDone = false;
        }
    }

    /**
     * Step 15 of a skill, run each tick while the effect plays. It triggers hit reactions at
     * hero-specific effect frames; once the effect reports finished, it applies damage or healing
     * and moves to step 13.
     */
    private void resolveSkill() {
        if (singleHitFx) {
            switch(this.activeHero) {
            case 0:
                // Reactions are tied to one effect frame per hero: frame 1 for slot 0, frame 6 for
                // slot 1 and frame 0 for slot 2.
                if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 1) {
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                        break;
                    }

                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
                break;
            case 1:
                if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 6) {
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                        break;
                    }

                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
                break;
            case 2:
                if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 0) {
                    if (this.enemyDodged) {
                        this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                        break;
                    }

                    this.enemies[this.enemyIndex].setAnimation((byte)1);
                    this.enemies[this.enemyIndex].hitState = 1;
                }
                break;
            default:
                break;
            }
        }

        // Area effects react on every covered enemy in enemyOrder, but a dodge moves only the
        // targeted enemy.
        if (multiHitFx) {
            for(int i = 0; i < this.enemyOrder.length; ++i) {
                if (i < this.skillTargetCount) {
                    switch(this.activeHero) {
                    case 0:
                        if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 3) {
                            if (this.enemyDodged) {
                                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                                break;
                            }

                            this.enemies[this.enemyOrder[i]].setAnimation((byte)1);
                            this.enemies[this.enemyOrder[i]].hitState = 1;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        if (aoeFx) {
            for(int i = 0; i < this.enemyOrder.length; ++i) {
                if (i < this.skillTargetCount) {
                    switch(this.activeHero) {
                    case 0:
                        if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 3) {
                            if (this.enemyDodged) {
                                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                                break;
                            }

                            this.enemies[this.enemyOrder[i]].setAnimation((byte)1);
                            this.enemies[this.enemyOrder[i]].hitState = 1;
                        }
                        break;
                    case 1:
                        if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 2) {
                            if (this.enemyDodged) {
                                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                                break;
                            }

                            this.enemies[this.enemyOrder[i]].setAnimation((byte)1);
                            this.enemies[this.enemyOrder[i]].hitState = 1;
                        }
                        break;
                    case 2:
                        if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex == 2) {
                            if (this.enemyDodged) {
                                this.enemies[this.enemyIndex].setPosition(this.enemyPositions[this.enemyIndex][0] - 10, this.enemyPositions[this.enemyIndex][1]);
                                break;
                            }

                            this.enemies[this.enemyOrder[i]].setAnimation((byte)1);
                            this.enemies[this.enemyOrder[i]].hitState = 1;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        // Enemies with animationDone set are checked every tick, so one killed by the skill disappears
        // as soon as its HP reaches 0.
        for(int i = 0; i < this.enemyOrder.length; ++i) {
            if (this.enemies[this.enemyOrder[i]].animationDone) {
                this.checkEnemyHp(this.enemyOrder[i]);
            }
        }

        // finished is set by drawBattleScene on the paint where the effect wraps to frame 0; the
        // results below apply on a tick that sees it set.
        if (this.effectFrames[this.activeHero][this.skillCursor].finished) {
            if (this.skillFlag == 0) {
                if (this.skillKind == 1) {
                    // Skill damage is attack cut to 85 percent, plus power, minus a third of
                    // defense: attack 100, power 40 and defense 30 give 85 + 40 - 10 = 115.
                    this.damage = this.calcSkillDamage(this.heroes[this.activeHero].getAttack(), this.heroes[this.activeHero].getSkillPower(this.skillCursor), this.enemies[this.enemyIndex].getDefense(), true);
                    switch(this.skillTargetCount) {
                    case 1:
                        this.damage = this.calcSkillDamage(this.heroes[this.activeHero].getAttack(), this.heroes[this.activeHero].getSkillPower(this.skillCursor), this.enemies[this.enemyIndex].getDefense(), true);
                        if (this.enemyDodged) {
                            this.damage = 0;
                        }

                        this.enemies[this.enemyIndex].changeHp(-this.damage, false);
                        // Slot 0 regains HP from the damage dealt, in tenths times the skill
                        // value: 115 with value 2 gives 11 * 2 = 22.
                        if (this.activeHero == 0) {
                            this.heroes[this.activeHero].changeHp(this.damage / 10 * this.heroes[this.activeHero].getSkillValue(this.skillCursor), false);
                        }

                        this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                        break;
                    case 2:
                    case 3:
                    case 5: {
                        int[] damages = new int[this.enemyOrder.length];

                        // Each covered enemy takes damage against its own defense, and one with
                        // dodgeState 1 or 2 takes none.
                        for(int i = 0; i < this.enemyOrder.length; ++i) {
                            if (i < this.skillTargetCount) {
                                damages[i] = this.calcSkillDamage(this.heroes[this.activeHero].getAttack(), this.heroes[this.activeHero].getSkillPower(this.skillCursor), this.enemies[this.enemyOrder[i]].getDefense(), true);
                                if (this.enemies[this.enemyOrder[i]].dodgeState == 1 || this.enemies[this.enemyOrder[i]].dodgeState == 2) {
                                    damages[i] = 0;
                                }

                                this.enemies[this.enemyOrder[i]].changeHp(-damages[i], false);
                                damages[i] = 0;
                            }
                        }

                        this.heroes[this.activeHero].changeMp(-this.heroes[this.activeHero].getSkillCost(this.skillCursor));
                        break;
                    }
                    default:
                        break;
                    }
                }

                if (this.skillKind == 0) {
                    switch(this.skillTargetCount) {
                    case 1:
                        switch(this.activeHero) {
                        case 1:
                            // Healing comes from SkillSet.getDamage, given the skill's two data
                            // values and a hero's getBaseMaxHp.
                            this.heroes[this.heroIndex].changeHp(SkillSet.getDamage(this.heroes[this.activeHero].skills[this.skillCursor][0], this.heroes[this.activeHero].skills[this.skillCursor][1], this.heroes[this.heroIndex].getBaseMaxHp()), false);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 3:
                        switch(this.activeHero) {
                        case 1:
                            // The party heal reaches every living hero in activeHeroIndexes.
                            for(int i = 0; i < this.activeHeroIndexes.length; ++i) {
                                this.heroes[this.activeHeroIndexes[i]].changeHp(SkillSet.getDamage(this.heroes[this.activeHero].skills[this.skillCursor][0], this.heroes[this.activeHero].skills[this.skillCursor][1], this.heroes[this.activeHeroIndexes[i]].getBaseMaxHp()), false);
                            }
                            break;
                        case 2:
                            // Slot 2's party skill raises critBonus for every crit roll that
                            // follows in this battle.
                            this.critBonus += this.heroes[this.activeHero].getSkillValue(this.skillCursor);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Whatever the skill did, the step moves to 13, so finishHeroAction ends the turn.
            this.heroes[this.activeHero].actionStep = 13;
            this.heroes[this.activeHero].setAnimation((byte)0);
        }
    }

    /**
     * Runs the active hero's action one step per tick. From a rest pose it starts the chosen
     * command, then the hero's actionStep selects the handler.
     */
    private void updateHeroPhase() {
        // 0 and 10 are the rest poses set by setHeroFrame and checkHeroHp, so a command only
        // starts from rest.
        if (this.heroes[this.activeHero].actionStep == 0 || this.heroes[this.activeHero].actionStep == 10) {
            switch(this.menuIndex) {
            case 0:
                // Walk halfway towards the target before striking.
                this.heroes[this.activeHero].setAnimation((byte)2, this.heroPositions[this.activeHero][0] - (this.heroPositions[this.activeHero][0] - this.enemyPositions[this.enemyIndex][0]) / 2,
                        this.heroPositions[this.activeHero][1] - (this.heroPositions[this.activeHero][1] - this.enemyPositions[this.enemyIndex][1]) / 2);
                break;
            case 1:
                // Skills begin casting at step 4: friendly ones keep the idle animation, enemy
                // ones play animation 4.
                if (this.skillFlag == 0) {
                    switch(this.skillKind) {
                    case 0:
                        this.heroes[this.activeHero].actionStep = 4;
                        this.heroes[this.activeHero].setAnimation((byte)0);
                        break;
                    case 1:
                        this.heroes[this.activeHero].actionStep = 4;
                        this.heroes[this.activeHero].setAnimation((byte)4);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 2:
                // Items finish once the shared item effect effectFrames[1][3] reports finished.
                // Its flag is reset so that the next item plays in full.
                if (this.effectFrames[1][3].finished) {
                    this.effectPending = false;
                    this.effectFrames[1][3].finished = false;
                    this.heroes[this.activeHero].actionStep = 13;
                }
                break;
            default:
                break;
            }
        }

        switch(this.heroes[this.activeHero].actionStep) {
        case 2:
            this.heroApproach();
            break;
        case 3:
            this.heroStrike();
            break;
        case 4:
            this.castSkill();
            break;
        case 5:
            this.heroFirstBlow();
            break;
        case 6:
            this.heroSecondBlow();
            break;
        case 7:
            this.heroThirdBlow();
            break;
        case 13:
            this.finishHeroAction();
            break;
        case 15:
            this.resolveSkill();
            break;
        default:
            break;
        }
    }

    /**
     * Runs the acting enemy's attack one step per tick. An idle enemy starts at step 2, and its
     * actionStep selects the handler.
     */
    private void enemyPhase() {
        if (this.enemies[this.actingEnemy].actionStep == 0) {
            this.enemies[this.actingEnemy].setAnimation((byte)2);
            this.enemies[this.actingEnemy].actionStep = 2;
        }

        switch(this.enemies[this.actingEnemy].actionStep) {
        case 2:
            this.enemyApproach();
            break;
        case 3:
            this.enemyStrike();
            break;
        case 5:
            this.enemyHit();
            break;
        case 13:
            this.finishEnemyAction();
            break;
        case 15:
            this.startCounter();
            break;
        default:
            break;
        }
    }

    /**
     * Step 2: runs the enemy toward the victim and rolls the enemy's crit, then the victim's dodge
     * and block, while animationDone is set.
     */
    private void enemyApproach() {
        if (this.enemies[this.actingEnemy].animationDone) {
            this.enemies[this.actingEnemy].setAnimation((byte)3, this.heroPositions[this.actingHero][0] - this.enemies[this.actingEnemy].width - 50, this.heroPositions[this.actingHero][1] + 2);
            this.tryEnemyCrit(this.actingEnemy);
            // An enemy crit marks the victim so that its damage digits use highlightImage.
            if (this.enemyCrit) {
                this.heroes[this.actingHero].pendingHit = 1;
            }

            this.tryHeroDodge(this.actingHero);
            this.tryHeroBlock(this.actingHero);
        }
    }

    /**
     * Step 3 is the blow. A block plays the victim's block animation; otherwise a victim at rest
     * either slides 20 pixels right on a dodge or plays its hit reaction.
     */
    private void enemyStrike() {
        if (this.enemies[this.actingEnemy].animationDone) {
            this.enemies[this.actingEnemy].setAnimation((byte)5, this.heroPositions[this.actingHero][0] - 50, this.heroPositions[this.actingHero][1]);
            if (this.heroBlocked) {
                this.heroes[this.actingHero].setAnimation((byte)8);
            } else if (this.heroes[this.actingHero].actionStep == 10 || this.heroes[this.actingHero].actionStep == 0) {
                if (this.heroDodged) {
                    this.heroes[this.actingHero].setPosition(this.heroPositions[this.actingHero][0] + 20, this.heroPositions[this.actingHero][1]);
                } else {
                    this.heroes[this.actingHero].setAnimation((byte)1);
                    this.heroes[this.actingHero].hitState = 1;
                }
            }
        }
    }

    /**
     * Step 5: works out and applies the enemy's damage, checks for defeat, rolls the victim's
     * counter, and sends the enemy home or into the counter sequence.
     */
    private void enemyHit() {
        if (this.enemies[this.actingEnemy].animationDone) {
            if (this.enemyCrit) {
                this.hitDamage = this.calcDamage(this.enemyCrit, this.enemies[this.actingEnemy].getAttack(), this.heroes[this.actingHero].getDefense(), false);
            } else {
                this.hitDamage = this.calcDamage(this.enemyCrit, this.enemies[this.actingEnemy].getAttack(), this.heroes[this.actingHero].getDefense(), false);
            }

            // A dodge cancels a block and zeroes the damage, so dodge wins when both were rolled.
            // A block alone halves the damage with integer division, 91 becoming 45.
            if (this.heroDodged) {
                this.heroes[this.actingHero].setPosition(this.heroPositions[this.actingHero][0], this.heroPositions[this.actingHero][1]);
                this.heroBlocked = false;
                this.hitDamage = 0;
            }

            if (this.heroBlocked) {
                this.heroDodged = false;
                this.hitDamage /= 2;
            }

            // A reflecting hero sends a normal hit back to the attacker.
            if (this.heroes[this.actingHero].reflecting && !this.enemyCrit) {
                this.enemies[this.actingEnemy].changeHp(-this.hitDamage, false);
            } else {
                this.heroes[this.actingHero].changeHp(-this.hitDamage, this.heroes[this.actingHero].hasPendingHit());
            }

            // Defeat is checked before the counter roll, so a wiped-out party goes straight to
            // state 7.
            if (this.countAliveHeroes() == 0) {
                this.setState((byte)7);
                return;
            }

            this.checkHeroHp(this.actingHero);
            // A counter sets counterStep to 0, which selects the branch below.
            this.tryHeroCounter(this.actingHero);
            // A hero downed by this hit cannot counter.
            if (!this.heroes[this.actingHero].alive) {
                this.counterStep = -1;
                this.heroes[this.actingHero].counterState = 0;
            }

            // With a counter rolled, the enemy stays at the victim and waits in step 15 for the
            // counter effect; otherwise it returns to its stand at step 13.
            if (0 == this.counterStep) {
                this.heroBlocked = false;
                this.enemies[this.actingEnemy].setAnimation((byte)0);
                this.enemies[this.actingEnemy].actionStep = 15;
                this.enemies[this.actingEnemy].setPosition(this.heroPositions[this.actingHero][0] - 50, this.heroPositions[this.actingHero][1]);
            } else if (-1 == this.counterStep) {
                this.enemies[this.actingEnemy].actionStep = 13;
                this.enemies[this.actingEnemy].setAnimation((byte)0);
                this.enemies[this.actingEnemy].setPosition(this.enemyPositions[this.actingEnemy][0], this.enemyPositions[this.actingEnemy][1]);
            }

            this.enemies[this.actingEnemy].hitState = 1;
            // animationDone is cleared, so this step deals damage only once.
            this.enemies[this.actingEnemy].animationDone = false;
        }
    }

    /**
     * Step 15. Once the counter effect has played, it marks the counter as striking, shows the
     * enemy's hit reaction and moves the enemy to step 13, where finishEnemyAction deals the
     * counter damage.
     */
    private void startCounter() {
        if (this.counterEffect.finished) {
            this.counterStep = 1;
            this.heroes[this.actingHero].counterState = 1;
            this.enemies[this.actingEnemy].setAnimation((byte)1);
            this.enemies[this.actingEnemy].actionStep = 13;
            this.heroes[this.actingHero].setAnimation((byte)6);
            this.heroes[this.actingHero].actionStep = 6;
        }
    }

    /**
     * Step 13 of an enemy action: applies a pending counter strike, then gives the next enemy its
     * turn through state 5, or after the last enemy returns the turn to the heroes in state 2.
     */
    private void finishEnemyAction() {
        if (1 == this.counterStep) {
            if (this.heroes[this.actingHero].animationDone) {
                this.heroes[this.actingHero].counterState = 0;
                this.counterStep = 2;
                this.enemyCrit = false;
                // Counter damage never crits and uses calcDamage like a hero blow.
                this.damage = this.calcDamage(false, this.heroes[this.actingHero].getAttack(), this.enemies[this.actingEnemy].getDefense(), true);
                this.heroes[this.actingHero].animationDone = false;
                this.checkHeroHp(this.actingHero);
                this.setHeroFrame(this.actingHero);
                if (this.countAliveHeroes() == 0) {
                    this.setState((byte)7);
                    return;
                }

                this.enemies[this.actingEnemy].animationDone = false;
                this.enemies[this.actingEnemy].changeHp(-this.damage, false);
                this.checkEnemyHp(this.actingEnemy);
                // A counter can win the battle; here rewards are granted before state 8 is set.
                if (this.countAliveEnemies() == 0) {
                    this.collectRewards();
                    this.setState((byte)8);
                    return;
                }

                // A surviving enemy walks back to its stand position.
                if (this.enemies[this.actingEnemy].alive) {
                    this.enemies[this.actingEnemy].setAnimation((byte)0, this.enemyPositions[this.actingEnemy][0], this.enemyPositions[this.actingEnemy][1]);
                }

                // The list is rebuilt before the position check; a killed enemy leaves it, so the
                // index steps back one and the next living enemy still acts.
                this.buildActiveEnemies();
                if (!this.enemies[this.actingEnemy].alive) {
                    --this.enemySelectIndex;
                }

                // With three living enemies the turns run through positions 0, 1 and 2; after
                // position 2 the hero phase starts with the first living hero.
                if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                    this.enemySelectIndex = 0;
                    this.phase = this.PHASE_HERO;
                    this.buildActiveHeroes();
                    this.activeHero = this.activeHeroIndexes[0];

                    for(int i = 0; i < activeCount; ++i) {
                        this.heroes[i].comboState = 0;
                        this.heroes[i].dodgeState = 0;
                        this.heroes[i].hitState = 0;
                    }

                    for(int i = 0; i < enemyCount; ++i) {
                        this.enemies[i].dodgeState = 0;
                        this.enemies[i].hitState = 0;
                    }

                    this.setState((byte)2);
                } else {
                    ++this.enemySelectIndex;
                    this.setState((byte)5);
                }

                this.counterStep = -1;
                this.actingEnemy = this.enemyOrder[this.enemySelectIndex];
            }
        } else if (-1 == this.counterStep) {
            if (this.countAliveHeroes() == 0) {
                this.setState((byte)7);
                return;
            }

            this.enemies[this.actingEnemy].animationDone = false;
            this.checkHeroHp(this.actingHero);
            this.setHeroFrame(this.actingHero);
            if (this.enemyCrit) {
                this.enemyCrit = false;
            }

            if (this.heroDodged) {
                this.heroDodged = false;
            }

            if (this.heroBlocked) {
                this.heroBlocked = false;
            }

            // The enemy returns to its stand in the idle animation before the turn passes.
            this.enemies[this.actingEnemy].setAnimation((byte)0, this.enemyPositions[this.actingEnemy][0], this.enemyPositions[this.actingEnemy][1]);
            this.buildActiveEnemies();
            if (this.enemySelectIndex >= this.enemyOrder.length - 1) {
                this.enemySelectIndex = 0;
                this.phase = this.PHASE_HERO;
                this.buildActiveHeroes();
                // Reflect from a friendly skill is cleared here, when the enemy phase ends without
                // a counter.
                this.heroes[this.heroIndex].reflecting = false;
                this.activeHero = this.activeHeroIndexes[0];

                for(int i = 0; i < activeCount; ++i) {
                    this.heroes[i].comboState = 0;
                    this.heroes[i].dodgeState = 0;
                    this.heroes[i].hitState = 0;
                }

                for(int i = 0; i < enemyCount; ++i) {
                    this.enemies[i].dodgeState = 0;
                    this.enemies[i].hitState = 0;
                }

                this.setState((byte)2);
            } else {
                ++this.enemySelectIndex;
                this.setState((byte)5);
            }

            this.actingEnemy = this.enemyOrder[this.enemySelectIndex];

            // Hit markers on every role are cleared, so no hitEffect stays drawn into the next
            // turn.
            for(int i = 0; i < enemyCount; ++i) {
                this.enemies[i].hitState = 0;
            }

            for(int i = 0; i < activeCount; ++i) {
                this.heroes[i].hitState = 0;
            }
        }
    }

    /**
     * Hero-turn view: the scene, a party panel sized to the living heroes (100 + 70 per extra
     * hero, so 240 for three), the bars, and the ring over the active hero.
     */
    private void drawHeroTurn(Graphics graphics) {
        this.drawBattleScene(graphics);
        MenuPanel.drawPanelFrame(graphics, panelX, panelY, 100 + (this.countAliveHeroes() - 1) * 70, panelH);
        this.drawHeroBars(graphics);
        this.drawEnemyBars(graphics);
        selectRing.paintAndLoop(graphics, this.heroPositions[this.activeHero][0] - 8, this.heroPositions[this.activeHero][1] - 80);
    }

    /**
     * Same view with the ring over heroIndex, for the friendly-skill target chooser.
     */
    private void drawSkillHeroChooser(Graphics graphics) {
        this.drawBattleScene(graphics);
        MenuPanel.drawPanelFrame(graphics, panelX, panelY, 100 + (this.countAliveHeroes() - 1) * 70, panelH);
        this.drawHeroBars(graphics);
        this.drawEnemyBars(graphics);
        selectRing.paintAndLoop(graphics, this.heroPositions[this.heroIndex][0] - 8, this.heroPositions[this.heroIndex][1] - 80);
    }

    /**
     * Item target view: the ring over heroIndex, plus whichever item popup is open, centred in a
     * 150 by 50 frame.
     */
    private void drawItemHeroChooser(Graphics graphics) {
        this.drawBattleScene(graphics);
        MenuPanel.drawPanelFrame(graphics, panelX, panelY, 100 + (this.countAliveHeroes() - 1) * 70, panelH);
        this.drawHeroBars(graphics);
        this.drawEnemyBars(graphics);
        selectRing.paintAndLoop(graphics, this.heroPositions[this.heroIndex][0] - 8, this.heroPositions[this.heroIndex][1] - 80);
        graphics.setFont(GameController.font);
        if (this.targetDeadOpen) {
            MenuPanel.drawPanelFrame(graphics, (GameController.screenWidth - 150) / 2, (GameController.screenHeight - 50) / 2, 150, 50);
            graphics.setColor(65280);
            graphics.drawString(GameConstants.popupMessages[0], (GameController.screenWidth - GameConstants.popupMessages[0].length() * GameController.cjkCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        }

        if (this.targetAliveOpen) {
            MenuPanel.drawPanelFrame(graphics, (GameController.screenWidth - 150) / 2, (GameController.screenHeight - 50) / 2, 150, 50);
            graphics.setColor(65280);
            graphics.drawString(GameConstants.popupMessages[1], (GameController.screenWidth - GameConstants.popupMessages[1].length() * GameController.cjkCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        }

        if (this.statusNormalOpen) {
            MenuPanel.drawPanelFrame(graphics, (GameController.screenWidth - 150) / 2, (GameController.screenHeight - 50) / 2, 150, 50);
            graphics.setColor(65280);
            graphics.drawString(GameConstants.popupMessages[2], (GameController.screenWidth - GameConstants.popupMessages[2].length() * GameController.cjkCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        }

        graphics.setFont(GameController.font);
    }

    /**
     * Party panel: for each living hero, a portrait and element icon chosen by name, HP and MP
     * gauges, and current/max numbers.
     */
    private void drawHeroBars(Graphics graphics) {
        for(int i = 0; i < this.activeHeroIndexes.length; ++i) {
            if (this.heroes[this.activeHeroIndexes[i]].alive) {
                if ("\u521a\u6cfd".equals(this.heroes[this.activeHeroIndexes[i]].label)) {
                    graphics.drawImage(MenuPanel.heroIcons[0], panelX + (MenuPanel.heroIcons[0].getWidth() + 18) * i + 30, panelY + 10, 0);
                    // elementIcons holds four cells side by side, and each named hero uses its own
                    // cell.
                    DrawUtils.drawTransformedImage(graphics, MenuPanel.elementIcons, MenuPanel.elementIcons.getWidth() / 4 * 0, 0, MenuPanel.elementIcons.getWidth() / 4, MenuPanel.elementIcons.getHeight(), 0,
                            panelX + (MenuPanel.heroIcons[0].getWidth() + 18) * i + 37, panelY + 10 + MenuPanel.heroIcons[0].getHeight() + 3);
                }

                if ("\u745e\u6069\u5229\u4e9a".equals(this.heroes[this.activeHeroIndexes[i]].label)) {
                    graphics.drawImage(MenuPanel.heroIcons[1], panelX + (MenuPanel.heroIcons[1].getWidth() + 18) * i + 25, panelY + 10, 0);
                    DrawUtils.drawTransformedImage(graphics, MenuPanel.elementIcons, MenuPanel.elementIcons.getWidth() / 4, 0, MenuPanel.elementIcons.getWidth() / 4, MenuPanel.elementIcons.getHeight(), 0,
                            panelX + (MenuPanel.heroIcons[1].getWidth() + 18) * i + 18, panelY + 10 + MenuPanel.heroIcons[1].getHeight() + 3);
                }

                if ("\u574e\u5179".equals(this.heroes[this.activeHeroIndexes[i]].label)) {
                    graphics.drawImage(MenuPanel.heroIcons[2], panelX + (MenuPanel.heroIcons[2].getWidth() + 18) * i + 20, panelY + 10, 0);
                    DrawUtils.drawTransformedImage(graphics, MenuPanel.elementIcons, MenuPanel.elementIcons.getWidth() / 4 * 3, 0, MenuPanel.elementIcons.getWidth() / 4, MenuPanel.elementIcons.getHeight(), 0,
                            panelX + (MenuPanel.heroIcons[2].getWidth() + 18) * i + 27, panelY + 10 + MenuPanel.heroIcons[2].getHeight() + 3);
                }

                // gaugeImage is four stacked strips. Strips 0 and 1 are the HP and MP backgrounds,
                // strip 2 the HP fill and strip 3 the MP fill.
                DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, 0, this.gaugeImage.getWidth(), this.gaugeImage.getHeight() / 4, 0,
                        panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 10 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight() + 8);
                DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 4, this.gaugeImage.getWidth(), this.gaugeImage.getHeight() / 4, 0,
                        panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 10 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight() + this.gaugeImage.getHeight() / 4 + 15);
                // The fill width scales with current over max: a 60-pixel gauge at 30 of 120 shows
                // 15 pixels.
                DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 2, this.gaugeImage.getWidth() * this.heroes[this.activeHeroIndexes[i]].getHp() / this.heroes[this.activeHeroIndexes[i]].getBaseMaxHp(),
                        this.gaugeImage.getHeight() / 4, 0, panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 10 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight() + 8);
                DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 4 * 3, this.gaugeImage.getWidth() * this.heroes[this.activeHeroIndexes[i]].getMp() / this.heroes[this.activeHeroIndexes[i]].getBaseMaxMp(),
                        this.gaugeImage.getHeight() / 4, 0, panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 10 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight() + this.gaugeImage.getHeight() / 4 + 15);
                // Numbers use the bitmap font in MenuPanel.fontImage.
                DrawUtils.drawDigits(graphics, MenuPanel.fontImage,
                        (new StringBuffer()).append(this.heroes[this.activeHeroIndexes[i]].getHp()).append("/").append(this.heroes[this.activeHeroIndexes[i]].getBaseMaxHp()).toString(),
                        panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 15 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight(), 5, 0);
                DrawUtils.drawDigits(graphics, MenuPanel.fontImage,
                        (new StringBuffer()).append(this.heroes[this.activeHeroIndexes[i]].getMp()).append("/").append(this.heroes[this.activeHeroIndexes[i]].getBaseMaxMp()).toString(),
                        panelX + (MenuPanel.heroIcons[this.activeHeroIndexes[i]].getWidth() + 15) * i + 31,
                        panelY + 28 + MenuPanel.heroIcons[this.activeHeroIndexes[i]].getHeight() + this.labelImage.getHeight(), 5, 0);
            }
        }
    }

    /**
     * HP bars under the enemies in enemyOrder. The background strip needs alive or visible; the
     * fill is drawn for every entry.
     */
    void drawEnemyBars(Graphics graphics) {
        for(int i = 0; i < this.enemyOrder.length; ++i) {
            if (this.enemies[this.enemyOrder[i]].alive || this.enemies[this.enemyOrder[i]].visible) {
                DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, 0, this.gaugeImage.getWidth(), this.gaugeImage.getHeight() / 4, 0, this.enemies[this.enemyOrder[i]].anchorX - 15, this.enemies[this.enemyOrder[i]].anchorY + 8);
            }

            DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 2, this.gaugeImage.getWidth() * this.enemies[this.enemyOrder[i]].getHp() / this.enemies[this.enemyOrder[i]].getBaseMaxHp(),
                    this.gaugeImage.getHeight() / 4, 0, this.enemies[this.enemyOrder[i]].anchorX - 15, this.enemies[this.enemyOrder[i]].anchorY + 8);
        }
    }

    /**
     * Command menu view: the scene, the enemy bars, the panel for the current tab, then the
     * command bar on top.
     */
    private void drawMenuPanels(Graphics graphics) {
        this.drawBattleScene(graphics);
        this.drawEnemyBars(graphics);
        switch(this.menuIndex) {
        case 1:
            this.drawSkillPanel(graphics);
            break;
        case 2: {
            Font font = graphics.getFont();
            graphics.setFont(GameController.font);
            // On the item tab, escape results replace the item panel until the next confirm acts
            // on them.
            if (this.escapeSucceeded) {
                MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
                DrawUtils.drawOutlinedString(graphics, GameConstants.escapeMessages[0], subX + (subW - GameConstants.escapeMessages[0].length() * GameController.cjkCharWidth) / 2, subY + (subH - GameController.fontHeight) / 2, 16711680,
                        16777215, (byte)0);
                graphics.setFont(font);
                break;
            }

            if (this.escapeFailed) {
                MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
                DrawUtils.drawOutlinedString(graphics, GameConstants.escapeMessages[1], subX + (subW - GameConstants.escapeMessages[1].length() * GameController.cjkCharWidth) / 2, subY + (subH - GameController.fontHeight) / 2, 65280,
                        16777215, (byte)0);
                graphics.setFont(font);
                break;
            }

            this.drawItemPanel(graphics);
            break;
        }
        case 3:
            this.drawShopPanel(graphics);
            break;
        case 4: {
            Font font = graphics.getFont();
            graphics.setFont(GameController.font);
            if (this.escapeSucceeded) {
                MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
                DrawUtils.drawOutlinedString(graphics, GameConstants.escapeMessages[0], subX + (subW - GameConstants.escapeMessages[0].length() * GameController.cjkCharWidth) / 2, subY + (subH - GameController.fontHeight) / 2, 16711680,
                        16777215, (byte)0);
            }

            if (this.escapeFailed) {
                MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
                DrawUtils.drawOutlinedString(graphics, GameConstants.escapeMessages[1], subX + (subW - GameConstants.escapeMessages[1].length() * GameController.cjkCharWidth) / 2, subY + (subH - GameController.fontHeight) / 2, 65280,
                        16777215, (byte)0);
            }

            graphics.setFont(font);
            break;
        }
        default:
            break;
        }

        // The command bar and soft key label are drawn last, over any tab panel.
        this.drawCommandBar(graphics);
        MenuPanel.drawBottomLeft(graphics);
    }

    /**
     * Item window: four rows starting at listScroll, each with name, count and icon, a brighter
     * colour on the selected row, the wrapped description, and any open prompt.
     */
    private void drawItemPanel(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
        // windowImage holds three title cells side by side: the first for items, the second for
        // skills and the third for the shop.
        DrawUtils.drawTransformedImage(graphics, this.windowImage, 0, 0, this.windowImage.getWidth() / 3, this.windowImage.getHeight(), 0, subX + (subW - this.windowImage.getWidth() / 3) / 2, subY + 10);
        int color = graphics.getColor();
        int rows = 4;

        for(int row = 0; row < rows; ++row) {
            MenuPanel.drawListRow(graphics, subX + 10, subY + 30 + row * 22, subW - 20);
            if (row < this.listCount) {
                if (this.listCursor == row + this.listScroll) {
                    MenuPanel.drawHighlightRow(graphics, subX + 10, subY + 30 + row * 22, 160);
                    graphics.setColor(268435200);
                    graphics.drawString(Inventory.getName(this.itemList[this.listScroll + row][0]), subX + 40, subY + 31 + row * 22, 0);
                    graphics.drawString((new StringBuffer()).append(this.itemList[this.listScroll + row][1]).append("").toString(), subX + 150,
                            subY + 31 + row * 22, 0);
                } else {
                    graphics.setColor(11184810);
                    graphics.drawString(Inventory.getName(this.itemList[this.listScroll + row][0]), subX + 40, subY + 31 + row * 22, 0);
                    graphics.drawString((new StringBuffer()).append(this.itemList[this.listScroll + row][1]).append("").toString(), subX + 150,
                            subY + 31 + row * 22, 0);
                }

                if (this.itemList[this.listScroll + row][0] != -1) {
                    this.iconCell = Inventory.getIconCell(this.itemList[this.listScroll + row][0]);
                    // itemSheet is a grid of 5 columns by 3 rows; getIconCell gives the column at
                    // [0] and the row at [1].
                    DrawUtils.drawTransformedImage(graphics, MenuPanel.itemSheet, this.iconCell[0] * MenuPanel.itemSheet.getWidth() / 5, this.iconCell[1] * MenuPanel.itemSheet.getHeight() / 3,
                            MenuPanel.itemSheet.getWidth() / 5, MenuPanel.itemSheet.getHeight() / 3, 0, subX + 12, subY + 32 + row * 22);
                }
            }
        }

        graphics.setColor(16777215);
        // An empty list shows a fixed notice instead of a description.
        if (0 != this.listCount) {
            for(int line = 0; line < this.itemDescLines.length; ++line) {
                graphics.drawString(this.itemDescLines[line], subX + 10, subY + 130 + line * 20, 0);
            }
        } else {
            graphics.drawString("\u80cc\u5305\u7269\u54c1\u4e3a\u7a7a", subX + 20, subY + 130, 0);
        }

        graphics.drawImage(MenuPanel.arrowImage, subX + (subW - MenuPanel.arrowImage.getWidth()) / 2, subY + 125, 0);

        for(int row = 0; row < rows; ++row) {
            // The cursor is drawn only on the selected row while no prompt or notice is open.
            if (row < this.listCount && this.listCursor == row + this.listScroll && !this.useMenuOpen && !this.noEscapeItemOpen) {
                MenuPanel.cursor.paintAndLoop(graphics, subX + 130, subY + 50 + row * 22);
            }
        }

        graphics.setColor(color);
        // The bottom-left soft key label appears only when the selection is a real item.
        if (0 != this.listCount && this.listCursor < this.listCount && this.itemList[this.listCursor][0] != -1) {
            MenuPanel.drawBottomLeft(graphics);
        }

        if (this.useMenuOpen) {
            // The use prompt sits subCursor font-heights below the window top.
            MenuPanel.drawPanelFrame(graphics, subX + 50 + (100 - 3 * GameController.cjkCharWidth) / 2 - 20, subY + 50 + this.subCursor * GameController.fontHeight + (30 - GameController.fontHeight) / 2 - 5,
                    GameController.font.stringWidth("\u4f7f     \u7528") + 40, GameController.fontHeight + 10);
            graphics.setColor(65280);
            graphics.drawString("\u4f7f     \u7528", subX + 50 + (100 - 3 * GameController.cjkCharWidth) / 2, subY + 50 + this.subCursor * GameController.fontHeight + (30 - GameController.fontHeight) / 2,
                    0);
            MenuPanel.cursor.paintAndLoop(graphics, subX + 120, subY + 80 + this.subCursor * GameController.fontHeight);
            MenuPanel.drawMiddleRight(graphics);
        }

        // The talk-battle escape notice is centred horizontally, 150 pixels below the window top.
        if (this.noEscapeItemOpen) {
            MenuPanel.drawPanelFrame(graphics, (GameController.screenWidth - GameController.font.stringWidth(GameConstants.popupMessages[3])) / 2 - 20, subY + 150 - 5,
                    GameController.font.stringWidth(GameConstants.popupMessages[3]) + 40, GameController.fontHeight + 10);
            graphics.setColor(65280);
            graphics.drawString(GameConstants.popupMessages[3], (GameController.screenWidth - GameController.font.stringWidth(GameConstants.popupMessages[3])) / 2, subY + 150, 0);
            MenuPanel.cursor.paintAndLoop(graphics, subX + 150, subY + 145);
        }
    }

    /**
     * Shop window: the same layout as the item window with the third title cell, plus the player's
     * gold at the bottom and the price of the selected entry.
     */
    private void drawShopPanel(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
        DrawUtils.drawTransformedImage(graphics, this.windowImage, this.windowImage.getWidth() / 3 * 2, 0, this.windowImage.getWidth() / 3, this.windowImage.getHeight(), 0,
                subX + (subW - this.windowImage.getWidth() / 3) / 2, subY + 10);
        int color = graphics.getColor();
        graphics.setColor(16773120);
        int rows = 4;

        for(int row = 0; row < rows; ++row) {
            MenuPanel.drawListRow(graphics, subX + 10, subY + 30 + row * 22, subW - 20);
            if (row < this.shopCount) {
                if (this.shopCursor == row + this.shopScroll) {
                    MenuPanel.drawHighlightRow(graphics, subX + 10, subY + 30 + row * 22, 160);
                    graphics.setColor(268435200);
                    graphics.drawString(Inventory.getName(shopItems[this.shopScroll + row]), subX + 40, subY + 30 + row * 22, 0);
                } else {
                    graphics.setColor(11184810);
                    graphics.drawString(Inventory.getName(shopItems[this.shopScroll + row]), subX + 40, subY + 30 + row * 22, 0);
                }

                this.shopIconCell = Inventory.getIconCell(shopItems[this.shopScroll + row]);
                DrawUtils.drawTransformedImage(graphics, MenuPanel.itemSheet, this.shopIconCell[0] * MenuPanel.itemSheet.getWidth() / 5, this.shopIconCell[1] * MenuPanel.itemSheet.getHeight() / 3,
                        MenuPanel.itemSheet.getWidth() / 5, MenuPanel.itemSheet.getHeight() / 3, 0, subX + 12, subY + 32 + row * 22);
            }
        }

        graphics.drawImage(MenuPanel.arrowImage, subX + (subW - MenuPanel.arrowImage.getWidth()) / 2, subY + 125, 0);
        graphics.setColor(16777215);

        for(int line = 0; line < this.itemDescLines.length; ++line) {
            graphics.drawString(this.itemDescLines[line], subX + 10, subY + 130 + line * 20, 0);
        }

        for(int row = 0; row < rows; ++row) {
            if (row < this.shopCount && this.shopCursor == row + this.shopScroll && !this.buyMenuOpen) {
                MenuPanel.cursor.paintAndLoop(graphics, subX + 130, subY + 50 + row * 22);
            }
        }

        graphics.setColor(color);
        MenuPanel.drawBottomLeft(graphics);
        graphics.setColor(65280);
        // The buy prompt, the bought notice and the gold notice are placed shopRow font-heights
        // down.
        if (this.buyMenuOpen) {
            MenuPanel.drawPanelFrame(graphics, subX + (subW - GameController.font.stringWidth(GameConstants.shopMessages[0])) / 2 - 20, subY + 50 + this.shopRow * GameController.fontHeight - 5,
                    GameController.font.stringWidth(GameConstants.shopMessages[0]) + 40, GameController.fontHeight + 10);
            graphics.drawString(GameConstants.shopMessages[0], subX + (subW - GameController.font.stringWidth(GameConstants.shopMessages[0])) / 2, subY + 50 + this.shopRow * GameController.fontHeight, 0);
            MenuPanel.cursor.paintAndLoop(graphics, subX + 120, subY + 80 + this.shopRow * GameController.fontHeight);
            MenuPanel.drawMiddleRight(graphics);
        }

        if (this.boughtOpen) {
            MenuPanel.drawPanelFrame(graphics, subX + (subW - GameController.font.stringWidth(GameConstants.shopMessages[1])) / 2 - 20, subY + 50 + this.shopRow * GameController.fontHeight - 5,
                    GameController.font.stringWidth(GameConstants.shopMessages[1]) + 40, GameController.fontHeight + 10);
            graphics.drawString(GameConstants.shopMessages[1], subX + (subW - GameController.font.stringWidth(GameConstants.shopMessages[1])) / 2, subY + 50 + this.shopRow * GameController.fontHeight, 0);
            MenuPanel.cursor.paintAndLoop(graphics, subX + 120, subY + 80 + this.shopRow * GameController.fontHeight);
        }

        if (this.noGoldOpen) {
            MenuPanel.drawPanelFrame(graphics, subX + 50, subY + 50 + this.shopRow * GameController.fontHeight, 100, 30);
            graphics.setColor(65280);
            graphics.drawString(GameConstants.shopMessages[2], subX + 50 + (100 - 3 * GameController.cjkCharWidth) / 2, subY + 50 + this.shopRow * GameController.fontHeight + (30 - GameController.fontHeight) / 2, 0);
            MenuPanel.cursor.paintAndLoop(graphics, subX + 120, subY + 80 + this.shopRow * GameController.fontHeight);
            MenuPanel.drawMiddleRight(graphics);
        }

        graphics.drawImage(MenuPanel.goldIcon, subX + 5, subY + subH - MenuPanel.goldIcon.getHeight() - 5, 0);
        graphics.setColor(16755200);
        graphics.drawString((new StringBuffer()).append(Inventory.getGold()).append("").toString(), subX + MenuPanel.goldIcon.getWidth() + 5,
                subY + subH - MenuPanel.goldIcon.getHeight() - 7, 0);
        graphics.drawString((new StringBuffer()).append("\u4ef7\u683c:").append(Inventory.getPrice((short) shopItems[this.shopCursor])).toString(), subX + 80,
                subY + 220, 0);
    }

    /**
     * Skill window: four skill rows with icons, then the description and cost of the selected
     * skill, or a fixed notice when its value is 0.
     */
    private void drawSkillPanel(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, subX, subY, subW, subH);
        DrawUtils.drawTransformedImage(graphics, this.windowImage, this.windowImage.getWidth() / 3, 0, this.windowImage.getWidth() / 3, this.windowImage.getHeight(), 0,
                subX + (subW - this.windowImage.getWidth() / 3) / 2, subY + 10);
        int color = graphics.getColor();
        graphics.setColor(16773120);
        int rows = 4;

        for(int row = 0; row < rows; ++row) {
            MenuPanel.drawListRow(graphics, subX + 10, subY + 30 + row * 22, subW - 20);
            if (row < this.skillCount) {
                if (this.skillCursor == row + this.skillScroll) {
                    MenuPanel.drawHighlightRow(graphics, subX + 10, subY + 30 + row * 22, 160);
                    graphics.setColor(268435200);
                    graphics.drawString(this.heroes[this.activeHero].getSkillName(this.skillScroll + row), subX + 40, subY + 31 + row * 22, 0);
                } else {
                    graphics.setColor(11184810);
                    graphics.drawString(this.heroes[this.activeHero].getSkillName(this.skillScroll + row), subX + 40, subY + 31 + row * 22, 0);
                }

                this.skillIconCell = this.heroes[this.activeHero].getSkillIcon(this.skillScroll + row);
                // skillIcons uses square cells a quarter of the sheet width wide; getSkillIcon
                // gives the row at [0] and the column at [1].
                DrawUtils.drawTransformedImage(graphics, MenuPanel.skillIcons, this.skillIconCell[1] * MenuPanel.skillIcons.getWidth() / 4, this.skillIconCell[0] * MenuPanel.skillIcons.getWidth() / 4,
                        MenuPanel.skillIcons.getWidth() / 4, MenuPanel.skillIcons.getWidth() / 4, 0, subX + 12, subY + 32 + row * 22);
            }
        }

        graphics.drawImage(MenuPanel.arrowImage, subX + (subW - MenuPanel.arrowImage.getWidth()) / 2, subY + 125, 0);
        int cursorRows = 5;

        for(int row = 0; row < cursorRows; ++row) {
            if (row < this.skillCount && this.skillCursor == row + this.skillScroll) {
                MenuPanel.cursor.paintAndLoop(graphics, subX + 130, subY + 50 + row * 22);
            }
        }

        graphics.setColor(16777215);
        if (0 == this.heroes[this.activeHero].getSkillValue(this.skillCursor)) {
            graphics.drawString("\u5f53\u524d\u6ca1\u6709\u4efb\u4f55\u6280\u80fd", subX + 20, subY + 35 + rows * 20, 0);
        } else {
            for(int line = 0; line < this.skillDescLines.length; ++line) {
                graphics.drawString(this.skillDescLines[line], subX + 10, subY + 130 + line * 20, 0);
            }

            // The cost text is right-aligned 10 pixels inside the window.
            graphics.drawString((new StringBuffer()).append(GameConstants.costLabel).append(this.heroes[this.activeHero].getSkillCost(this.skillCursor)).toString(),
                    subX + subW - 10 - GameController.font.stringWidth((new StringBuffer()).append(GameConstants.costLabel).append(this.heroes[this.activeHero].getSkillCost(this.skillCursor)).toString()),
                    subY + 220, 0);
        }

        graphics.setColor(color);
    }

    /**
     * Bottom command bar: five tabs, the active hero's HP and MP, and the hero's portrait chosen
     * by name.
     */
    void drawCommandBar(Graphics graphics) {
        MenuPanel.drawPanelFrame(graphics, panelX, panelY, panelW, panelH);

        // statusTiles holds the selected tab background in its left half and the normal one in its
        // right half. actionIcons holds five icons, selected in the top row and normal below, and
        // tabs step by half the tile width minus 8, starting at panelX+90.
        for(int tab = 0; tab < 5; ++tab) {
            if (tab != this.menuIndex) {
                DrawUtils.drawTransformedImage(graphics, MenuPanel.statusTiles, MenuPanel.statusTiles.getWidth() / 2, 0, MenuPanel.statusTiles.getWidth() / 2, MenuPanel.statusTiles.getHeight(), 0,
                        panelX + 90 + tab * (MenuPanel.statusTiles.getWidth() / 2 - 8), panelY + 5);
                DrawUtils.drawTransformedImage(graphics, this.actionIcons, this.actionIcons.getWidth() / 5 * tab, this.actionIcons.getHeight() / 2, this.actionIcons.getWidth() / 5,
                        this.actionIcons.getHeight() / 2, 0, panelX + 100 + tab * (MenuPanel.statusTiles.getWidth() / 2 - 8), panelY + 14);
            } else {
                DrawUtils.drawTransformedImage(graphics, MenuPanel.statusTiles, 0, 0, MenuPanel.statusTiles.getWidth() / 2, MenuPanel.statusTiles.getHeight(), 0,
                        panelX + 90 + tab * (MenuPanel.statusTiles.getWidth() / 2 - 8), panelY + 5);
                DrawUtils.drawTransformedImage(graphics, this.actionIcons, this.actionIcons.getWidth() / 5 * tab, 0, this.actionIcons.getWidth() / 5, this.actionIcons.getHeight() / 2, 0,
                        panelX + 100 + tab * (MenuPanel.statusTiles.getWidth() / 2 - 8), panelY + 14);
            }
        }

        DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, 0, this.gaugeImage.getWidth(), this.gaugeImage.getHeight() / 4, 0, panelX + 130, panelY + 45);
        DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 4, this.gaugeImage.getWidth(), this.gaugeImage.getHeight() / 4, 0, panelX + 130, panelY + 60);
        DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 2, this.gaugeImage.getWidth() * this.heroes[this.activeHero].getHp() / this.heroes[this.activeHero].getBaseMaxHp(), this.gaugeImage.getHeight() / 4,
                0, panelX + 130, panelY + 45);
        DrawUtils.drawTransformedImage(graphics, this.gaugeImage, 0, this.gaugeImage.getHeight() / 4 * 3, this.gaugeImage.getWidth() * this.heroes[this.activeHero].getMp() / this.heroes[this.activeHero].getBaseMaxMp(),
                this.gaugeImage.getHeight() / 4, 0, panelX + 130, panelY + 60);
        DrawUtils.drawDigits(graphics, MenuPanel.fontImage, (new StringBuffer()).append(this.heroes[this.activeHero].getHp()).append("/").append(this.heroes[this.activeHero].getBaseMaxHp()).toString(),
                panelX + 130, panelY + 42, 5, 0);
        DrawUtils.drawDigits(graphics, MenuPanel.fontImage, (new StringBuffer()).append(this.heroes[this.activeHero].getMp()).append("/").append(this.heroes[this.activeHero].getBaseMaxMp()).toString(),
                panelX + 130, panelY + 57, 5, 0);
        if ("\u521a\u6cfd".equals(this.heroes[this.activeHero].label)) {
            graphics.drawImage(MenuPanel.speakerPortraits[0], panelX, GameController.screenHeight - MenuPanel.speakerPortraits[0].getHeight(), 0);
        }

        if ("\u745e\u6069\u5229\u4e9a".equals(this.heroes[this.activeHero].label)) {
            graphics.drawImage(MenuPanel.speakerPortraits[1], panelX, GameController.screenHeight - MenuPanel.speakerPortraits[1].getHeight(), 0);
        }

        if ("\u574e\u5179".equals(this.heroes[this.activeHero].label)) {
            graphics.drawImage(MenuPanel.speakerPortraits[2], panelX, GameController.screenHeight - MenuPanel.speakerPortraits[2].getHeight(), 0);
        }

        // The middle-right soft key label shows while the use or buy prompt is open.
        if (this.useMenuOpen || this.buyMenuOpen) {
            MenuPanel.drawMiddleRight(graphics);
        }
    }

    /**
     * State 5 shows only the scene while the enemy picks its victim.
     */
    private void drawEnemyTurn(Graphics graphics) {
        this.drawBattleScene(graphics);
    }

    /**
     * Enemy target view: the scene, the enemy bars and the ring over enemyIndex.
     */
    private void drawEnemyOverlay(Graphics graphics) {
        this.drawBattleScene(graphics);
        this.drawEnemyBars(graphics);
        selectRing.paintAndLoop(graphics, this.enemyPositions[this.enemyIndex][0] - 8, this.enemyPositions[this.enemyIndex][1] - 80);
    }

    /**
     * Draws roles and effects, and also advances the skill effect, so effect timing follows the
     * repaint rate rather than updateBattle ticks.
     */
    private void drawBattleScene(Graphics graphics) {
        // Step the current skill effect while any skill effect is playing.
        if (singleHitFx || multiHitFx || targetedFx || aoeFx || selfFx || heroFx) {
            // Steps one frame per paint within the sprite's current action. On the last frame it
            // wraps to 0 and sets finished: with 8 frames, starting from frame 0, finished is set
            // on the eighth paint.
            this.effectLength = this.effectFrames[this.activeHero][this.skillCursor].sprite.clips[this.effectFrames[this.activeHero][this.skillCursor].sequenceIndex].length;
            if (this.effectFrames[this.activeHero][this.skillCursor].frameIndex < this.effectLength - 1) {
                this.effectFrames[this.activeHero][this.skillCursor].frameIndex++;
                this.effectFrames[this.activeHero][this.skillCursor].finished = false;
            } else {
                this.effectFrames[this.activeHero][this.skillCursor].frameIndex = 0;
                this.effectFrames[this.activeHero][this.skillCursor].finished = true;
            }
        }

        switch(this.phase) {
        // Hero phase: living enemies first, then heroes over them, then skill effects on top.
        case PHASE_HERO:
            for(int i = 0; i < enemyCount; ++i) {
                if (this.enemies[i].alive) {
                    this.enemies[i].update();
                    this.enemies[i].paint(graphics);
                    if (this.enemies[i].dodgeState == 1) {
                        this.enemies[i].drawDodge(graphics, dodgeEffect);
                    }

                    if (this.enemies[i].hitState == 1) {
                        this.enemies[i].drawEffect(graphics, hitEffect);
                    }

                    // pendingHit selects the highlighted digit image, which marks crits.
                    if (this.enemies[i].pendingHit != 0) {
                        this.enemies[i].drawDamageNumber(graphics, highlightImage, false);
                    } else {
                        this.enemies[i].drawDamageNumber(graphics, normalImage, false);
                    }
                }
            }

            for(int i = 0; i < activeCount; ++i) {
                this.heroes[i].update();
                this.heroes[i].paint(graphics);
                // comboState 1 is the combo marker: the combo sprite at the current batter frame,
                // plus an extra damage number.
                if (this.heroes[i].comboState == 1) {
                    this.heroes[i].drawComboEffect(graphics, batterEffect);
                    this.heroes[i].drawDamageNumber(graphics, normalImage, true);
                }

                if (this.heroes[i].dodgeState == 1) {
                    this.heroes[i].drawDodge(graphics, dodgeEffect);
                }

                if (this.heroes[i].pendingHit != 0) {
                    this.heroes[i].drawDamageNumber(graphics, highlightImage, true);
                } else {
                    this.heroes[i].drawDamageNumber(graphics, normalImage, true);
                }

                // Heroes also show their MP change; enemies do not.
                this.heroes[i].drawMpPopup(graphics, mpDigitsImage);
            }

            // A single-target effect sits 20 pixels right of the targeted enemy. Area effects are
            // drawn once on each of the first skillTargetCount living enemies.
            if (singleHitFx) {
                this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.enemyPositions[this.enemyIndex][0] + 20, this.enemyPositions[this.enemyIndex][1]);
            }

            if (multiHitFx) {
                for(int i = 0; i < this.enemyOrder.length; ++i) {
                    if (i < this.skillTargetCount) {
                        this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.enemyPositions[this.enemyOrder[i]][0], this.enemyPositions[this.enemyOrder[i]][1]);
                    }
                }
            }

            if (targetedFx) {
                for(int i = 0; i < this.enemyOrder.length; ++i) {
                    if (i < this.skillTargetCount) {
                        this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.enemyPositions[this.enemyOrder[i]][0], this.enemyPositions[this.enemyOrder[i]][1]);
                    }
                }
            }

            if (aoeFx) {
                for(int i = 0; i < this.enemyOrder.length; ++i) {
                    if (i < this.skillTargetCount) {
                        this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.enemyPositions[this.enemyOrder[i]][0], this.enemyPositions[this.enemyOrder[i]][1]);
                    }
                }
            }

            if (selfFx) {
                // Self effects are drawn on heroIndex, the chosen friendly target, 20 pixels
                // higher for slot 1.
                switch(this.activeHero) {
                case 1:
                    this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.heroPositions[this.heroIndex][0], this.heroPositions[this.heroIndex][1] - 20);
                    break;
                case 2:
                    this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.heroPositions[this.heroIndex][0], this.heroPositions[this.heroIndex][1]);
                    break;
                default:
                    break;
                }
            }

            // Party effects are drawn on the first skillTargetCount living heroes.
            if (heroFx) {
                for(int i = 0; i < this.activeHeroIndexes.length; ++i) {
                    if (i < this.skillTargetCount) {
                        this.effectFrames[this.activeHero][this.skillCursor].paintAt(graphics, this.heroPositions[this.activeHeroIndexes[i]][0], this.heroPositions[this.activeHeroIndexes[i]][1]);
                    }
                }
            }

            // The item effect plays once on the chosen hero.
            if (this.effectPending) {
                this.effectFrames[1][3].paintAndAdvance(graphics, this.heroPositions[this.heroIndex][0], this.heroPositions[this.heroIndex][1]);
            }
            break;
        case PHASE_ENEMY:
            // Enemy phase. During a counter strike, enemies are drawn first so the countering hero
            // appears over them; otherwise heroes come first and the attacker is drawn over its
            // victim.
            if (1 == this.counterStep) {
                for(int i = 0; i < enemyCount; ++i) {
                    if (this.enemies[i].alive) {
                        this.enemies[i].update();
                        this.enemies[i].paint(graphics);
                        if (this.comboHit) {
                            this.enemies[i].drawDamageNumber(graphics, normalImage, false);
                        } else if (this.enemies[i].pendingHit != 0) {
                            this.enemies[i].drawDamageNumber(graphics, highlightImage, false);
                        } else {
                            this.enemies[i].drawDamageNumber(graphics, normalImage, false);
                        }

                        if (this.enemies[i].hitState == 1) {
                            this.enemies[i].drawEffect(graphics, hitEffect);
                        }
                    }
                }

                for(int i = 0; i < activeCount; ++i) {
                    this.heroes[i].update();
                    this.heroes[i].paint(graphics);
                    if (this.heroes[i].hitState == 1) {
                        this.heroes[i].drawEffect(graphics, hitEffect);
                    }

                    // A block draws the hit sprite's current frame over the victim, once for each
                    // hero drawn.
                    if (this.heroBlocked) {
                        hitEffect.paintAt(graphics, this.heroPositions[this.actingHero][0], this.heroPositions[this.actingHero][1] - 20);
                    }

                    // counterState 1 shows backEffect 60 pixels above the hero while a counter is
                    // under way.
                    if (this.heroes[i].counterState == 1) {
                        backEffect.paintAt(graphics, this.heroPositions[i][0], this.heroPositions[i][1] - 60);
                    }

                    if (this.heroes[i].dodgeState == 1) {
                        this.heroes[i].drawDodge(graphics, dodgeEffect);
                    }

                    if (this.heroes[i].pendingHit != 0) {
                        this.heroes[i].drawDamageNumber(graphics, highlightImage, true);
                    } else {
                        this.heroes[i].drawDamageNumber(graphics, normalImage, true);
                    }
                }
            } else {
                for(int i = 0; i < activeCount; ++i) {
                    this.heroes[i].update();
                    this.heroes[i].paint(graphics);
                    if (this.heroes[i].hitState == 1) {
                        this.heroes[i].drawEffect(graphics, hitEffect);
                    }

                    if (this.heroBlocked) {
                        hitEffect.paintAt(graphics, this.heroPositions[this.actingHero][0], this.heroPositions[this.actingHero][1] - 20);
                    }

                    if (this.heroes[i].dodgeState == 1) {
                        this.heroes[i].drawDodge(graphics, dodgeEffect);
                    }

                    if (this.heroes[i].pendingHit != 0) {
                        this.heroes[i].drawDamageNumber(graphics, highlightImage, true);
                    } else {
                        this.heroes[i].drawDamageNumber(graphics, normalImage, true);
                    }
                }

                for(int i = 0; i < enemyCount; ++i) {
                    if (this.enemies[i].alive) {
                        this.enemies[i].update();
                        this.enemies[i].paint(graphics);
                        if (this.comboHit) {
                            this.enemies[i].drawDamageNumber(graphics, normalImage, false);
                        } else if (this.enemies[i].pendingHit != 0) {
                            this.enemies[i].drawDamageNumber(graphics, highlightImage, false);
                        } else {
                            this.enemies[i].drawDamageNumber(graphics, normalImage, false);
                        }
                    }
                }
            }

            // While a counter is rolled but not yet striking, the counter effect plays once over
            // the victim.
            if (this.counterStep == 0) {
                this.counterEffect.paintAndAdvance(graphics, this.heroPositions[this.actingHero][0], this.heroPositions[this.actingHero][1] - 20);
            }
            break;
        default:
            break;
        }
    }

    // Picks how many enemies appear, depending on the party size.
    private void rollEnemyCount() {
        // Uses the clock as the random source. A party of 1 gets 1 or 2 enemies by parity, 2 gets
        // 2 to 4 and 3 gets 3 to 5 by the remainder mod 3, and any other size gets 3.
        switch(activeCount) {
        case 1:
            if (System.currentTimeMillis() % 2L == 0L) {
                enemyCount = 1;
                break;
            }
            enemyCount = 2;
            break;
        case 2: {
            long roll = System.currentTimeMillis() % 3L;
            if (roll == 0L) {
                enemyCount = 2;
                break;
            }
            if (roll == 1L) {
                enemyCount = 3;
                break;
            }
            enemyCount = 4;
            break;
        }
        case 3: {
            long roll = System.currentTimeMillis() % 3L;
            if (roll == 0L) {
                enemyCount = 3;
                break;
            }
            if (roll == 1L) {
                enemyCount = 4;
                break;
            }
            enemyCount = 5;
            break;
        }
        default:
            enemyCount = 3;
            break;
        }
    }

    /**
     * Chooses the rest pose from HP. Downed heroes use pose 9; living heroes below a third of
     * getBaseMaxHp use pose 10, others pose 0. With a max of 120 the cut is 40, so 39 gives pose
     * 10 and 40 gives pose 0.
     */
    private void setHeroFrame(int heroIndex) {
        if (this.heroes[heroIndex].alive) {
            if (this.heroes[heroIndex].getHp() < this.heroes[heroIndex].getBaseMaxHp() / 3) {
                this.heroes[heroIndex].setAnimation((byte)10);
                this.heroes[heroIndex].actionStep = 10;
            } else {
                this.heroes[heroIndex].setAnimation((byte)0);
                this.heroes[heroIndex].actionStep = 0;
            }
        } else {
            this.heroes[heroIndex].setAnimation((byte)9);
            this.heroes[heroIndex].actionStep = 9;
        }
    }

    /**
     * Skill damage: attack optionally cut to 17/20, plus power, minus a third of defense; a
     * negative sum becomes 30. Attack 100, power 40 and defense 30 give 85 + 40 - 10 = 115.
     */
    private int calcSkillDamage(int attack, int power, int defense, boolean reduce) {
        if (reduce) {
            attack = attack * 17 / 20;
        }

        int result = attack + power - defense / 3;
        if (result < 0) {
            result = 30;
        }

        return result;
    }

    /**
     * Blow damage: attack optionally scaled by a factor out of 20 from DrawUtils.randomInRange(17,
     * 21), minus a third of defense, doubled on a crit, then shifted by a fifth. At factor 20,
     * attack 100 against defense 30 gives base 90, 180 on a crit, then 216 or 144. A negative
     * result becomes 2, but exactly 0 stays 0.
     */
    private int calcDamage(boolean critical, int attack, int defense, boolean randomize) {
        if (randomize) {
            attack = attack * DrawUtils.randomInRange(17, 21) / 20;
        }

        int base = attack - defense / 3;
        if (critical) {
            base *= 2;
        }

        int spread;
        // A roll below 3 from DrawUtils.randomBelow(5, true) raises the damage; any other roll lowers
        // it.
        if (DrawUtils.randomBelow(5, true) < 3) {
            spread = base / 5;
        } else {
            spread = -base / 5;
        }

        int result = base + spread;
        if (result < 0) {
            result = 2;
        }

        return result;
    }

    // Chooses the background and the enemy types for the current map.
    private void pickEnemies() {
        // Each enemy slot draws one id from a pair per map name with DrawUtils.randomBelow(2, true),
        // and the background is one of two images. Two maps list the same id in both cases, and a
        // map not listed keeps the current background and leaves every id at 0.
        this.enemyIds = new int[enemyCount];
        if ("\u5723\u6bbf\u6559\u5802".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 31;
                    break;
                default:
                    this.enemyIds[i] = 31;
                    break;
                }
            }
        } else if ("\u5730\u5e95\u4e00\u5c42".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 3;
                    break;
                default:
                    this.enemyIds[i] = 7;
                    break;
                }
            }
        } else if ("\u5730\u5e95\u4e8c\u5c42".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 8;
                    break;
                default:
                    this.enemyIds[i] = 7;
                    break;
                }
            }
        } else if ("\u91ce\u5916".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 9;
                    break;
                default:
                    this.enemyIds[i] = 8;
                    break;
                }
            }
        } else if ("\u91ce\u5916\u4e8c".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 12;
                    break;
                default:
                    this.enemyIds[i] = 11;
                    break;
                }
            }
        } else if ("\u7ef4\u5854\u9547\u90ca\u91ce".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 13;
                    break;
                default:
                    this.enemyIds[i] = 12;
                    break;
                }
            }
        } else if ("\u8ff7\u5931\u6d1e\u7a74\u4e00\u5c42".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 15;
                    break;
                default:
                    this.enemyIds[i] = 14;
                    break;
                }
            }
        } else if ("\u8ff7\u5931\u6d1e\u7a74\u4e8c\u5c42".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 17;
                    break;
                default:
                    this.enemyIds[i] = 16;
                    break;
                }
            }
        } else if ("\u8ff7\u5931\u6d1e\u7a74\u4e09\u5c42".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 19;
                    break;
                default:
                    this.enemyIds[i] = 18;
                    break;
                }
            }
        } else if ("\u8bfa\u6e29\u5e9f\u589f".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 19;
                    break;
                default:
                    this.enemyIds[i] = 20;
                    break;
                }
            }
        } else if ("\u5e9f\u589f\u8d70\u5eca".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 23;
                    break;
                default:
                    this.enemyIds[i] = 22;
                    break;
                }
            }
        } else if ("\u793c\u62dc\u5e7f\u573a".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 25;
                    break;
                default:
                    this.enemyIds[i] = 24;
                    break;
                }
            }
        } else if ("\u5e7d\u6697\u4e4b\u95e8".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 27;
                    break;
                default:
                    this.enemyIds[i] = 26;
                    break;
                }
            }
        } else if ("\u5e7d\u6697\u56de\u5eca".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 29;
                    break;
                default:
                    this.enemyIds[i] = 28;
                    break;
                }
            }
        } else if ("\u5883\u5730\u6df1\u5904".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[78], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 32;
                    break;
                default:
                    this.enemyIds[i] = 30;
                    break;
                }
            }
        } else if ("\u5e7d\u6697\u7981\u5730".equals(MapManager.getInstance().currentMapName)) {
            this.background = DrawUtils.loadImageByType(GameConstants.imageNames[77], (byte)5);
            for(int i = 0; i < this.enemyIds.length; ++i) {
                switch(DrawUtils.randomBelow(2, true)) {
                case 0:
                    this.enemyIds[i] = 35;
                    break;
                default:
                    this.enemyIds[i] = 35;
                    break;
                }
            }
        }
    }

    /**
     * An enemy at 0 HP or below loses both alive and visible, which drops it from enemyOrder and
     * hides its bar; a living one returns to idle.
     */
    private void checkEnemyHp(int enemyIndex) {
        if (this.enemies[enemyIndex].getHp() <= 0) {
            this.enemies[enemyIndex].alive = false;
            this.enemies[enemyIndex].visible = false;
        } else {
            this.enemies[enemyIndex].setAnimation((byte)0);
        }
    }

    /**
     * Counts heroes in slots 0..activeCount-1 whose alive flag is set.
     */
    private int countAliveHeroes() {
        int count = 0;

        for(int i = 0; i < activeCount; ++i) {
            if (this.heroes[i].alive) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Rebuilds activeHeroIndexes as the slots of living heroes in order, for example {0, 2} when
     * slot 1 is down. roundIndex and heroSelectIndex are positions into this array.
     */
    void buildActiveHeroes() {
        this.aliveHeroes = this.countAliveHeroes();
        this.activeHeroIndexes = new int[this.aliveHeroes];
        int next = 0;

        for(int i = 0; i < activeCount; ++i) {
            if (this.heroes[i].alive) {
                this.activeHeroIndexes[next] = i;
                ++next;
            }
        }
    }

    /**
     * Rebuilds enemyOrder the same way. enemyIndex and actingEnemy are slots taken from it, while
     * enemySelectIndex is a position in it.
     */
    void buildActiveEnemies() {
        this.aliveEnemies = this.countAliveEnemies();
        this.enemyOrder = new int[this.aliveEnemies];
        int next = 0;

        for(int i = 0; i < enemyCount; ++i) {
            if (this.enemies[i].alive) {
                this.enemyOrder[next] = i;
                ++next;
            }
        }
    }

    /**
     * Counts enemies whose alive flag is set; checkEnemyHp clears it at 0 HP.
     */
    private int countAliveEnemies() {
        int count = 0;

        for(int i = 0; i < enemyCount; ++i) {
            if (this.enemies[i].alive) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sets alive, lowHp and pose from HP against a third of getBaseMaxHp: 0 or less is down (pose
     * 9), up to and including a third is low (pose 10), and above that is normal. With max 120, HP
     * 40 counts as low here, while setHeroFrame treats 40 as normal.
     */
    private void checkHeroHp(int heroIndex) {
        if (this.heroes[heroIndex].getHp() <= 0) {
            this.heroes[heroIndex].alive = false;
            this.heroes[heroIndex].setAnimation((byte)9);
            this.heroes[heroIndex].actionStep = 9;
        } else if (this.heroes[heroIndex].getHp() <= this.heroes[heroIndex].getBaseMaxHp() / 3 && this.heroes[heroIndex].getHp() > 0) {
            this.heroes[heroIndex].setAnimation((byte)10);
            this.heroes[heroIndex].actionStep = 10;
            this.heroes[heroIndex].alive = true;
            this.heroes[heroIndex].lowHp = true;
        } else if (this.heroes[heroIndex].getHp() > this.heroes[heroIndex].getBaseMaxHp() / 3) {
            this.heroes[heroIndex].setAnimation((byte)0);
            this.heroes[heroIndex].actionStep = 0;
            this.heroes[heroIndex].alive = true;
            this.heroes[heroIndex].lowHp = false;
        }
    }

    /**
     * Rolls a block for the hero and latches heroBlocked; only enemyHit, finishEnemyAction and
     * endBattle clear it.
     */
    private boolean tryHeroBlock(int heroIndex) {
        boolean blocked = this.rollBlock(this.heroes[heroIndex]);
        // Prints the roll result to standard output.
        System.out.println((new StringBuffer()).append("\u73a9\u5bb6\u662f\u5426\u683c\u6321:").append(blocked).toString());
        if (blocked) {
            this.heroBlocked = true;
        }

        return blocked;
    }

    /**
     * Percent roll: the role blocks when DrawUtils.randomBelow(100, true) falls below its block rate.
     */
    private boolean rollBlock(RoleData role) {
        return DrawUtils.randomBelow(100, true) < role.getBlock();
    }

    private boolean tryHeroCrit(int heroIndex) {
        boolean crit = this.rollHeroCrit(this.heroes[heroIndex]);
        System.out.println((new StringBuffer()).append("\u73a9\u5bb6\u662f\u5426\u66b4\u51fb:").append(crit).toString());
        if (crit) {
            this.critHit = true;
        }

        return crit;
    }

    /**
     * The hero's crit rate gets critBonus added: a rate of 20 with a bonus of 10 succeeds on rolls
     * below 30.
     */
    private boolean rollHeroCrit(RoleData role) {
        return DrawUtils.randomBelow(100, true) < role.getCritRate() + this.critBonus;
    }

    private boolean tryEnemyCrit(int enemyIndex) {
        boolean crit = this.rollCrit(this.enemies[enemyIndex]);
        System.out.println((new StringBuffer()).append("\u654c\u4eba\u662f\u5426\u66b4\u51fb:").append(crit).toString());
        if (crit) {
            this.enemyCrit = true;
        }

        return crit;
    }

    /**
     * Enemy crits use the plain crit rate, with no bonus.
     */
    private boolean rollCrit(RoleData role) {
        return DrawUtils.randomBelow(100, true) < role.getCritRate();
    }

    /**
     * A combo also picks comboCount with DrawUtils.randomInRange(1, 3), which heroSecondBlow checks for
     * the third blow.
     */
    private boolean tryHeroCombo(int heroIndex) {
        boolean combo = this.rollCombo(this.heroes[heroIndex]);
        System.out.println((new StringBuffer()).append("\u73a9\u5bb6\u662f\u5426\u8fde\u51fb:").append(combo).toString());
        if (combo) {
            this.comboHit = true;
            this.comboCount = DrawUtils.randomInRange(1, 3);
        }

        return combo;
    }

    /**
     * Success also sets comboState on the role, which drawBattleScene uses to show the combo
     * effect.
     */
    private boolean rollCombo(RoleData role) {
        boolean hit = DrawUtils.randomBelow(100, true) < role.getComboRate();
        if (hit) {
            role.comboState = 1;
        }

        return hit;
    }

    private boolean tryHeroDodge(int heroIndex) {
        boolean dodged = this.rollDodge(this.heroes[heroIndex]);
        System.out.println((new StringBuffer()).append("\u73a9\u5bb6\u662f\u5426\u95ea\u907f:").append(dodged).toString());
        if (dodged) {
            this.heroDodged = true;
        }

        return dodged;
    }

    private boolean tryHeroCounter(int heroIndex) {
        boolean counter = this.rollCounter(this.heroes[heroIndex]);
        System.out.println((new StringBuffer()).append("\u73a9\u5bb6\u662f\u5426\u95ea\u907f:").append(counter).toString());
        if (counter) {
            this.counterStep = 0;
        }

        return counter;
    }

    /**
     * Success also sets counterState, which draws backEffect over the hero.
     */
    private boolean rollCounter(RoleData role) {
        boolean hit = DrawUtils.randomBelow(100, true) < role.getCounterRate();
        if (hit) {
            role.counterState = 1;
        }

        return hit;
    }

    private boolean tryEnemyDodge(int enemyIndex) {
        boolean dodged = this.rollDodge(this.enemies[enemyIndex]);
        System.out.println((new StringBuffer()).append("\u654c\u4eba\u662f\u5426\u95ea\u907f:").append(dodged).toString());
        if (dodged) {
            this.enemyDodged = true;
        }

        return dodged;
    }

    /**
     * Shared by heroes and enemies. Success sets dodgeState 1, which draws dodgeEffect over the
     * role and makes area skills deal it no damage.
     */
    private boolean rollDodge(RoleData role) {
        boolean dodged = DrawUtils.randomBelow(100, true) < role.getDodge();
        if (dodged) {
            role.dodgeState = 1;
        }

        return dodged;
    }

    /**
     * Starts a scripted battle against the enemy named by name; state 0 then runs the full load
     * with talkActive set.
     */
    public void startTalkBattle(String name) {
        this.talkActive = true;
        this.talkIndex = RoleData.findIndexByName(name);
        this.setState((byte)0);
    }

    // Records each hero's stats before and after the rewards are granted.
    private void collectRewards() {
        // Both snapshot tables are indexed by each hero's slot, so three rows cover the party in
        // any order.
        this.levelUpFlags = new boolean[3];

        for(int i = 0; i < 3; ++i) {
            this.levelUpFlags[i] = false;
        }

        this.statsBefore = new int[3][5];

        for(int i = 0; i < activeCount; ++i) {
            this.statsBefore[this.heroes[i].kind][0] = this.heroes[i].getLevel();
            this.statsBefore[this.heroes[i].kind][1] = this.heroes[i].getBaseMaxHp();
            this.statsBefore[this.heroes[i].kind][2] = this.heroes[i].getBaseMaxMp();
            this.statsBefore[this.heroes[i].kind][3] = this.heroes[i].getAttack();
            this.statsBefore[this.heroes[i].kind][4] = this.heroes[i].getDefense();
        }

        // grantRewards runs between the two snapshots, so the second one reflects any level-ups.
        this.grantRewards();
        this.statsAfter = new int[3][5];

        for(int i = 0; i < activeCount; ++i) {
            this.statsAfter[this.heroes[i].kind][0] = this.heroes[i].getLevel();
            this.statsAfter[this.heroes[i].kind][1] = this.heroes[i].getBaseMaxHp();
            this.statsAfter[this.heroes[i].kind][2] = this.heroes[i].getBaseMaxMp();
            this.statsAfter[this.heroes[i].kind][3] = this.heroes[i].getAttack();
            this.statsAfter[this.heroes[i].kind][4] = this.heroes[i].getDefense();
        }
    }

    /**
     * Totals exp and gold over all enemies of the battle, rolls one drop per enemy and a bonus
     * count, splits the exp among living heroes, and pays everything into Inventory.
     */
    private void grantRewards() {
        this.rewardExp = 0;
        this.rewardGold = 0;
        this.dropItems = new short[this.enemies.length + 1];
        this.bonusItemCount = 0;

        for(int i = 0; i < this.dropItems.length; ++i) {
            this.dropItems[i] = -1;
        }

        for(int i = 0; i < this.enemies.length; ++i) {
            this.rewardExp += GameController.enemyDefs[this.enemies[i].kind].exp;
            this.rewardGold += GameController.enemyDefs[this.enemies[i].kind].gold;
            // An enemy drops its item when a roll from 0 to 100 is below its drop rate; otherwise
            // its entry stays -1.
            this.dropItems[i] = DrawUtils.randomInRange(0, 100) < this.enemies[i].getDropChance() ? this.enemies[i].rollDrop() : (short)-1;
        }

        // Bonus: a draw between 1 and 2 items, kept only when a second roll is below 50, otherwise
        // 0.
        int count = DrawUtils.randomInRange(0, 2) == 1 ? 1 : 2;
        this.bonusItemCount = DrawUtils.randomInRange(0, 100) < 50 ? (short) count : (short)0;

        for(int i = 0; i < activeCount; ++i) {
            // Each living hero gets rewardExp / activeCount, with downed heroes counted in the
            // divisor. 100 exp with three heroes gives 33 each, and a downed hero's share is not
            // paid to anyone.
            if (this.heroes[i].alive && this.heroes[i].gainExp(this.rewardExp / activeCount)) {
                this.levelUpFlags[this.heroes[i].kind] = true;
            }
        }

        Inventory.addGold(this.rewardGold);
        Inventory.bagSlots[70][1] += this.bonusItemCount;

        for(int i = 0; i < this.dropItems.length; ++i) {
            // Every entry is passed to addItem, including entries of -1.
            Inventory.addToSlot(this.dropItems[i], (short)1);
        }
    }

    /**
     * Leaves the battle: resets role markers and releases their sprites, zeroes the counts and all
     * turn and menu state, nulls the shared images so that loadPanelImages reloads them, releases
     * the effect sprites, and resumes the map music when sound is on.
     */
    public void endBattle() {
        // The per-hero and per-enemy loops run before the counts are zeroed below, because they
        // depend on them.
        for(int i = 0; i < activeCount; ++i) {
            this.heroes[i].comboState = 0;
            this.heroes[i].dodgeState = 0;
            this.heroes[i].pendingHit = 0;
            this.heroes[i].hitState = 0;
            this.heroes[i].counterState = 0;
            this.heroes[i].hitVisible = false;
            this.heroes[i].popupVisible = false;
            this.heroes[i].release();
            MenuPanel.heroIcons[i] = null;
            MenuPanel.speakerPortraits[i] = null;
        }

        for(int i = 0; i < enemyCount; ++i) {
            this.enemies[i].dodgeState = 0;
            this.enemies[i].hitState = 0;
            this.enemies[i].pendingHit = 0;
            this.enemies[i].hitVisible = false;
            this.enemies[i].popupVisible = false;
            this.enemies[i].release();
        }

        activeCount = 0;
        enemyCount = 0;
        this.heroIndex = 0;
        this.enemyIndex = 0;
        this.menuIndex = 0;
        this.comboHit = false;
        this.comboCount = 0;
        this.critHit = false;
        this.enemyCrit = false;
        this.heroDodged = false;
        this.enemyDodged = false;
        this.heroBlocked = false;
        this.counterStep = -1;
        this.activeHero = 0;
        this.actingEnemy = 0;
        this.actingHero = 0;
        this.damage = 0;
        this.hitDamage = 0;
        this.phase = 0;
        this.stageReady = false;
        this.aliveHeroes = 0;
        this.activeHeroIndexes = null;
        this.roundIndex = 0;
        this.heroSelectIndex = 0;
        this.aliveEnemies = 0;
        this.enemyOrder = null;
        this.listScroll = 0;
        this.listCount = 0;
        this.listCursor = 0;
        this.subCursor = 0;
        this.useMenuOpen = false;
        this.buyMenuOpen = false;
        this.noGoldOpen = false;
        this.boughtOpen = false;
        this.itemList = null;
        this.effectPending = false;
        this.targetDeadOpen = false;
        this.targetAliveOpen = false;
        this.escapeSucceeded = false;
        this.escapeFailed = false;
        this.escapeChance = 5;
        MenuPanel.elementIcons = null;
        this.gaugeImage = null;
        MenuPanel.fontImage = null;
        MenuPanel.statusTiles = null;
        MenuPanel.arrowImage = null;
        MenuPanel.menuImage = null;
        MenuPanel.skillIcons = null;
        MenuPanel.skillIcons = null;
        MenuPanel.levelNumber = null;
        MenuPanel.itemSheet = null;
        MenuPanel.goldIcon = null;
        MenuPanel.barImage = null;
        this.labelImage = null;
        this.actionIcons = null;
        this.windowImage = null;
        highlightImage = null;
        normalImage = null;
        mpDigitsImage = null;
        this.background = null;

        // Every effect sprite is released without a null check, so the loader must have reached
        // step 8 before this runs.
        for(int i = 0; i < 3; ++i) {
            for(int j = 0; j < 4; ++j) {
                this.effectFrames[i][j].release();
                this.effectFrames[i][j] = null;
            }
        }

        this.counterEffect.release();
        backEffect.release();
        batterEffect.release();
        hitEffect.release();
        levelUpEffect.release();
        dodgeEffect.release();
        // GameConstants.clearCache runs as the last cleanup step before initStep is reset.
        GameConstants.clearCache();
        // Resetting initStep makes the next entry into state 0 run the whole load again.
        this.initStep = 0;
        if (GameConfig.soundOn) {
            GameController.getInstance().playMusic(GameController.getInstance().previousMusic);
        }
    }
}

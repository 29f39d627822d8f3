/*
 * Models one battle combatant built from an enemy template in GameController.enemyDefs: stats[0]
 * is its level and stats[1] to stats[10] hold base values, next to skill slots with levels and
 * five equipment slots. Current HP and MP are kept as non-positive offsets below maxima that add
 * base stats, Inventory equipment values and SkillSet skill bonuses. Per-frame draw methods
 * advance counters that animate rising damage numbers and MP popups, while update steps sprite
 * frames by a rule chosen by actionStep. Experience checks a cumulative threshold and calls
 * levelUp, and save and load move the same fields in the same fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoleData extends SpriteAnimation {
    /**
     * Set by update in the non-looping modes 1 to 8 once the last frame is reached, and cleared
     * while frames still advance or loop.
     */
    public boolean animationDone = false;
    public byte actionStep = 0;
    /**
     * Index 0 is the level; 1 and 2 are base HP and MP, 3 attack, 4 defense, 6 dodge, 7 crit, 8
     * block, 9 counter and 10 combo, as the getters below read them; 5 only rises by one per level
     * here.
     */
    public int[] stats = new int[12];
    public boolean ready = false;
    public boolean hitVisible = false;
    public boolean popupVisible = false;
    /**
     * Popup state is separate from the hit-number state, so an MP popup and a damage number can
     * animate at the same time.
     */
    private int popupValue = 0;
    private int popupFrame = 0;
    private int popupOffset = 0;
    /**
     * Filled by changeHp when asHit is true and shown by drawHitNumber; altDamage takes the amount
     * otherwise and is shown by drawMissNumber.
     */
    private int hitDamage = 0;
    private int altDamage = 0;
    /**
     * Shared frame counter for both damage-number styles; changeHp resets it to 0 so a new change
     * restarts the rise.
     */
    public int effectFrame = 0;
    private int effectOffset = 0;
    public int exp = 0;
    public byte actionCount = 0;
    /**
     * Zero means full HP; changeHp keeps it between minus the base maximum and zero, and levelUp
     * resets it to zero.
     */
    private int hpOffset;
    private int mpOffset;
    public short[][] skills;
    /**
     * Five slots that start at -1; every slot value, -1 included, is passed straight to the
     * Inventory getters.
     */
    public short[] equipment = new short[]{-1, -1, -1, -1, -1};
    private int frameWidth;
    private int frameHeight;
    private short[] dropTable;
    /**
     * Holds the template level copied by loadTemplate, not a separate probability.
     */
    private short dropChance;
    public boolean alive;
    /**
     * Three timers; only index 2 is read here, by getAttack, which counts it down.
     */
    private int[] buffTimers;
    public int buffBonus = 0;
    private boolean[] flags;
    /**
     * A nonzero value makes drawDamageNumber show the hit number instead of the signed number;
     * drawHitNumber sets it back to 0 when its animation ends.
     */
    public int pendingHit;
    public int dodgeState = 0;
    public int counterState = 0;
    public int comboState = 0;
    public int hitState = 0;
    public boolean canMove = false;
    public boolean canAttack = false;
    public boolean reflecting = false;
    public boolean lowHp = false;
    /**
     * Order is crit, counter, block and combo, matching the four private getters below.
     */
    public int[] bonuses = new int[]{0, 0, 0, 0};

    private int getCritBonus() {
        return this.bonuses[0];
    }

    private int getCounterBonus() {
        return this.bonuses[1];
    }

    private int getBlockBonus() {
        return this.bonuses[2];
    }

    private int getComboBonus() {
        return this.bonuses[3];
    }

    /**
     * Two passes over the slots: the first counts skills with a level above 0 and skill type 0,
     * the second copies their id and level into an array of exactly that size. Returns null, not
     * an empty array, when none qualify, e.g. slots {id 3 lvl 1, id 7 lvl 0} with type 0 give
     * {{3,1}}.
     */
    public short[][] getAvailableSkills() {
        int count = 0;
        int i;
        for (i = 0; i < this.skills.length; ++i) {
            if (this.skills[i][1] > 0 && this.getSkillType(i) == 0) {
                ++count;
            }
        }

        short[][] result = null;
        if (count > 0) {
            result = new short[count][2];
            int index = 0;

            for (i = 0; i < this.skills.length; ++i) {
                if (this.skills[i][1] > 0 && this.getSkillType(i) == 0) {
                    result[index][0] = this.skills[i][0];
                    result[index][1] = this.skills[i][1];
                    ++index;
                }
            }
        }

        return result;
    }

    /**
     * setup runs first so the sprite is loaded before loadTemplate copies width and height into
     * the frame size fields.
     */
    public RoleData(int enemyIndex, int x, int y) {
        super(enemyIndex);
        this.setup(x, y);
        this.initFromTemplate(enemyIndex);
        this.loadTemplate(enemyIndex);
    }

    private void loadTemplate(int templateIndex) {
        this.frameWidth = this.width;
        this.frameHeight = this.height;
        this.dropTable = GameController.enemyDefs[templateIndex].drops;
        this.dropChance = (short) GameController.enemyDefs[templateIndex].level;
    }

    /**
     * Skips setup and loadTemplate, so no sprite is loaded here, frameWidth and frameHeight stay 0
     * and dropTable stays null, making rollDrop return -1.
     */
    public RoleData(int enemyIndex) {
        super(enemyIndex);
        this.initFromTemplate(enemyIndex);
    }

    /**
     * Called at the end of initFromTemplate; getAttack reads buffTimers, so it must have run
     * before any attack value is asked for.
     */
    public void resetBattleState() {
        this.buffTimers = new int[]{0, 0, 0};
        this.flags = new boolean[]{false, false};
        this.buffBonus = 0;
        this.canAttack = false;
        this.ready = false;
        this.hitDamage = 0;
        this.altDamage = 0;
        this.effectFrame = 0;
        this.effectOffset = 0;
        this.hitVisible = false;
        this.pendingHit = 0;
        this.actionCount = 0;
        this.dodgeState = 0;
        this.counterState = 0;
        this.comboState = 0;
        this.hitState = 0;
    }

    public boolean hasPendingHit() {
        return this.pendingHit != 0;
    }

    /**
     * Paints the effect 20 px above the anchor. When it has finished playing, hitState becomes
     * 2.
     */
    public boolean drawEffect(Graphics graphics, SpriteAnimation effect) {
        boolean playing;
        if (!(playing = effect.paintOnce(graphics, this.anchorX, this.anchorY - 20))) {
            this.hitState = 2;
        }

        return playing;
    }

    /**
     * Paints the effect 45 px above the anchor. When it ends, dodgeState becomes 2.
     */
    public boolean drawDodge(Graphics graphics, SpriteAnimation effect) {
        boolean playing;
        if (!(playing = effect.paintOnce(graphics, this.anchorX, this.anchorY - 45))) {
            this.dodgeState = 2;
        }

        return playing;
    }

    /**
     * When this effect ends, comboState returns to 0.
     */
    public boolean drawComboEffect(Graphics graphics, SpriteAnimation effect) {
        boolean playing;
        if (!(playing = effect.paintOnce(graphics, this.anchorX, this.anchorY))) {
            this.comboState = 0;
        }

        return playing;
    }

    private int getSkillHpBonus() {
        // Slot 5 adds HP, slot 6 adds MP and slot 4 adds attack, each only when that slot has a
        // level above 0; the attack bonus also needs at least seven slots.
        return this.skills.length >= 6 && this.skills[5][1] > 0 ? SkillSet.getValue(this.skills[5][0], this.skills[5][1]) : 0;
    }

    private int getSkillMpBonus() {
        return this.skills.length >= 7 && this.skills[6][1] > 0 ? SkillSet.getValue(this.skills[6][0], this.skills[6][1]) : 0;
    }

    private int getSkillAtkBonus() {
        return this.skills.length >= 7 && this.skills[4][1] > 0 ? SkillSet.getValue(this.skills[4][0], this.skills[4][1]) : 0;
    }

    public int getSkillValue(int skillIndex) {
        return SkillSet.getValue(this.skills[skillIndex][0], this.skills[skillIndex][1]);
    }

    public int getSkillDamage(int skillIndex) {
        // Passes current HP, offset included, so the result can change as the combatant takes
        // damage.
        return SkillSet.getDamage(this.skills[skillIndex][0], this.skills[skillIndex][1], this.getHp());
    }

    /**
     * Shows the MP change set by changeMp. It follows the same 15-frame life and 35 px rise as
     * the hit number.
     */
    public void drawMpPopup(Graphics graphics, Image digits) {
        if (this.popupVisible) {

            // The counter is advanced before drawing, so a popup started by changeMp is first
            // drawn at frame 1; frame 16 clears all popup fields without drawing.
            ++this.popupFrame;
            if (this.popupFrame == 0) {
                this.popupOffset = 0;
            } else {
                if (this.popupFrame > 15) {
                    this.popupVisible = false;
                    this.popupOffset = 0;
                    this.popupFrame = 0;
                    this.popupValue = 0;
                    return;
                }

                if (this.popupFrame % 2 == 0) {
                    this.popupOffset += 5;
                }
            }
            // The digit image is treated as a strip of 12 equal glyphs, so width/12 is one glyph;
            // the number starts one glyph plus 4 px left of the anchor and sits one body height
            // up, minus the rise.
            DrawUtils.drawSignedNumber(graphics, digits, this.anchorX - digits.getWidth() / 12 - 4, anchorY - height - popupOffset, digits.getWidth() / 12, digits.getHeight(), popupValue, false);
        }
    }

    /**
     * Same 15-frame life as the popup, but drawn twice the body height above the anchor, and
     * ending also clears pendingHit.
     */
    private void drawHitNumber(Graphics graphics, Image digits, boolean shifted) {
        if (this.hitVisible && this.hitDamage != 0) {
            ++this.effectFrame;
            if (this.effectFrame == 0) {
                this.effectOffset = 0;
            } else {

                if (this.effectFrame > 15) {
                    this.hitVisible = false;
                    this.pendingHit = 0;
                    this.effectOffset = 0;
                    this.effectFrame = 0;
                    this.hitDamage = 0;
                    return;
                }

                if (this.effectFrame % 2 == 0) {
                    this.effectOffset += 5;
                }
            }
            int shift = 0;
            if (shifted) {
                // wider numbers need a larger left shift to stay centred
                if (-this.hitDamage > 999) {
                    // Example: a 120 px wide strip gives 10 px glyphs, so a hit of -1500 drawn
                    // shifted starts at anchorX - 10 - 30, while -500 starts at anchorX - 10 - 10.
                    shift = digits.getWidth() / 12 * 3;
                } else {
                    shift = digits.getWidth() / 12;
                }
            }
            DrawUtils.drawNumberImages(graphics, digits, this.anchorX - digits.getWidth() / 12 - shift, this.anchorY - this.height * 2 - this.effectOffset,
                    digits.getWidth() / 12, digits.getHeight(), hitDamage);
        }
    }

    /**
     * Nothing is drawn unless changeHp has set hitVisible; pendingHit then chooses the plain hit
     * number or the signed alternative.
     */
    public void drawDamageNumber(Graphics graphics, Image digits, boolean shifted) {
        if (this.hitVisible) {
            if (this.pendingHit != 0) {
                this.drawHitNumber(graphics, digits, shifted);
            } else {
                this.drawMissNumber(graphics, digits);
            }
        }
    }

    /**
     * Rises 7 px on each even frame instead of 5, reaching 49 px by frame 15, and leaves
     * pendingHit untouched.
     */
    private void drawMissNumber(Graphics graphics, Image digits) {
        if (this.hitVisible && this.altDamage != 0) {

            ++this.effectFrame;
            if (this.effectFrame == 0) {
                this.effectOffset = 0;
            } else {
                if (this.effectFrame > 15) {
                    this.hitVisible = false;
                    this.effectOffset = 0;
                    this.effectFrame = 0;
                    this.altDamage = 0;
                    return;
                }

                if (this.effectFrame % 2 == 0) {
                    this.effectOffset += 7;
                }
            }

            DrawUtils.drawSignedNumber(graphics, digits, this.anchorX - digits.getWidth() / 12, this.anchorY - this.height - this.effectOffset, digits.getWidth() / 12, digits.getHeight(), this.altDamage, true);
        }
    }

    public void setup(int x, int y) {
        activate();
        setPosition(x, y);
    }

    /**
     * Marks the sprite visible and loads the template's sprite data and tags for this.kind.
     */
    void activate() {
        visible = true;
        load(GameController.enemyDefs[this.kind].sprite, GameController.enemyDefs[this.kind].tags);
    }

    /**
     * Looping modes wrap from the last frame back to 0. Modes 1 to 8 stop on the last frame and
     * set animationDone. Any other mode leaves the frame unchanged.
     */
    void update() {
        // The frame count comes from the clip of the current sequence, so setAnimation must have
        // picked a valid sequenceIndex first.
        int frameCount = this.sprite.clips[sequenceIndex].length;

        switch (this.actionStep) {
            case 0:
            case 10:
            case 13:
            case 15:
            case 16:
                byte next;
                // Looping example: with 4 frames, index 3 wraps to 0 rather than moving to 4.
                if (frameIndex >= frameCount - 1) {
                    next = 0;
                } else {
                    next = ++frameIndex;
                }

                frameIndex = next;
                this.animationDone = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Example with 4 frames: indices advance 0, 1, 2, 3, then stay at 3 with
                // animationDone true until a new animation is set.
                if (frameIndex < frameCount - 1) {
                    ++frameIndex;
                    this.animationDone = false;
                } else {
                    this.animationDone = true;
                }
        }

    }

    /**
     * Releases the loaded images and rewinds to sequence 0, frame 0, with elapsed time cleared.
     */
    public void reset() {
        if (this.sprite != null) {
            this.sprite.releaseImages();
        }

        this.sequenceIndex = 0;
        this.frameIndex = 0;
        this.elapsed = 0;
    }

    /**
     * Ignored when no sprite is loaded, so the previous sequence and frame are kept.
     */
    public void setAnimation(byte sequence) {
        if (this.sprite != null) {
            this.sequenceIndex = sequence;
            this.frameIndex = 0;
            this.elapsed = 0;
        }
    }

    /**
     * actionStep takes the sequence number, so whether an animation loops depends on which sequence is
     * played.
     */
    public void setAnimation(byte sequence, int x, int y) {
        this.setAnimation(sequence);
        this.actionStep = sequence;
        this.setPosition(x, y);
    }

    public void paint(Graphics graphics) {
        super.paintAt(graphics, this.anchorX, this.anchorY);
    }

    public void setPosition(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * The label comes from this.kind while the stats and skills come from the index argument.
     * resetProgress sets level 1 and exp 0, but stats[0] is then overwritten by the template
     * level, so only exp stays reset.
     */
    public void initFromTemplate(int index) {

        System.out.println("ID:" + kind);
        label = GameController.enemyDefs[this.kind].name;

        alive = true;
        resetProgress();

        stats[0] = GameController.enemyDefs[index].stats[0];
        stats[1] = GameController.enemyDefs[index].stats[1];
        stats[2] = GameController.enemyDefs[index].stats[2];
        stats[3] = GameController.enemyDefs[index].stats[3];
        stats[4] = GameController.enemyDefs[index].stats[4];
        stats[5] = GameController.enemyDefs[index].stats[5];
        stats[6] = GameController.enemyDefs[index].stats[6];
        stats[7] = GameController.enemyDefs[index].stats[7];
        stats[8] = GameController.enemyDefs[index].stats[8];
        stats[9] = GameController.enemyDefs[index].stats[9];
        stats[10] = GameController.enemyDefs[index].stats[10];
        stats[10] = GameController.enemyDefs[index].stats[10];

        // Zero offsets mean the combatant starts at full HP and MP.
        hpOffset = 0;
        mpOffset = 0;
        loadSkills(index);
        resetBattleState();
    }

    /**
     * Levels up repeatedly while below level 60 and exp reaches the cumulative threshold. exp is
     * never reduced, so each recursion compares the same total against the next, higher threshold;
     * always returns 0.
     */
    private int applyOverflowExp(int overflow) {
        if (this.stats[0] >= 60 || this.exp < this.getExpToNextLevel()) {
            return 0;
        } else {
            {
                int remaining = this.exp - this.getExpToNextLevel();
                this.levelUp();

                return this.applyOverflowExp(remaining);
            }
        }
    }

    int expBase = 100;

    /**
     * Cumulative total needed to leave the current level: level 1 needs 100, level 2 needs 100 +
     * (2*105+100) = 410, level 3 needs 410 + (3*105+100) = 825.
     */
    public int getExpToNextLevel() {
        if (this.stats[0] <= 1) {
            return 100;
        } else {
            int total = 100;

            for (int level = 0; level < this.stats[0] - 1; ++level) {
                total += (level + 2) * 105 + 100;
            }

            return total;
        }
    }

    /**
     * Threshold of the previous level, i.e. the total at which the current level began: 0 for
     * level 1, 100 for level 2, 410 for level 3.
     */
    public int getExpForCurrentLevel() {
        if (this.stats[0] <= 1) {
            return 0;
        } else {
            int total = 100;

            for (int level = 0; level < this.stats[0] - 2; ++level) {
                total += (level + 2) * 105 + 100;
            }

            return total;
        }
    }

    /**
     * Returns whether the new total reached the threshold, judged before any level-up is applied;
     * at level 60 or above nothing changes and false is returned.
     */
    public boolean gainExp(int amount) {
        boolean leveled = false;
        if (this.stats[0] < 60) {
            this.exp += amount;
            // The threshold is read again after exp changes, but levelling is done by
            // applyOverflowExp, which may raise several levels at once.
            System.out.println("getExpToLevelUp" + getExpToNextLevel());

            if (this.exp >= this.getExpToNextLevel()) {
                leveled = true;
            } else {
                leveled = false;
            }

            this.applyOverflowExp(amount);
        }

        return leveled;
    }

    /**
     * Gains use the level before the increment: at level 2, HP rises by 2*1500/1000+20 = 23 and MP
     * by 2*1020/1000+10 = 12 with integer division. Clearing the offsets restores HP and MP to the
     * new maxima.
     */
    public void levelUp() {
        this.stats[1] += this.stats[0] * 1500 / 1000 + 20;
        this.stats[2] += this.stats[0] * 1020 / 1000 + 10;
        this.stats[3] += 8;
        this.stats[4] += 2;
        this.stats[5]++;
        ++this.stats[0];
        this.hpOffset = 0;
        this.mpOffset = 0;
    }

    public void resetProgress() {
        this.stats[0] = 1;
        this.exp = 0;
    }

    public int getLevel() {
        return this.stats[0];
    }

    /**
     * Slot count comes from the skill table row for this template; slot 0 starts at level 1 and
     * the rest at 0. A zero-length row leaves an empty skills array.
     */
    public void loadSkills(int index) {
        skills = new short[SkillSet.skillTable[index].length][2];

        if (skills.length != 0) {
            for (int slot = 0; slot < skills.length; ++slot) {
                skills[slot][0] = SkillSet.skillTable[index][slot];
                skills[slot][1] = 0;
            }
            skills[0][1] = 1;
        }
    }

    /**
     * Current HP is the maximum plus the non-positive offset, e.g. maximum 120 with offset -30
     * gives 90.
     */
    public int getHp() {
        return this.stats[1] + this.getEquipMaxHp() + this.getSkillHpBonus() + hpOffset;
    }

    public int getBaseMaxHp() {
        return this.stats[1] + this.getEquipMaxHp() + this.getSkillHpBonus();
    }

    public int getMp() {
        return this.stats[2] + this.getEquipMaxMp() + this.getSkillMpBonus() + mpOffset;
    }

    public int getBaseMaxMp() {
        return this.stats[2] + this.getEquipMaxMp() + this.getSkillMpBonus();
    }

    public int getEquipAttack() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getAttack(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipDefense() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getDefense(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipDodge() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getDodge(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipCrit() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getCrit(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipBlock() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getBlock(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipCounter() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getCounter(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipMaxHp() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getHpBonus(this.equipment[slot]);
        }

        return total;
    }

    public int getEquipMaxMp() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getMpBonus(this.equipment[slot]);
        }

        return total;
    }

    /**
     * Each call uses up one turn of buffTimers[2], so every read, including the one inside
     * getSkillPower, shortens the buff. Example: timer 1 with bonus 15 returns base + 15, the
     * timer drops to 0 and buffBonus is cleared for later calls.
     */
    public int getAttack() {
        int buff = 0;
        if (this.buffTimers[2] > 0) {
            buff = this.buffBonus;
            --this.buffTimers[2];
        }

        if (this.buffTimers[2] <= 0) {
            this.buffBonus = 0;
        }

        return this.stats[3] + this.getEquipAttack() + buff + this.getSkillAtkBonus();
    }

    public int getSkillPower(int skillIndex) {
        return SkillSet.getPower((byte) this.skills[skillIndex][0], this.getAttack(), this.skills[skillIndex][1]);
    }

    public int getEquipCombo() {
        int total = 0;

        for (int slot = 0; slot < this.equipment.length; ++slot) {
            total += Inventory.getCombo(this.equipment[slot]);
        }

        return total;
    }

    public int getDefense() {
        return this.stats[4] + this.getEquipDefense();
    }

    public int getBlock() {
        return this.stats[8] + this.getEquipBlock() + this.getBlockBonus();
    }

    public int getCounterRate() {

        return this.stats[9] + this.getEquipCounter() + this.getCounterBonus();
    }

    public int getCritRate() {
        return this.stats[7] + this.getEquipCrit() + this.getCritBonus();
    }

    public int getComboRate() {
        return this.stats[10] + this.getEquipCombo() + this.getComboBonus();
    }

    public int getDodge() {
        return this.stats[6] + this.getEquipDodge();
    }

    public void incrementHpOffset() {
        ++hpOffset;
    }

    // the HP offset is kept within [-base max HP, 0]
    public int changeHp(int amount, boolean asHit) {
        hpOffset += amount;
        int result = 0;
        if (hpOffset < -getBaseMaxHp()) {
            result = 0;
            hpOffset = -getBaseMaxHp();
        } else if (hpOffset >= 0) {
            result = getBaseMaxHp() + hpOffset;
            hpOffset = 0;
        } else {
            result = amount;
        }
        // A zero amount changes no display state, so no number appears for it.
        if (amount != 0) {
            this.effectFrame = 0;
            if (asHit) {
                this.hitDamage = amount;
            } else {
                altDamage = amount;
            }

            this.effectOffset = 0;
            this.hitVisible = true;
        }

        return result;
    }

    /**
     * Same clamping rules as changeHp, applied to the MP offset. The change is shown through
     * the popup.
     */
    public int changeMp(int amount) {
        mpOffset += amount;
        int result = 0;
        if (mpOffset < -getBaseMaxMp()) {
            result = 0;
            mpOffset = -getBaseMaxMp();
        } else if (mpOffset >= 0) {
            result = getBaseMaxMp() + mpOffset;
            mpOffset = 0;
        } else {
            result = amount;
        }

        if (amount != 0) {
            this.popupFrame = 0;
            this.popupValue = amount;
            this.popupOffset = 0;
            this.popupVisible = true;
        }

        // Example with base MP 50 and offset -10: +20 reaches 10, so 60 is returned and the offset
        // becomes 0.
        return result;
    }

    public String getSkillName(int skillIndex) {
        return SkillSet.getName(this.skills[skillIndex][0]);
    }

    public int getSkillKind(int skillIndex) {
        return SkillSet.getRange(this.skills[skillIndex][0]);
    }

    public String getSkillDescription(int skillIndex) {
        return SkillSet.getDescription(this.skills[skillIndex][0]);
    }

    public byte[] getSkillIcon(int skillIndex) {
        return SkillSet.getIcon(this.skills[skillIndex][0]);
    }

    public int getSkillType(int skillIndex) {
        return SkillSet.getType(this.skills[skillIndex][0]);
    }

    public int getSkillTargetCount(int skillIndex) {
        return SkillSet.getTarget(this.skills[skillIndex][0]);
    }

    public int getSkillCost(int skillIndex) {
        return SkillSet.getMpCost(this.skills[skillIndex][0], this.skills[skillIndex][1]);
    }

    public int getSkillLevel(int skillIndex) {
        return this.skills[skillIndex][1];
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Picks one entry of the template's drop list at an index from DrawUtils.randomBelow; returns
     * -1 when no drop list was loaded.
     */
    public short rollDrop() {
        if (this.dropTable != null) {
            return this.dropTable[DrawUtils.randomBelow(this.dropTable.length, true)];
        } else {
            return -1;
        }
    }

    public short getDropChance() {
        return this.dropChance;
    }

    /**
     * Linear search that returns the first template whose name matches, or -1; a null name throws
     * NullPointerException from equals.
     */
    public static int findIndexByName(String name) {
        for (int i = 0; i < GameController.enemyDefs.length; ++i) {

            if (name.equals(GameController.enemyDefs[i].name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Field order must match load exactly. The skill count is not written, so a reader must
     * already know how many slots to expect. Exceptions are printed and swallowed, so a failed
     * write can leave a partial record with no sign to the caller.
     */
    public void save(DataOutputStream stream) {
        try {
            stream.writeInt(hpOffset);
            stream.writeInt(mpOffset);
            stream.writeInt(stats[0]);
            stream.writeInt(stats[1]);
            stream.writeInt(stats[2]);
            stream.writeInt(stats[3]);
            stream.writeInt(stats[4]);
            stream.writeInt(stats[5]);
            stream.writeInt(stats[6]);
            stream.writeInt(stats[7]);
            stream.writeInt(stats[8]);
            stream.writeInt(stats[9]);
            stream.writeInt(stats[10]);
            stream.writeInt(exp);
            System.out.println("扣血:" + hpOffset);
            System.out.println("扣蓝:" + mpOffset);
            System.out.println("等级:" + stats[0]);
            System.out.println("自身血值:" + stats[1]);
            System.out.println("自身蓝值:" + stats[2]);
            System.out.println("自身攻击:" + stats[3]);
            System.out.println("自身防御:" + stats[4]);
            System.out.println("自身速度:" + stats[5]);
            System.out.println("自身闪避:" + stats[6]);
            System.out.println("自身暴击:" + stats[7]);
            System.out.println("自身格挡:" + stats[8]);
            System.out.println("自身反击:" + stats[9]);
            System.out.println("自身连击:" + stats[10]);
            System.out.println("经验:" + exp);

            for (int index = 0; index < this.equipment.length; ++index) {
                stream.writeShort(equipment[index]);
                System.out.println("保存装备" + index + ":" + equipment[index]);
            }

            for (int index = 0; index < this.skills.length; ++index) {
                stream.writeShort(skills[index][0]);
                stream.writeShort(skills[index][1]);
                System.out.println("保存技能" + index + ":" + skills[index][0] + ":等级" + skills[index][1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the fields in the same order save wrote them; skills must already be sized by
     * loadSkills for the same template, since its current length decides how many pairs are read.
     * On a failure, fields read before the error keep their new values.
     */
    public void load(DataInputStream stream) {
        try {
            hpOffset = stream.readInt();
            mpOffset = stream.readInt();
            stats[0] = stream.readInt();
            stats[1] = stream.readInt();
            stats[2] = stream.readInt();
            stats[3] = stream.readInt();
            stats[4] = stream.readInt();
            stats[5] = stream.readInt();
            stats[6] = stream.readInt();
            stats[7] = stream.readInt();
            stats[8] = stream.readInt();
            stats[9] = stream.readInt();
            stats[10] = stream.readInt();
            exp = stream.readInt();
            System.out.println("扣血:" + hpOffset);
            System.out.println("扣蓝:" + mpOffset);
            System.out.println("等级:" + stats[0]);
            System.out.println("自身血值:" + stats[1]);
            System.out.println("自身蓝值:" + stats[2]);
            System.out.println("自身攻击:" + stats[3]);
            System.out.println("自身防御:" + stats[4]);
            System.out.println("自身速度:" + stats[5]);
            System.out.println("自身闪避:" + stats[6]);
            System.out.println("自身暴击:" + stats[7]);
            System.out.println("自身格挡:" + stats[8]);
            System.out.println("自身反击:" + stats[9]);
            System.out.println("自身连击:" + stats[10]);
            System.out.println("经验:" + exp);
            for (int index = 0; index < this.equipment.length; ++index) {
                equipment[index] = stream.readShort();
            }

            for (int index = 0; index < this.skills.length; ++index) {
                skills[index][0] = stream.readShort();
                skills[index][1] = stream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

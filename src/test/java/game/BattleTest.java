package game;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Battle jobs (controller state 32, TalkScreen) played through the real MIDlet with keys. Walking to
 * a monster is the map's job, so the hero is placed beside it by reflection; other reflection writes
 * are preconditions, marked where they are made. Few calls go through Method.invoke per method
 * (JDK 17 inflates a reflective accessor after 15 calls, and the MIDlet's loader cannot define it).
 */
public class BattleTest {
    @Rule public TestRule stop = Phone.STOP;
    Phone phone;

    Object talk() throws Exception {
        return phone.get(phone.game(), "talkScreen");
    }

    int bstate() throws Exception {
        return phone.num(talk(), "state");
    }

    Object hero(int i) throws Exception {
        return ((Object[]) phone.get(talk(), "heroes"))[i];
    }

    Object enemy(int i) throws Exception {
        return ((Object[]) phone.get(talk(), "enemies"))[i];
    }

    int hp(Object role) throws Exception {
        return (Integer) phone.call(role, "getHp");
    }

    int mp(Object role) throws Exception {
        return (Integer) phone.call(role, "getMp");
    }

    /** Sets one of a role's rates (stats index: 6 dodge, 7 crit, 8 block, 9 counter, 10 combo). */
    void rate(Object role, int stat, int value) throws Exception {
        ((int[]) phone.get(role, "stats"))[stat] = value;
    }

    void until(String what, java.util.concurrent.Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Phone.sleep(50);
        }
    }

    void waitBattle(final int s) throws Exception {
        until("battle state " + s, () -> phone.state() == 32 && bstate() == s, 15000);
    }

    /** Places the hero beside a map actor (reflection: walking there is the map's job, not this one). */
    void besides(int uid, int dx, int dy) throws Exception {
        Object actor = phone.call(phone.get(phone.game(), "mapManager"), "findObject", uid);
        phone.placeHero((Integer) phone.get(actor, "anchorX") + dx, (Integer) phone.get(actor, "anchorY") + dy);
    }

    /** Makes every raw roll of DrawUtils.random come out as raw; returns the generator it replaces. */
    Object fixRolls(final int raw) throws Exception {
        Object dice = phone.get("unnamed.DrawUtils", "random");
        phone.set("unnamed.DrawUtils", "random", new java.util.Random() {
            public int nextInt() {
                return raw;
            }
        });
        return dice;
    }

    /** A new game, then the slime's random battle, up to the first hero's turn. */
    void randomBattle() throws Exception {
        phone = Phone.newGame();
        besides(4, 0, 20);
        waitBattle(2);
    }

    /** Ends the current hero's action: waits until the battle leaves state 6. */
    void settle() throws Exception {
        until("action end", () -> bstate() != 6, 15000);
    }

    @Test
    public void monsterTouchStartsBattleFasterSideFirst() throws Exception {
        phone = Phone.newGame();
        besides(4, 0, 20);
        until("battle", () -> phone.state() == 32, 5000);
        until("loaded", () -> bstate() != 0, 10000);
        int heroSpeed = 0, enemySpeed = 0;
        for (Object h : (Object[]) phone.get(talk(), "heroes")) {
            if (h != null) heroSpeed = Math.max(heroSpeed, ((int[]) phone.get(h, "stats"))[5]);
        }
        for (Object e : (Object[]) phone.get(talk(), "enemies")) {
            enemySpeed = Math.max(enemySpeed, ((int[]) phone.get(e, "stats"))[5]);
        }
        assertTrue(heroSpeed > enemySpeed);
        until("hero turn", () -> bstate() == 2, 2000);
        assertEquals(1, phone.num(talk(), "phase"));
    }

    @Test
    public void bossBattleNoEscapeThenScriptGoesOn() throws Exception {
        phone = Phone.newGame();
        besides(3, 0, -26);
        phone.key(Phone.FIRE);
        for (int i = 0; i < 10 && phone.state() != 32; i++) {
            phone.key(Phone.FIRE);
        }
        waitBattle(2);
        assertTrue((Boolean) phone.get(talk(), "talkActive"));
        // precondition: every roll comes out 0, the luckiest escape roll there is
        Object dice = fixRolls(0);
        phone.key(Phone.FIRE, Phone.LEFT, Phone.FIRE);         // tab 4: escape
        phone.set("unnamed.DrawUtils", "random", dice);
        assertTrue((Boolean) phone.get(talk(), "escapeFailed"));
        assertFalse((Boolean) phone.get(talk(), "escapeSucceeded"));
        // precondition: the boss (900 HP) is left with 1 HP, so one blow wins
        for (Object e : (Object[]) phone.get(talk(), "enemies")) {
            phone.call(e, "changeHp", 1 - hp(e), false);
        }
        phone.key(Phone.FIRE);                                  // the failed escape passes the turn
        until("hero turn", () -> bstate() == 2 || bstate() == 8, 20000);
        while (bstate() != 8) {
            phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
            until("turn", () -> bstate() == 2 || bstate() == 8, 20000);
        }
        phone.key(Phone.FIRE);
        until("dialogue", () -> phone.state() == 16, 5000);
        assertEquals(1, ((int[]) phone.get(phone.call("unnamed.Shop", "getInstance"), "variableValues"))[3]);
    }

    @Test
    public void fireOpensCommandBarWithFiveTabs() throws Exception {
        randomBattle();
        phone.key(Phone.FIRE);
        assertEquals(3, bstate());
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(tab, phone.num(talk(), "menuIndex"));
            phone.key(Phone.RIGHT);
        }
        assertEquals(0, phone.num(talk(), "menuIndex"));
        phone.key(Phone.LEFT);
        assertEquals(4, phone.num(talk(), "menuIndex"));
    }

    @Test
    public void attackChosenEnemyCritComboDodgeFollowRates() throws Exception {
        randomBattle();
        Object e0 = enemy(0), e1 = enemy(1);
        // precondition: hero 0 always crits and never combos, enemy 1 never dodges, and enemy 0
        // outlasts every blow and counter
        rate(hero(0), 7, 100);
        rate(hero(0), 10, 0);
        rate(e1, 6, 0);
        rate(e0, 1, 5000);
        int hp0 = hp(e0), hp1 = hp(e1), attack = (Integer) phone.call(hero(0), "getAttack");
        int defense = (Integer) phone.call(e1, "getDefense");
        phone.key(Phone.FIRE, Phone.FIRE, Phone.DOWN);          // attack tab, target the next enemy
        assertEquals(4, bstate());
        assertEquals(1, phone.num(talk(), "enemyIndex"));
        phone.key(Phone.FIRE);
        settle();
        int damage = phone.num(talk(), "damage");
        assertTrue("crit damage " + damage, damage >= 2 * (attack * 17 / 20 - defense / 3) * 4 / 5);
        assertEquals(Math.max(hp1 - damage, 0), Math.max(hp(e1), 0));
        assertEquals(hp0, hp(e0));
        // precondition: enemy 0 always dodges, hero 1 always combos: every blow of the combo misses
        rate(e0, 6, 100);
        rate(hero(1), 10, 100);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        boolean combo = false;
        while (bstate() == 6) {
            combo |= (Boolean) phone.get(talk(), "comboHit");
            Phone.sleep(20);
        }
        assertTrue(combo);
        assertEquals(0, phone.num(talk(), "damage"));
        assertEquals(hp0, hp(e0));
        // next round, hero 0 on enemy 0. precondition: enemy 0 never dodges, and every raw roll is
        // 1, so hero 0 combos with three blows of the same rolled damage
        until("hero 0 again", () -> bstate() == 2 && phone.num(talk(), "activeHero") == 0, 30000);
        rate(e0, 6, 0);
        rate(hero(0), 10, 100);
        hp0 = hp(e0);
        int blow = ((Integer) phone.call(hero(0), "getAttack") * 18 / 20 - (Integer) phone.call(e0, "getDefense") / 3) * 6 / 5;
        Object dice = fixRolls(1);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        until("strike", () -> bstate() == 6, 5000);
        settle();
        phone.set("unnamed.DrawUtils", "random", dice);
        assertEquals(hp0 - blow - blow * 80 / 100 - blow * 60 / 100, hp(e0));
    }

    @Test
    public void skillPaysMpHitsSeveralEnemiesHealsChosenAllyOrHitsChosenEnemy() throws Exception {
        randomBattle();
        Object h0 = hero(0), h1 = hero(1), e0 = enemy(0), e1 = enemy(1);
        // precondition: the enemies survive every skill and never dodge; each hero has learned
        // slot 1 (the upgrade tab unlocks it when slot 0 reaches level 2)
        for (Object e : new Object[] {e0, e1}) {
            rate(e, 1, 5000);
            rate(e, 6, 0);
        }
        for (Object h : new Object[] {h0, h1}) {
            ((short[][]) phone.get(h, "skills"))[0][1] = 2;
            ((short[][]) phone.get(h, "skills"))[1][1] = 1;
        }
        // hero 0: slot 1 strikes two enemies at once
        int mp0 = mp(h0), cost = (Integer) phone.call(h0, "getSkillCost", 1), hpA = hp(e0), hpB = hp(e1);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(6, bstate());
        settle();
        assertEquals(mp0 - cost, mp(h0));
        assertTrue(hp(e0) < hpA && hp(e1) < hpB);
        // hero 1: slot 1 heals the ally chosen (hero 0, hurt as a precondition)
        phone.call(h0, "changeHp", -100, false);
        int hp0 = hp(h0), mp1 = mp(h1), cost1 = (Integer) phone.call(h1, "getSkillCost", 1);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(11, bstate());
        phone.key(Phone.DOWN, Phone.UP, Phone.FIRE);
        settle();
        assertEquals(mp1 - cost1, mp(h1));
        assertTrue(hp(h0) > hp0);
        // next round, hero 0: slot 0 on the enemy chosen
        until("hero 0 again", () -> bstate() == 2 && phone.num(talk(), "activeHero") == 0, 20000);
        mp0 = mp(h0);
        cost = (Integer) phone.call(h0, "getSkillCost", 0);
        hpA = hp(e0);
        hpB = hp(e1);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(4, bstate());
        phone.key(Phone.DOWN, Phone.FIRE);
        settle();
        assertEquals(mp0 - cost, mp(h0));
        assertTrue(hp(e1) < hpB);
        assertEquals(hpA, hp(e0));
    }

    @Test
    public void tooLittleMpShowsMessageAndCostsNothing() throws Exception {
        randomBattle();
        Object h0 = hero(0);
        phone.call(h0, "changeMp", 1 - mp(h0));             // precondition: 1 MP left
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(10, bstate());
        assertEquals(1, mp(h0));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, bstate());
        assertEquals(1, mp(h0));
    }

    @Test
    public void potionHealsChosenHeroReviveOnLivingRefused() throws Exception {
        randomBattle();
        Object h1 = hero(1);
        phone.call(h1, "changeHp", -100, false);
        int hp1 = hp(h1), potions = phone.bag(60), revives = phone.bag(68);
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.RIGHT);        // tab 2: the bag, potion 60 first
        phone.key(Phone.FIRE, Phone.FIRE);                      // use, then choose a hero
        assertEquals(12, bstate());
        phone.key(Phone.DOWN, Phone.FIRE);                      // hero 1
        assertEquals(potions - 1, phone.bag(60));
        assertTrue(hp(h1) > hp1);
        settle();
        // hero 1's turn: the revive (third row) on a living hero is refused
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertTrue((Boolean) phone.get(talk(), "targetAliveOpen"));
        assertEquals(12, bstate());
        assertEquals(revives, phone.bag(68));
    }

    @Test
    public void battleShopBuysPotionTooLittleGoldRefused() throws Exception {
        randomBattle();
        phone.key(Phone.FIRE, Phone.LEFT, Phone.LEFT);          // tab 3: the shop
        assertEquals(3, phone.num(talk(), "menuIndex"));
        int item = ((int[]) phone.get("unnamed.TalkScreen", "shopItems"))[0];
        assertEquals(5, (int) (Integer) phone.call("unnamed.Inventory", "getType", item));
        int price = (Integer) phone.call("unnamed.Inventory", "getPrice", (short) item);
        int gold = phone.gold(), count = phone.bag(item);
        phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(gold - price, phone.gold());
        assertEquals(count + 1, phone.bag(item));
        phone.key(Phone.FIRE);                                  // closes the bought notice
        phone.call("unnamed.Inventory", "setGold", price - 1);  // precondition: gold below the price
        phone.key(Phone.FIRE, Phone.FIRE);
        assertTrue((Boolean) phone.get(talk(), "noGoldOpen"));
        assertEquals(price - 1, phone.gold());
        assertEquals(count + 1, phone.bag(item));
        assertEquals(3, bstate());
    }

    @Test
    public void escapeRollSucceedsOrLosesTheTurn() throws Exception {
        randomBattle();
        phone.key(Phone.FIRE, Phone.LEFT, Phone.FIRE);          // tab 4: escape
        boolean ok = (Boolean) phone.get(talk(), "escapeSucceeded");
        assertTrue(ok != (Boolean) phone.get(talk(), "escapeFailed"));
        phone.key(Phone.FIRE);
        if (ok) {
            assertEquals(14, phone.state());
        } else {
            until("next hero", () -> bstate() == 2 && phone.num(talk(), "activeHero") == 1, 5000);
        }
    }

    @Test
    public void enemyStrikesLivingHeroBlockCounterApply() throws Exception {
        randomBattle();
        Object[] enemies = (Object[]) phone.get(talk(), "enemies");
        for (Object e : enemies) {
            rate(e, 6, 100);                                    // precondition: heroes' blows all miss
        }
        for (int i = 0; i < 2; i++) {
            rate(hero(i), 6, 0);                                // precondition: heroes never dodge,
            rate(hero(i), 8, 100);                              // always block
            rate(hero(i), 9, 100);                              // and always counter
            rate(hero(i), 3, 2000);                             // with a blow that kills
        }
        int hpA = hp(hero(0)), hpB = hp(hero(1));
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        settle();
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        until("enemy turn", () -> phone.num(talk(), "phase") == 2, 15000);
        // every enemy still acts after the one before it fell to a counter, so the round wins
        until("won", () -> bstate() == 8 || bstate() == 2, 30000);
        assertEquals(8, bstate());
        assertTrue(hp(hero(0)) < hpA || hp(hero(1)) < hpB);
    }

    @Test
    public void winGrantsRewardsAndLevelUpBackToMap() throws Exception {
        randomBattle();
        Object h0 = hero(0);
        // precondition: hero 0 is 1 exp short of level 2; every enemy has 1 HP left
        phone.set(h0, "exp", (Integer) phone.call(h0, "getExpToNextLevel") - 1);
        int exp = 0, money = 0;
        for (Object e : (Object[]) phone.get(talk(), "enemies")) {
            phone.call(e, "changeHp", 1 - hp(e), false);
            rate(e, 6, 0);
            Object def = ((Object[]) phone.get("unnamed.GameController", "enemyDefs"))[phone.num(e, "kind")];
            exp += phone.num(def, "exp");
            money += phone.num(def, "gold");
        }
        int gold = phone.gold(), stones = phone.bag(70);
        int[] bags = new int[64];
        bags[60] = phone.bag(60);
        bags[63] = phone.bag(63);
        while (bstate() != 8) {
            phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
            until("turn", () -> bstate() == 2 || bstate() == 8, 20000);
        }
        short[] drops = (short[]) phone.get(talk(), "dropItems");
        assertEquals(gold + money, phone.gold());
        for (int item : new int[] {60, 63}) {                  // the slime's and the bat's drops
            int n = 0;
            for (short d : drops) n += d == item ? 1 : 0;
            assertEquals(bags[item] + n, phone.bag(item));
        }
        assertTrue(phone.bag(70) >= stones && phone.bag(70) <= stones + 2);
        assertEquals(2, (int) (Integer) phone.call(h0, "getLevel"));
        assertTrue(phone.num(h0, "exp") >= 100 - 1 + exp / 2);
        phone.key(Phone.FIRE);
        assertEquals(14, phone.state());
    }

    @Test
    public void loseShowsDefeatThenMainMenu() throws Exception {
        phone = Phone.newGame();
        besides(9, 0, -26);                                     // the shadow knight, who cannot be beaten
        for (int i = 0; i < 10 && phone.state() != 32; i++) {
            phone.key(Phone.FIRE);
        }
        until("enemies first", () -> phone.state() == 32 && bstate() == 5, 15000);
        until("defeat", () -> {
            if (bstate() == 2) {
                phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);  // the heroes strike back meanwhile
            }
            return bstate() == 7;
        }, 60000);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, phone.state());
    }

}

package game;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** Jobs of the merchant shop (state 17) and the hidden merchant (tab 3), played through the MIDlet. */
public class ShopTest {
    @Rule public TestRule stop = Phone.STOP;
    Phone phone;

    int price(int id) throws Exception {
        return ((int[]) phone.get("unnamed.Inventory", "prices"))[id];
    }

    short[] stock() throws Exception {
        return (short[]) phone.get("unnamed.MenuPanel", "specialItems");
    }

    /**
     * Talks to whoever stands below (x, y): the hero is put just above them (a precondition, walking
     * there is not the job under test), turns down against them and presses fire for the dialogue,
     * then fire again to close it, which runs the rest of their script.
     */
    void talkTo(int x, int y) throws Exception {
        phone.placeHero(x, y - 28);
        phone.hold(Phone.DOWN, 300);
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(16, 3000));
        phone.key(Phone.FIRE);
    }

    void openShop() throws Exception {
        phone = Phone.newGame();
        talkTo(48, 144);
        assertTrue(phone.waitState(17, 3000));
    }

    /** The colour at (x, y) in most of five frames: a read can catch a frame half drawn. */
    int pixel(int x, int y) {
        int[] rgb = new int[5];
        for (int i = 0; i < 5; i++, Phone.sleep(30)) {
            phone.screen.getDisplayImage().getRGB(rgb, i, 1, x, y, 1, 1);
        }
        java.util.Arrays.sort(rgb);
        return rgb[2];
    }

    @Test
    public void merchantSellsWeaponsArmourAndPotionsThenLeavesToTheMap() throws Exception {
        openShop();
        assertEquals(0, ((Number) phone.get("unnamed.MenuPanel", "category")).intValue());
        phone.key(Phone.LEFT); // armour tab
        assertEquals(1, ((Number) phone.get("unnamed.MenuPanel", "category")).intValue());
        int id = ((int[]) phone.get("unnamed.MenuPanel", "armorIds"))[0], had = phone.bag(id);
        phone.key(Phone.FIRE); // "buy"
        assertEquals(6000, phone.gold());
        phone.key(Phone.FIRE, Phone.FIRE); // bought, dismiss
        int paid = 6000 - price(id);
        assertEquals(paid, phone.gold());
        assertEquals(had + 1, phone.bag(id));
        phone.key(Phone.LEFT, Phone.DOWN); // potions tab, second row
        assertEquals(2, ((Number) phone.get("unnamed.MenuPanel", "category")).intValue());
        id = ((int[]) phone.get("unnamed.MenuPanel", "potionIds"))[1];
        had = phone.bag(id);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(paid -= price(id), phone.gold());
        assertEquals(had + 1, phone.bag(id));
        phone.key(Phone.RIGHT, Phone.RIGHT); // weapons tab
        assertEquals(0, ((Number) phone.get("unnamed.MenuPanel", "category")).intValue());
        id = ((int[]) phone.get("unnamed.MenuPanel", "itemIds"))[0];
        had = phone.bag(id);
        phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(paid - price(id), phone.gold());
        assertEquals(had + 1, phone.bag(id));
        phone.key(Phone.RIGHT_SOFT);
        Phone.sleep(300);
        assertEquals(14, phone.state()); // back on the map, not in the in-game menu
    }

    @Test
    public void cursorStaysOnTheSelectedRow() throws Exception {
        openShop();
        Phone.sleep(300);
        int x = phone.num("unnamed.MenuPanel", "originX") + 198, y = phone.num("unnamed.MenuPanel", "originY") + 84; // near the foot of the cursor on row 0
        int cursor = pixel(x, y);
        assertNotEquals(cursor, pixel(x, y + 22));
        phone.key(Phone.DOWN); // weapons, second row: rows are 22 px apart
        assertEquals(cursor, pixel(x, y + 22));
        phone.key(Phone.LEFT, Phone.DOWN); // armour, second row
        assertEquals(cursor, pixel(x, y + 22));
    }

    @Test
    public void keyTappedAsTheShopOpensMovesTheSelection() throws Exception {
        phone = Phone.newGame();
        phone.placeHero(48, 144 - 28);
        phone.hold(Phone.DOWN, 300);
        phone.key(Phone.FIRE);
        assertTrue(phone.waitState(16, 3000));
        phone.display().keyPressed(Phone.FIRE);
        Phone.sleep(150);
        phone.display().keyReleased(Phone.FIRE); // the dialogue closes and its script opens the shop
        for (int i = 0; i < 1000 && phone.state() == 16; i++) Phone.sleep(1);
        phone.display().keyPressed(Phone.DOWN); // a quick tap, read in the shop's first frame
        phone.display().keyReleased(Phone.DOWN);
        Phone.sleep(300);
        assertEquals(17, phone.state());
        assertEquals(1, phone.num("unnamed.MenuPanel", "listIndex"));
    }

    @Test
    public void tooLittleGoldBuysNothing() throws Exception {
        openShop();
        int id = ((int[]) phone.get("unnamed.MenuPanel", "itemIds"))[0], had = phone.bag(id);
        phone.call("unnamed.Inventory", "setGold", price(id) - 1); // precondition: poorer than the first weapon
        phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(price(id) - 1, phone.gold());
        assertEquals(had, phone.bag(id));
        assertEquals(Boolean.TRUE, phone.get(phone.call("unnamed.MenuPanel", "getInstance"), "failed"));
        phone.key(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // close the message, then leave
        Phone.sleep(300);
        assertEquals(14, phone.state());
    }

    @Test
    public void hiddenMerchantSellsHolyStonesByAmountFromSavedStock() throws Exception {
        phone = Phone.newGame();
        // precondition: enough gold for the whole stock of 30 holy stones, which no short play gives
        phone.call("unnamed.Inventory", "setGold", 30 * price(70) + 500);
        talkTo(112, 144);
        assertTrue(phone.waitState(17, 3000));
        assertEquals(3, ((Number) phone.get("unnamed.MenuPanel", "category")).intValue());
        assertEquals(0, phone.get(phone.call("unnamed.MenuPanel", "getInstance"), "specialScroll")); // the list shows its first row
        phone.key(Phone.FIRE, Phone.FIRE); // "buy", then the amount dialog at 1
        phone.key(Phone.UP, Phone.UP, Phone.DOWN, Phone.UP, Phone.FIRE); // 11, 21, 11, 21, buy
        assertEquals(9, stock()[0]);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE); // dismiss, buy, the amount dialog at 1 again, buy
        assertEquals(8, stock()[0]);
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE); // then 8: no more than the stock
        assertEquals(500, phone.gold());
        assertEquals(31, phone.bag(70));
        assertEquals(0, stock()[0]);
        phone.key(Phone.FIRE); // dismiss "bought"
        phone.key(Phone.FIRE, Phone.FIRE, Phone.FIRE); // buy, amount, buy: sold out
        assertEquals(Boolean.TRUE, phone.get(phone.call("unnamed.MenuPanel", "getInstance"), "depleted"));
        assertEquals(500, phone.gold());
        assertEquals(31, phone.bag(70));
        phone.key(Phone.FIRE, Phone.RIGHT_SOFT); // dismiss, leave
        assertTrue(phone.waitState(14, 1000));
        talkTo(176, 144); // the save crystal saves into slot 0
        Phone.sleep(500);
        Object store = phone.call("javax.microedition.rms.RecordStore", "openRecordStore", "rpg0", Boolean.FALSE);
        byte[] record = (byte[]) phone.call(store, "getRecord", 1);
        // the record ends with the five stock shorts and the mission index
        assertEquals(0, (record[record.length - 12] << 8) | (record[record.length - 11] & 0xFF));
        assertEquals(30, (record[record.length - 10] << 8) | (record[record.length - 9] & 0xFF));
    }
}

import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

/**
 * Writes the game's resource files into src/main/resources (run from the project root with
 * "java tools/MakeData.java"). Every record layout here is the one its reader in
 * src/main/java/unnamed reads; see the comment above each writer. All art is placeholder: each
 * image is one flat colour, every sprite draws that image as one rectangle.
 */
public class MakeData {

    static final String OUT = "src/main/resources";

    public static void main(String[] args) throws IOException {
        images();
        sprites();
        map();
        tables();
        scripts();
        for (String m : new String[] {"fengmian", "music_00", "zhandou", "kongbu", "beijing", "chengzhen", "dixiacheng"})
            write("/music/" + m + ".mid", SILENT_MIDI);
    }

    // ---------------------------------------------------------------- images: /png/<name>.p

    /** The UI images (GameConstants.imageNames, same order) and their sizes, w x h; 0 = 16x16. */
    static final Object[][] UI_IMAGES = {
        {"loading", 40, 20}, {"arrowKeys", 0, 0}, {"enter", 40, 48}, {"interface_ui_01", 80, 40},
        {"interface_ui_02", 180, 60}, {"interface_ui_03", 48, 48}, {"interface_ui_04", 60, 36},
        {"interface_ui_05", 0, 0}, {"interface_ui_06", 60, 10}, {"interface_ui_07", 64, 16},
        {"interface_ui_08", 0, 0}, {"interface_ui_09", 0, 0}, {"interface_ui_10", 100, 40},
        {"interface_ui_11", 0, 0}, {"interface_ui_12", 40, 20}, {"interface_ui_13", 16, 8},
        {"interface_ui_14", 32, 32}, {"interface_ui_15", 0, 0}, {"interface_ui_16", 32, 16},
        {"interface_ui_17", 64, 96}, {"interface_ui_18", 8, 8}, {"interface_ui_19", 0, 0},
        {"interface_ui_20", 32, 32}, {"interface_ui_22", 32, 32}, {"interface_ui_21", 32, 32},
        {"interface_ui_23", 32, 12}, {"interface_ui_24", 60, 10}, {"interface_ui_25", 60, 16},
        {"interface_ui_26", 64, 25}, {"interface_ui_27", 0, 0}, {"interface_ui_28", 0, 0},
        {"interface_ui_29", 90, 20}, {"interface_ui_30", 100, 40}, {"interface_ui_31", 16, 16},
        {"interface_ui_32", 40, 40}, {"interface_ui_33", 48, 64}, {"interface_ui_35", 48, 64},
        {"interface_ui_34", 48, 64}, {"interface_ui_36", 0, 0}, {"effect_crit", 96, 12},
        {"effect_toutle", 96, 12}, {"interface_ui_37", 0, 0}, {"interface_ui_40", 120, 180},
        {"interface_ui_41", 160, 30}, {"interface_ui_42", 0, 0}, {"cover_bg", 240, 320},
        {"helpnext", 16, 16}, {"hand", 0, 0}, {"save", 0, 0}, {"icon_consumables", 80, 48},
        {"icon_equipment", 112, 48}, {"icon_hero skills", 64, 64}, {"arrowkeysb", 0, 0},
        {"arrowkeyback", 0, 0}, {"interface_ui_46", 32, 32}, {"interface_ui_47", 32, 32},
        {"interface_ui_48", 32, 32}, {"interface_ui_45", 0, 0}, {"menu", 0, 0},
        {"interface_ui_49", 48, 64}, {"interface_ui_50", 48, 64}, {"interface_ui_51", 48, 64},
        {"interface_ui_52", 0, 0}, {"interface_ui_54", 64, 16}, {"interface_ui_55", 48, 64},
        {"skip", 32, 16}, {"interface_ui_56", 0, 0}, {"effect_mp", 32, 8},
        {"cmccchinamob", 48, 32}, {"cmcclogo", 48, 32}, {"cmccgame", 48, 32}, {"cmccbg", 240, 320},
        {"cmcccp", 48, 32}, {"cmccsp", 48, 32}, {"cmcclogoaction1", 48, 32},
        {"cmcclogoaction2", 48, 32}, {"cmcclogeaction3", 48, 32}, {"bg1", 240, 320},
        {"bg2", 240, 320}, {"cover_txt", 64, 16},
    };

    static int colourIndex = 0;
    static java.util.Set<String> imagesDone = new java.util.HashSet<>();

    static void images() throws IOException {
        for (Object[] im : UI_IMAGES) {
            int w = (Integer) im[1], h = (Integer) im[2];
            image((String) im[0], w == 0 ? 16 : w, h == 0 ? 16 : h);
        }
        // map tiles, one image per tile kind (16x16, tile number 1)
        // (dark, so the bright actors stand out)
        image("floor", 16, 16, 0x2f4f3f);
        image("wall", 16, 16, 0x5f4030);
        image("mark", 16, 16, 0x8f8f30);
    }

    /** One flat-coloured w x h image; each call picks the next hue so images tell apart. */
    static void image(String name, int w, int h) throws IOException {
        float hue = (colourIndex++ * 0.618034f) % 1f;
        image(name, w, h, java.awt.Color.HSBtoRGB(hue, 0.55f, 0.85f));
    }

    static void image(String name, int w, int h, int rgb) throws IOException {
        if (!imagesDone.add(name)) return;   // cover_txt is both a UI image and a sprite sheet
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, 0xff000000 | rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        write("/png/" + name + ".p", pContainer(png.toByteArray()));
    }

    /**
     * The .p container read by DrawUtils.loadImageFromResource: the PNG without its first 16 bytes
     * (signature, IHDR length and type) and last 12 (IEND), as int length L and then the payload's
     * 100-byte blocks in reverse order, the short last block first.
     */
    static byte[] pContainer(byte[] png) throws IOException {
        int len = png.length - 28;
        DataOut o = new DataOut();
        o.writeInt(len);
        int blocks = len / 100, rest = len % 100;
        o.write(png, 16 + blocks * 100, rest);
        for (int b = blocks - 1; b >= 0; b--)
            o.write(png, 16 + b * 100, 100);
        return o.bytes();
    }

    // ---------------------------------------------------------------- sprites: /action/<name>.an

    static void sprites() throws IOException {
        // UI and effect sprites: 1 sequence; the sheet image carries the sprite's name
        sprite("task2_icon", 16, 16, 1, 1, new int[] {0, -24, 16, 16}); // talk icon, above the NPC
        sprite("interface_ui_53", 16, 16, 1, 1); // menu cursor
        sprite("interface_ui_43", 24, 24, 1, 1);
        sprite("cover_sword", 64, 96, 1, 1);
        sprite("cover_txt", 64, 16, 1, 1);
        sprite("interface_ui_38", 32, 16, 1, 1); // battle select ring
        for (String e : new String[] {"effect_dodge", "effect1", "effect_back", "effect_levelup", "effect_back1"})
            sprite(e, 32, 32, 1, 1);
        sprite("effect_batter", 32, 32, 3, 1); // combo: frames 0..2 are shown by index
        for (int h = 1; h <= 3; h++) // skill and item effects; hit reactions fire on frames 0..6
            for (int s = 1; s <= 4; s++)
                sprite("effect_hero" + h + "_" + s, 48, 48, 8, 1);
        // map actors (npc.tbd): 8 sequences (0-3 stand up/down/left/right, 4-7 walk). One sprite
        // per actor, since the sprite cache keeps the sheet of the first actor that loads it.
        for (String n : new String[] {"hero", "npc_villager", "npc_merchant", "npc_boss", "npc_slime",
                "npc_chest", "npc_kanz", "npc_hidden", "npc_save", "npc_knight"})
            sprite(n, 16, 24, 1, 8, new int[] {-8, -8, 32, 40}); // touch box 8 px around the body
        // battle units (fightSpr.tbd rows): 11 sequences (0 idle, 1 hit, 2-8 actions, 9 down, 10 low HP)
        for (int i = 0; i < 12; i++)
            sprite("unit" + i, 24, 32, 1, 11);
    }

    /**
     * An .an sprite (FrameSet.readFrom), stored run-length packed: one part group with one part,
     * the whole w x h sheet; `frames` frames each drawing that part (shifted 1 px per frame);
     * `seqs` sequences, sequence 0 holding all frames and every other one frame 0. Writes the sheet
     * image of the same name too.
     */
    static void sprite(String name, int w, int h, int frames, int seqs) throws IOException {
        sprite(name, w, h, frames, seqs, new int[] {0, 0, w, h});
    }

    /** As above, with `touch` (x, y, w, h) as hurtBounds: the box that map contact tests use. */
    static void sprite(String name, int w, int h, int frames, int seqs, int[] touch) throws IOException {
        DataOut o = new DataOut();
        o.writeByte(1);                       // part groups
        o.writeShort(1);                      //   parts in group 0
        o.writeShort(0); o.writeShort(0); o.writeByte(w); o.writeByte(h); // part: x, y, w, h
        o.writeShort(frames);
        for (int f = 0; f < frames; f++) {
            o.writeByte(1);                   //   parts in frame
            o.writeByte(0); o.writeShort(0); o.writeByte(0); // group, part, transform
            o.writeShort(f); o.writeShort(0); //   dx, dy
            o.writeBoolean(true);             //   bodyBounds, attackBounds = the sprite box, hurtBounds = touch box
            for (int b = 0; b < 2; b++) {
                o.writeShort(0); o.writeShort(0); o.writeShort(w); o.writeShort(h);
            }
            for (int v : touch) o.writeShort(v);
        }
        o.writeByte(w); o.writeByte(h);       // sprite width, height
        o.writeShort(seqs);
        for (int s = 0; s < seqs; s++) {
            int n = s == 0 ? frames : 1;
            o.writeByte(n);
            for (int f = 0; f < n; f++) {
                o.writeShort(f); o.writeShort(0); o.writeShort(0); // frame id + two unused shorts
            }
            o.writeBoolean(frames == 1);      // loop
        }
        write("/action/" + name + ".an", pack(o.bytes()));
        image(name, w, h);
    }

    /** Run-length packing undone by Decompressor: c<128 then c+1 literals; c>=128 then a byte repeated c-125 times. */
    static byte[] pack(byte[] d) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int i = 0;
        while (i < d.length) {
            int run = 1;
            while (i + run < d.length && run < 130 && d[i + run] == d[i]) run++;
            if (run >= 3) {
                o.write(125 + run);
                o.write(d[i]);
                i += run;
                continue;
            }
            int start = i;
            while (i < d.length && i - start < 128 && !(i + 2 < d.length && d[i] == d[i + 1] && d[i] == d[i + 2])) i++;
            o.write(i - start - 1);
            o.write(d, start, i - start);
        }
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- map: /map/m01.m

    /** Map size in 16 px tiles; the village is above the wall row WALL_ROW, the field below. */
    static final int COLS = 30, ROWS = 30, WALL_ROW = 14, GAP_FROM = 23, GAP_TO = 28;
    /** Marked (yellow-ish) floor tiles: the tile hint of cc_01.s. */
    static final int[][] MARKS = {{5, 11}};

    /**
     * TileMap.loadFromBytes, mode 0, packed. Images "/floor.png", "/wall.png", "/mark.png" load as
     * /png/floor.p etc. Per tile (column-major): image index nibble, bottom tile 1, top tile 0,
     * flags (bit 3 = blocked).
     */
    static void map() throws IOException {
        DataOut o = new DataOut();
        o.writeByte(0);                        // mode 0 = tile grid
        String[] imgs = {"/floor.png", "/wall.png", "/mark.png"};
        o.writeByte(imgs.length);
        for (String s : imgs) o.writeUTF(s);
        o.writeShort(16); o.writeShort(16); o.writeShort(COLS); o.writeShort(ROWS);
        o.writeInt(0x000000);                  // back colour
        for (int x = 0; x < COLS; x++)
            for (int y = 0; y < ROWS; y++) {
                boolean wall = x == 0 || y == 0 || x == COLS - 1 || y == ROWS - 1
                        || (y == WALL_ROW && (x < GAP_FROM || x > GAP_TO));
                int img = wall ? 1 : 0;
                for (int[] m : MARKS) if (m[0] == x && m[1] == y) img = 2;
                o.writeByte(img); o.writeByte(1); o.writeByte(0); o.writeByte(wall ? 8 : 0);
            }
        o.writeByte(0);                        // no properties
        write("/map/m01.m", pack(o.bytes()));
    }

    // ---------------------------------------------------------------- tables: /*.tbd

    static void tables() throws IOException {
        // /npc.tbd (GameController.loadItemDefs): map actor templates.
        // int count; per row: short kind, UTF name, UTF action, UTF images ';' (= action), byte type
        // (type = ChaserSprite mode: 6 talks, 9 chest, 16 wanders and starts a battle on contact)
        DataOut n = new DataOut();
        Object[][] npcs = {
            {0, "刚泽", "hero", 0},            // row 0 = the hero on the map
            {100, "村民", "npc_villager", 6},
            {101, "商人", "npc_merchant", 6},
            {102, "魔王", "npc_boss", 6},
            {103, "史莱姆", "npc_slime", 16},
            {104, "宝箱", "npc_chest", 9},
            {105, "坎兹", "npc_kanz", 6},
            {106, "神秘商人", "npc_hidden", 6},
            {107, "存档水晶", "npc_save", 6},
            {108, "暗影骑士", "npc_knight", 6},
        };
        n.writeInt(npcs.length);
        for (Object[] r : npcs) {
            n.writeShort((Integer) r[0]); n.writeUTF((String) r[1]); n.writeUTF((String) r[2]);
            n.writeUTF((String) r[2]); n.writeByte((Integer) r[3]);
        }
        write("/npc.tbd", n.bytes());

        // /fightSpr.tbd (GameController.loadEnemyDefs): battle units, id = row.
        // short id, UTF name, UTF sprite, UTF image, UTF sheet images ';', 11 int stats
        // (level, HP, MP, attack, defence, speed, dodge%, crit%, block%, counter%, combo%),
        // int exp, int gold, UTF drop item ids ';', short drop chance %
        DataOut f = new DataOut();
        Object[][] units = {
            {"刚泽", new int[] {1, 250, 100, 60, 10, 10, 5, 10, 5, 5, 10}, 0, 0, "", 0},
            {"瑞恩利亚", new int[] {1, 300, 113, 110, 12, 5, 5, 5, 5, 5, 5}, 0, 0, "", 0},
            {"坎兹", new int[] {10, 500, 350, 187, 33, 20, 5, 5, 10, 10, 5}, 0, 0, "", 0},
            {"史莱姆", new int[] {1, 60, 10, 20, 2, 3, 0, 0, 0, 0, 0}, 10, 20, "60;63", 50},
            {"幽灵", new int[] {2, 70, 30, 28, 2, 6, 5, 0, 0, 0, 0}, 15, 20, "63", 30},
            {"石像", new int[] {3, 120, 10, 30, 10, 2, 0, 0, 5, 0, 0}, 20, 25, "61", 30},
            {"毒蛛", new int[] {3, 90, 10, 32, 5, 7, 5, 5, 0, 0, 0}, 20, 25, "64", 30},
            {"蝙蝠", new int[] {1, 40, 10, 25, 1, 8, 5, 0, 0, 0, 0}, 12, 15, "63", 30},
            {"骷髅", new int[] {2, 80, 10, 25, 4, 4, 0, 0, 0, 0, 0}, 15, 20, "60", 30},
            {"蝙蝠王", new int[] {4, 150, 40, 35, 6, 9, 10, 5, 0, 0, 5}, 30, 40, "66", 30},
            {"魔王", new int[] {5, 900, 100, 70, 15, 2, 0, 5, 0, 0, 0}, 200, 500, "71;72", 100}, // story boss
            {"暗影骑士", new int[] {99, 30000, 999, 9999, 9999, 99, 0, 0, 0, 0, 0}, 0, 0, "", 0}, // cannot be beaten
        };
        f.writeInt(units.length);
        for (int i = 0; i < units.length; i++) {
            Object[] u = units[i];
            f.writeShort(i); f.writeUTF((String) u[0]);
            f.writeUTF("unit" + i); f.writeUTF("unit" + i); f.writeUTF("unit" + i);
            for (int s : (int[]) u[1]) f.writeInt(s);
            f.writeInt((Integer) u[2]); f.writeInt((Integer) u[3]);
            f.writeUTF((String) u[4]); f.writeShort((Integer) u[5]);
        }
        write("/fightSpr.tbd", f.bytes());

        items();
        skills(units.length);

        // /mission.tbd (Mission.load): int count; short id, UTF title bar, UTF description
        DataOut m = new DataOut();
        m.writeInt(2);
        m.writeShort(0); m.writeUTF("寻找伙伴"); m.writeUTF("村子东边的坎兹想与你同行，去和他谈谈。");
        m.writeShort(1); m.writeUTF("讨伐魔王"); m.writeUTF("穿过南墙东侧的缺口，打败原野深处的魔王。");
        write("/mission.tbd", m.bytes());

        // /script.tbd (Shop): int count; UTF variable name. All start at 0 on a new game.
        DataOut v = new DataOut();
        String[] vars = {"started", "chest1", "joined", "bossdown"};
        v.writeInt(vars.length);
        for (String s : vars) v.writeUTF(s);
        write("/script.tbd", v.bytes());
    }

    /**
     * /items.tbd (Inventory.load), 76 rows, id = row. Per row: int id, UTF name, byte type
     * (0 helmet, 1 armour, 2 shoes, 3 weapon, 4 accessory, 5 consumable, 6 special, 8 unused),
     * byte tier (hero index + 1, 4 = anyone), byte unused, int attack, int defence, int crit,
     * int HP (potions: HP restore, "PPnn" = PP% + nn), int MP (same), int dodge, int price,
     * int required level, UTF description, 3 unused bytes, int counter, int block, int combo,
     * int unused, UTF icon cell "col;row".
     */
    static void items() throws IOException {
        Object[][] rows = new Object[76][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = item("未用", 8, 0, 0, 0, 0, 0, 0, 0, 0, "");
        // equipment: type, tier, attack, defence, crit, HP, MP, price, level
        rows[0] = item("木剑", 3, 1, 5, 0, 1, 0, 0, 50, 1, "刚泽的木剑");  // MapManager.initRoles: hero 0 starts with item 0
        rows[27] = item("铁剑", 3, 4, 10, 0, 2, 0, 0, 100, 1, "普通的铁剑");
        rows[28] = item("钢剑", 3, 1, 25, 0, 4, 0, 0, 300, 1, "刚泽专用的钢剑");
        rows[29] = item("长枪", 3, 2, 22, 0, 3, 0, 0, 300, 1, "瑞恩利亚专用的长枪");
        rows[30] = item("战斧", 3, 3, 30, 0, 5, 0, 0, 400, 1, "坎兹专用的战斧");
        rows[35] = item("皮甲", 1, 4, 0, 8, 0, 20, 0, 100, 1, "轻便的皮甲");
        rows[36] = item("锁子甲", 1, 4, 0, 15, 0, 40, 0, 250, 3, "结实的锁子甲");
        rows[44] = item("皮帽", 0, 4, 0, 4, 0, 10, 0, 80, 1, "普通的皮帽");
        rows[45] = item("铁盔", 0, 4, 0, 8, 0, 20, 0, 200, 1, "坚固的铁盔");
        rows[52] = item("布鞋", 2, 4, 0, 2, 0, 0, 0, 60, 1, "普通的布鞋");
        rows[53] = item("皮靴", 2, 4, 0, 5, 0, 10, 0, 150, 1, "耐走的皮靴");
        rows[56] = item("护身符", 4, 4, 0, 3, 3, 10, 10, 200, 1, "带来好运的护身符");
        rows[57] = item("力量戒指", 4, 4, 8, 0, 2, 0, 0, 300, 1, "增加力量的戒指");
        // consumables (type 5): HP / MP restore as "PPnn"
        rows[60] = item("小血瓶", 5, 4, 0, 0, 0, 1050, 0, 20, 0, "恢复少量生命");
        rows[61] = item("中血瓶", 5, 4, 0, 0, 0, 2080, 0, 50, 0, "恢复生命");
        rows[62] = item("大血瓶", 5, 4, 0, 0, 0, 4099, 0, 100, 0, "恢复大量生命");
        rows[63] = item("小蓝瓶", 5, 4, 0, 0, 0, 0, 1030, 20, 0, "恢复少量魔法");
        rows[64] = item("中蓝瓶", 5, 4, 0, 0, 0, 0, 2050, 50, 0, "恢复魔法");
        rows[65] = item("大蓝瓶", 5, 4, 0, 0, 0, 0, 4080, 100, 0, "恢复大量魔法");
        rows[66] = item("复合药", 5, 4, 0, 0, 0, 1550, 1530, 80, 0, "恢复生命和魔法");
        rows[67] = item("大复合药", 5, 4, 0, 0, 0, 3090, 3060, 150, 0, "恢复大量生命和魔法");
        rows[68] = item("复活药", 5, 4, 0, 0, 0, 3000, 0, 200, 0, "复活倒下的同伴");
        rows[69] = item("烟幕弹", 5, 4, 0, 0, 0, 0, 0, 30, 0, "从战斗中逃跑");
        rows[70] = item("圣灵石", 6, 4, 0, 0, 0, 0, 0, 300, 0, "提升技能等级");
        // stat boosters: +5 block (71, block field), counter (72), crit (73), combo (74)
        rows[71] = item("格挡之果", 5, 4, 0, 0, 0, 0, 0, 200, 0, "永久提升格挡");
        rows[72] = item("反击之果", 5, 4, 0, 0, 0, 0, 0, 200, 0, "永久提升反击");
        rows[73] = item("暴击之果", 5, 4, 0, 0, 5, 0, 0, 200, 0, "永久提升暴击");
        rows[74] = item("连击之果", 5, 4, 0, 0, 0, 0, 0, 200, 0, "永久提升连击");
        rows[75] = item("灵石碎片", 6, 4, 0, 0, 0, 0, 0, 10, 0, "可叠加至999个");
        int[] block = new int[76], counter = new int[76], combo = new int[76];
        block[71] = 5; counter[72] = 5; combo[74] = 5;
        DataOut o = new DataOut();
        o.writeInt(rows.length);
        for (int i = 0; i < rows.length; i++) {
            Object[] r = rows[i];
            int type = (Integer) r[1];
            o.writeInt(i); o.writeUTF((String) r[0]);
            o.writeByte(type); o.writeByte((Integer) r[2]); o.writeByte(0);
            for (int k = 3; k <= 7; k++) o.writeInt((Integer) r[k]); // attack, defence, crit, HP, MP
            o.writeInt(0);                                             // dodge
            o.writeInt((Integer) r[8]); o.writeInt((Integer) r[9]);    // price, level
            o.writeUTF((String) r[10]);
            o.writeByte(0); o.writeByte(0); o.writeByte(0);
            o.writeInt(counter[i]); o.writeInt(block[i]); o.writeInt(combo[i]); o.writeInt(0);
            // icon cell: equipment sheet 7x3, consumable sheet 5x3
            int cell = type <= 4 ? i % 21 : i % 15, cols = type <= 4 ? 7 : 5;
            o.writeUTF((cell % cols) + ";" + (cell / cols));
        }
        write("/items.tbd", o.bytes());
    }

    /**
     * /skill.tbd (SkillSet.load). int count; per skill (id = row): UTF name, UTF description,
     * byte icon row, byte icon col, byte type (0 active, 1 passive), byte range (1 enemies,
     * 0 heroes), byte targets, byte levelCount (7: levels 0..6); per level: short MP cost, byte
     * holy stones to reach it, short value, short power (% of attack). Then int unitCount and per
     * fightSpr.tbd row: byte slotCount + short skill ids (heroes 7 slots, enemies none).
     * Hero h owns skills h*7 .. h*7+6; slots 4, 5, 6 are the passive attack, HP and MP bonuses.
     */
    static void skills(int unitCount) throws IOException {
        // name, description, type, range, targets, value per level (x level)
        Object[][][] heroes = {
            {   // 刚泽: slot 0 drains HP (damage/10 x value)
                {"斩击", "攻击单个敌人并吸取生命", 0, 1, 1, 1}, {"横扫", "攻击两个敌人", 0, 1, 2, 1},
                {"旋风斩", "攻击全部敌人", 0, 1, 5, 1}, {"破军", "重击单个敌人", 0, 1, 1, 1},
                {"力量", "提升攻击力", 1, 0, 1, 5}, {"体魄", "提升生命上限", 1, 0, 1, 30},
                {"精神", "提升魔法上限", 1, 0, 1, 15}},
            {   // 瑞恩利亚: slot 0 costs value% of max HP; heals restore value% of HP
                {"刺击", "消耗生命攻击单个敌人", 0, 1, 1, 1}, {"治疗", "恢复一名同伴的生命", 0, 0, 1, 20},
                {"群疗", "恢复全体同伴的生命", 0, 0, 3, 10}, {"连刺", "攻击两个敌人", 0, 1, 2, 1},
                {"力量", "提升攻击力", 1, 0, 1, 5}, {"体魄", "提升生命上限", 1, 0, 1, 30},
                {"精神", "提升魔法上限", 1, 0, 1, 15}},
            {   // 坎兹: slot 1 raises the party's crit chance by value
                {"重击", "重击单个敌人", 0, 1, 1, 1}, {"战吼", "提升全体暴击率", 0, 0, 3, 5},
                {"横劈", "攻击两个敌人", 0, 1, 2, 1}, {"地震", "攻击全部敌人", 0, 1, 5, 1},
                {"力量", "提升攻击力", 1, 0, 1, 5}, {"体魄", "提升生命上限", 1, 0, 1, 30},
                {"精神", "提升魔法上限", 1, 0, 1, 15}},
        };
        DataOut o = new DataOut();
        o.writeInt(21);
        for (int h = 0; h < 3; h++)
            for (int s = 0; s < 7; s++) {
                Object[] k = heroes[h][s];
                int id = h * 7 + s, step = (Integer) k[5];
                o.writeUTF((String) k[0]); o.writeUTF((String) k[1]);
                o.writeByte(id / 4 % 4); o.writeByte(id % 4);                       // icon row, col
                o.writeByte((Integer) k[2]); o.writeByte((Integer) k[3]); o.writeByte((Integer) k[4]);
                o.writeByte(7);
                for (int lv = 0; lv <= 6; lv++) {
                    int l = Math.min(lv, 5);                                       // level 6 = shown when full
                    o.writeShort(lv == 0 ? 0 : 4 + 2 * l);                         // MP cost
                    o.writeByte(lv == 0 ? 0 : 1);                                  // 1 holy stone per level
                    o.writeShort(step * l);                                        // value
                    o.writeShort(lv == 0 ? 0 : 100 + 20 * l);                      // power
                }
            }
        o.writeInt(unitCount);
        for (int u = 0; u < unitCount; u++) {
            o.writeByte(u < 3 ? 7 : 0);
            for (int s = 0; u < 3 && s < 7; s++) o.writeShort(u * 7 + s);
        }
        write("/skill.tbd", o.bytes());
    }

    static Object[] item(String name, int type, int tier, int atk, int def, int crit, int hp, int mp, int price, int level, String text) {
        return new Object[] {name, type, tier, atk, def, crit, hp, mp, price, level, text};
    }

    // ---------------------------------------------------------------- scripts: /script/<name>

    /** Script command codes: one char, then comma-separated arguments. */
    static final char IF_NOT = 0, END_IF = 1, STOP = 2, SET = 3, RUN = 4, SCENE = 5, MAP = 7,
            HERO = 8, ACTOR = 9, TILE_HINT = 10, SAY = 11, TALK_SCRIPT = 12, POPUP = 13, WAIT = 16,
            MISSION = 17, FACE = 19, WALK = 20, PAN = 21, PAN_BACK = 22, CAMERA = 24, TOAST = 25, PLACE = 27, FLASH = '!',
            CAPTION = '$', CAPTION_KEY = '%', SAVE = '&', CHEST = '0', JOIN = 'c', BATTLE = 'd',
            SHOP = 'f', SKIPPABLE = 'g', GIVE = 'h', TITLE = 'i';

    static void scripts() throws IOException {
        // the default script name only chains to the opening
        script("map_04.s", RUN + "cc_01.s");

        // new game, and re-run on load (a save names the script that loaded the map): the
        // village map and its people, then the intro once
        script("cc_01.s",
            SCENE + "地底一层",                 // map name: battle table {3,7}, background bg1, music kongbu.mid
            MAP + "/m01.m",                     // /map/m01.m
            IF_NOT + "started=0,4",             // new game only: a loaded game keeps its position
            HERO + "48,64,d",                   // hero at pixel (48,64), facing down
            END_IF + "4",
            ACTOR + "1,100,d,112,64,0",  TALK_SCRIPT + "1,npc_01.s",   // villager
            ACTOR + "2,101,d,48,144,0",  TALK_SCRIPT + "2,npc_02.s",   // merchant (shop)
            ACTOR + "7,106,d,112,144,0", TALK_SCRIPT + "7,npc_07.s",   // hidden merchant (holy stones)
            ACTOR + "8,107,d,176,144,0", TALK_SCRIPT + "8,save_01.s",  // save crystal
            CHEST + "5,104,0,176,64,0",  TALK_SCRIPT + "5,chest_01.s", // chest 0
            TILE_HINT + "5,11,地上刻着：魔王害怕连击。",               // toast on marked tile (col 5, row 11)
            IF_NOT + "joined=0,2",
            ACTOR + "6,105,l,240,64,0",  TALK_SCRIPT + "6,npc_06.s",   // 坎兹, until he joins
            END_IF + "2",
            ACTOR + "4,103,d,128,352,0",                               // wandering slime (field)
            ACTOR + "9,108,u,432,320,0", TALK_SCRIPT + "9,npc_09.s",   // shadow knight (lost battle)
            IF_NOT + "bossdown=0,3",
            ACTOR + "3,102,u,384,400,0", TALK_SCRIPT + "3,npc_03.s",   // boss
            END_IF + "3",
            IF_NOT + "started=0,1",             // intro, first run only
            SKIPPABLE + "intro_02.s",           // RSK / skip icon jumps to intro_02.s
            PAN + "0,160,8,true",               // camera pans down to the field
            WAIT + "100",
            PAN_BACK + "8,false",               // and back
            WALK + "1,l,24",                    // the villager walks to the hero
            FACE + "-1,r",
            RUN + "intro_02.s",
            END_IF + "1");

        script("intro_02.s",
            CAMERA + "0,0",                     // a skipped intro leaves the scene as its end does:
            WALK + "1,l,0",                     // camera back on the hero, villager walked up to him
            PLACE + "1,l,88,64",
            FACE + "-1,r",
            SET + "started=1",
            SAY + "村民,刚泽！南边的原野上出现了魔王。先去找东边的坎兹帮忙吧。",
            MISSION + "0",                      // mission 0 "寻找伙伴"
            TOAST + "接受任务：寻找伙伴");

        // villager: dialogue box, caption, pop-up, toast
        script("npc_01.s",
            SAY + "村民,按0键可以查看任务。商人在西边，存档水晶在他们东边。",
            CAPTION_KEY + "很久以前，魔王的阴影笼罩着这片大陆……",
            POPUP + "小心原野上的史莱姆！",
            TOAST + "村民向你挥了挥手");

        script("npc_02.s",
            SAY + "商人,欢迎光临！武器、防具、药品都有。",
            SHOP + "0");                        // merchant shop, tab 0 (last line)

        script("npc_07.s",
            SAY + "神秘商人,嘘……我这里有圣灵石。",
            SHOP + "3");                        // hidden merchant, tab 3

        script("save_01.s",
            SAY + "存档水晶,水晶发出柔和的光芒。",
            SAVE + "");                              // save into the current slot + toast

        // chest: gives the item once (variable chest1)
        script("chest_01.s",
            IF_NOT + "chest1=1,1",
            POPUP + "宝箱是空的。",
            STOP + "",
            END_IF + "1",
            SET + "chest1=1",
            GIVE + "28,1");                     // 钢剑 x1

        // party member joins, then the second mission
        script("npc_06.s",
            IF_NOT + "joined=0,1",
            SAY + "坎兹,我和你一起去讨伐魔王！",
            JOIN + "坎兹",
            SET + "joined=1",
            POPUP + "坎兹加入了队伍。",
            MISSION + "1",
            STOP + "",
            END_IF + "1",
            SAY + "坎兹,我们出发吧。");

        // scripted boss battle; after the win the story ends
        script("npc_03.s",
            SAY + "魔王,你的冒险到此为止了！",
            FLASH + "10",
            BATTLE + "魔王",
            SET + "bossdown=1",
            SAY + "刚泽,魔王被打败了！",
            RUN + "end_01.s");

        script("end_01.s",
            CAPTION + "大陆恢复了和平。,300",   // timed caption
            CAPTION_KEY + "全剧终",
            TITLE + "");                       // back to the title menu

        // a battle that cannot be won (defeat returns to the title)
        script("npc_09.s",
            SAY + "暗影骑士,你还太弱了。",
            BATTLE + "暗影骑士");
    }

    /** A script: each line one writeUTF string, first char the command code. */
    static void script(String name, String... lines) throws IOException {
        DataOut o = new DataOut();
        for (String l : lines) o.writeUTF(l);
        write("/script/" + name, o.bytes());
    }

    // ---------------------------------------------------------------- music, helpers

    /** Format-0 MIDI, one track holding only End of Track after one beat. */
    static final byte[] SILENT_MIDI = {
        'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
        'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0,
    };

    static class DataOut extends DataOutputStream {
        DataOut() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(OUT + path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
    }
}

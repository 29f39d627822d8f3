/*
 * Plain data record; the constructor only preallocates the fixed-size arrays (11 stats, three min
 * and three max values, two flags, three counts, three slots), leaving every other field null or
 * zero.
 */
package unnamed;

public class EnemyDef
{
    public short kind;
    public String name;
    public String sprite;
    public String image;
    public String[] tags;
    public int[] stats;
    public int price;
    public int level;
    public short[] drops;
    public short maxHp;
    public short[] minValues;
    public short[] maxValues;
    public byte[] flags;
    public byte[] counts;
    public byte[] slots;
    public int exp;
    public int gold;

    public EnemyDef()
    {
        this.stats = new int[11];
        this.minValues = new short[3];
        this.maxValues = new short[3];
        this.flags = new byte[2];
        this.counts = new byte[3];
        this.slots = new byte[3];
    }
}

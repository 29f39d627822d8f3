package unnamed;

/**
 * 动画帧
 */
public class AnimationFrame
{
    public int partCount;
    public int[] partGroups;
    public int[] partIndexes;
    public int[] partFlips;
    public int[] partXs;
    public int[] partYs;
    public Rect bodyBounds;
    public Rect attackBounds;
    public Rect hurtBounds;
    boolean hasBounds;

    /**
     * All per-part arrays share length partCount. The three bounds rectangles are always
     * allocated, so bodyBounds exists even when hasBounds is false.
     */
    public AnimationFrame(int partCount)
    {
        this.partCount = partCount;
        this.partGroups = new int[partCount];
        this.partIndexes = new int[partCount];
        this.partFlips = new int[partCount];
        this.partXs = new int[partCount];
        this.partYs = new int[partCount];
        this.bodyBounds = new Rect();
        this.attackBounds = new Rect();
        this.hurtBounds = new Rect();
        this.hasBounds = false;
    }
}

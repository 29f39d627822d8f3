package unnamed;

/**
 * 动画帧
 */
public class AnimationFrame
{
    public int partCount;
    public int[] partIds;
    public int[] partXs;
    public int[] partFlips;
    public int[] partYs;
    public int[] partAlphas;
    public Rect boundsA;
    public Rect boundsB;
    public Rect boundsC;
    boolean hasBounds;

    /**
     * All per-part arrays share length partCount. The three bounds rectangles are always
     * allocated, so boundsA exists even when hasBounds is false.
     */
    public AnimationFrame(int partCount)
    {
        this.partCount = partCount;
        this.partIds = new int[partCount];
        this.partXs = new int[partCount];
        this.partFlips = new int[partCount];
        this.partYs = new int[partCount];
        this.partAlphas = new int[partCount];
        this.boundsA = new Rect();
        this.boundsB = new Rect();
        this.boundsC = new Rect();
        this.hasBounds = false;
    }
}

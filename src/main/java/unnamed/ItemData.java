package unnamed;

/**
 * Plain data holder for one entry. All fields are public and have no defaults.
 */
public class ItemData
{
    public short layer;     // 层级
    public String text;     // 文本内容
    public String label;    // 标签
    public String[] items; // 子项
    public byte flags;      // 标志位

    public ItemData()
    {
    }
}

package unnamed;

/**
 * Plain data holder for one entry. All fields are public and have no defaults.
 */
public class ItemData
{
    public short kind;     // 种类
    public String action;     // 动作文件
    public String label;    // 标签
    public String[] imageFiles; // 图片文件
    public byte actorType;      // 类型

    public ItemData()
    {
    }
}

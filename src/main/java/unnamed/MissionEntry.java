package unnamed;

/**
 * Plain data holder for one mission: id, title and description.
 */
public class MissionEntry 
{
    public short id;
    public String description;
    public String name;
}

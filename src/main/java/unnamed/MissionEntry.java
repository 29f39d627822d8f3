package unnamed;

/**
 * Plain data holder for one mission: id, name and description.
 */
public class MissionEntry 
{
    public short id;
    public String description;
    public String name;
}

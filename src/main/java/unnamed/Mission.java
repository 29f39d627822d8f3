package unnamed;

import game.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Mission table read from /mission.tbd; the current mission is chosen by index.
 */
public class Mission {

  public MissionEntry[] missions;
  /**
   * Minus one means no mission is selected; the getters then return null.
   */
  public static short index = -1;

  public static Mission instance;

  public static Mission getInstance() {
    if (instance == null) {
      init();
    }
    return instance;
  }

  /**
   * Load runs right after construction, so getInstance always hands back a filled table unless
   * reading fails.
   */
  private static void init() {
    instance = new Mission();
    instance.load();
 

  }

  public void setIndex(short mission) {
    index = mission;
  }

  public String getDescription() {
    if (index < 0 || index >= missions.length) {
      return null;
    }
    return missions[index].description;
  }

  public String getName() {
    if (index < 0 || index >= missions.length) {
      return null;
    }
    return missions[index].name;
  }


  /**
   * Record layout: an int count, then per entry a short id, the name and the description. On an
   * IOException the array stays partly filled, with null entries left after the failure point.
   */
  private void load() {
    DataInputStream dis = new DataInputStream(GameMidlet.instance.getClass().
        getResourceAsStream("/mission.tbd"));
    try {
      int count = dis.readInt();
      missions = new MissionEntry[count];
      for (int i = 0; i < count; i++) {
        MissionEntry entry = new MissionEntry();
        entry.id = dis.readShort();
        entry.name = dis.readUTF();
        entry.description = dis.readUTF();
        missions[i] = entry;
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        dis.close();
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }

  }


}

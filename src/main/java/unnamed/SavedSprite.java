/*
 * Actor that moves in its facing direction while appliedState is 1, and saves or restores the
 * camera origin, its facing and its anchor. The constructor finds the enemy definition whose kind
 * matches the item and derives hit points from it. save writes two ints, a byte and two ints (17
 * bytes), and load must read them back in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SavedSprite extends Actor {

    /**
     * Five slots, each starting at -1.
     */
    public short[] slotIds = {-1, -1, -1,-1,-1};
    public short[] tempFlags = new short[3];
    public short[] counters = new short[4];

    public SavedSprite(ItemData item, int x, int y) {
        super(-1, item, x, y, (byte) 5);

        EnemyDef found = null;
        // Takes the first enemy definition whose kind matches the item's kind.
        for (int i = 0; i < GameController.enemyDefs.length; ++i) {
            if (GameController.enemyDefs[i].kind == item.kind) {
                found = GameController.enemyDefs[i];
                break;
            }
        }
        if (found == null) {
            // An unknown kind is only logged; enemyDef stays null and getMaxHp will fail
            // on it.
            try {
                throw new Exception("No Such SortID: " + item.kind);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setSpeed(5);
        // Assigned before resetHp, which reads max hit points through getMaxHp.
        enemyDef = found;
        resetHp();
    }

    public void resetHp() {
        maxHp = getMaxHp();
        hp = maxHp;
    }

    /**
     * Always reports active, so callers never hold it back on this check.
     */
    public boolean isActive() {
        return true;
    }

    public void update() {
        int frame = nextFrame();
        updateState(frame);

        switch (appliedState) {

            case 0:
                onIdle(frame);
                break;

            case 1:
                moveByFacing(frame);
                break;
        }
    }

    /**
     * Empty idle hook; subclasses may override it.
     */
    public void onIdle(int frame) {
    }

    private void moveByFacing(int frame) {
        // Facings other than 4 to 7 leave the actor in place.
        switch (direction) {
            case 4:
                moveOrTurn(0, -speed);
                break;
            case 5:
                moveOrTurn(0, speed);
                break;
            case 6:
                moveOrTurn(-speed, 0);
                break;
            case 7:
                moveOrTurn(speed, 0);
                break;
        }
    }


    public void save(DataOutputStream dos){
        // Errors are printed and swallowed, so a failed write can leave a partial record.
        try{
            dos.writeInt(MapManager.cameraX);
            dos.writeInt(MapManager.cameraY);
            dos.writeByte(direction);
            dos.writeInt(anchorX);
            dos.writeInt(anchorY);

            System.out.println("保存地图X:"+MapManager.cameraX);
            System.out.println("保存地图Y:"+MapManager.cameraY);
            System.out.println("保存玩家方向:"+direction);
            System.out.println("保存玩家坐标X:"+anchorX);
            System.out.println("保存坐标Y:"+anchorY);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void load(DataInputStream dis) {
        try{
            // The read order must match save exactly; a mismatch shifts every later field.
            MapManager.cameraX=dis.readInt();
            MapManager.cameraY=dis.readInt();
            setDirection(dis.readByte());
            anchorX=dis.readInt();
            anchorY=dis.readInt();

                System.out.println("读取地图X:"+MapManager.cameraX);
                System.out.println("读取地图Y:"+MapManager.cameraY);
                System.out.println("读取玩家方向:"+direction);
                System.out.println("读取玩家坐标X:"+anchorX);
                System.out.println("读取玩家坐标Y:"+anchorY);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

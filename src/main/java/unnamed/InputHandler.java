package unnamed;

/**
 * Holds key and pointer events until update() forwards them to MenuPanel. Fields shared with
 * the event callers are changed under this object's lock.
 */
public class InputHandler
{
    static GameController audio;
    private static InputHandler instance;
    public static Bounds2[] queue;
    public static int queueSize;
    public static Bounds2[] slots;
    private final int KIND_PRESS = 1;
    private final int KIND_RELEASE = 2;
    private int pendingKind = 0;
    public static int pendingX = -1;
    public static int pendingY = -1;
    private static int heldKey = 0;
    private int heldValue = 0;

    public static void initialize()
    {
        instance = new InputHandler();
        audio = GameController.getInstance();
        initSlots();
    }
    public static InputHandler getInstance()
    {
        if (instance == null)
        {
            initialize();
        }
        return instance;
    }

    public static void initSlots()
    {
        queue = new Bounds2[4];
        slots = new Bounds2[4];
        for (int i = 0; i < 4; i++)
        {
            slots[i] = new Bounds2();
            queue[i] = new Bounds2();
        }
    }

    /**
     * Order matters: queued events move into slots, slots advance, then the held key and pointer
     * events are dispatched. A consuming is*Key call made before this clears the key, so it is not
     * dispatched.
     */
    public void update()
    {
        synchronized (this)
        {
            for (int i = 0; i < queueSize; i++)
            {
                Bounds2 mc0 = queue[i];
                // offsetX carries the key code and offsetY the event kind: 1 press, 2 release.
                mc0.offsetX = KeyMapper.map(mc0.offsetX);
                switch (mc0.offsetY)
                {
                case 1:
                    enqueueKey(mc0.offsetX);
                    break;
                case 2:
                    cancelKey(mc0.offsetX);
                    break;
                }
            }
            // The queue is emptied on every update; its entries stay allocated for reuse.
            queueSize = 0;
        }
        for (int i = 0; i < 4; i++)
        {
            Bounds2 mc = slots[i];
            // Slot states: 0 free, 3 held (size counts the updates it stays held), 4 released,
            // which is freed in this same pass.
            switch (mc.offsetY)
            {
            case 3:
                tickTimedSlot(mc);
                mc.size++;
                break;
            case 4:
                tickHeldSlot(mc);
                mc.offsetY = 0;
                compactQueue();
                break;
            }
        }
        // Dispatching and clearing under the lock keeps an event stored meanwhile from being lost.
        synchronized (this)
        {
            dispatchHeldKey();
            dispatchPendingCall();
        }
    }
    /**
     * Each free slot is swapped with the one after it, moving freed slots toward the end.
     */
    private void compactQueue()
    {
        for (int j = 0; j < 4; j++)
        {
            if (slots[j].offsetY == 0)
            {
                slots[j].offsetX = 0;
                slots[j].size = 0;
                Bounds2 pVar = null;
                int k = j + 1;
                if (k < 4)
                {
                    Bounds2 pVar2 = slots[j];
                    slots[j] = slots[k];
                    slots[k] = pVar2;
                    pVar2 = null;
                }
            }
        }
    }
    public void press(int keyCode)
    {
        synchronized (this)
        {
            // Overwrites any undelivered event, so only one key event is kept between updates.
            heldKey = 1;
            heldValue = KeyMapper.map(keyCode);
        }
    }
    public void release(int keyCode)
    {
        synchronized (this)
        {
            heldKey = 2;
            heldValue = KeyMapper.map(keyCode);
        }
    }
    /**
     * Takes the first free slot for the key, then clears later slots already holding the same key,
     * so it is tracked once.
     */
    private void enqueueKey(int offsetX)
    {
        boolean pressed = false;
        for (int i = 0; i < 4; i++)
        {
            Bounds2 mc = slots[i];
            if (mc.offsetY == 0 && !pressed)
            {
                mc.offsetX = offsetX;
                mc.offsetY = 3;
                mc.size = 0;
                pressed = true;
            }
            else if (pressed && mc.offsetX == offsetX && mc.offsetY != 0)
            {
                mc.offsetY = 0;
                mc.offsetX = 0;
                mc.size = 0;
            }
        }
    }
    /**
     * Marks the first active slot holding this key as released; the next update frees it.
     */
    private void cancelKey(int offsetX)
    {
        boolean cancelled = false;
        for (int i = 0; i < 4; i++)
        {
            Bounds2 mc = slots[i];
            if (mc.offsetY != 0 && mc.offsetX == offsetX)
            {
                mc.offsetY = 4;
                return;
            }
        }
    }
    /**
     * Each is*Key check is true only while a key event is pending and val is one of its mapped
     * codes. With consume set it clears the event so dispatchHeldKey will not forward it.
     */
    public static boolean isSelectKey(int val, boolean consume)
    {
        if (heldKey != 0 && (val == 8 || val == 21))
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isStarKey(int val, boolean consume)
    {
        if (heldKey != 0 && val == 10)
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isUpKey(int val, boolean consume)
    {
        if (heldKey != 0 && (val == 2 || val == 20))
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isDownKey(int val, boolean consume)
    {
        if (heldKey != 0 && (val == 4 || val == 22))
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isRightKey(int val, boolean consume)
    {
        if (heldKey != 0 && (val == 6 || val == 23))
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isFireKey(int keyVal, boolean clear)
    {
        if (heldKey != 0 && (keyVal == 5 || keyVal == 24))
        {
            if (clear)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isSoftLeftKey(int val, boolean consume)
    {
        if (heldKey != 0 && val == 25)
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }
    public static boolean isSoftRightKey(int val, boolean consume)
    {
        if (heldKey != 0 && val == 26)
        {
            if (consume)
                heldKey = 0;
            return true;
        }
        return false;
    }

    private void tickTimedSlot(Bounds2 mc)
    {
    }
    private void tickHeldSlot(Bounds2 mc)
    {
    }
    private void dispatchHeldKey()
    {
        // heldKey is 1 for press, 2 for release, 0 for none. Only the last event since the
        // previous update is dispatched, then cleared.
        switch (heldKey)
        {
        case 1:
            MenuPanel.getInstance().pressKey(heldValue);
        	heldKey = 0;
            break;
        case 2:
            MenuPanel.getInstance().releaseKey(heldValue);
        	heldKey = 0;
            break;
        }
    }
    private void dispatchPendingCall()
    {
        // pendingKind takes the KIND_PRESS and KIND_RELEASE values; 0 means nothing pending.
        switch (pendingKind)
        {
        case 1:
            MenuPanel.getInstance().handlePointer(pendingX, pendingY);
            pendingKind = 0;
            break;
        case 2:
            MenuPanel.getInstance().releasePointer(pendingX, pendingY);
            pendingKind = 0;
            break;
        }
    }

    /**
     * A later call before update overwrites the coordinates, so only the last press is delivered.
     */
    public void scheduleCall(int x, int y)
    {
        synchronized (this)
        {
            pendingKind = 1;
            pendingX = x;
            pendingY = y;
        }
    }
    public void clearPending(int x, int y)
    {
        synchronized (this)
        {
            pendingKind = 2;
            pendingX = -1;
            pendingY = -1;
        }
    }
}

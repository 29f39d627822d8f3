/*
 * Buffers input reported by event callbacks and replays it when the game loop calls update. press,
 * release, pressPointer and releasePointer only record the latest event of each kind, so earlier
 * ones since the last update are overwritten. update first turns the first queueSize entries of
 * queue into four key slots and advances held and released slots, then forwards the one pending
 * key event and pointer event to MenuPanel. The static is*Key checks let other code test or
 * consume the pending key event before update forwards it. getInstance builds the singleton, the
 * GameController reference and the slot arrays on first use.
 */
package unnamed;

/**
 * Holds key and pointer events until update() forwards them to MenuPanel. Fields shared with
 * the event callers are changed under this object's lock.
 */
public class InputHandler
{
    static GameController game;
    private static InputHandler instance;
    /**
     * update reads the first queueSize entries and then resets queueSize to 0, so queueSize must
     * stay at most 4.
     */
    public static Bounds2[] queue;
    public static int queueSize;
    /**
     * Four reusable key slots; a key occupies one from press until the update after its release.
     */
    public static Bounds2[] slots;
    private final int KIND_PRESS = 1;
    private final int KIND_RELEASE = 2;
    /**
     * Pointer event kind, 1 press, 2 release, 0 none; kept apart from the key event so one of each
     * can wait at once.
     */
    private int pendingKind = 0;
    /**
     * -1 means no position: releasePointer sets both to -1, so MenuPanel.releasePointer receives
     * (-1, -1).
     */
    public static int pendingX = -1;
    public static int pendingY = -1;
    /**
     * Static so the static is*Key checks can read and clear it.
     */
    private static int pendingKeyKind = 0;
    private int pendingKeyCode = 0;

    /**
     * Each call replaces the singleton and fresh slot arrays, dropping any held keys.
     */
    public static void initialize()
    {
        instance = new InputHandler();
        game = GameController.getInstance();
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

    /**
     * Fills both arrays with four separate Bounds2 objects, so queue and slots never share an
     * entry.
     */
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

    public void update()
    {
        synchronized (this)
        {
            // Example: a queue of press A then release A puts A in a free slot as held (3), then
            // marks it released (4). The slot pass below then frees it in the same update.
            for (int i = 0; i < queueSize; i++)
            {
                Bounds2 event = queue[i];
                // keyCode carries the key code and state the event kind: 1 press, 2 release.
                event.keyCode = KeyMapper.map(event.keyCode);
                switch (event.state)
                {
                case KIND_PRESS:
                    enqueueKey(event.keyCode);
                    break;
                case KIND_RELEASE:
                    cancelKey(event.keyCode);
                    break;
                }
            }
            queueSize = 0;
        }
        // Runs outside the lock because only update touches slots.
        for (int i = 0; i < 4; i++)
        {
            Bounds2 slot = slots[i];
            // Slot states: 0 free, 3 held (heldTicks counts the updates it stays held), 4 released,
            // which is freed in this same pass.
            switch (slot.state)
            {
            case 3:
                tickHeldSlot(slot);
                slot.heldTicks++;
                break;
            case 4:
                tickReleasedSlot(slot);
                slot.state = 0;
                compactSlots();
                break;
            }
        }
        // Dispatching and clearing under the lock keeps an event stored meanwhile from being lost.
        synchronized (this)
        {
            dispatchKey();
            dispatchPointer();
        }
    }
    /**
     * Clears free slots and swaps each with its successor. Example: states [0,3,3,0] become
     * [3,0,3,0], then [3,3,0,0], so a single free slot moves to the end.
     */
    private void compactSlots()
    {
        for (int j = 0; j < 4; j++)
        {
            if (slots[j].state == 0)
            {
                slots[j].keyCode = 0;
                slots[j].heldTicks = 0;
                int k = j + 1;
                if (k < 4)
                {
                    Bounds2 freed = slots[j];
                    slots[j] = slots[k];
                    slots[k] = freed;
                }
            }
        }
    }
    /**
     * Overwrites any key event not yet dispatched; two presses before an update forward only the
     * second. The code is mapped here through KeyMapper.map.
     */
    public void press(int keyCode)
    {
        synchronized (this)
        {
            pendingKeyKind = KIND_PRESS;
            pendingKeyCode = KeyMapper.map(keyCode);
        }
    }
    public void release(int keyCode)
    {
        synchronized (this)
        {
            pendingKeyKind = KIND_RELEASE;
            pendingKeyCode = KeyMapper.map(keyCode);
        }
    }
    /**
     * Claims the first free slot. After that, only later active slots holding the same key are
     * cleared, so a copy before the claimed slot stays. If all four slots are taken, the press is
     * dropped.
     */
    private void enqueueKey(int keyCode)
    {
        boolean pressed = false;
        for (int i = 0; i < 4; i++)
        {
            Bounds2 slot = slots[i];
            if (slot.state == 0 && !pressed)
            {
                slot.keyCode = keyCode;
                slot.state = 3;
                slot.heldTicks = 0;
                pressed = true;
            }
            else if (pressed && slot.keyCode == keyCode && slot.state != 0)
            {
                slot.state = 0;
                slot.keyCode = 0;
                slot.heldTicks = 0;
            }
        }
    }
    /**
     * Marks only the first active slot with this key as released; with no match nothing changes.
     */
    private void cancelKey(int keyCode)
    {
        for (int i = 0; i < 4; i++)
        {
            Bounds2 slot = slots[i];
            if (slot.state != 0 && slot.keyCode == keyCode)
            {
                slot.state = 4;
                return;
            }
        }
    }
    /**
     * Each is*Key check is true only while a key event is pending and val is one of its mapped
     * codes. With consume set it clears the event so dispatchKey will not forward it.
     */
    public static boolean isDownKey(int val, boolean consume)
    {
        // Example: with a press pending, isDownKey(8, true) returns true and sets pendingKeyKind
        // to 0, so the next dispatchKey sends nothing to MenuPanel.
        if (pendingKeyKind != 0 && (val == 8 || val == 21))
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isZeroKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && val == 10)
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isUpKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && (val == 2 || val == 20))
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isLeftKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && (val == 4 || val == 22))
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isRightKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && (val == 6 || val == 23))
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isFireKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && (val == 5 || val == 24))
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isSoftLeftKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && val == 25)
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }
    public static boolean isSoftRightKey(int val, boolean consume)
    {
        if (pendingKeyKind != 0 && val == 26)
        {
            if (consume)
                pendingKeyKind = 0;
            return true;
        }
        return false;
    }

    private void tickHeldSlot(Bounds2 slot)
    {
    }
    private void tickReleasedSlot(Bounds2 slot)
    {
    }
    private void dispatchKey()
    {
        // pendingKeyKind is 1 for press, 2 for release, 0 for none. Only the last event since the
        // previous update is dispatched, then cleared.
        switch (pendingKeyKind)
        {
        case KIND_PRESS:
            MenuPanel.getInstance().pressKey(pendingKeyCode);
        	pendingKeyKind = 0;
            break;
        case KIND_RELEASE:
            MenuPanel.getInstance().releaseKey(pendingKeyCode);
        	pendingKeyKind = 0;
            break;
        }
    }
    private void dispatchPointer()
    {
        // pendingX and pendingY are read before pendingKind is cleared, while the lock is still
        // held.
        switch (pendingKind)
        {
        case KIND_PRESS:
            MenuPanel.getInstance().handlePointer(pendingX, pendingY);
            pendingKind = 0;
            break;
        case KIND_RELEASE:
            MenuPanel.getInstance().releasePointer(pendingX, pendingY);
            pendingKind = 0;
            break;
        }
    }

    /**
     * Overwrites any pointer event not yet dispatched; only the last press or release reaches
     * MenuPanel.
     */
    public void pressPointer(int x, int y)
    {
        synchronized (this)
        {
            pendingKind = KIND_PRESS;
            pendingX = x;
            pendingY = y;
        }
    }
    /**
     * The release position is discarded: the coordinates are reset to -1 rather than set to x and
     * y.
     */
    public void releasePointer(int x, int y)
    {
        synchronized (this)
        {
            pendingKind = KIND_RELEASE;
            pendingX = -1;
            pendingY = -1;
        }
    }
}

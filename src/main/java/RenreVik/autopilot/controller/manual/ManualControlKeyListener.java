/*
 * Tracks which keys are down, in a concurrent set that key events change and the manual controller
 * reads every frame.
 */
package RenreVik.autopilot.controller.manual;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the key codes of the keys that are held: pressed and not yet released. Written on the
 * Swing thread, read on the autopilot's.
 */
public class ManualControlKeyListener implements KeyListener {

    /**
     * A concurrent set, so one thread can iterate it while events add or remove on another without
     * an exception. Repeated press events for a key that is already held add nothing new.
     */
    private final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();

    /**
     * @return the key codes of the keys held now
     */
    public Set<Integer> getHeldKeys() {
        // Returns the live set, not a copy, so callers see later presses and releases.
        return heldKeys;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        heldKeys.add(e.getKeyCode());
    }

    @Override
    public void keyReleased(KeyEvent e) {
        heldKeys.remove(e.getKeyCode());
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }
}

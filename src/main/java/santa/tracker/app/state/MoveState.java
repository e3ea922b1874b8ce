/*
 * A process-wide holder that MoveStats.refresh overwrites on every tick; its fields are plain,
 * unsynchronized ints.
 */
package santa.tracker.app.state;

/**
 * Santa's current move (an action index) and region index (-1 is the North Pole), as the screens
 * read them.
 */
public class MoveState {

    public static MoveState instance;

    public int moveCount;
    public int regionIndex = -1;

    public static synchronized MoveState getInstance() {
        if (instance == null) {
            instance = new MoveState();
        }
        return instance;
    }
}

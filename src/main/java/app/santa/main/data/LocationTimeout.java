/*
 * A self-rescheduling tick: each run calls MoveStats.refresh and posts itself again PERIOD ms
 * later, so ticking continues until MoveStats.pause removes it from the handler.
 */
package app.santa.main.data;

import santa.tracker.app.state.MoveStats;

/**
 * The tick of MoveStats: refreshes Santa's figures and posts itself again on the stats' handler.
 */
public class LocationTimeout implements Runnable {

    public static final long PERIOD = 1000;

    public MoveStats moveStats;

    public LocationTimeout(MoveStats moveStats) {
        this.moveStats = moveStats;
    }

    @Override
    public void run() {
        moveStats.refresh();
        moveStats.handler.postDelayed(this, PERIOD);
    }
}

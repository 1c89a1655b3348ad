package com.SoldeLor.nl100.bluetooth;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watchdog around a blocking Bluetooth connect: onStart arms it, onStop disarms it, and if it is
 * still armed after the wait time the given task runs once on the timer's thread.
 */
public class ConnectWaitTimer {
    /**
     * Wait time for one connect attempt, in ms.
     */
    private static final long WAIT_TIME = 10 * 1000;

    private Timer mTimer;

    public ConnectWaitTimer() {
    }

    /**
     * Arms the watchdog; an earlier one that is still armed is dropped.
     */
    public synchronized void onStart(final Runnable onExpire) {
        onStop();
        final Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (ConnectWaitTimer.this) {
                    // Stopped or re-armed meanwhile: this run is stale.
                    if (mTimer != timer) {
                        return;
                    }
                    mTimer.cancel();
                    mTimer = null;
                }
                if (onExpire != null) {
                    onExpire.run();
                }
            }
        }, WAIT_TIME);
    }

    public synchronized void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}

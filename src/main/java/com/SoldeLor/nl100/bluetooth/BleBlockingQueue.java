package com.SoldeLor.nl100.bluetooth;

import com.SoldeLor.nl100.bean.CommData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receive queue of the BLE links: the notification callback puts each reassembled VCI frame (or
 * the empty timeout packet) here, and the reader takes it.
 */
public class BleBlockingQueue {
    private final LinkedBlockingQueue<CommData> mQueue;

    /**
     * @param capacity most packets held at once; 0 or less means no limit
     */
    public BleBlockingQueue(int capacity) {
        mQueue = capacity > 0 ? new LinkedBlockingQueue<CommData>(capacity)
                : new LinkedBlockingQueue<CommData>();
    }

    /**
     * Waits for room when the queue is full.
     */
    public void put(CommData data) throws InterruptedException {
        mQueue.put(data);
    }

    /**
     * Waits as long as it takes for the next packet.
     */
    public CommData take() throws InterruptedException {
        return mQueue.take();
    }

    /**
     * Waits up to delayMs for the next packet; null when none came in time.
     */
    public CommData take(int delayMs) throws InterruptedException {
        return mQueue.poll(delayMs, TimeUnit.MILLISECONDS);
    }

    public void clear() {
        mQueue.clear();
    }
}

package com.valneria.apm.stepevent;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Holder shared between the producers and the processing thread. Every access is synchronized on
 * the instance.
 */
public class StepInfoQueue {
    public StepInfoQueue() {
    }

    /**
     * A null entry is refused and reported as false.
     */
    public boolean pushStepInfo(StepInfo stepInfo) {
        if (stepInfo == null) {
            return false;
        }

        synchronized (this) {
            mStepInfoQueue.add(stepInfo);
        }

        return true;
    }

    public StepInfo consumeStepEvent() {
        synchronized (this) {
            if (mStepInfoQueue.isEmpty()) {
                return null;
            } else {
                // Items are taken from the end opposite to the one add() fills, so the oldest
                // event is consumed first.
                return mStepInfoQueue.removeFirst();
            }
        }
    }

    private Deque<StepInfo> mStepInfoQueue = new LinkedList<StepInfo>();
}

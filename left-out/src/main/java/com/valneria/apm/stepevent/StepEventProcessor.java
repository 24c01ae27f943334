/*
 * Runs a background loop that drains queued step events, tags each with network type and session
 * ids, and hands it to the native layer for sending. startProcess spawns the thread that runs run;
 * each pass takes one permit from the shared semaphore, then pulls the oldest event from the
 * shared queue. Events flagged as linked are not sent: they only record their category, so that
 * later events of the same category carry the universal session id as their linked id.
 */
package com.valneria.apm.stepevent;

import android.content.Context;

import com.valneria.apm.apm.NetworkUtil;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.SessionState;
import com.valneria.apm.utils.TApmLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable {
    //Processing Thread Constructor
    public StepEventProcessor(StepInfoQueue stepEventQueue, Semaphore processSemaphore, Context context, SessionState gameSessionState) {
        mContext = context;
        mProcessSemaphore = processSemaphore;
        mStepEventQueue = stepEventQueue;
        mSessionState = gameSessionState;
    }

    //Start Process Thread
    public void startProcess() {
        // Each call starts a new thread over this same object, so two calls would give two loops
        // sharing the queue and the link map.
        Thread processThread = new Thread(this);
        processThread.setName("APM-StepEvent Processing Thread");
        processThread.start();
    }

    //Thread
    @Override
    public void run() {
        //Processing Data
        while (true)
        {
            //Lock
            try {
                // Blocks until a permit is free; one permit is used per pass whether or not the
                // queue holds an event.
                mProcessSemaphore.acquire();
            } catch (InterruptedException ex) {
                TApmLogger.e("Semaphone acquire failed");
                // An interrupt while waiting ends the loop and with it the thread.
                break;
            }

            //Consume StepEvent
            StepInfo stepInfo = mStepEventQueue.consumeStepEvent();

            if (stepInfo == null)
            {
                // An empty queue spends the permit and goes back to waiting.
                continue;
            }

            //check link session
            if (stepInfo.isLinked == true) {
                TApmLogger.i("Link session: " + stepInfo.eventCategory);
                if (stepInfo.eventCategory != null) {
                    if (!mLinkSessionMap.containsKey(stepInfo.eventCategory)) {
                        // A null category is never recorded, so its events are never treated as
                        // linked.
                        mLinkSessionMap.put(stepInfo.eventCategory, true);
                    }
                }
                continue;
            }

            //Fill StepEvent
            fillStepEvent(stepInfo, mLinkSessionMap.containsKey(stepInfo.eventCategory));

            //Process StepEvent
            try {
                TApmNativeHelper.packetAndSendByTDM(stepInfo.eventCategory, stepInfo.stepId, stepInfo.stepStatus, stepInfo.stepCode, stepInfo.stepMsg,
                        stepInfo.networkType, stepInfo.stepTime, (int)stepInfo.stepSpanTime, stepInfo.stepRandom, stepInfo.sessionId, stepInfo.uniqueSessionId, stepInfo.linkedSessionId, stepInfo.extDefinedKey);
            } catch (Exception e) {
                // A failed send is logged and the event dropped; the loop goes on with the next
                // one.
                TApmLogger.e("StepEvent error: " + e.getMessage());
            }
        }
    }

    //Fill Basic Members
    private void fillStepEvent(StepInfo stepInfo, boolean isLinked) {
        //network type
        if (mContext != null) {
            // The left element of the network-state pair is used as the network type code; with no
            // context the code falls back to 0.
            stepInfo.networkType = (Integer) NetworkUtil.getNetworkState(mContext).getLeft();
        } else
            stepInfo.networkType = 0;

        //session id
        stepInfo.sessionId = mSessionState.getSessionId();
        stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId();
        if (isLinked) {
            TApmLogger.i("Linked Session");
            stepInfo.linkedSessionId = mSessionState.getUniversalSessionId();
            stepInfo.isLinked = true;
        }
    }

    private Map<String, Boolean> mLinkSessionMap = new HashMap<String, Boolean>();
    private Context mContext = null;
    private Semaphore mProcessSemaphore;
    private SessionState mSessionState;
    private StepInfoQueue mStepEventQueue;
}

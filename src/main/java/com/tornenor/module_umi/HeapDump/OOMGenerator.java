/*
 * Exhausts the heap on purpose, to drive an OutOfMemoryError through the app's crash path.
 * triggerOOM keeps adding lists of 100,000 strings to a static list every 50 ms for up to 60
 * seconds. When it runs out of memory it rethrows a new OutOfMemoryError. start_oom runs this on a
 * new thread after a 60-second delay, so the error reaches the default uncaught exception handler.
 * safeTriggerOOM swallows the error, and triggerOOMWithCallback reports each phase to a callback.
 */
package com.tornenor.module_umi.HeapDump;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OOMGenerator {

    private static final String TAG = "HeapDump";
    /**
     * The list is static, so every allocated list stays reachable across calls and cannot be
     * collected. Nothing in this class clears it.
     */
    static List<List<String>> memoryHog = new ArrayList<>();

    //方案一：定时器模拟
    public static void start_oom() {
        // triggerOOM is not wrapped in a try here, so its OutOfMemoryError ends this thread as an
        // uncaught exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                triggerOOM();
            }
        }).start();
    }

    //方案二：循环内存分配
    public static void triggerOOM() {
        long startTime = System.currentTimeMillis();
        Random random = new Random();

        try {
            // The loop is bounded in time, so if the heap holds out for 60 seconds the method
            // returns normally without any error.
            while (System.currentTimeMillis() - startTime < 60000) {
                List<String> largeList = new ArrayList<>(100000);
                for (int i = 0; i < 100000; i++) {
                    // Each concatenation creates a new String object, so every entry adds to heap
                    // usage.
                    largeList.add("OOM-Simulation-Data-Chunk-" + random.nextInt(1000000));
                }
                memoryHog.add(largeList);

                long currentMemory = Runtime.getRuntime().totalMemory() / (1024 * 1024);
                long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
                new StringBuilder()
                        .append("Allocated: ").append(currentMemory)
                        .append("MB / Max heap: ").append(maxMemory).append("MB");

                Thread.sleep(50);
            }
        } catch (OutOfMemoryError e) {
            // The caught error is replaced by a new one with a fixed message, so the stack trace
            // of the original allocation failure is not carried forward.
            long endTime = System.currentTimeMillis();
            new StringBuilder()
                    .append("OOM triggered successfully! Time taken: ")
                    .append(endTime - startTime)
                    .append(" ms");
            throw new OutOfMemoryError("Manually triggered OOM simulation succeeded");
        } catch (InterruptedException e) {
            // The interrupt status is restored and the method returns without an error.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            new StringBuilder()
                    .append("Exception during simulation: ")
                    .append(e.getMessage());
        }
    }

    /**
     * Both OutOfMemoryError and other exceptions are swallowed here, while memoryHog keeps holding
     * the allocated data afterwards.
     */
    public static void safeTriggerOOM() {
        try {
            triggerOOM();
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            new StringBuilder()
                    .append("Other exception: ")
                    .append(e.getMessage());
        }
    }

    public interface OOMCallback {
        void onOOMStart();

        void onOOMSuccess();

        void onOOMError(OutOfMemoryError error);

        void onException(Exception e);

        void onFinish();
    }

    /**
     * With a null callback this falls back to safeTriggerOOM and reports nothing. Otherwise
     * onOOMSuccess runs whenever triggerOOM returns normally, onOOMError runs when it throws, and
     * onFinish runs in every case.
     */
    public static void triggerOOMWithCallback(final OOMCallback callback) {
        if (callback == null) {
            safeTriggerOOM();
            return;
        }

        try {

            callback.onOOMStart();

            triggerOOM();

            callback.onOOMSuccess();

        } catch (OutOfMemoryError e) {

            callback.onOOMError(e);
        } catch (Exception e) {

            callback.onException(e);
        } finally {

            callback.onFinish();
        }
    }

    /**
     * Every method has an empty or local-only body, so subclasses override just the phases they
     * need.
     */
    public static class SimpleOOMCallback implements OOMCallback {
        @Override
        public void onOOMStart() {
        }

        @Override
        public void onOOMSuccess() {
        }

        @Override
        public void onOOMError(OutOfMemoryError error) {
            new StringBuilder()
                    .append("OOM error callback: ")
                    .append(error.getMessage());
        }

        @Override
        public void onException(Exception e) {
            new StringBuilder()
                    .append("Exception callback: ")
                    .append(e.getMessage());
        }

        @Override
        public void onFinish() {
        }
    }
}

package com.fenvitix;

import com.fenvitix.core.interfaces.IActivityEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the game activity's results and its destruction to the WhatsApp plugins' handlers. */
public class WhatsAppLifeCycleObserver extends ActivityEventObserver {
    public static List<IActivityEventHandler> mActivityMessageQueue = new CopyOnWriteArrayList<IActivityEventHandler>();

    @Override
    Iterable<IActivityEventHandler> handlers() {
        return new ArrayList<>(mActivityMessageQueue);
    }
}

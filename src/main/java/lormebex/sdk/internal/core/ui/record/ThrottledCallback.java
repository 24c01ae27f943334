/*
 * Tick listener that sets the controller's active flag on every interval-th tick. For example, an
 * interval of 3 gives true on ticks 0, 3 and 6 and false on the ticks between.
 */
package lormebex.sdk.internal.core.ui.record;

import lormebex.sdk.internal.core.common.task.TickEvent;
import lormebex.sdk.internal.core.common.task.TickListener;

public class ThrottledCallback implements TickListener {

    /**
     * Must be non-zero, because onTick takes tickCount modulo this value.
     */
    public final int interval;
    public final RecordDialogController controller;

    public ThrottledCallback(RecordDialogController controller, int interval) {
        this.controller = controller;
        this.interval = interval;
    }

    @Override
    public boolean onTick(TickEvent event) {
        RecordDialogController.setActive(controller,
                (controller.tickCount % interval) == 0
        );
        controller.tickCount++;
        return true;
    }
}

/*
 * Casts any object to OutcomeReceiver, throwing ClassCastException for other types.
 */
package unnamed;

import android.os.OutcomeReceiver;

public final class OutcomeReceiverCasts {
    public static OutcomeReceiver asOutcomeReceiver(Object object) {
        return (OutcomeReceiver) object;
    }
}

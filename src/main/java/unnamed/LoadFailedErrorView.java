/*
 * Shows the given error view with LOAD_FAILED as the reason, the only reason this helper passes.
 */
package unnamed;

import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.webview.LoadErrorReason;

public final class LoadFailedErrorView {
    public static void showLoadFailed(IErrorView receiver) {
        receiver.show(LoadErrorReason.LOAD_FAILED);
    }
}

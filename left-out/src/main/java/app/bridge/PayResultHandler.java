/*
 * Handles what == 1 messages that carry a failed payment: arg1 is the order id, arg2 the result
 * code and obj the error text. It builds a response, hands it to the stored order's callback and
 * removes that order. It then reports the code and message through APPayManager.notifyResult, even
 * when no order is found.
 */
package app.bridge;

import android.os.Handler;
import android.os.Message;

import com.vallera.oversea.business.APPayManager;
import com.vallera.oversea.business.PayManagerHolder;
import com.vallera.oversea.business.pay.CTIOrder;
import com.vallera.oversea.business.pay.CTIResponse;

import app.log.LogHolder;

public final class PayResultHandler extends Handler {
    public PayResultHandler() {
    }

    @Override
    public final void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            APPayManager manager = PayManagerHolder.instance;
            int iCenOrderId = msg.arg1;
            int resultCode = msg.arg2;
            String error = (String)msg.obj;
            CTIResponse response = new CTIResponse(resultCode, "", error);
            LogHolder.info("APPayManager", "callBackError()");
            // A missing map and an unknown id both give a null order. Only the missing map is
            // logged, and neither case calls a callback.
            CTIOrder order = manager.orders != null ? (CTIOrder) manager.orders.get(iCenOrderId) : null;
            if (order == null) {
                if (manager.orders == null) {
                    LogHolder.e("APPayManager", "getOrder(): order is null !!!");
                }
            } else {
                response.setAppExtends(order.request.getExtra().getAppExtends());
                order.callBack.CentauriPayCallBack(response);

                if (manager.orders != null) {
                    manager.orders.delete(iCenOrderId);
                }
            }
            APPayManager.notifyResult(response.getResultCode(), response.getResultMsg());
        }

    }
}

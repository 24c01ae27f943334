// Stand-in for the INTL SDK core's push plugin interface (outside code, not in the tree).
package com.fenvitix.core.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;

public interface PushInterface {
    void registerPush(INTLBaseParams params, String appKey);

    void unregisterPush(INTLBaseParams params);

    void setTag(INTLBaseParams params, String tag);

    void deleteTag(INTLBaseParams params, String tag);

    void addLocalNotification(INTLBaseParams params, INTLLocalNotification notification);

    void clearLocalNotifications(INTLBaseParams params);
}

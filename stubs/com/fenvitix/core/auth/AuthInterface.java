// Stand-in for the INTL SDK core's login plugin interface (outside code, not in the tree).
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);

    int getAuthOverTime();
}

// Stand-in for the INTL SDK core's token refresh interface (outside code, not in the tree).
package com.fenvitix.core.auth;

public interface TokenRefreshInterface {
    boolean isAutoRefreshTokenEnabled(String seqID);
}

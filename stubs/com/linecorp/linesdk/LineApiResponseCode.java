// Stand-in for the LINE SDK's response codes (com.linecorp.linesdk; no registry serves the SDK).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}

// Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api; no registry serves the SDK).
package com.linecorp.linesdk.api;

public interface LineApiClient {
    void logout();
}

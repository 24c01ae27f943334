// Stand-in for the LINE SDK's login result (com.linecorp.linesdk.auth; no registry serves the SDK).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Carries a response code and a token; getLineCredential gives null whenever the token is null,
 * whatever the code.
 */
public class LineLoginResult {
    private final LineApiResponseCode code;
    private final String token;

    LineLoginResult(LineApiResponseCode code, String token) {
        this.code = code;
        this.token = token;
    }

    public LineApiResponseCode getResponseCode() {
        return code;
    }

    public LineCredential getLineCredential() {
        return token == null ? null : new LineCredential(token);
    }

    public static class LineCredential {
        private final String token;

        LineCredential(String token) {
            this.token = token;
        }

        public LineAccessToken getAccessToken() {
            return new LineAccessToken(token);
        }
    }

    public static class LineAccessToken {
        private final String token;

        LineAccessToken(String token) {
            this.token = token;
        }

        public String getTokenString() {
            return token;
        }
    }
}

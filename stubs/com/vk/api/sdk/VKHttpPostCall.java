// Stand-in for the VK SDK's upload call (com.vk.api.sdk; no registry serves the SDK).
package com.vk.api.sdk;

import android.net.Uri;

public class VKHttpPostCall {
    public final String url;

    VKHttpPostCall(String url) {
        this.url = url;
    }

    public static class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Ignores the file, unlike the VK SDK, which adds it to the upload.
         */
        public Builder args(String name, Uri file, String fileName) {
            return this;
        }

        public Builder timeout(long millis) {
            return this;
        }

        public Builder retryCount(int count) {
            return this;
        }

        public VKHttpPostCall build() {
            return new VKHttpPostCall(url);
        }
    }
}

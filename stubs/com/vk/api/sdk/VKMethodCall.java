// Stand-in for the VK SDK's method call (com.vk.api.sdk; no registry serves the SDK).
package com.vk.api.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKMethodCall {
    public final String method;
    public final String version;
    public final Map<String, String> args;

    VKMethodCall(Builder b) {
        method = b.method;
        version = b.version;
        args = b.args;
    }

    public static class Builder {
        private String method;
        private String version;
        private final Map<String, String> args = new LinkedHashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder args(String key, String value) {
            args.put(key, value);
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}

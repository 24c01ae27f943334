// Stand-in for the VK SDK's VKRequest (com.vk.api.sdk.requests; no registry serves the SDK): a method call whose
// JSON answer parse() turns into the result.
package com.vk.api.sdk.requests;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONObject;

public abstract class VKRequest<T> extends ApiCommand<T> {
    private final VKMethodCall.Builder call;

    public VKRequest(String method) {
        call = new VKMethodCall.Builder().method(method);
    }

    public void addParam(String name, String value) {
        call.args(name, value);
    }

    public void addParam(String name, int value) {
        call.args(name, String.valueOf(value));
    }

    public abstract T parse(JSONObject json) throws Exception;

    @Override
    public T onExecute(VKApiManager manager) throws Exception {
        return manager.execute(call.version(manager.getConfig().getVersion()).build(), response -> {
            try {
                return parse(new JSONObject(response));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

/*
 * WEG Web JS bridge, injected by InnerWebBridgeLoader into every page.
 * Page to native: WEGWebJSBridgeObject.invoke(JSON of {call_func, call_params, call_type, callbackId}),
 * call_type "call" (answered through handleNativeCallback) or "event" (no answer).
 * Native to page: handleNativeCallback({callbackId, succeed, message, data}) and
 * handleNativeEvent(name, data).
 */
(function () {
    if (window.wegWeb && window.wegWeb.__ready) {
        return;
    }
    var callbacks = {};
    var listeners = {};
    var nextId = 1;

    function invoke(func, params, type, callbackId) {
        window.WEGWebJSBridgeObject.invoke(JSON.stringify({
            call_func: func,
            call_params: params || {},
            call_type: type,
            callbackId: callbackId || ''
        }));
    }

    window.wegWeb = {
        __ready: true,
        /* Calls the @JSAPI method named method; resolves with its data, rejects with its message. */
        callNative: function (options) {
            var callbackId = 'cb_' + (nextId++);
            return new Promise(function (resolve, reject) {
                callbacks[callbackId] = {resolve: resolve, reject: reject};
                invoke(options.method, options.params, 'call', callbackId);
            });
        },
        /* Sends an event to native; there is no answer. */
        sendEvent: function (name, params) {
            invoke(name, params, 'event');
        },
        on: function (name, listener) {
            (listeners[name] = listeners[name] || []).push(listener);
        },
        off: function (name, listener) {
            listeners[name] = (listeners[name] || []).filter(function (l) {
                return listener && l !== listener;
            });
        },
        handleNativeCallback: function (message) {
            var callback = callbacks[message.callbackId];
            if (!callback) {
                return;
            }
            delete callbacks[message.callbackId];
            if (message.succeed) {
                callback.resolve(message.data);
            } else {
                callback.reject(new Error(message.message));
            }
        },
        handleNativeEvent: function (name, data) {
            (listeners[name] || []).slice().forEach(function (listener) {
                listener(data);
            });
        }
    };
    console.log('WEG Web JS Bridge is ready');
})();

// The page side of the galleon bridge: served for https://bridge.example/bridge/bridge_load and
// sent to native code through AndroidMessageProxy.handleIntercept(url, message).
(function (window) {
    if (window.galleon && window.galleon.__bridge__) {
        return;
    }
    var BASE = 'https://bridge.example/bridge/';
    var galleon = window.galleon = window.galleon || {};
    galleon.__bridge__ = true;

    function send(path, message) {
        return window.AndroidMessageProxy.handleIntercept(BASE + path, message);
    }

    // "method=...&keyName=...&valueData=...": native code splits on & and = and decodes nothing.
    function storage(method, key, value) {
        var message = 'method=' + method + '&keyName=' + (key || '');
        if (value !== undefined) {
            message += '&valueData=' + value;
        }
        return send('storage', message);
    }

    function navigator(handlerName, data) {
        var result = send('navigator', JSON.stringify({handlerName: handlerName, data: data || {}}));
        return result ? JSON.parse(result) : result;
    }

    galleon.storage = {
        set: function (key, value) { storage('set', key, value); },
        get: function (key) { return storage('get', key); },
        remove: function (key) { storage('remove', key); },
        getContext: function () { var c = storage('getContext'); return c ? JSON.parse(c) : {}; },
        setContext: function (context) { storage('setContext', '', JSON.stringify(context || {}).replace(/"/g, '%22')); }
    };

    galleon.navigator = {
        forward: function (url, context) { navigator('galleon.navigator.forward', {url: url, context: context}); },
        backward: function (backCount, param, context) {
            navigator('galleon.navigator.backward', {backCount: String(backCount || 1), param: param, context: context});
        },
        replace: function (url, context) { navigator('galleon.navigator.replace', {url: url, context: context}); },
        replaceState: function (url) { navigator('galleon.navigator.replaceState', {url: url}); },
        pushFlow: function () { navigator('galleon.navigator.pushFlow'); },
        popFlow: function (param, context) { navigator('galleon.navigator.popFlow', {param: param, context: context}); },
        getContext: function () { return navigator('galleon.navigator.getContext'); },
        setContext: function (context) { navigator('galleon.navigator.setContext', {context: context}); },
        getWebviewInfo: function () { return navigator('galleon.navigator.getWebviewInfo'); },
        anchorBack: function () { navigator('galleon.anchor.back'); }
    };

    // Calls a GARun service; with a callback the call waits for the service's IResult.
    galleon.run = function (moduleName, serviceName, methodName, params, callback) {
        var message = encodeURIComponent(JSON.stringify({
            moduleName: moduleName, serviceName: serviceName, methodName: methodName,
            params: params || [], isUseCallbackParam: typeof callback === 'function'
        }));
        var result = send('garun', message);
        result = result ? JSON.parse(result) : result;
        if (typeof callback === 'function') {
            callback(result);
        }
        return result;
    };
})(window);

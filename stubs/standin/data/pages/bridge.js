// The page side of the app's JS bridge. The app adds window.Life (AllJavaScriptInterface); a page
// calls Life.Name(JSON string, callbackId), and the app answers with
// NativeBridge.returnFromNative(callbackId, result). After ControleBack({isControle: true}) the
// app's back button calls App.TriggerBack() instead of closing the page.
var NativeBridge = {
    handlers: {},
    returnFromNative: function (callbackId, result) {
        var handler = NativeBridge.handlers[callbackId];
        if (handler) {
            handler(result);
        }
    }
};
var App = {
    TriggerBack: function () {
        Life.GoBack(JSON.stringify({}), 0);
    }
};
function show(id, text) {
    document.getElementById(id).textContent = text;
}

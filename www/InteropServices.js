// The page side of InteropServices: the native plugin calls fireEvent for each broadcast that it receives.
var cordova = require('cordova');

module.exports = {
    // Fires a document event named by the broadcast's action; event.intent is the parsed Intent, or null when none came.
    fireEvent: function (action, intentJson) {
        cordova.fireDocumentEvent(action, { intent: intentJson ? JSON.parse(intentJson) : null });
    }
};

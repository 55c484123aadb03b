/*
 * Stand-in for PhoneGap 1.x's phonegap.js, the page side of the web container: this project's own
 * small replacement, with only PhoneGap.exec, which the app's pages call.
 *
 * PhoneGap.exec(success, fail, service, action, args) hands service, action, JSON.stringify(args)
 * and a new callback id to the Java interface PhoneGapBridge (com.phonegap.DroidGap). When the
 * plugin has answered, DroidGap runs PhoneGap.callback(id, status, message): status OK (1) calls
 * success(message), NO_RESULT (0) calls nothing, any other status (INVALID_ACTION 2, ERROR 3)
 * calls fail(message). Once the page is loaded it fires "deviceready" on the document, as
 * PhoneGap 1.x did.
 */
var PhoneGap = {

	callbacks: {},
	callbackId: 0,

	exec: function(success, fail, service, action, args) {
		var id = service + PhoneGap.callbackId++;
		PhoneGap.callbacks[id] = { success: success, fail: fail };
		PhoneGapBridge.exec(service, action, JSON.stringify(args || []), id);
	},

	callback: function(id, status, message) {
		var callbacks = PhoneGap.callbacks[id];
		delete PhoneGap.callbacks[id];
		if (status == 1) {
			if (callbacks.success) callbacks.success(message);
		} else if (status != 0) {
			if (callbacks.fail) callbacks.fail(message);
		}
	}
};

document.addEventListener("DOMContentLoaded", function() {
	var e = document.createEvent("Events");
	e.initEvent("deviceready", false, false);
	document.dispatchEvent(e);
}, false);

/*
 * AMM.Core, the AMPlus platform script of the application screens: an AMPlus resource of the
 * server stand-in, listed in paths.xml, that the app saves as Data/core/lib/AMM.Core.js and links
 * from every screen it downloads (whose added script calls AMM.Core.init on deviceready).
 *
 * A screen is plain HTML: <body id="screen name">, each bound control with its id and a data-type
 * (text, textarea, label, combo, list, image), and a #message for errors. init() fills the
 * controls (PGGlobalPlugin LoadFields_) and binds the screen's action binding (GetActionBinding):
 * each action runs AMM.Core.methods[action](params, control) on its control's event.
 */
var AMM = window.AMM || {};

AMM.Core = {

	init: function () {
		AMM.Core.exec("PGGlobalPlugin", "PageLoaded", []);
		AMM.Core.exec("PGGlobalPlugin", "LoadFields_", [AMM.Core.screen(AMM.Core.controls())], AMM.Core.fill);
		AMM.Core.exec("PGGlobalPlugin", "GetActionBinding", [document.body.id], AMM.Core.bind);
	},

	exec: function (service, action, args, success) {
		PhoneGap.exec(success, AMM.Core.show, service, action, args);
	},

	show: function (message) {
		var element = document.getElementById("message");
		element.textContent = message || element.getAttribute("data-error");
	},

	/** A value of the plugins' JSON as an array: one item is an object, several an array. */
	list: function (value) {
		return value === undefined || value === "" ? [] : [].concat(value);
	},

	controls: function () {
		return Array.prototype.slice.call(document.querySelectorAll("[data-type]"));
	},

	/** The screen JSON of the controls, as the plugins read it. */
	screen: function (controls) {
		var screen = { id: document.body.id };
		controls.forEach(function (control) {
			var type = control.getAttribute("data-type");
			// What LoadFields_ gave the field (permission, validation, dataType) goes back with it.
			var field = Object.assign({}, control.field, { id: control.id });
			if (type == "combo") {
				field.data = Array.prototype.map.call(control.options, function (option) {
					return { label: option.text, value: option.value, selected: String(option.selected) };
				});
			} else if (type == "list") {
				field.data = control.items || [];
			} else if (type == "label") {
				field.data = control.textContent;
			} else if (type == "image") {
				field.data = control.getAttribute("data-path") || "";
			} else {
				field.data = control.value;
			}
			(screen[type] = screen[type] || []).push(field);
		});
		return JSON.stringify({ screen: screen });
	},

	/** Shows the fields of a screen JSON a plugin answered. */
	fill: function (json) {
		var screen = JSON.parse(json).screen;
		["text", "textarea", "label", "combo", "list", "image"].forEach(function (type) {
			AMM.Core.list(screen[type]).forEach(function (field) {
				var control = document.getElementById(field.id);
				if (control) {
					AMM.Core.set(control, type, field);
				}
			});
		});
	},

	set: function (control, type, field) {
		control.field = field;
		var data = field.data === undefined ? "" : field.data;
		if (type == "combo") {
			control.innerHTML = "";
			AMM.Core.list(data).forEach(function (item) {
				control.add(new Option(item.label, item.value, false, item.selected == "true"));
			});
		} else if (type == "list") {
			control.items = AMM.Core.list(data);
			control.innerHTML = "";
			control.items.forEach(function (item) {
				var line = document.createElement("li");
				line.textContent = Object.keys(item.fields).map(function (name) {
					return item.fields[name];
				}).join(" - ");
				control.appendChild(line);
			});
		} else if (type == "label") {
			control.textContent = data;
		} else if (type == "image") {
			control.setAttribute("data-path", data);
			control.src = data ? "file://" + data : "";
		} else {
			control.value = data;
		}
		if (field.validation) {
			control.required = field.validation.required == "true";
			if (field.validation.maxLength > 0) {
				control.maxLength = field.validation.maxLength;
			}
		}
		control.disabled = field.permission == "Read";
	},

	bind: function (json) {
		var binding = JSON.parse(json).actionBinding;
		AMM.Core.list(binding && binding.actions).forEach(function (action) {
			var control = action.item ? document.getElementById(action.item) : null;
			var run = function () {
				AMM.Core.methods[action.action](AMM.Core.list(action.params), control);
			};
			if (control) {
				control.addEventListener(action.event, run);
			} else if (action.event == "load") {
				run();
			}
		});
	},

	/** Keeps the screen's values in memory (SetData_), then goes on. */
	keep: function (next) {
		AMM.Core.exec("PGGlobalPlugin", "SetData_", [AMM.Core.screen(AMM.Core.controls())], next);
	},

	methods: {

		/** params: the screen to open, beside this one. */
		GoTo: function (params) {
			AMM.Core.keep(function () {
				AMM.Core.exec("PGGlobalPlugin", "GoTo", [location.href.replace(/[^\/]*$/, params[0] + ".html")]);
			});
		},

		/** params: "true" to store the record ready to send, "false" as a draft. */
		Save: function (params) {
			AMM.Core.keep(function () {
				AMM.Core.exec("PGGlobalPlugin", "SaveData", [document.body.id, params[0]], AMM.Core.methods.Clean);
			});
		},

		Clean: function () {
			AMM.Core.exec("PGGlobalPlugin", "CleanData", [], function () {
				location.reload();
			});
		},

		AppList: function () {
			AMM.Core.exec("PGGlobalPlugin", "GoToAppList", []);
		},

		/** Refills the field that depends on the combo through a relation. */
		SelectionChange: function (params, control) {
			AMM.Core.exec("PGGlobalPlugin", "SelectionChange", [AMM.Core.screen([control])], AMM.Core.fill);
		},

		/** params: the image control that shows the signature. */
		Signature: function (params) {
			AMM.Core.exec("PGPainterPlugin", "GetSignature", ["signature"], function (path) {
				AMM.Core.set(document.getElementById(params[0]), "image", { data: path });
			});
		},

		/** params: the list, then the inputs whose data-field and value make the new item. */
		AddItem: function (params) {
			var list = document.getElementById(params[0]);
			var item = { fields: {}, selected: "false" };
			params.slice(1).forEach(function (id) {
				var input = document.getElementById(id);
				item.fields[input.getAttribute("data-field")] = input.value;
				input.value = "";
			});
			AMM.Core.set(list, "list", { data: AMM.Core.list(list.items).concat(item) });
		}
	}
};

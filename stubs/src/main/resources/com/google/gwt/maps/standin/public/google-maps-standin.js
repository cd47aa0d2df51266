/*
 * Stand-in for the Google Maps JavaScript API v3 (an outside service that can't be had here): the members the GWT Maps
 * API wrapper calls for 086's care provider locator (map, position, marker, info window, events), so that the widget's
 * calls run. It draws no map: the map's element lists its centre, zoom, markers (a click on one is the marker's click)
 * and the open info window as text.
 */
(function () {
	if (window.google && window.google.maps) return;
	var maps = {};
	var listeners = [];

	maps.event = {
		addListener: function (target, name, callback) {
			var listener = { target: target, name: name, callback: callback, remove: function () { maps.event.removeListener(listener); } };
			listeners.push(listener);
			return listener;
		},
		addDomListener: function (element, name, callback, capture) {
			element.addEventListener(name, callback, !!capture);
			return { remove: function () { element.removeEventListener(name, callback, !!capture); } };
		},
		removeListener: function (listener) {
			var i = listeners.indexOf(listener);
			if (i >= 0) listeners.splice(i, 1);
		},
		trigger: function (target, name) {
			var args = Array.prototype.slice.call(arguments, 2);
			listeners.filter(function (l) { return l.target === target && l.name === name; })
				.forEach(function (l) { l.callback.apply(target, args); });
		}
	};

	maps.MapTypeId = { HYBRID: 'hybrid', ROADMAP: 'roadmap', SATELLITE: 'satellite', TERRAIN: 'terrain' };

	maps.LatLng = function (lat, lng) {
		this.latitude = Number(lat);
		this.longitude = Number(lng);
	};
	maps.LatLng.prototype.lat = function () { return this.latitude; };
	maps.LatLng.prototype.lng = function () { return this.longitude; };
	maps.LatLng.prototype.equals = function (other) { return !!other && other.lat() === this.lat() && other.lng() === this.lng(); };
	maps.LatLng.prototype.toString = function () { return '(' + this.latitude + ', ' + this.longitude + ')'; };

	maps.Map = function (div, options) {
		options = options || {};
		this.div = div;
		this.center = options.center || null;
		this.zoom = options.zoom || 0;
		this.markers = [];
		this.infoWindow = null;
		div.setAttribute('data-maps-standin', 'map');
		this.draw();
	};
	maps.Map.prototype.getDiv = function () { return this.div; };
	maps.Map.prototype.getCenter = function () { return this.center; };
	maps.Map.prototype.setCenter = function (latLng) { this.center = latLng; this.draw(); };
	maps.Map.prototype.panTo = function (latLng) { this.setCenter(latLng); };
	maps.Map.prototype.getZoom = function () { return this.zoom; };
	maps.Map.prototype.setZoom = function (zoom) { this.zoom = zoom; this.draw(); };
	maps.Map.prototype.setOptions = function (options) {
		if (options && options.center) this.center = options.center;
		if (options && options.zoom) this.zoom = options.zoom;
		this.draw();
	};
	maps.Map.prototype.draw = function () {
		var map = this;
		var text = function (tag, cls, content) {
			var e = document.createElement(tag);
			e.className = cls;
			e.textContent = content;
			map.div.appendChild(e);
			return e;
		};
		while (this.div.firstChild) this.div.removeChild(this.div.firstChild);
		text('div', 'maps-standin-center', 'centre ' + (this.center ? this.center : '-') + ', zoom ' + this.zoom);
		this.markers.forEach(function (marker) {
			text('div', 'maps-standin-marker', (marker.title || '') + ' ' + (marker.position || '')).onclick = function () {
				maps.event.trigger(marker, 'click', { latLng: marker.position });
			};
		});
		if (this.infoWindow) {
			var content = this.infoWindow.content;
			var info = text('div', 'maps-standin-info', '');
			if (content && content.nodeType) info.appendChild(content); else info.innerHTML = content || '';
		}
	};

	maps.Marker = function (options) {
		options = options || {};
		this.position = options.position || null;
		this.title = options.title || '';
		this.map = null;
		if (options.map) this.setMap(options.map);
	};
	maps.Marker.MAX_ZINDEX = 1000000;
	maps.Marker.prototype.getPosition = function () { return this.position; };
	maps.Marker.prototype.setPosition = function (latLng) { this.position = latLng; if (this.map) this.map.draw(); };
	maps.Marker.prototype.getTitle = function () { return this.title; };
	maps.Marker.prototype.setTitle = function (title) { this.title = title; if (this.map) this.map.draw(); };
	maps.Marker.prototype.getMap = function () { return this.map; };
	maps.Marker.prototype.setMap = function (map) {
		if (this.map) {
			this.map.markers.splice(this.map.markers.indexOf(this), 1);
			this.map.draw();
		}
		this.map = map || null;
		if (this.map) {
			this.map.markers.push(this);
			this.map.draw();
		}
	};

	maps.InfoWindow = function (options) {
		options = options || {};
		this.content = options.content || '';
		this.position = options.position || null;
		this.map = null;
	};
	maps.InfoWindow.prototype.setContent = function (content) { this.content = content; if (this.map) this.map.draw(); };
	maps.InfoWindow.prototype.getContent = function () { return this.content; };
	maps.InfoWindow.prototype.open = function (map, anchor) {
		this.close();
		this.map = map;
		if (anchor && anchor.position) this.position = anchor.position;
		map.infoWindow = this;
		map.draw();
	};
	maps.InfoWindow.prototype.close = function () {
		if (this.map && this.map.infoWindow === this) {
			this.map.infoWindow = null;
			this.map.draw();
		}
		this.map = null;
	};

	window.google = window.google || {};
	window.google.maps = maps;
})();

/*
 * Early touch recorder. DpsWebViewClient.onPageStarted injects this file when a page starts
 * loading. Until adobe_event_bridge.js is injected at page finish, the touch events the page gets
 * are kept in window._adobedps_early_bridge.events; the bridge then stops this recorder and
 * reports the kept events to _adobedps_native_overlay as if they had just happened.
 *
 * The file can also run through a javascript: URL, so it holds only block comments and no
 * percent sign.
 */
(function () {
    if (window._adobedps_event_bridge || window._adobedps_early_bridge) {
        return;
    }

    var types = ['touchstart', 'touchmove', 'touchend', 'touchcancel'];
    var i;

    var early = {
        events: [],
        record: function (e) {
            early.events.push(e);
        },
        stop: function () {
            for (var j = 0; j < types.length; j++) {
                window.removeEventListener(types[j], early.record, false);
            }
        }
    };

    for (i = 0; i < types.length; i++) {
        window.addEventListener(types[i], early.record, false);
    }
    window._adobedps_early_bridge = early;
})();

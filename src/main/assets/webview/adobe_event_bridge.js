/*
 * Touch event bridge. DpsWebViewClient.onPageFinished injects this file after replacing the
 * placeholder that IS_API_15 is set from (below) with true or false.
 *
 * Each touch gesture is reported to _adobedps_native_overlay.jsEvent(type, x, y, dx, dy, consumed)
 * so that JavascriptEventToViewerGesture can give the gesture either to the page (in-page scroll,
 * page controls) or to the viewer (page turn, tap):
 *   type      touchstart, touchmove, touchend or touchcancel;
 *   x, y      position of the first finger in the page's viewport;
 *   dx, dy    movement of that finger since touchstart (positive to the right and downwards);
 *   consumed  true when the page keeps the gesture: a handler of the page called preventDefault,
 *             the page or an element under the finger can still scroll in the direction of the
 *             move, a second finger came down (pinch), or a tap ends on a link or form control.
 * The answer is fixed by the first touchmove that moves; later events can only add to it.
 * Moves without movement are not reported, and touchend only when the last finger is lifted.
 *
 * On API 15 the scroll position of the page itself is asked from the web view through
 * _adobedps_native_overlay.api15CanScroll(x, y, dx, dy) instead of being read from the document.
 *
 * The file can also run through a javascript: URL, so it holds only block comments and no
 * percent sign.
 */
(function () {
    var bridge = window._adobedps_event_bridge;

    if (!bridge) {
        var IS_API_15 = VALUE_FROM_JAVA__IS_API_15;
        var overlay = window._adobedps_native_overlay;
        var types = ['touchstart', 'touchmove', 'touchend', 'touchcancel'];
        var gesture = null;
        var i;

        /* Tells whether an element with its own scrollbars can scroll on one axis:
           direction -1 towards its start, +1 towards its end. */
        var elementCanScroll = function (el, horizontal, direction) {
            var style = window.getComputedStyle(el);
            var overflow = horizontal ? style.overflowX : style.overflowY;
            if (overflow !== 'auto' && overflow !== 'scroll') {
                return false;
            }
            var position = horizontal ? el.scrollLeft : el.scrollTop;
            var max = horizontal ? el.scrollWidth - el.clientWidth : el.scrollHeight - el.clientHeight;
            return direction < 0 ? position >= 1 : position <= max - 1;
        };

        /* The same for the page itself, zoom included where the visual viewport is known. */
        var documentCanScroll = function (horizontal, direction) {
            var vv = window.visualViewport;
            var root = document.documentElement;
            var body = document.body;
            var position;
            var size;
            var extent;
            if (horizontal) {
                position = vv ? vv.pageLeft : window.pageXOffset;
                size = vv ? vv.width : window.innerWidth;
                extent = Math.max(root.scrollWidth, body ? body.scrollWidth : 0);
            } else {
                position = vv ? vv.pageTop : window.pageYOffset;
                size = vv ? vv.height : window.innerHeight;
                extent = Math.max(root.scrollHeight, body ? body.scrollHeight : 0);
            }
            return direction < 0 ? position >= 1 : position + size <= extent - 1;
        };

        /* Whether the finger's move (dx, dy) scrolls something in the page. The content moves
           against the finger, along the axis the finger moved most on. */
        var pageCanScroll = function (target, x, y, dx, dy) {
            var horizontal = Math.abs(dx) > Math.abs(dy);
            var direction = (horizontal ? dx : dy) > 0 ? -1 : 1;
            for (var el = target; el && el.nodeType === 1
                    && el !== document.body && el !== document.documentElement; el = el.parentNode) {
                if (elementCanScroll(el, horizontal, direction)) {
                    return true;
                }
            }
            if (IS_API_15) {
                return overlay.api15CanScroll(x, y, dx, dy) === true;
            }
            return documentCanScroll(horizontal, direction);
        };

        /* Whether a tap on the element belongs to the page: links and form controls. */
        var isInteractive = function (el) {
            for (; el && el.nodeType === 1; el = el.parentNode) {
                var tag = el.tagName;
                if ((tag === 'A' || tag === 'AREA') && el.hasAttribute('href')) {
                    return true;
                }
                if (tag === 'BUTTON' || tag === 'INPUT' || tag === 'SELECT' || tag === 'TEXTAREA'
                        || tag === 'LABEL' || typeof el.onclick === 'function') {
                    return true;
                }
            }
            return false;
        };

        var handle = function (e) {
            var touch;
            var x;
            var y;
            var dx;
            var dy;

            if (e.type === 'touchstart') {
                if (e.touches.length > 1) {
                    /* a further finger: the gesture is a pinch, which the web view keeps */
                    if (gesture) {
                        gesture.consumed = true;
                    }
                    return;
                }
                touch = e.changedTouches[0];
                x = Math.round(touch.clientX);
                y = Math.round(touch.clientY);
                gesture = { startX: x, startY: y, decided: false, consumed: e.defaultPrevented === true };
                overlay.jsEvent('touchstart', x, y, 0, 0, gesture.consumed);
                return;
            }
            if (!gesture) {
                return;
            }

            if (e.type === 'touchmove') {
                touch = e.touches[0];
            } else {
                if (e.touches.length > 0) {
                    return;
                }
                touch = e.changedTouches[0];
            }
            x = Math.round(touch.clientX);
            y = Math.round(touch.clientY);
            dx = x - gesture.startX;
            dy = y - gesture.startY;

            if (e.type === 'touchmove') {
                if (dx === 0 && dy === 0) {
                    return;
                }
                if (!gesture.decided) {
                    gesture.decided = true;
                    gesture.consumed = gesture.consumed || pageCanScroll(e.target, x, y, dx, dy);
                }
                gesture.consumed = gesture.consumed || e.defaultPrevented === true;
                overlay.jsEvent('touchmove', x, y, dx, dy, gesture.consumed);
                return;
            }

            gesture.consumed = gesture.consumed || e.defaultPrevented === true
                || (e.type === 'touchend' && !gesture.decided && isInteractive(e.target));
            overlay.jsEvent(e.type, x, y, dx, dy, gesture.consumed);
            gesture = null;
        };

        for (i = 0; i < types.length; i++) {
            window.addEventListener(types[i], handle, false);
        }
        bridge = { handle: handle };
        window._adobedps_event_bridge = bridge;
    }

    /* Take over from the early recorder and report what it kept. */
    var early = window._adobedps_early_bridge;
    if (early) {
        early.stop();
        window._adobedps_early_bridge = null;
        for (var k = 0; k < early.events.length; k++) {
            bridge.handle(early.events[k]);
        }
    }
})();

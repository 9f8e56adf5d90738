/*
 * New windows. A web view of a folio has no second window, so what the page would open in a new
 * window goes to _adobedps_native_overlay.openInNewWindow(url) instead (navto: and goto: links to
 * the viewer's navigation, file and http(s) links to the in-app browser, other schemes to the
 * device). This covers window.open with no target, _blank or a name no frame carries, and clicks
 * on links whose target (or the target of the page's base element) is such a window.
 * The page, and through _adobedps_walkDomElements its same-origin frames, are set up once each.
 *
 * The file can also run through a javascript: URL, so it holds only block comments and no
 * percent sign.
 */
(function () {
    var overlay = window._adobedps_native_overlay;

    var absoluteUrl = function (doc, url) {
        var a = doc.createElement('a');
        a.href = url;
        return a.href;
    };

    /* _blank, or a name that no frame of the document carries, means a new window. */
    var opensNewWindow = function (doc, target) {
        var name = target.toLowerCase();
        if (name === '_blank') {
            return true;
        }
        if (name === '' || name === '_self' || name === '_parent' || name === '_top') {
            return false;
        }
        var named = doc.getElementsByName(target);
        for (var i = 0; i < named.length; i++) {
            if (named[i].tagName === 'IFRAME' || named[i].tagName === 'FRAME') {
                return false;
            }
        }
        return true;
    };

    var linkTarget = function (doc, link) {
        var target = link.getAttribute('target');
        if (target === null) {
            var base = doc.querySelector('base[target]');
            target = base ? base.getAttribute('target') : '';
        }
        return target;
    };

    var install = function (win) {
        if (win._adobedps_new_windows) {
            return;
        }
        win._adobedps_new_windows = true;

        var doc = win.document;
        var open = win.open;

        win.open = function (url, target) {
            if (target && !opensNewWindow(doc, String(target))) {
                return open.apply(win, arguments);
            }
            overlay.openInNewWindow(url ? absoluteUrl(doc, String(url)) : '');
            return null;
        };

        win.addEventListener('click', function (e) {
            if (e.defaultPrevented) {
                return;
            }
            for (var el = e.target; el && el.nodeType === 1; el = el.parentNode) {
                if ((el.tagName === 'A' || el.tagName === 'AREA') && el.hasAttribute('href')) {
                    if (opensNewWindow(doc, linkTarget(doc, el))) {
                        e.preventDefault();
                        overlay.openInNewWindow(el.href);
                    }
                    return;
                }
            }
        }, false);
    };

    install(window);
    window._adobedps_walkDomElements(document, function (el) {
        if ((el.tagName === 'IFRAME' || el.tagName === 'FRAME') && el.contentDocument) {
            install(el.contentWindow);
        }
    });
})();

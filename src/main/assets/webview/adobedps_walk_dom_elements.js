/*
 * Defines window._adobedps_walkDomElements(root, visit), which calls visit(element) for every
 * element under root (a document or an element) in document order, and goes on into the
 * documents of the frames it meets when they are readable (same origin).
 * Nothing on the Java side reads it; adobedps_new_windows.js, injected after this file, uses it
 * to reach the frames of the page.
 *
 * The file can also run through a javascript: URL, so it holds only block comments and no
 * percent sign.
 */
(function () {
    var walk = function (root, visit) {
        var all = root.getElementsByTagName('*');
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            visit(el);
            if ((el.tagName === 'IFRAME' || el.tagName === 'FRAME') && el.contentDocument) {
                walk(el.contentDocument, visit);
            }
        }
    };

    window._adobedps_walkDomElements = walk;
})();

/*
 * Answers each request by wrapping its route in handler, which builds a Request and passes it to
 * one of the route methods. A Request holds the path relative to its context and the query and
 * form-body parameters, and it refuses a body over MAX_BODY. The route methods read folios from
 * Content and sessions, tickets, nonces and products from Accounts, and build their XML through
 * folioXml, attr and escape before it goes out through xml or send. Content and Accounts are
 * loaded before the server starts listening. The only state kept by this class is the event list,
 * which is locked on every access and shared through the system properties by startShared. An
 * exception thrown by a route becomes a 500 XML error unless the answer has already begun.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Local stand-in for the outside servers the app talks to: the fulfillment server (distribution
 * origin and edge), the entitlement server, the direct entitlement sign-in server, the client-event
 * logging service and the configuration service. One JDK HTTP server on 127.0.0.1:18080 (loopback
 * only); every answer is built from the sample folios of the content folder (see Content) and the
 * data files beside it (see Accounts), in the formats the app's parsers read (DistributionXmlParser,
 * EntitlementXmlParser, DirectEntitlementParser, ConfigXmlParser).
 *
 *   /fulfillment, /edge  fulfillment origin and edge (both answer every fulfillment path): issue
 *                        list, folio by product, previews, manifest, metadata, part archives (with
 *                        Range), download verification and completion, sign-in and ticket renewal
 *   /entitlement         device tickets, integrator sign-in tickets, entitlements, receipts, logout
 *   /directentitlement   SignInWithCredentials, version 1 (query) and 2 (XML body)
 *   /loggingservice      .../logClientEvent records the event; GET /loggingservice/clientEvents lists them
 *   /config              /1[/accounts/id]?role=viewer: this server's own root for every endpoint
 *
 * Start: java -cp classes stubserver.StubServer [content folder [data folder]]; in a test,
 * StubServer.startShared(contentFolder), and StubServer.clientEvents() for what was logged.
 */
public final class StubServer {

    public static final int PORT = 18080;
    private static final int MAX_BODY = 1 << 20;
    private static final int MAX_EVENTS = 1000;
    private static final int LIST = 0, MANIFEST = 1, METADATA = 2;
    private static final Pattern ISSUE = Pattern.compile("(?:/.*)?/issues/([^/]+)/(.+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})");
    private static final Pattern INTEGRATOR_TICKETS = Pattern.compile("/integrators/[^/]+/accounts/[^/]+/tickets");
    private static final Pattern ISSUE_RECEIPT = Pattern.compile("/accounts/[^/]+/issues/([^/]+)/receipt");
    private static final Pattern RECEIPT = Pattern.compile("/accounts/[^/]+/receipt");
    private static final Pattern ENTITLEMENTS = Pattern.compile("/accounts/[^/]+");
    private static final Pattern CONFIG = Pattern.compile("/1(/accounts/[^/]+)?");

    private static final String SHARED_EVENTS = "stubserver.clientEvents";

    private final Content _content;
    private final Accounts _accounts;
    private final List<Map<String, String>> _events = new ArrayList<>();
    private final HttpServer _server;
    private final ExecutorService _executor;

    private interface Route {
        void serve(Request request) throws IOException;
    }

    /** Reads the content and data folders and starts listening. */
    public StubServer(File contentDir, File dataDir) throws IOException {
        _content = new Content(contentDir);
        _accounts = new Accounts(dataDir);
        _content.folios();
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 16);
        _server.createContext("/fulfillment", handler(this::fulfillment));
        _server.createContext("/edge", handler(this::fulfillment));
        _server.createContext("/entitlement", handler(this::entitlement));
        _server.createContext("/directentitlement", handler(this::directEntitlement));
        _server.createContext("/loggingservice", handler(this::logging));
        _server.createContext("/config", handler(this::config));
        _executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        _server.setExecutor(_executor);
        _server.start();
    }

    public static void main(String[] args) throws IOException {
        File content = new File(args.length > 0 ? args[0] : "stubs/server/content");
        File data = args.length > 1 ? new File(args[1]) : new File(content.getAbsoluteFile().getParentFile(), "data");
        new StubServer(content, data);
        System.out.println("stub server on http://127.0.0.1:" + PORT + " (content " + content + ", data " + data + ")");
    }

    /**
     * One server per process, with its data folder beside the content folder. Its event list is
     * kept in the system properties, so a second class loader of the process (another test
     * sandbox) finds the running server instead of starting one on the same port.
     */
    public static synchronized void startShared(File contentDir) throws IOException {
        if (System.getProperties().get(SHARED_EVENTS) == null) {
            StubServer server = new StubServer(contentDir, new File(contentDir.getAbsoluteFile().getParentFile(), "data"));
            System.getProperties().put(SHARED_EVENTS, server._events);
        }
    }

    /** The client events the shared server has logged, oldest first, each as its query parameters. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> clientEvents() {
        List<Map<String, String>> events = (List<Map<String, String>>) System.getProperties().get(SHARED_EVENTS);
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        _server.stop(0);
        _executor.shutdown();
    }

    // ---- fulfillment (distribution) ----

    private void fulfillment(Request r) throws IOException {
        switch (r.path) {
            case "/issues":
                folioList(r, false);
                return;
            case "/folios":
                folioList(r, true);
                return;
            case "/verifyPurchaseAllowed":
                status(r, r.param("accountId") != null);
                return;
            case "/renewTicket":
                String renewed = _accounts.renewSession(r.param("ticket"));
                if (renewed == null) {
                    error(r, 401, "INVALID_TICKET", "unknown ticket");
                } else {
                    xml(r, 200, "<ticketResponse" + attr("ticket", renewed) + "/>");
                }
                return;
            case "/signInWithCredentials":
                boolean valid = r.isPost() && _accounts.checkPassword(r.param("emailAddress"), r.param("password"));
                // wrong credentials: no ticket, which the app reads as "not signed in"
                xml(r, 200, "<ticketResponse" + attr("ticket", valid ? _accounts.openSession(r.param("emailAddress")) : null) + "/>");
                return;
            default:
                break;
        }
        Matcher m = ISSUE.matcher(r.path);
        Content.Folio folio = m.matches() ? _content.folio(m.group(1)) : null;
        String[] p = m.matches() ? m.group(2).split("/") : new String[0];
        String version = folio != null ? String.valueOf(folio.serverVersion) : null;
        if (folio == null || p.length == 0) {
            error(r, 404, "NOT_FOUND", "no such path or folio");
        } else if (p[0].equals("libraryPreview") && p.length >= 2 && folio.previews.containsKey(p[1]) && folio.previews.get(p[1]).isFile()) {
            File image = folio.previews.get(p[1]);
            send(r, 200, image.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image.toPath()));
        } else if (p[0].equals("manifest") && p.length == 2 && p[1].equals(version)) {
            xml(r, 200, folioXml(folio, MANIFEST));
        } else if (p.length == 3 && p[0].equals(version) && p[1].equals("articles") && p[2].equals("metadata")) {
            xml(r, 200, folioXml(folio, METADATA));
        } else if (p[0].equals("articles") && p.length == 3) {
            part(r, folio, p[1], p[2]);
        } else if (p[0].equals("catalog") && p.length == 3 && p[1].equals("v2") && p[2].equals(version) && r.isPost()) {
            catalog(r, folio);
        } else if (p[0].equals("issueDownloadComplete") && p.length == 1) {
            status(r, _accounts.takeNonce(r.param("nonce"), folio.id));
        } else {
            error(r, 404, "NOT_FOUND", "no such path or folio version");
        }
    }

    /** Publisher apps name their accountId; the content viewer sends its sign-in ticket. */
    private void folioList(Request r, boolean byProduct) throws IOException {
        if (r.param("accountId") == null && _accounts.sessionAccount(r.param("ticket")) == null) {
            error(r, 401, "INVALID_TICKET", "an accountId or a signed-in ticket is required");
            return;
        }
        long modified = Math.max(_content.lastModified(), _accounts.productsModified()) / 1000 * 1000;
        r.exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
        String since = r.exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified) {
                send(r, 304, null, new byte[0]);
                return;
            }
        } catch (RuntimeException e) {
            // an unreadable date asks for the whole list
        }
        String dimensionParam = r.param("targetDimension");
        Set<String> dimensions = new HashSet<>();
        for (String dimension : dimensionParam != null ? dimensionParam.split(",") : new String[0]) {
            dimensions.add(dimension(dimension));
        }
        StringBuilder xml = new StringBuilder("<folioDescriptors>");
        for (Content.Folio folio : _content.folios()) {
            if ((dimensionParam == null || dimensionParam.equals("all") || dimensions.contains(dimension(folio.fields.get("targetDimensions"))))
                    && (r.param("magazineTitle") == null || r.param("magazineTitle").equals(folio.fields.get("magazineTitle")))
                    && (!byProduct || Objects.equals(r.param("productId"), productId(folio)))) {
                xml.append(folioXml(folio, LIST));
            }
        }
        xml(r, 200, xml.append("</folioDescriptors>").toString());
    }

    /** Free folios are granted to anyone; a paid one needs a ticket whose owner is entitled to it. */
    private void catalog(Request r, Content.Folio folio) throws IOException {
        if (!isFree(folio)) {
            Accounts.Ticket ticket = _accounts.ticket(r.param("entitlementTicket"));
            if (ticket == null) {
                error(r, 403, "INVALID_TICKET", "a paid folio needs a known entitlement ticket");
                return;
            } else if (!_accounts.isEntitled(ticket.owners(), productId(folio))) {
                error(r, 403, "ENTITLEMENT_ERROR", "not entitled to " + productId(folio));
                return;
            }
        }
        xml(r, 200, "<entitlementVerificationResponse" + attr("downloadCompleteNonce", _accounts.issueNonce(folio.id)) + ">"
                + folioXml(folio, LIST) + "</entitlementVerificationResponse>");
    }

    private void part(Request r, Content.Folio folio, String serverId, String version) throws IOException {
        for (Content.Article article : folio.articles) {
            if (article.serverId.equals(serverId) && String.valueOf(article.serverVersion).equals(version)) {
                byte[] bytes = _content.part(article).bytes;
                int start = 0;
                int end = bytes.length - 1;
                int status = 200;
                String range = r.exchange.getRequestHeaders().getFirst("Range");
                // HTTP also defines suffix ranges such as bytes=-500 and lists of ranges, but this
                // stub's RANGE pattern matches neither, so such a request gets the whole part with
                // 200.
                Matcher m = RANGE.matcher(range != null ? range : "");
                r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (m.matches()) {
                    long from = Long.parseLong(m.group(1));
                    long to = m.group(2).isEmpty() ? end : Math.min(Long.parseLong(m.group(2)), end);
                    if (from > to) {
                        r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                        send(r, 416, null, new byte[0]);
                        return;
                    }
                    start = (int) from;
                    end = (int) to;
                    status = 206;
                    r.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
                }
                send(r, status, "application/zip", Arrays.copyOfRange(bytes, start, end + 1));
                return;
            }
        }
        error(r, 404, "NOT_FOUND", "no such article or article version");
    }

    private String folioXml(Content.Folio folio, int detail) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>(folio.fields);
        fields.put("productId", productId(folio));
        fields.put("isFree", String.valueOf(isFree(folio)));
        fields.putIfAbsent("distributionState", "production");
        fields.putIfAbsent("hasSections", String.valueOf(!folio.sections.isEmpty()));
        long size = 0;
        for (Content.Article article : folio.articles) {
            size += _content.part(article).bytes.length;
        }
        fields.put("downloadSize", String.valueOf(size));
        for (String orientation : new String[] {"landscape", "portrait"}) {
            fields.put(orientation + "PreviewVersion", folio.previewVersions.get(orientation));
        }
        StringBuilder xml = new StringBuilder("<folioDescriptor");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append(attr(field.getKey(), field.getValue()));
        }
        xml.append('>');
        if (detail == MANIFEST && !folio.sections.isEmpty()) {
            xml.append("<sectionDescriptors>");
            for (String[] section : folio.sections) {
                xml.append("<sectionDescriptor").append(attr("name", section[0]))
                        .append(attr("serverVersion", section[1].isEmpty() ? String.valueOf(folio.serverVersion) : section[1])).append("/>");
            }
            xml.append("</sectionDescriptors>");
        }
        if (detail != LIST) {
            xml.append("<articleDescriptors>");
            for (int index = 0; index < folio.articles.size(); index++) {
                Content.Article article = folio.articles.get(index);
                xml.append("<articleDescriptor").append(attr("id", article.id)).append(attr("serverId", article.serverId))
                        .append(attr("index", String.valueOf(index)));
                if (detail == MANIFEST) {
                    Content.Part part = _content.part(article);
                    xml.append(attr("serverVersion", String.valueOf(article.serverVersion)))
                            .append(attr("downloadSize", String.valueOf(part.bytes.length)))
                            .append(attr("uncompressedSize", String.valueOf(part.uncompressedSize)))
                            .append(attr("md5", part.md5)).append(attr("section", article.metadata.get("section")))
                            .append("/>");
                } else {
                    for (Map.Entry<String, String> field : article.metadata.entrySet()) {
                        xml.append(attr(field.getKey(), field.getValue()));
                    }
                    xml.append("><tags>");
                    for (String tag : article.tags) {
                        xml.append("<item>").append(escape(tag)).append("</item>");
                    }
                    xml.append("</tags></articleDescriptor>");
                }
            }
            xml.append("</articleDescriptors>");
        }
        return xml.append("</folioDescriptor>").toString();
    }

    /** The products file names the folio's product; without a line there, its Folio.xml may. */
    private String productId(Content.Folio folio) {
        Accounts.Product product = _accounts.productOfFolio(folio.id);
        return product != null ? product.productId : folio.fields.get("productId");
    }

    private boolean isFree(Content.Folio folio) {
        Accounts.Product product = _accounts.productOfFolio(folio.id);
        if (product != null) {
            return product.isFree();
        }
        return folio.fields.containsKey("isFree") ? "true".equals(folio.fields.get("isFree")) : productId(folio) == null;
    }

    /** "WxN" with the larger number first, as the app's TargetDimension prints it; null if unreadable. */
    private static String dimension(String text) {
        String[] parts = text != null ? text.trim().split("x") : new String[0];
        try {
            int a = Integer.parseInt(parts[0].trim());
            int b = Integer.parseInt(parts[1].trim());
            return Math.max(a, b) + "x" + Math.min(a, b);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void status(Request r, boolean success) throws IOException {
        xml(r, 200, "<status success=\"" + success + "\"/>");
    }

    // ---- entitlement ----

    private void entitlement(Request r) throws IOException {
        if (r.path.equals("/ticket")) {
            if (r.param("deviceId") == null) {
                error(r, 400, "INVALID_ARGUMENTS", "deviceId is required");
            } else {
                xml(r, 200, ticketXml(_accounts.registerDevice(r.param("deviceId"), r.param("ticket"))));
            }
            return;
        }
        Accounts.Ticket ticket = _accounts.ticket(r.param("ticket"));
        Matcher issueReceipt = ISSUE_RECEIPT.matcher(r.path);
        if (ticket == null) {
            error(r, 401, "INVALID_TICKET", "unknown ticket");
        } else if (!r.isPost()) {
            error(r, 405, "INVALID_ARGUMENTS", "POST expected");
        } else if (r.path.equals("/user/logout")) {
            ticket.account = null;
            xml(r, 200, ticketXml(ticket));
        } else if (INTEGRATOR_TICKETS.matcher(r.path).matches()) {
            String account = _accounts.accountOfToken(r.param("authToken"));
            if (account == null) {
                error(r, 401, "INVALID_CREDENTIALS", "unknown auth token");
            } else {
                ticket.account = account;
                xml(r, 200, ticketXml(ticket));
            }
        } else if (issueReceipt.matches()) {
            receipt(r, ticket, issueReceipt.group(1));
        } else if (RECEIPT.matcher(r.path).matches()) {
            receipt(r, ticket, null);
        } else if (ENTITLEMENTS.matcher(r.path).matches()) {
            List<String> wanted = r.all("productId");
            String token = ticket.account != null ? _accounts.tokenOf(ticket.account) : null;
            StringBuilder xml = new StringBuilder("<entitlementsResponse>").append(ticketXml(ticket)).append("<integrators>");
            if (token != null) {
                xml.append("<integratorDetails").append(attr("authToken", token)).append("/>");
            }
            xml.append("</integrators><entitlements>");
            for (String[] e : _accounts.entitlements(ticket.owners())) {
                if (wanted.isEmpty() || wanted.contains(e[0])) {
                    xml.append("<entitlement").append(attr("productId", e[0])).append(attr("type", e[1]))
                            .append(attr("subscriberId", e[2])).append(attr("subscriberType", e[3])).append("/>");
                }
            }
            xml(r, 200, xml.append("</entitlements></entitlementsResponse>").toString());
        } else {
            error(r, 404, "NOT_FOUND", "no such path");
        }
    }

    /** A folio receipt must name that folio's product, a subscription receipt a subscription. */
    private void receipt(Request r, Accounts.Ticket ticket, String folioId) throws IOException {
        String productId = receiptProductId(r.param("receipt"));
        Accounts.Product product = _accounts.product(productId);
        if (product == null || (folioId == null ? !product.isSubscription() : !folioId.equals(product.folioId))) {
            error(r, 400, "INVALID_PURCHASE", "the receipt names no product sold here for this purchase");
            return;
        }
        _accounts.record(ticket.account != null ? ticket.account : "device:" + ticket.deviceId, productId, "receipt");
        xml(r, 200, ticketXml(ticket));
    }

    /**
     * The product a receipt names: Google {"signedData": purchase JSON (productId, purchaseState 0 =
     * purchased), "signature"}; Samsung Base64 of JSON with adobeProductId; Amazon {"purchaseToken",
     * "userId"}, whose token the Amazon stand-in (stubs/amazon) issues as "standin-token.<sku>".
     */
    private static final String AMAZON_TOKEN_PREFIX = "standin-token.";

    static String receiptProductId(String receipt) {
        String json = receipt != null ? receipt.trim() : "";
        if (!json.startsWith("{")) {
            try {
                return jsonValue(new String(Base64.getMimeDecoder().decode(json), StandardCharsets.UTF_8), "adobeProductId");
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        String token = jsonValue(json, "purchaseToken");
        if (token != null && token.startsWith(AMAZON_TOKEN_PREFIX)) {
            return token.substring(AMAZON_TOKEN_PREFIX.length());
        }
        String signedData = jsonValue(json, "signedData");
        String state = signedData != null ? jsonValue(signedData, "purchaseState") : null;
        return signedData != null && (state == null || state.equals("0")) ? jsonValue(signedData, "productId") : null;
    }

    /** The string, number or boolean value of the first member named key, or null. */
    static String jsonValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-0-9.eE+]+|true|false))").matcher(json);
        if (!m.find()) {
            return null;
        } else if (m.group(2) != null) {
            return m.group(2);
        }
        StringBuilder value = new StringBuilder();
        String text = m.group(1);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                if (c == 'u' && i + 4 < text.length()) {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    private static String ticketXml(Accounts.Ticket ticket) {
        return "<ticketResponse" + attr("ticket", ticket.id) + attr("isLoggedIn", String.valueOf(ticket.account != null)) + "/>";
    }

    // ---- direct entitlement ----

    /** Version 1 sends the credentials in the query, version 2 as <credentials> in the body. */
    private void directEntitlement(Request r) throws IOException {
        if (!r.path.equals("/SignInWithCredentials")) {
            error(r, 404, "NOT_FOUND", "no such path");
            return;
        }
        String email = r.param("emailAddress");
        String password = r.param("password");
        if (r.isPost() && r.body.trim().startsWith("<")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element credentials = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                email = text(credentials.getElementsByTagName("emailAddress"));
                password = text(credentials.getElementsByTagName("password"));
            } catch (Exception e) {
                email = null;
            }
        }
        if (_accounts.checkPassword(email, password)) {
            xml(r, 200, "<result httpResponseCode=\"200\"><authToken>" + escape(_accounts.issueToken(email)) + "</authToken></result>");
        } else {
            xml(r, 200, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        }
    }

    private static String text(NodeList nodes) {
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    // ---- logging and configuration ----

    private void logging(Request r) throws IOException {
        if (r.path.endsWith("/logClientEvent")) {
            Map<String, String> event = new LinkedHashMap<>();
            for (String name : r.params.keySet()) {
                event.put(name, r.params.get(name).get(0));
            }
            synchronized (_events) {
                if (_events.size() >= MAX_EVENTS) {
                    _events.remove(0);
                }
                _events.add(event);
            }
            send(r, 200, null, new byte[0]);
        } else if (r.path.equals("/clientEvents")) {
            StringBuilder text = new StringBuilder();
            List<Map<String, String>> events;
            synchronized (_events) {
                events = new ArrayList<>(_events);
            }
            for (Map<String, String> event : events) {
                for (Map.Entry<String, String> entry : event.entrySet()) {
                    text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                }
                text.append('\n');
            }
            send(r, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            error(r, 404, "NOT_FOUND", "no such path");
        }
    }

    /**
     * Names this server's own root for every endpoint; the app keeps its local paths on it. Sign-in
     * is offered in versions 1 and 2, of which the app takes the highest.
     */
    private void config(Request r) throws IOException {
        if (!CONFIG.matcher(r.path).matches() || !"viewer".equals(r.param("role"))) {
            error(r, 404, "NOT_FOUND", "no such path or role");
            return;
        }
        InetSocketAddress local = r.exchange.getLocalAddress();
        String root = escape("http://" + local.getAddress().getHostAddress() + ":" + local.getPort());
        StringBuilder xml = new StringBuilder("<result><apis>");
        for (int version = 1; version <= 2; version++) {
            xml.append("<api version=\"").append(version).append("\"><serviceAuthURL>").append(root).append("</serviceAuthURL></api>");
        }
        xml.append("</apis><endpoints>");
        for (String name : new String[] {"edge", "origin", "entitlement", "logging", "exploded_content"}) {
            xml.append('<').append(name).append('>').append(root).append("</").append(name).append('>');
        }
        xml(r, 200, xml.append("</endpoints></result>").toString());
    }

    // ---- HTTP plumbing ----

    private static final class Request {
        final HttpExchange exchange;
        final String path;
        final String body;
        final Map<String, List<String>> params = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            addParams(exchange.getRequestURI().getRawQuery());
            byte[] bytes = exchange.getRequestBody().readNBytes(MAX_BODY + 1);
            if (bytes.length > MAX_BODY) {
                throw new IOException("request body too large");
            }
            body = new String(bytes, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                addParams(body);
            }
        }

        private void addParams(String encoded) {
            for (String pair : encoded != null ? encoded.split("&") : new String[0]) {
                int equals = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                    String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
        }

        /** The first non-empty value, or null. */
        String param(String name) {
            for (String value : all(name)) {
                if (!value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        boolean isPost() {
            return exchange.getRequestMethod().equals("POST");
        }
    }

    private static HttpHandler handler(Route route) {
        return exchange -> {
            try {
                route.serve(new Request(exchange));
            } catch (Exception e) {
                try {
                    xml(exchange, 500, "<error" + attr("code", "INTERNAL_SERVER_ERROR") + attr("message", String.valueOf(e)) + "/>");
                } catch (IOException alreadyAnswered) {
                    // the answer had begun; closing the exchange ends it
                }
            } finally {
                exchange.close();
            }
        };
    }

    private static void error(Request r, int status, String code, String message) throws IOException {
        xml(r, status, "<error" + attr("code", code) + attr("message", message) + attr("temporary", "false") + "/>");
    }

    private static void xml(Request r, int status, String xml) throws IOException {
        xml(r.exchange, status, xml);
    }

    private static void xml(HttpExchange exchange, int status, String xml) throws IOException {
        send(exchange, status, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Request r, int status, String type, byte[] body) throws IOException {
        send(r.exchange, status, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String attr(String name, String value) {
        return value == null ? "" : " " + name + "=\"" + escape(value) + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}

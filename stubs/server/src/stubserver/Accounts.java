package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data files of the stand-in servers, read once at start, and what the servers record while
 * running. Data files (one entry a line, columns separated by blanks, '#' starts a comment):
 *   accounts.txt      email password          the accounts that can sign in
 *   products.txt      productId price folioId currency
 *                                             the products sold: price 0 makes the folio free;
 *                                             folioId '*' is a subscription to every paid folio
 *   entitlements.txt  email productId         what each account is entitled to (type "integrator")
 * Running state, in memory and bounded: the entitlement server's device tickets (each bound to the
 * account signed in on it, if any), the direct entitlement server's auth tokens, the fulfillment
 * server's sign-in tickets, download nonces, and entitlements from registered receipts (owned by
 * the signed-in account, else by the device).
 */
final class Accounts {

    static final int MAX_ENTRIES = 10000;

    static final class Product {
        String productId;
        String price;
        String folioId;

        boolean isSubscription() {
            return folioId.equals("*");
        }

        boolean isFree() {
            return !isSubscription() && price.matches("0*\\.?0*");
        }
    }

    static final class Ticket {
        final String id;
        final String deviceId;
        volatile String account;

        Ticket(String id, String deviceId, String account) {
            this.id = id;
            this.deviceId = deviceId;
            this.account = account;
        }

        List<String> owners() {
            List<String> owners = new ArrayList<>();
            owners.add("device:" + deviceId);
            if (account != null) {
                owners.add(account);
            }
            return owners;
        }
    }

    private final Map<String, String> _passwords = new HashMap<>();
    private final Map<String, Product> _products = new LinkedHashMap<>();
    /** owner, productId, type; the data file's first, then the recorded ones */
    private final List<String[]> _entitlements = new ArrayList<>();
    private final int _dataEntitlements;
    private final long _productsModified;
    private final Map<String, Ticket> _tickets = bounded();
    private final Map<String, String> _tokens = bounded();
    private final Map<String, String> _sessions = bounded();
    private final Map<String, String> _nonces = bounded();
    private final SecureRandom _random = new SecureRandom();

    Accounts(File dataDir) throws IOException {
        for (String[] line : read(new File(dataDir, "accounts.txt"), 2)) {
            _passwords.put(line[0], line[1]);
        }
        File products = new File(dataDir, "products.txt");
        for (String[] line : read(products, 3)) {
            Product product = new Product();
            product.productId = line[0];
            product.price = line[1];
            product.folioId = line[2];
            _products.put(product.productId, product);
        }
        for (String[] line : read(new File(dataDir, "entitlements.txt"), 2)) {
            _entitlements.add(new String[] {line[0], line[1], "integrator"});
        }
        _dataEntitlements = _entitlements.size();
        _productsModified = products.lastModified();
    }

    long productsModified() {
        return _productsModified;
    }

    boolean checkPassword(String email, String password) {
        return email != null && password != null && password.equals(_passwords.get(email));
    }

    Product product(String productId) {
        return productId != null ? _products.get(productId) : null;
    }

    Product productOfFolio(String folioId) {
        for (Product product : _products.values()) {
            if (product.folioId.equals(folioId)) {
                return product;
            }
        }
        return null;
    }

    /** A new device ticket; re-registering a known ticket keeps its account and retires it. */
    Ticket registerDevice(String deviceId, String oldTicket) {
        Ticket old = oldTicket != null ? _tickets.remove(oldTicket) : null;
        Ticket ticket = new Ticket(newId(), deviceId, old != null ? old.account : null);
        _tickets.put(ticket.id, ticket);
        return ticket;
    }

    Ticket ticket(String id) {
        return id != null ? _tickets.get(id) : null;
    }

    String issueToken(String email) {
        String token = newId();
        _tokens.put(token, email);
        return token;
    }

    String accountOfToken(String token) {
        return token != null ? _tokens.get(token) : null;
    }

    /** The newest token issued to the account, or null. */
    String tokenOf(String email) {
        String found = null;
        synchronized (_tokens) {
            for (Map.Entry<String, String> entry : _tokens.entrySet()) {
                if (entry.getValue().equals(email)) {
                    found = entry.getKey();
                }
            }
        }
        return found;
    }

    String openSession(String email) {
        String ticket = newId();
        _sessions.put(ticket, email);
        return ticket;
    }

    /** A new session ticket for the account of the old one, which is retired; null if unknown. */
    String renewSession(String oldTicket) {
        String email = oldTicket != null ? _sessions.remove(oldTicket) : null;
        return email != null ? openSession(email) : null;
    }

    String sessionAccount(String ticket) {
        return ticket != null ? _sessions.get(ticket) : null;
    }

    String issueNonce(String folioId) {
        String nonce = newId();
        _nonces.put(nonce, folioId);
        return nonce;
    }

    /** True once for a nonce issued for this folio. */
    boolean takeNonce(String nonce, String folioId) {
        return nonce != null && _nonces.remove(nonce, folioId);
    }

    synchronized void record(String owner, String productId, String type) {
        if (_entitlements.size() - _dataEntitlements >= MAX_ENTRIES) {
            _entitlements.remove(_dataEntitlements);
        }
        _entitlements.add(new String[] {owner, productId, type});
    }

    /**
     * The entitlements of the owners as productId, type, subscriberId, subscriberType; a
     * subscription stands for every paid folio product.
     */
    synchronized List<String[]> entitlements(List<String> owners) {
        List<String[]> result = new ArrayList<>();
        for (String[] entry : _entitlements) {
            Product product = _products.get(entry[1]);
            if (!owners.contains(entry[0])) {
                continue;
            } else if (product != null && product.isSubscription()) {
                for (Product covered : _products.values()) {
                    if (!covered.isSubscription() && !covered.isFree()) {
                        result.add(new String[] {covered.productId, "subscription", product.productId, entry[2]});
                    }
                }
            } else {
                result.add(new String[] {entry[1], entry[2], null, null});
            }
        }
        return result;
    }

    boolean isEntitled(List<String> owners, String productId) {
        for (String[] entitlement : entitlements(owners)) {
            if (entitlement[0].equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private String newId() {
        byte[] bytes = new byte[16];
        _random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static <V> Map<String, V> bounded() {
        return Collections.synchronizedMap(new LinkedHashMap<String, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > MAX_ENTRIES;
            }
        });
    }

    private static List<String[]> read(File file, int columns) throws IOException {
        List<String[]> lines = new ArrayList<>();
        int number = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            number++;
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                String[] parts = line.split("\\s+");
                if (parts.length < columns) {
                    throw new IOException(file + ":" + number + ": expected " + columns + " columns");
                }
                lines.add(parts);
            }
        }
        return lines;
    }
}

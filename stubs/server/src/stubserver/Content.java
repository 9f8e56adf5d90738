package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The sample folios of the content folder, as the fulfillment server offers them. Each folder
 * holding a Folio.xml is a folio: the root element's attributes that are FolioDescriptor fields are
 * passed on, its [preview orientation version source] children name the cover images, its
 * [section] and [article id subFolio serverId serverVersion section ...] children the sections and
 * articles. An article folder is one part, zipped on request with fixed entry times and order, so
 * size and MD5 stay the same while the folder is unchanged. The folder is re-read when a file in it
 * changes.
 */
final class Content {

    /** FolioDescriptor fields taken from the folio's Folio.xml as they are. */
    private static final List<String> FOLIO_FIELDS = Arrays.asList("id", "productId", "issueId", "isFree", "serverVersion",
            "subpath", "formatVersion", "targetViewerVersion", "orientation", "isRightBinding", "targetDimensions",
            "magazineTitle", "folioNumber", "issueTitle", "description", "storeDescription", "filter", "hasSections",
            "distributionState", "updateOnly");
    /** ArticleDescriptor metadata, from the folio's article element or the article's contentStack. */
    private static final List<String> ARTICLE_FIELDS = Arrays.asList("title", "description", "author", "kicker", "section",
            "isAdvertisement", "hideFromToc", "isTrustedContent", "hasPhoto", "hasVideo", "hasAudio", "hasSlideshow",
            "alwaysDisplayOverlays", "enableZooming");
    private static final List<String> DATE_FIELDS = Arrays.asList("date", "lastUpdated", "coverDate");
    private static final LocalDateTime ZIP_TIME = LocalDateTime.of(2000, 1, 1, 0, 0);
    private static final long MAX_PART_BYTES = 256L << 20;

    static final class Folio {
        String id;
        File dir;
        int serverVersion;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, File> previews = new HashMap<>();
        final Map<String, String> previewVersions = new HashMap<>();
        final List<String[]> sections = new ArrayList<>();
        final List<Article> articles = new ArrayList<>();
    }

    static final class Article {
        String id;
        String serverId;
        int serverVersion;
        File dir;
        final Map<String, String> metadata = new LinkedHashMap<>();
        final List<String> tags = new ArrayList<>();
    }

    static final class Part {
        byte[] bytes;
        long uncompressedSize;
        String md5;
        long stamp;
    }

    private final File _root;
    private List<Folio> _folios;
    private long _stamp = -1;
    private final Map<File, Part> _parts = new HashMap<>();

    Content(File root) {
        _root = root;
    }

    synchronized List<Folio> folios() throws IOException {
        long stamp = stamp(_root);
        if (stamp != _stamp) {
            List<Folio> folios = new ArrayList<>();
            for (File dir : sorted(_root)) {
                File xml = manifest(dir, true);
                if (dir.isDirectory() && xml != null) {
                    folios.add(readFolio(dir, xml));
                }
            }
            _folios = folios;
            _stamp = stamp;
        }
        return _folios;
    }

    Folio folio(String id) throws IOException {
        for (Folio folio : folios()) {
            if (folio.id.equals(id)) {
                return folio;
            }
        }
        return null;
    }

    /** Newest modification time (ms) of any file under the content folder. */
    long lastModified() {
        return newest(_root);
    }

    /** The part archive of an article: its folder zipped, Folio.xml at the top. */
    synchronized Part part(Article article) throws IOException {
        long stamp = stamp(article.dir);
        Part part = _parts.get(article.dir);
        if (part == null || part.stamp != stamp) {
            part = new Part();
            part.stamp = stamp;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (String path : files(article.dir, "")) {
                    ZipEntry entry = new ZipEntry(path);
                    entry.setTimeLocal(ZIP_TIME);
                    zip.putNextEntry(entry);
                    part.uncompressedSize += Files.copy(new File(article.dir, path).toPath(), zip);
                    zip.closeEntry();
                    if (part.uncompressedSize > MAX_PART_BYTES) {
                        throw new IOException("article folder too large: " + article.dir);
                    }
                }
            }
            part.bytes = out.toByteArray();
            part.md5 = md5(part.bytes);
            _parts.put(article.dir, part);
        }
        return part;
    }

    private Folio readFolio(File dir, File xml) throws IOException {
        Element root = readXml(xml);
        Folio folio = new Folio();
        folio.dir = dir;
        for (String name : FOLIO_FIELDS) {
            if (root.hasAttribute(name)) {
                folio.fields.put(name, root.getAttribute(name));
            }
        }
        for (String name : DATE_FIELDS) {
            String date = isoDate(root.getAttribute(name));
            if (date != null) {
                folio.fields.put(name, date);
            }
        }
        folio.fields.putIfAbsent("date", DateTimeFormatter.ISO_INSTANT.format(
                java.time.Instant.ofEpochMilli(xml.lastModified() / 1000 * 1000)));
        folio.id = folio.fields.computeIfAbsent("id", k -> dir.getName());
        folio.serverVersion = integer(root.getAttribute("serverVersion"), 1);
        folio.fields.put("serverVersion", String.valueOf(folio.serverVersion));
        folio.fields.putIfAbsent("issueId", folio.id);

        for (Element e : children(root)) {
            String source = e.getAttribute("source");
            if (e.getTagName().equals("preview") && !source.isEmpty()) {
                String orientation = e.getAttribute("orientation").toLowerCase(Locale.ROOT);
                folio.previews.put(orientation, new File(dir, source));
                folio.previewVersions.put(orientation, String.valueOf(integer(e.getAttribute("version"), folio.serverVersion)));
            } else if (e.getTagName().equals("section")) {
                folio.sections.add(new String[] {e.getAttribute("name"), e.getAttribute("serverVersion")});
            } else if (e.getTagName().equals("article")) {
                Article article = new Article();
                article.id = e.getAttribute("id");
                String folder = e.hasAttribute("subFolio") ? e.getAttribute("subFolio") : article.id;
                article.dir = new File(dir, folder);
                article.serverId = e.hasAttribute("serverId") ? e.getAttribute("serverId") : folder;
                article.serverVersion = integer(e.getAttribute("serverVersion"), 1);
                readArticleMetadata(article, e);
                folio.articles.add(article);
            }
        }
        return folio;
    }

    private static void readArticleMetadata(Article article, Element element) throws IOException {
        List<Element> sources = new ArrayList<>();
        sources.add(element);
        File xml = manifest(article.dir, false);
        if (xml == null) {
            throw new IOException("article folder without Folio.xml: " + article.dir);
        }
        sources.addAll(children(readXml(xml)));
        for (Element source : sources) {
            for (String name : ARTICLE_FIELDS) {
                if (source.hasAttribute(name)) {
                    article.metadata.putIfAbsent(name, source.getAttribute(name));
                }
            }
            if (article.tags.isEmpty() && !source.getAttribute("tags").isEmpty()) {
                for (String tag : source.getAttribute("tags").split(",")) {
                    article.tags.add(tag.trim());
                }
            }
        }
    }

    private static Element readXml(File file) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The folder's Folio.xml; the folio's is found in any letter case, the article's only as written. */
    private static File manifest(File dir, boolean anyCase) {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile() && (anyCase ? file.getName().equalsIgnoreCase("Folio.xml") : file.getName().equals("Folio.xml"))) {
                return file;
            }
        }
        return null;
    }

    /** "yyyy-MM-dd" or an ISO instant, as the instant form; null if neither. */
    private static String isoDate(String text) {
        try {
            return DateTimeFormatter.ISO_INSTANT.format(java.time.Instant.parse(text));
        } catch (DateTimeParseException e) {
            try {
                return DateTimeFormatter.ISO_INSTANT.format(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC));
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    private static int integer(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        files = files != null ? files : new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Relative paths ('/'-separated) of the files under dir, in name order. */
    private static List<String> files(File dir, String prefix) {
        List<String> result = new ArrayList<>();
        for (File file : sorted(dir)) {
            if (file.isDirectory()) {
                result.addAll(files(file, prefix + file.getName() + "/"));
            } else {
                result.add(prefix + file.getName());
            }
        }
        return result;
    }

    /** Changes when a file under dir is added, removed, resized or touched. */
    private static long stamp(File dir) {
        long stamp = 17;
        for (String path : files(dir, "")) {
            File file = new File(dir, path);
            stamp = stamp * 31 + path.hashCode();
            stamp = stamp * 31 + file.length();
            stamp = stamp * 31 + file.lastModified();
        }
        return stamp;
    }

    private static long newest(File dir) {
        long newest = dir.lastModified();
        for (File file : sorted(dir)) {
            newest = Math.max(newest, file.isDirectory() ? newest(file) : file.lastModified());
        }
        return newest;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

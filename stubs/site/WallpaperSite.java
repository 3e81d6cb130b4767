// Stands in for the wallpaper web site the app scrapes: search listing pages, wallpaper pages and
// generated thumbnail/full images, all built from wallpapers.csv and served on 127.0.0.1.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WallpaperSite implements HttpHandler {
    static final List<String> CATEGORIES = List.of("general", "anime", "people"), PURITIES = List.of("sfw", "sketchy", "nsfw");
    final List<String[]> rows = new ArrayList<>(); // id,category,purity,resolution,views,favorites,date,tags

    WallpaperSite() throws IOException {
        InputStream in = WallpaperSite.class.getResourceAsStream("/site/wallpapers.csv");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split(",");
                if (f.length == 8 && f[0].matches("\\d+")) rows.add(f);
            }
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new WallpaperSite());
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wallpaper-site");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        String[] w;
        if (path.equals("/search")) {
            send(ex, 200, "text/html; charset=utf-8", search(query(ex), "http://" + host).getBytes(UTF_8));
        } else if (path.startsWith("/wallpaper/") && (w = find(path.substring(11), "")) != null) {
            // The page holds only the image element, without the tags, uploader and other details
            // the real wallpaper page shows.
            String html = "<html><body><img id=\"wallpaper\" src=\"//" + host
                    + "/wallpapers/full/wallhaven-" + w[0] + ".png\"></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        } else if (path.startsWith("/wallpapers/thumb/small/th-") && (w = find(path.substring(27), ".jpg")) != null) {
            // Thumbnails are a flat 300x200 colour block rather than a scaled copy of the picture.
            send(ex, 200, "image/jpeg", image(w[0], 300, 200, "jpg"));
        } else if (path.startsWith("/wallpapers/full/wallhaven-") && (w = find(path.substring(27), ".png")) != null) {
            String[] res = w[3].split("x");
            // The full image is one flat colour at a tenth of the listed resolution and always
            // PNG, whereas the real site serves the actual picture at full size as JPEG or PNG.
            send(ex, 200, "image/png", image(w[0], Integer.parseInt(res[0]) / 10, Integer.parseInt(res[1]) / 10, "png"));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        }
    }

    String search(Map<String, String> p, String base) {
        String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String cats = p.getOrDefault("categories", "111"), pur = p.getOrDefault("purity", "111");
        List<String> res = Arrays.asList(p.getOrDefault("resolutions", "").toLowerCase(Locale.ROOT).split(","));
        List<String[]> hits = new ArrayList<>();
        for (String[] w : rows) {
            if (!flag(cats, CATEGORIES.indexOf(w[1])) || !flag(pur, PURITIES.indexOf(w[2]))) continue;
            if (!res.get(0).isEmpty() && !res.contains(w[3])) continue;
            if (q.isEmpty() || Arrays.stream(w[7].split(";")).anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(q))) hits.add(w);
        }
        // Relevance, and any other value such as toplist, leaves hits in file order, whereas the
        // real site ranks them; only views, favorites and date_added are sorted here, descending
        // unless order=asc.
        String sorting = p.getOrDefault("sorting", "relevance");
        int col = sorting.equals("views") ? 4 : sorting.equals("favorites") ? 5 : sorting.equals("date_added") ? 6 : -1;
        if (col > 0) {
            Comparator<String[]> c = Comparator.comparing(w -> col == 6 ? w[6] : String.format("%012d", Long.parseLong(w[col])));
            hits.sort("asc".equals(p.get("order")) ? c : c.reversed());
        } else if (sorting.equals("random")) {
            Collections.shuffle(hits);
        }
        int page = 1, pages = (hits.size() + 23) / 24;
        try { page = Integer.parseInt(p.getOrDefault("page", "1")); } catch (NumberFormatException e) { }
        StringBuilder sb = new StringBuilder("<html><body><section class=\"thumb-listing-page\">\n");
        if (page >= 1 && page <= pages) {
            sb.append("<h2 class=\"thumb-listing-page-header\">Page ").append(page).append(" / ").append(pages).append("</h2>\n");
            for (String[] w : hits.subList((page - 1) * 24, Math.min(hits.size(), page * 24))) {
                sb.append("<figure data-wallpaper-id=\"").append(w[0]).append("\"><img data-src=\"").append(base)
                  .append("/wallpapers/thumb/small/th-").append(w[0]).append(".jpg\"><span class=\"wall-res\">")
                  .append(w[3].replace("x", " x ")).append("</span><a class=\"preview\" href=\"")
                  .append(base).append("/wallpaper/").append(w[0]).append("\"></a></figure>\n");
            }
        }
        return sb.append("</section></body></html>\n").toString();
    }

    static boolean flag(String flags, int i) {
        return i >= 0 && i < flags.length() && flags.charAt(i) == '1';
    }

    String[] find(String name, String ext) {
        if (!name.endsWith(ext)) return null;
        String id = name.substring(0, name.length() - ext.length());
        for (String[] w : rows) if (w[0].equals(id)) return w;
        return null;
    }

    static byte[] image(String id, int width, int height, String format) throws IOException {
        float hue = (Long.parseLong(id) * 0.618034f) % 1f;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.85f, 0.9f);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}

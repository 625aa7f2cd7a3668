// Stand-in for the more-apps server (outside server that can't be had here): serves catalogue.txt and solid-colour icons.
package example.moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Start with {@code MoreAppsServer.start(Path.of("stubs/example/moreapps/catalogue.txt"))} and point
 * the app at it with the system properties http.proxyHost=127.0.0.1 and http.proxyPort=the port of
 * {@code server.getAddress()}. The catalogue file is read on every request.
 *
 * GET /?category=C&lang=L&country=K (other params ignored) answers JSON {"changes": "newest modified/count"
 * of the served rows, "checkInterval": ms, "entries": [...]} with the rows whose "for" column holds
 * C and whose "lang" column holds L or L_K ("*" matches all). GET /icon?pack=P&dpi=D answers a
 * 48 dp square PNG of one colour for a pack in the file, else 404.
 */
public final class MoreAppsServer
{
    private static final String[] KEYS = {"category", "order", "pack", "marketId", "marketWebId", "isPaid", "modified", "imageModified", "title", "desc"};

    public static HttpServer start(Path catalogue) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> handle(exchange, catalogue));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path catalogue) throws IOException
    {
        // As a proxy target the request line holds an absolute URI; its path and query are what count.
        URI uri = exchange.getRequestURI();
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&"))
        {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        long interval = 86400000L;
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8))
        {
            if (line.startsWith("checkInterval=")) interval = Long.parseLong(line.substring(14).trim());
            else if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (uri.getPath().equals("/"))
        {
            String lang = q.getOrDefault("lang", ""), locale = lang + "_" + q.getOrDefault("country", "");
            StringBuilder entries = new StringBuilder();
            long changes = 0, count = 0;
            for (String[] row : rows)
            {
                if (!has(row[0], q.getOrDefault("category", "0")) || !(has(row[1], lang) || has(row[1], locale))) continue;
                entries.append(entries.length() == 0 ? "" : ",").append('{');
                for (int i = 0; i < KEYS.length; i++)
                {
                    String v = row[i + 2];
                    boolean number = i < 2 || i == 6 || i == 7;
                    entries.append(i == 0 ? "" : ",").append(str(KEYS[i])).append(':')
                            .append(number ? v : i == 5 ? String.valueOf(v.equals("1")) : str(v));
                }
                entries.append('}');
                changes = Math.max(changes, Long.parseLong(row[8]));
                count++;
            }
            body = ("{\"changes\":\"" + changes + "/" + count + "\",\"checkInterval\":" + interval + ",\"entries\":[" + entries + "]}").getBytes(StandardCharsets.UTF_8);
        }
        else if (uri.getPath().equals("/icon") && rows.stream().anyMatch(row -> row[4].equals(q.get("pack"))))
        {
            int size = 48 * Integer.parseInt(q.getOrDefault("dpi", "160")) / 160;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[size * size];
            Arrays.fill(pixels, q.get("pack").hashCode() & 0xFFFFFF);
            image.setRGB(0, 0, size, size, pixels, 0, size);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static boolean has(String column, String value)
    {
        return column.equals("*") || Arrays.asList(column.split(",")).contains(value);
    }

    private static String str(String s)
    {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}

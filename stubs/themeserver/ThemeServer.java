/*
 * Stand-in for the theme server, the outside server the downloadable background themes come from.
 * The string resource theme_server (http://localhost:8086/themes/) points util/ArtworkUtils at it.
 * It serves plain placeholder pictures it makes itself, at the paths ArtworkUtils builds:
 * <base>theme<N>.png (getThemeImageUrl) and <base>thumbs/theme<N>.png (getThemeThumbnail), for the
 * downloadable themes N = 5 to 9: a PNG in a colour of the theme's own, darker towards the bottom.
 * Anything else is 404. Start it with ThemeServer.start(8086), or on its own with
 * `java stubs/themeserver/ThemeServer.java [port]`.
 */
package themeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ThemeServer {

    public static final int FIRST = 5, LAST = 9;
    /** One colour a theme, from FIRST on. */
    public static final int[] COLOURS = {0x3949AB, 0x00897B, 0x8E24AA, 0xF4511E, 0x546E7A};

    private static final Pattern THEME = Pattern.compile("/themes/(thumbs/)?theme(\\d+)\\.png");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/themes/", exchange -> {
            Matcher m = THEME.matcher(exchange.getRequestURI().getPath());
            int n = m.matches() ? Integer.parseInt(m.group(2)) : -1;
            if (n < FIRST || n > LAST) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean thumb = m.group(1) != null;
            byte[] body = png(thumb ? 120 : 360, thumb ? 180 : 640, COLOURS[n - FIRST]);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        start(port);
        System.out.println("Theme server on http://localhost:" + port + "/themes/");
    }

    /** An RGB PNG of the colour, shading to 40% of it at the bottom. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0); // no filter
            float shade = 1f - 0.6f * y / height;
            for (int x = 0; x < width; x++) {
                rows.write((int) ((rgb >> 16 & 0xFF) * shade));
                rows.write((int) ((rgb >> 8 & 0xFF) * shade));
                rows.write((int) ((rgb & 0xFF) * shade));
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(packed)) {
            rows.writeTo(deflate);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[]{8, 2, 0, 0, 0}).array()); // 8 bits, RGB
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

/*
 * Part of the stand-in for the game's web server (gs1.gameserver.example), which cannot be had
 * here: the pictures the app loads (avatar.php, sketch.php, image.php, achievement.php) and the
 * uploads it posts (upload.php for avatars, image_upload.php for photos posted to a chat room).
 * It answers from the game stand-in's state (players, sketches, Pictures).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET avatar.php?name=N&rev=R[&thumb] — the avatar N uploaded as revision R; sketch.php?id=I[&thumb
 * |&micro] — the picture of sketch I; image.php?name=N[&thumb] — a posted photo;
 * achievement.php?n=NAME&p=PERCENT — a badge, grey at 0 % and gold at 100 %. Unknown pictures are
 * 404. POST upload.php and image_upload.php take a form with image (Base64 of a JPEG), name (the
 * player) and hash (the player's login token); they answer the new avatar revision (which becomes
 * the player's avatarRevision at once, 340) or the posted photo's name, or a text starting with
 * "error".
 */
public final class PictureWebModule implements WebModule {
    public static final String HOST = "gs1.gameserver.example";

    @Override
    public void install(WebServer server) {
        server.route(HOST, "/avatar.php", new PictureHandler() {
            @Override
            byte[] picture(ServerState state, Map<String, String> query) {
                Player player = state.playerByName(query.getOrDefault("name", ""));
                return player == null ? null : Pictures.of(state).avatar(player, number(query.get("rev")));
            }
        });
        server.route(HOST, "/sketch.php", new PictureHandler() {
            @Override
            byte[] picture(ServerState state, Map<String, String> query) {
                Sketches.Sketch sketch = Sketches.of(state).get(number(query.get("id")));
                return sketch == null ? null : sketch.picture;
            }
        });
        server.route(HOST, "/image.php", new PictureHandler() {
            @Override
            byte[] picture(ServerState state, Map<String, String> query) {
                return Pictures.of(state).image(query.getOrDefault("name", ""));
            }
        });
        server.route(HOST, "/achievement.php", new PictureHandler() {
            @Override
            byte[] picture(ServerState state, Map<String, String> query) throws IOException {
                return badge(Math.max(0, Math.min(100, number(query.get("p")))));
            }
        });
        server.route(HOST, "/upload.php", new UploadHandler() {
            @Override
            String store(ServerState state, Player player, byte[] picture) {
                int revision = Pictures.of(state).addAvatar(player, picture);
                player.setAttribute("avatarRevision", String.valueOf(revision));
                return String.valueOf(revision);
            }
        });
        server.route(HOST, "/image_upload.php", new UploadHandler() {
            @Override
            String store(ServerState state, Player player, byte[] picture) {
                return Pictures.of(state).addImage(player, picture);
            }
        });
    }

    private abstract static class PictureHandler implements HttpHandler {
        abstract byte[] picture(ServerState state, Map<String, String> query) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            WebServer.drain(exchange);
            ServerState state = GameServer.startOnce().state();
            byte[] picture;
            synchronized (state) {
                picture = picture(state, parse(exchange.getRequestURI().getRawQuery()));
            }
            if (picture == null) {
                WebServer.send(exchange, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
            } else {
                boolean png = picture.length > 1 && (picture[0] & 0xff) == 0x89 && picture[1] == 'P';
                WebServer.send(exchange, 200, png ? "image/png" : "image/jpeg", picture);
            }
        }
    }

    private abstract static class UploadHandler implements HttpHandler {
        abstract String store(ServerState state, Player player, byte[] picture);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = parse(new String(WebServer.drain(exchange), StandardCharsets.ISO_8859_1));
            ServerState state = GameServer.startOnce().state();
            String answer;
            synchronized (state) {
                Player player = state.playerByName(form.getOrDefault("name", ""));
                byte[] picture = decode(form.get("image"));
                if (player == null || !player.getToken().equals(form.get("hash"))) {
                    answer = "error: please log in again";
                } else if (picture == null) {
                    answer = "error: the picture could not be read";
                } else {
                    answer = store(state, player, picture);
                }
            }
            WebServer.send(exchange, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The bytes of a Base64 picture, or null when they are no picture. */
    private static byte[] decode(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new ByteArrayInputStream(bytes)) != null ? bytes : null;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static byte[] badge(int percent) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color grey = new Color(150, 150, 150);
        Color gold = new Color(230, 180, 30);
        graphics.setColor(new Color(grey.getRed() + (gold.getRed() - grey.getRed()) * percent / 100,
                grey.getGreen() + (gold.getGreen() - grey.getGreen()) * percent / 100,
                grey.getBlue() + (gold.getBlue() - grey.getBlue()) * percent / 100));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** name=value pairs of a query or form; a name without "=" has the value "". */
    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}

/*
 * Part of the stand-in for the game's web servers, which cannot be had here: the live image of a
 * game room (http://gs1.gameserver.example/sketchit_live/<md5 of the room's name>.jpg), which the
 * lobby's game-room info shows: the picture drawn in the room's current turn, as a JPEG.
 */
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The picture is drawn from the turn's drawing commands (GameRounds.Round.drawing, the artist's
 * 5456 payloads: 0 brush [tool, size, r, g, b], 1 stroke start [x·10, y·10], 2 point [x·10, y·10],
 * 3 stroke end, 4 clear, 5 undo) on the app's 825×700 paper, with plain lines (the eraser, tool 1,
 * in the paper's colour). A room nobody draws in shows blank paper; an unknown name is 404.
 */
public final class LiveImageWebModule implements WebModule {
    public static final String HOST = "gs1.gameserver.example";
    public static final String PATH = "/sketchit_live/";
    static final int WIDTH = 825;
    static final int HEIGHT = 700;

    @Override
    public void install(WebServer server) {
        server.route(HOST, PATH, exchange -> {
            WebServer.drain(exchange);
            String file = exchange.getRequestURI().getRawPath().substring(PATH.length());
            byte[] jpeg = null;
            GameServer game = GameServer.startOnce();
            synchronized (game.state()) {
                for (GameRooms.Room room : game.state().ext(GameRooms.class).rooms()) {
                    if (file.equals(md5(room.name) + ".jpg")) {
                        GameRounds.Round round = game.state().ext(GameRounds.class).round(room);
                        jpeg = jpeg(draw(round == null ? new ArrayList<byte[]>() : round.drawing));
                    }
                }
            }
            if (jpeg == null) {
                WebServer.send(exchange, 404, "text/plain; charset=utf-8", ("no live image " + file).getBytes(StandardCharsets.UTF_8));
            } else {
                WebServer.send(exchange, 200, "image/jpeg", jpeg);
            }
        });
    }

    static String md5(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static BufferedImage draw(List<byte[]> commands) {
        BufferedImage paper = blank();
        BufferedImage beforeStroke = null;
        Graphics2D pen = pen(paper);
        Color color = Color.BLACK;
        float width = 3;
        int lastX = 0;
        int lastY = 0;
        for (byte[] command : commands) {
            ByteBuffer in = ByteBuffer.wrap(command);
            switch (in.getShort()) {
                case 0:
                    int tool = in.getShort();
                    int size = in.getShort();
                    color = tool == 1 ? Color.WHITE : new Color(in.getShort(), in.getShort(), in.getShort());
                    width = ((size == 5 ? size + 4 : size) * 5 + 3);
                    break;
                case 1:
                    beforeStroke = copy(paper);
                    lastX = in.getShort() / 10;
                    lastY = in.getShort() / 10;
                    break;
                case 2:
                    int x = in.getShort() / 10;
                    int y = in.getShort() / 10;
                    pen.setColor(color);
                    pen.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    pen.drawLine(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                    break;
                case 4:
                    paper = blank();
                    pen = pen(paper);
                    beforeStroke = null;
                    break;
                case 5:
                    if (beforeStroke != null) {
                        paper = beforeStroke;
                        pen = pen(paper);
                        beforeStroke = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return paper;
    }

    private static BufferedImage blank() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, WIDTH, HEIGHT);
        graphics.dispose();
        return image;
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    private static Graphics2D pen(BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return graphics;
    }

    private static byte[] jpeg(BufferedImage image) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}

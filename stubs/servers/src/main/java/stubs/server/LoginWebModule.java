/*
 * Part of the stand-in for the game's web servers, which cannot be had here: the pages the login
 * screen and the start of the lobby fetch (minimum version, server status, news revision, news XML,
 * rules and terms of service).
 */
package stubs.server;

/**
 * Defaults; a test changes one with {@link WebServer#put}, e.g.
 * put(LoginWebModule.VERSION, "text/plain", "7") for a minimum version above the app's.
 */
public final class LoginWebModule implements WebModule {
    /** Minimum versionCode, an integer (the app's manifest has 1). */
    public static final String VERSION = "https://games.example/sketchit_version";
    /** Status text: "ok..." is silent, anything else is shown to the player. */
    public static final String STATUS = "https://games.example/sketchit_status";
    /** Latest news revision, an integer; the lobby opens the news when it is above the one seen. */
    public static final String NEWS_REVISION = "http://news.example/sketchit_news_rev";
    /** News of the login screen's menu. */
    public static final String NEWS = "https://games.example/sketchit_news.xml";
    /** News of the lobby. */
    public static final String LOBBY_NEWS = "http://newsfeed.example/sketchit_news.xml";

    static final String TEXT = "text/plain; charset=utf-8";
    static final String XML = "text/xml; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";

    static final String NEWS_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<news>\n"
            + "  <newsitem language=\"en\" header=\"New brushes\" date=\"2024-05-02\">\n"
            + "    <text>Fur, web and futuristic brushes are in the artist kit.</text>\n"
            + "  </newsitem>\n"
            + "  <newsitem language=\"de\" header=\"Neue Pinsel\" date=\"2024-05-02\">\n"
            + "    <text>Fell-, Netz- und Zukunftspinsel sind im Kuenstler-Set.</text>\n"
            + "  </newsitem>\n"
            + "  <newsitem language=\"en\" header=\"Welcome\" date=\"2024-04-01\">\n"
            + "    <text>Draw, guess and chat with players from all over the world.</text>\n"
            + "  </newsitem>\n"
            + "  <newsitem language=\"de\" header=\"Willkommen\" date=\"2024-04-01\">\n"
            + "    <text>Zeichne, rate und chatte mit Spielern aus aller Welt.</text>\n"
            + "  </newsitem>\n"
            + "</news>\n";

    static String page(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
    }

    @Override
    public void install(WebServer server) {
        server.put(VERSION, TEXT, "1");
        server.put(STATUS, TEXT, "ok");
        server.put(NEWS_REVISION, TEXT, "1");
        server.put(NEWS, XML, NEWS_XML);
        server.put(LOBBY_NEWS, XML, NEWS_XML);

        String rulesEn = page("Rules", "Be friendly. Draw the word you are given; no letters or numbers. "
                + "Do not give the word away in the chat.");
        String rulesDe = page("Regeln", "Sei freundlich. Zeichne den Begriff, den du bekommst; keine Buchstaben oder Zahlen. "
                + "Verrate den Begriff nicht im Chat.");
        for (String host : new String[] {"https://games.example", "http://sketchgame.example", "http://rules.example"}) {
            server.put(host + "/rules_sketchit_en.htm", HTML, rulesEn);
            server.put(host + "/rules_sketchit_de.htm", HTML, rulesDe);
        }
        server.put("https://games.example/tos_sketchit_en.htm", HTML,
                page("Terms of service", "By playing you agree to follow the rules. Pictures you draw may be shown to other players."));
        server.put("https://games.example/tos_sketchit_de.htm", HTML,
                page("Nutzungsbedingungen", "Wer spielt, hält sich an die Regeln. Deine Bilder können anderen Spielern gezeigt werden."));
    }
}

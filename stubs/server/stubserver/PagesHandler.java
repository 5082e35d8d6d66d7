// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Everything outside /1/ and /multiplexor/: a plain start page, the app-to-site session hand-off
 * (/system/reauth/), the running contest's page, the web payment page, the sticker pictures the
 * sticker packs name (drawn on request, one colour per sticker) and the uploaded photos.
 */
final class PagesHandler implements HttpHandler {

    private final StubServer server;

    PagesHandler(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/static/stickers/") && path.endsWith(".png")) {
            String name = path.substring("/static/stickers/".length(), path.length() - 4);
            if (knownSticker(name)) {
                Http.send(exchange, 200, "image/png", sticker(name));
                return;
            }
        } else if (path.startsWith("/photo/")) {
            // /photo/<id>/<size>.jpg: the stored bytes of an uploaded photo, whatever the size asked
            String[] parts = path.split("/");
            Object[] picture = null;
            try {
                picture = parts.length >= 3 ? PhotoCommands.picture(server.store, Long.parseLong(parts[2])) : null;
            } catch (NumberFormatException ignored) {
            }
            if (picture != null) {
                Http.send(exchange, 200, (String) picture[0], (byte[]) picture[1]);
                return;
            }
        } else if (path.equals("/system/reauth/")) {
            // the app hands its session to the site: a live MLSID becomes the site's cookies, then on to path
            java.util.Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery());
            Session session = server.store.session(query.get("MLSID"));
            if (session != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "MLSID=" + session.id + "; Path=/");
                exchange.getResponseHeaders().add("Set-Cookie", "muid=" + session.muid + "; Path=/");
            }
            String to = query.get("path");
            exchange.getResponseHeaders().set("Location", to == null || to.isEmpty() ? "/" : to);
            Http.send(exchange, 302, "text/plain; charset=utf-8", "");
            return;
        } else if (path.equals("/oauth/authorize")) {
            // The stand-in provider: asks who signs in, then sends the browser back with a code.
            java.util.Map<String, String> q = Http.parseQuery(exchange.getRequestURI().getRawQuery());
            String account = q.get("account");
            if (account == null || account.trim().isEmpty() || q.get("redirect_uri") == null) {
                Http.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><form>"
                        + "<input name=\"account\"><input type=\"hidden\" name=\"service\" value=\"" + attr(q.get("service"))
                        + "\"><input type=\"hidden\" name=\"state\" value=\"" + attr(q.get("state"))
                        + "\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + attr(q.get("redirect_uri"))
                        + "\"><button>Sign in</button></form></body></html>");
                return;
            }
            String code = server.store.token(12);
            synchronized (server.store) {
                server.store.oauthCodes.put(code, q.get("service") + ":" + account.trim());
            }
            exchange.getResponseHeaders().add("Location", q.get("redirect_uri") + "?code=" + code
                    + "&state=" + Http.urlEncode(q.get("state") == null ? "" : q.get("state")));
            Http.send(exchange, 302, "text/plain; charset=utf-8", "");
            return;
        } else if (path.equals(PayCommands.CARD_PAGE)) {
            // the web payment page of pay/cash#methods: this stand-in takes no payment and credits nothing
            Http.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>Bank card</title></head><body><p>Payment by bank card is not available here:"
                    + " nothing is charged and no coins are credited.</p></body></html>");
            return;
        } else if (path.equals("/s/robots.txt")) {
            // the site's robots file, which the app fetches to tell whether the site is up
            Http.send(exchange, 200, "text/plain; charset=utf-8", "User-agent: *\nDisallow:\n");
            return;
        } else if (path.equals("/") || path.equals("/app/") || path.equals("/login") || path.equals("/oauth/callback")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in back end</title></head>"
                    + "<body><p>Stand-in back end of the app. API: " + server.publicBaseUrl() + "/1/</p></body></html>";
            Http.send(exchange, 200, "text/html; charset=utf-8", html);
            return;
        }
        String contest = contestPage(path);
        if (contest != null) {
            // the running photo contest's page, reached after the app's reauth hand-off
            Http.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>" + attr(contest) + "</title></head><body><h1>" + attr(contest)
                    + "</h1><p>Photo contest</p></body></html>");
            return;
        }
        Http.send(exchange, 404, "text/plain; charset=utf-8", "Not found");
    }

    /** The running contest's title when the path is its page (from the menu, or below a user's login), else null. */
    private String contestPage(String path) {
        synchronized (server.store) {
            String url = server.store.contestUrl;
            return url != null && path.endsWith(url) ? server.store.contestTitle : null;
        }
    }

    private static String attr(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static boolean knownSticker(String name) {
        for (String[] pack : UtilCommands.STICKER_PACKS) {
            if (name.equals(pack[0])) {
                return true;
            }
            for (int i = 1; i < pack.length; i++) {
                if (name.equals(pack[0] + "_" + pack[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A 128 px round picture in a colour taken from the sticker's name. */
    private static byte[] sticker(String name) throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.95f));
        g.fillOval(8, 8, 112, 112);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

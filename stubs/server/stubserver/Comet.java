// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The long-poll side: named channels holding numbered events, and the handler of
 * GET /multiplexor/?identifier=<id>:<channel>,<id>:<channel>... that answers the events newer than
 * the given ids as [{"ids": {channel: cursor}, "data": command}, ...], holding the request until one
 * comes or the hold time ends (then "[]"). Cursors are zero-padded so that the app, which compares
 * them as text, orders them right.
 */
final class Comet implements HttpHandler {

    /** Name of the poll parameter (given to the app by the comet configuration). */
    static final String KEY = "identifier";
    /** Prefix of every channel name (given to the app by the comet configuration). */
    static final String PREFIX = "ml_";
    private static final int KEEP_PER_CHANNEL = 500;

    private static final class Event {
        final long id;
        final JsonElement data;

        Event(long id, JsonElement data) {
            this.id = id;
            this.data = data;
        }
    }

    private final Object lock = new Object();
    private final Map<String, Deque<Event>> channels = new HashMap<>();
    private long lastId;
    private boolean stopped;
    private volatile long holdMillis = 55_000L;

    static String cursor(long id) {
        return String.format("%016d", id);
    }

    static String globalChannel() {
        return PREFIX + "global";
    }

    static String notifyChannel(User user) {
        return PREFIX + "notify_" + user.cometSuffix;
    }

    static String chatChannel(User user) {
        return PREFIX + "chat_chat_command_" + user.cometSuffix;
    }

    String lastCursor() {
        synchronized (lock) {
            return cursor(lastId);
        }
    }

    void setHoldMillis(long millis) {
        holdMillis = millis;
    }

    /** Puts a command object on a channel and wakes the polls waiting for it. */
    void publish(String channel, JsonElement data) {
        synchronized (lock) {
            Deque<Event> events = channels.get(channel);
            if (events == null) {
                events = new ArrayDeque<>();
                channels.put(channel, events);
            }
            events.addLast(new Event(++lastId, data));
            while (events.size() > KEEP_PER_CHANNEL) {
                events.removeFirst();
            }
            lock.notifyAll();
        }
    }

    void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    /** The frames newer than the given ids, waiting up to the hold time for the first one. */
    JsonArray poll(Map<String, Long> since) throws InterruptedException {
        long until = System.currentTimeMillis() + holdMillis;
        synchronized (lock) {
            while (true) {
                JsonArray frames = new JsonArray();
                for (Map.Entry<String, Long> entry : since.entrySet()) {
                    Deque<Event> events = channels.get(entry.getKey());
                    if (events == null) {
                        continue;
                    }
                    for (Event event : events) {
                        if (event.id > entry.getValue()) {
                            JsonObject ids = new JsonObject();
                            ids.addProperty(entry.getKey(), cursor(event.id));
                            JsonObject frame = new JsonObject();
                            frame.add("ids", ids);
                            frame.add("data", event.data);
                            frames.add(frame);
                        }
                    }
                }
                long left = until - System.currentTimeMillis();
                if (frames.size() > 0 || left <= 0 || stopped) {
                    return frames;
                }
                lock.wait(left);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery());
            String spec = query.get(KEY);
            Map<String, Long> since = new LinkedHashMap<>();
            long now;
            synchronized (lock) {
                now = lastId;
            }
            if (spec != null) {
                for (String item : spec.split(",")) {
                    item = item.trim();
                    if (item.isEmpty()) {
                        continue;
                    }
                    int colon = item.indexOf(':');
                    long id = now;
                    String channel = item;
                    if (colon >= 0) {
                        channel = item.substring(colon + 1);
                        try {
                            id = Long.parseLong(item.substring(0, colon).trim());
                        } catch (NumberFormatException e) {
                            id = 0;
                        }
                    }
                    since.put(channel, id);
                }
            }
            JsonArray frames = since.isEmpty() ? new JsonArray() : poll(since);
            Http.send(exchange, 200, "application/json; charset=utf-8", frames.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Http.send(exchange, 200, "application/json; charset=utf-8", "[]");
        }
    }
}

// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A small working stand-in for the app's back end: the RPC endpoint /1/?query=..., the comet long
 * poll /multiplexor/ and a few plain pages, over the JDK's HTTP server on 127.0.0.1, with all state
 * in memory of this instance. Start it with {@link #start(int)} (0 = any free port) or from the
 * command line: {@code java stubserver.StubServer [port]}.
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    final Comet comet = new Comet();
    final Store store = new Store(comet);
    final Dispatcher dispatcher = new Dispatcher();
    private volatile String publicBaseUrl;
    private volatile boolean checkSignatures = true;
    private volatile int minVersion = 0;
    private volatile int latestVersion = 0;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server-" + (++n));
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);

        StartCommands.register(dispatcher);
        LoginCommands.register(dispatcher);
        UserCommands.register(dispatcher);
        UtilCommands.register(dispatcher);
        GeoCommands.register(dispatcher);
        CometCommands.register(dispatcher);
        GuestCommands.register(dispatcher);
        ProfileCommands.register(dispatcher);
        ChatCommands.register(dispatcher);
        SympathyCommands.register(dispatcher);
        SearchCommands.register(dispatcher);
        PhotoCommands.register(dispatcher);
        PayCommands.register(dispatcher);
        SettingsCommands.register(dispatcher);

        http.createContext("/1/", new ApiHandler(this, store, dispatcher));
        http.createContext("/multiplexor/", comet);
        http.createContext("/", new PagesHandler(this));
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        comet.stop();
        http.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // region Settings

    /**
     * The base URL handed to the app in links and the comet host (default: {@link #baseUrl()}), e.g.
     * http://10.0.2.2:8080 when an emulator reaches the server through the host's loopback.
     */
    public void setPublicBaseUrl(String url) {
        publicBaseUrl = url == null ? null : url.replaceAll("/+$", "");
    }

    String publicBaseUrl() {
        String url = publicBaseUrl;
        return url != null ? url : baseUrl();
    }

    /** Whether commands with a missing or wrong signature are refused (code 3); on by default. */
    public void setCheckSignatures(boolean check) {
        checkSignatures = check;
    }

    boolean checkSignatures() {
        return checkSignatures;
    }

    /**
     * Client versions (versionCode): below {@code minSupported} every command answers code 18 and the
     * version check says to update and exit; below {@code latest} the version check offers the
     * update. Both 0 by default (every version is current).
     */
    public void setVersions(int minSupported, int latest) {
        minVersion = minSupported;
        latestVersion = latest;
    }

    int minVersion() {
        return minVersion;
    }

    int latestVersion() {
        return latestVersion;
    }

    /** How long a comet poll is held when nothing comes (default 55 s). */
    public void setCometHoldMillis(long millis) {
        comet.setHoldMillis(millis);
    }

    // endregion

    // region Set-up for tests

    /**
     * Creates a signed-up account with a finished sign-up form. {@code sex} is "b" or "g",
     * {@code birthday} yyyy-MM-dd, {@code cityId} one of the server's cities. Returns the user id.
     */
    public String createUser(String login, String password, String name, String sex, String birthday, long cityId) {
        synchronized (store) {
            User user = store.createUser(login + "@mail.localhost", name, login, password, "default");
            user.sex = sex;
            user.birthday = birthday;
            Geo.Place city = store.geo.city(cityId);
            if (city != null) {
                user.cityId = city.id;
                user.regionId = city.parentId;
                user.countryId = store.geo.region(city.parentId).parentId;
            }
            return String.valueOf(user.id);
        }
    }

    /** Marks an account deleted (as its owner's confirmed deletion does). */
    public void deleteUser(String login) {
        synchronized (store) {
            existing(login).states.add("deleted");
        }
    }

    /** A one-time key for login#login-by-auth-key (as in a mailed link). */
    public String createAuthKey(String login, String backTo) {
        User user = store.userByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("no user " + login);
        }
        return store.issueAuthKey(user, backTo, 24 * 3600_000L);
    }

    /** A one-time code for a free raise in search (as in a link /cash/.../upnow?code=...). */
    public String createUpCode(String login) {
        return PayCommands.issueUpCode(store, existing(login));
    }

    /** The mails the server "sent" so far (password restore links ...). */
    public List<Mail> outbox() {
        return store.outbox();
    }

    /** Another user writes: the receiver's comet gets new_message / receive_message. */
    public void sendMessage(String fromLogin, String toLogin, String text) {
        store.sendMessage(existing(fromLogin), existing(toLogin), text);
    }

    /** The owner's unread messages in the conversation with the contact. */
    public int unreadCount(String ownerLogin, String contactLogin) {
        synchronized (store) {
            return store.dialog(existing(ownerLogin).id, existing(contactLogin).id).unread;
        }
    }

    /** Another user likes: the receiver's comet gets sympathy. */
    public void sendSympathy(String fromLogin, String toLogin, boolean isSuper) {
        store.sendSympathy(existing(fromLogin), existing(toLogin), isSuper);
    }

    /** Another user sends a free gift ("1001") with a message: the receiver's event feed gets it. */
    public void sendGift(String fromLogin, String toLogin, String text) {
        synchronized (store) {
            PayCommands.sendGift(store, publicBaseUrl(), existing(fromLogin), existing(toLogin), "1001", text, false);
        }
    }

    /** Another user views a profile: the owner's comet gets a guest (vc). */
    public void visitProfile(String viewerLogin, String ownerLogin) {
        store.visit(existing(viewerLogin), existing(ownerLogin), "-search");
    }

    /** The push token the user's device is subscribed with (settings/notify#set-push-settings), or null. */
    public String pushToken(String login) {
        synchronized (store) {
            return existing(login).settings.get("push_token");
        }
    }

    /** The client error log (util#log-error) so far, one JSON text an entry. */
    public List<String> errorLog() {
        synchronized (store) {
            List<String> entries = new java.util.ArrayList<>();
            for (com.google.gson.JsonObject entry : store.errorLog) {
                entries.add(entry.toString());
            }
            return entries;
        }
    }

    /** A photo contest starts (its page at {@code path} of the site, handed out as is); null title ends it. */
    public void setContest(String title, String path) {
        synchronized (store) {
            store.contestTitle = title;
            store.contestUrl = title == null ? null : path;
        }
    }

    /**
     * A time-limited coin bonus offer starts for everyone (coins bought are multiplied by
     * {@code multiplier}); the apps hear of it on the global comet channel.
     */
    public void startBonus(int multiplier, int minutes, String title) {
        synchronized (store) {
            JsonObject bonus = new JsonObject();
            bonus.addProperty("bonus_id", String.valueOf(store.nextItemId()));
            bonus.addProperty("bonus_coef", multiplier);
            bonus.addProperty("bonus_title", title);
            bonus.addProperty("bonus_is_personal", false);
            bonus.addProperty("bonus_is_show_popup", true);
            store.bonus = bonus;
            store.bonusUntil = Store.now() + minutes * 60_000L;
            JsonObject event = new JsonObject();
            event.addProperty("command", "bonus-status");
            event.addProperty("exists_bonus", true);
            event.add("info", bonus.deepCopy());
            comet.publish(Comet.globalChannel(), event);
        }
    }

    /** A story joins the carousel for a day. Returns its id. */
    public long addStory(String title) {
        synchronized (store) {
            long id = store.nextItemId();
            long now = Store.now();
            JsonObject story = new JsonObject();
            story.addProperty("story_id", id);
            story.addProperty("title", title);
            story.addProperty("is_dark", false);
            story.addProperty("hits_count", 0);
            story.addProperty("likes_count", 0);
            story.add("content", new JsonArray());
            story.addProperty("img", publicBaseUrl() + "/story/" + id + ".jpg");
            story.addProperty("is_liked_by_my", false);
            story.addProperty("readed", false);
            story.addProperty("start_time", Store.time(now));
            story.addProperty("end_time", Store.time(now + 24 * 3600_000L));
            store.stories.add(story);
            return id;
        }
    }

    private User existing(String login) {
        User user = store.userByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("no user " + login);
        }
        return user;
    }

    // endregion

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        if (args.length > 1) {
            server.setPublicBaseUrl(args[1]);
        }
        System.out.println(server.baseUrl());
    }
}

/*
 * Keeps one long-polling connection to a comet multiplexer server and turns the events it delivers
 * into local state. A singleton loads account data, gets the server's host, key, channel prefix
 * and last event id from it, and then runs a background task that keeps sending HTTP GET requests
 * listing every subscribed channel together with the last id seen on that channel. Each response
 * is parsed as JSON and routed by channel and command into repositories, preferences and
 * broadcasts, and it may schedule a counters refresh. Subscriptions are counted per channel id,
 * and subscriptions made while stopped are queued and replayed on the next start. Start, restart
 * and the delayed stop all cancel the current poll task before any new one is created, and the
 * running flag and the filters are static and shared.
 */
package ru.quavinia.android.comet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.api.AppDns;
import ru.quavinia.android.api.DateDeserializer;
import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.api.vo.BonusApi;
import ru.quavinia.android.comet.vo.CometContact;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.comet.vo.MessageEdit;
import ru.quavinia.android.comet.vo.MessagesReaded;
import ru.quavinia.android.comet.vo.PhotoGallery;
import ru.quavinia.android.model.configuration.Counters;
import ru.quavinia.android.model.configuration.ResultCounters;
import ru.quavinia.android.object.Comet;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CometRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.vo.BonusStarted;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.FilterSet;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.twentyfouropen.android.R;

/**
 * Реализация взаимодействия с сервером
 */
public class Realplexer {

    /**
     * Written only by getInstance, but the initial-data callbacks read it directly, so those
     * callbacks expect the singleton to exist already.
     */
    static Realplexer instance;

    /**
     * Set once, from the first getInstance call; later calls pass their context only to
     * ensureStarted, for the data requests.
     */
    private Context context;

    private String tag = Realplexer.class.getSimpleName();

    /**
     * Bound to the main looper, so scheduleStop and ensureStarted post and remove the stop task on
     * the same queue whatever thread calls them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gates startRequest and decides whether subscribe queues or applies at once. It becomes true
     * only in the comet-config callback and goes back to false through forceStop, the stop task or
     * setRunning.
     */
    private static boolean running;

    /**
     * Key/value pairs from the photo request result. While this is null, allFiltersMatch returns
     * false, so gallery events from other users are dropped.
     */
    private static List<Entity> filters;

    private Gson gson;
    /**
     * Server settings copied from the comet object. buildUrl and the channel-id builders depend on
     * them, and while comet is null, incrementSubscription and unsubscribe do nothing.
     */
    Comet comet;
    String channelPrefix = null;
    String path = null;
    String host = null;
    String key = null;
    /**
     * Default cursor for channels that have no id of their own. processMessage raises it whenever
     * a received id compares greater as a string.
     */
    String lastId;

    /**
     * Maps a full channel id to its subscriber count, and its keys are exactly the channels listed
     * in the poll URL. Being concurrent, it lets buildUrl iterate the keys on the poll thread
     * while other threads change them, without throwing ConcurrentModificationException.
     */
    private Map<String, Integer> subscriptionCounts = new ConcurrentHashMap<>();
    /**
     * Holds the last event id received per channel. When buildUrl has an entry here, it uses that
     * id instead of lastId.
     */
    private Map<String, String> channelIds = new ConcurrentHashMap<>();
    private boolean processing = false;


    /**
     * Holds subscriptions requested while not running. startRequest replays them into
     * subscriptionCounts and then empties both lists.
     */
    private List<SubscribeInfo> pendingSubscribes = Collections.synchronizedList(new ArrayList<>());
    private List<SubscribeInfo> pendingUnsubscribes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the latest runnable posted by scheduleStop, so ensureStarted can remove it to cancel a
     * stop that is still pending.
     */
    private Runnable stopTask = null;
    private final CometRepository cometRepository;
    private final CounterRepository counterRepository;
    private final UserInfoRepository userInfoRepository;
    private final UtilRepository utilRepository;
    private final GalleryRepository galleryRepository;
    private final MessagesRepository messagesRepository;
    private final UserRepository userRepository;

    /**
     * Holds the connectivity broadcast subscription created in the constructor.
     */
    private CompositeDisposable disposables;

    /**
     * The Gson built here, with Uri and Date adapters, parses every comet payload. The
     * connectivity receiver is registered at once, so it lives as long as the singleton.
     */
    private Realplexer(Context context) {
        this.context = context;

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Uri.class, new UriDeserializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        gson = builder.create();

        cometRepository = Injection.provideCometRepository();
        counterRepository = Injection.provideCounterRepository();
        userInfoRepository = Injection.provideUserInfoRepository();
        utilRepository = Injection.provideUtilRepository(context);
        galleryRepository = Injection.provideGalleryRepository();
        messagesRepository = Injection.provideMessagesRepository();
        userRepository = Injection.provideUserRepository();

        disposables = new CompositeDisposable();
        registerConnectivityReceiver();
    }

    /**
     * data.getInt throws JSONException when "status" is missing or not an int, and processCommand
     * catches it, so no broadcast is sent.
     */
    private Intent buildTypingIntent(String contact, String action, JSONObject data) throws JSONException {
        final Intent intent = new Intent(action);

        intent.putExtra("userLogin", contact);
        intent.putExtra("typing_state", data.getInt("status"));

        return intent;
    }

    /**
     * Synchronized so only one instance is ever built. Every call runs ensureStarted, so any call
     * cancels a pending delayed stop and, while not running, sends the initial data requests
     * again.
     */
    public static synchronized Realplexer getInstance(Context context) {
        if (instance == null) {
            instance = new Realplexer(context);
            instance.setRunning(false);
        }
        instance.ensureStarted(context);
        return instance;
    }

    /**
     * Метод загрузки данных из сети
     */
    private void requestInitialData(Context context) {
        // The four requests run as one list through the request manager. Each finish callback
        // starts a new thread and dispatches on the request type, so the results are handled
        // concurrently and in whatever order they finish.
        AppPreferences preferences = AppPreferences.getInstance();
        String login = preferences.getLogin();
        List<Request> requestSet = new ArrayList<>();

        // Загрузка счетчиков
        Request countersRequest = new Request(253);
        requestSet.add(countersRequest);

        // Загрузка данных пользователя
        Request userRequest = new Request(209);
        userRequest.put("login", login);
        userRequest.put("my", true);
        requestSet.add(userRequest);

        // Загрузка фотографий и фильтров
        Request photosRequest = new Request(6);
        photosRequest.put("page", 0);
        requestSet.add(photosRequest);

        // Запрос настроек
        Request settingsRequest = new Request(243);
        requestSet.add(settingsRequest);

        try {
            MyLoveRequestManager.getInstance(context).executeList(requestSet, new DefaultRequestListener(context) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    // The callback returns at once, and the handler below runs on its own thread,
                    // writing to preferences and repositories from there.
                    new Thread(() -> {
                        switch (request.getRequestType()) {
                            case 253:
                                // The poll can only start after the counters result arrives: that
                                // handler applies the counters and then sends request 55, whose
                                // result carries the comet configuration.
                                Realplexer.instance.updateCounters(resultData.getParcelable("counters"));

                                try {
                                    MyLoveRequestManager.getInstance(this.context).execute(new Request(55), new DefaultRequestListener(this.context) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            super.onRequestFinished(request, resultData);

                                            // A null result leaves running false, so no poll
                                            // starts and queued subscriptions stay queued until a
                                            // later getInstance call tries again.
                                            if (resultData != null) {
                                                Realplexer.instance.comet = resultData.getParcelable("comet");
                                                Realplexer.instance.channelPrefix = Realplexer.instance.comet.getChannelPrefix();
                                                // The path is fixed here, while the host, key,
                                                // prefix and starting id come from the server.
                                                Realplexer.instance.path = "/multiplexor/";
                                                Realplexer.instance.host = Realplexer.instance.comet.getHost();
                                                Realplexer.instance.key = Realplexer.instance.comet.getKey();
                                                Realplexer.instance.lastId = Realplexer.instance.comet.getLastId();

                                                // This must come before restart, because
                                                // startRequest does nothing while running is false.
                                                // restart also cancels any poll task that is already
                                                // live.
                                                Realplexer.instance.setRunning(true);
                                                Realplexer.instance.restart();
                                            }
                                        }
                                    });
                                } catch (Exception exception) {
                                    Crashlytics.logException(exception);
                                }

                                break;

                            case 209:
                                this.context.getContentResolver();
                                // The user result is written both to preferences and to
                                // userInfoRepository. An empty avatar leaves the stored avatar
                                // unchanged, while the name, status, online state, sex and search
                                // flag are always overwritten.
                                UserOwner user = resultData.getParcelable("user");

                                preferences.setSex(user.getSex());
                                preferences.setLogin(user.getLogin());
                                preferences.setName(user.getName());

                                if (!TextUtils.isEmpty(user.getAvatar())) {
                                    String avatar = user.getAvatar();
                                    userInfoRepository.setAvatar(avatar);
                                }

                                userInfoRepository.setName(user.getName());
                                userInfoRepository.setStatus(user.getStatus());
                                userInfoRepository.setOnline(user.getOnline());
                                userInfoRepository.setSex(user.getSex());
                                userInfoRepository.saveInSearch(user.isInSearch());

                                break;
                            case 6:
                                resultData.getParcelableArrayList("photos");
                                // Replaces the filters wholesale, and a missing list becomes an
                                // empty one. With an empty list, allFiltersMatch returns true for
                                // every object, because its loop never runs.
                                filters = resultData.getParcelableArrayList("filters");

                                if (null == filters) {
                                    filters = new ArrayList<>();
                                }

                                break;
                            case 243:
                                // Only the hide-sex flag from the settings result is kept, in
                                // preferences.
                                ProfileSettings settings = resultData.getParcelable("settings");
                                preferences.setHideSex(settings.isHideSex());
                                break;
                        }
                    }).start();
                }
            });
        } catch (Exception exception) {
            // Failures while submitting the list are logged and swallowed, and running stays
            // false.
            Crashlytics.logException(exception);
        }
    }

    /**
     * Метод проверки фильтров
     *
     * @param object Объект для проверки
     * @return Возвращает значение true, в случае если проверки пройдены
     */
    private static boolean allFiltersMatch(JSONObject object) throws JSONException {
        // Every filter key must be present in the object and its string value must equal the
        // filter value. Example: filters {sex:"1"} against {"sex":"1","age":"30"} returns true;
        // against {"sex":"2"} or {} it returns false.
        if (null == filters)
            return false;

        for (Entity entity : filters)
            if (!object.has(entity.getKey()) || !object.getString(entity.getKey()).equals(entity.getValue()))
                return false;

        return true;
    }

    /**
     * Отмена отложенной остановки и запуск Comet, если он не запущен
     */
    private void ensureStarted(Context context) {
        // Runs even when the poll is already running, so a scheduleStop followed by getInstance
        // within six seconds keeps the connection alive.
        mainHandler.removeCallbacks(stopTask);

        // Only the data requests start here; the actual poll begins later, when the comet callback
        // sets running and calls restart. Each call made before that sends another request set.
        if (!running) {
            requestInitialData(context);
            Crashlytics.log(Log.DEBUG, tag, "Start");
        }
    }

    /**
     * Метод подписки
     */
    private void incrementSubscription(String channel, boolean raw) {
        // Without comet the call is ignored; startRequest replays queued subscriptions only once
        // running, which comes after comet is set.
        if (comet != null) {
            String channelId;

            // A raw channel gets only the prefix; otherwise the server suffix is appended too.
            // Example: prefix P, channel notify and suffix S give PnotifyS, or Pnotify when raw.
            if (raw)
                channelId = String.format("%s%s", channelPrefix, channel);
            else
                channelId = String.format("%s%s%s", channelPrefix, channel, comet.getChannelSuffix());

            // The count starts at 1 or grows by one, so two subscribes to the same channel need
            // two unsubscribes before it leaves the URL.
            int subscribeCount = 1;

            if (subscriptionCounts.containsKey(channelId))
                subscribeCount = subscriptionCounts.get(channelId) + 1;
            subscriptionCounts.put(channelId, subscribeCount);
        }
    }

    /**
     * Состояние загрузки сервисов
     *
     * @return {@code true} если {@link Realplexer} загружен
     */
    public static boolean isInitialized() {
        // True once the singleton exists, even if the poll has never started or has stopped.
        return null != instance;
    }

    /**
     * Состояние работы сервиса
     *
     * @return {@code true} если {@link Realplexer} работает
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Отмена текущего запроса
     */
    private void cancelRequest() {
        // stop makes the loop exit after its current pass, and cancel(true) interrupts the worker
        // thread so a blocked read or sleep ends early. The reference is cleared so the next
        // startRequest creates a fresh task.
        if (currentRequest != null) {
            try {
                currentRequest.stop();
                currentRequest.cancel(true);
                currentRequest = null;
            } catch (Exception exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Метод запуска запроса
     */
    private void startRequest() {
        // The new task is created before the queues are replayed, but the URL is built only inside
        // doInBackground, so replaying before the execute call puts the queued channels into the
        // first poll.
        if (running) {
            Crashlytics.log(Log.DEBUG, tag, " executing...");

            currentRequest = new RealplexerRequest();

            for (SubscribeInfo subscribeInfo : pendingSubscribes) {
                incrementSubscription(subscribeInfo.channel, subscribeInfo.raw);
            }

            pendingSubscribes.clear();

            // Unsubscribes run after subscribes, so a subscribe and an unsubscribe of one channel
            // queued while stopped cancel each other out.
            for (SubscribeInfo subscribeInfo : pendingUnsubscribes) {
                unsubscribe(subscribeInfo.channel, subscribeInfo.raw);
            }

            pendingUnsubscribes.clear();

            try {
                Crashlytics.log(Log.DEBUG, tag, "  execute new task");
                // The thread pool executor keeps this long-running loop from holding the serial
                // executor, which would otherwise queue other AsyncTasks behind its reads of up to
                // 300 seconds.
                currentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                // On rejection, the calling thread sleeps one second and restart submits a new
                // task, and this repeats for as long as the pool keeps rejecting.
                Crashlytics.log("Blocked main thread");
                Crashlytics.logException(e);
                e.printStackTrace();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {

                }

                restart();
            }
        } else {
            // When not running, nothing starts and the pending lists are left as they are.
            Crashlytics.log(Log.DEBUG, tag, "  fail");
        }
    }

    /**
     * Метод формирования строки запроса
     *
     * @return Возвращает сформированную строку
     */
    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        // The scheme is that of the API address: https, or the one of an admin API address.
        builder.append(Uri.parse(Application.getBaseUrl()).getScheme()).append("://").append(host).append(path).append("?").append(key).append("=");

        List<String> keys = new LinkedList<>();

        for (String key : subscriptionCounts.keySet()) {
            // Falls back to the global cursor for a channel that has no event id of its own yet.
            String value = lastId;

            if (channelIds.containsKey(key))
                value = channelIds.get(key);

            keys.add(String.format("%s:%s", value, key));
        }

        // With no subscriptions, the key's value is left empty.
        builder.append(TextUtils.join(",", keys));
        // The current time makes every poll URL different, so no cache can answer with an earlier
        // response.
        builder.append("&ncrnd=").append(new Date().getTime());

        return builder.toString();
    }

    /**
     * Перезапуск обработчика
     */
    final void restart() {
        // Cancelling first means that at most one task is referenced by currentRequest at a time.
        cancelRequest();
        startRequest();
    }

    /**
     * Метод регистрации сервиса оповещения о подключении к интернету
     */
    private void registerConnectivityReceiver() {
        // Each connectivity broadcast triggers a connection check.
        Disposable networkDisp = RxReceivers.observeBroadcasts(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), context)
                .subscribe((Consumer<Intent>) intent -> {
                    ConnectionUtil.checkConnection(context);
                });

        disposables.add(networkDisp);
    }

    /**
     * Метод обновления счетчика
     */
    public void updateCounters(Object object) {
        // Accepts either counters type; anything else, including null, leaves all four values at
        // zero, and those zeros are still saved. Notifications sum different fields per type: for
        // UserCounters with sympathies 2, photo comments 1, photo rates 0 and events 3, the total
        // is 6.
        int messages = 0, coins = 0, guests = 0, notifications = 0;

        if (object instanceof Counters) {
            Counters counters = (Counters) object;
            coins = counters.getMoney();
            messages = counters.getMessages();
            guests = counters.getGuests();
            notifications = counters.getNotifications() + counters.getEvents();
        } else if (object instanceof UserCounters) {
            UserCounters userCounters = (UserCounters) object;
            coins = userCounters.getMoney();
            messages = userCounters.getMessages();
            guests = userCounters.getGuests();
            notifications = userCounters.getSympathies() + userCounters.getPhotoComments() + userCounters.getPhotoRates() + userCounters.getEvents();
        }

        AppPreferences.getInstance().setCoinsCount(coins);

        ContentValues values = new ContentValues();

        // The launcher badge shows only the message count.
        ShortcutBadger.applyCount(context, messages);

        // Fixed ids 1 to 4 name the counters. The money-change command writes id 2, "cash",
        // directly, so both paths update the same counter.
        counterRepository.saveCounter(new Counter(1L, "messages", messages));
        counterRepository.saveCounter(new Counter(2L, "cash", coins));
        counterRepository.saveCounter(new Counter(3L, "guests", guests));
        counterRepository.saveCounter(new Counter(4L, "notifications", notifications));
    }

    /**
     * While running, the count goes up and restart drops the open long poll, so the new channel
     * appears in the very next URL. While stopped, the request is queued for the next
     * startRequest.
     */
    public void subscribe(String channel, boolean raw) {
        if (!running)
            pendingSubscribes.add(new SubscribeInfo(channel, raw));
        else {
            incrementSubscription(channel, raw);
            restart();
        }
    }

    /**
     * Writes the static flag, which every caller of isRunning sees.
     */
    public void setRunning(boolean running) {
        Realplexer.running = running;
    }

    /**
     * Отписка от comet
     */
    public void unsubscribe(String channel, boolean raw) {
        // Decrements the count and removes the channel at 1, and unknown channels are ignored.
        // Unlike subscribe, this does not restart, so the poll already in flight keeps the old
        // channel list until the next URL is built.
        if (comet != null) {
            String channelId;

            if (raw)
                channelId = String.format("%s%s", channelPrefix, channel);
            else
                channelId = String.format("%s%s%s", channelPrefix, channel, comet.getChannelSuffix());

            if (subscriptionCounts.containsKey(channelId)) {
                int subscribeCount = subscriptionCounts.get(channelId);

                if (subscribeCount > 1)
                    subscriptionCounts.put(channelId, subscribeCount - 1);
                else
                    subscriptionCounts.remove(channelId);
            }
        }
    }

    /**
     * Принудительная остановка comet
     */
    public void forceStop() {
        // Stops at once, unlike scheduleStop, and leaves any pending stop task posted. A later
        // getInstance call starts everything again through the initial data requests.
        Crashlytics.log(Log.DEBUG, tag, "Force Stop");

        cancelRequest();
        running = false;
    }

    /**
     * Метод получения счетчиков
     */
    public void fetchCounters() {
        // Asynchronous Retrofit call. On success the counters are applied on a new thread, and a
        // failed call leaves the stored counters unchanged.
        String url = RequestUtil.buildUrl("util", "counters", null);
        Application.getUtilModelApi().getCounters(url).enqueue(new Callback<ResultCounters>() {
            @Override
            public void onFailure(Call<ResultCounters> call, Throwable error) {

            }

            @Override
            public void onResponse(Call<ResultCounters> call, Response<ResultCounters> response) {
                if (response.body() != null && response.isSuccessful()) {
                    ResultCounters counters = response.body();

                    if (counters != null) {
                        new Thread(() -> updateCounters(counters.getCounters())).start();
                    }
                }
            }
        });
    }

    /**
     * The only live poll task, replaced by startRequest and cleared by cancelRequest.
     */
    private RealplexerRequest currentRequest;

    /**
     * Задача остановки comet
     */
    public void scheduleStop() {
        // Removing the previous task first means each call restarts the six-second window. Any
        // getInstance call inside the window removes the task, so the poll keeps running.
        mainHandler.removeCallbacks(stopTask);
        stopTask = () -> {
            Crashlytics.log(Log.DEBUG, tag, "Stop");

            cancelRequest();
            running = false;
        };

        mainHandler.postDelayed(stopTask, 6000);
    }

    /**
     * processMessage collects these results in a set, so a batch of commands schedules at most one
     * counters refresh.
     */
    private enum ProcessResult {
        NONE,
        UPDATE_COUNTERS
    }

    /**
     * Класс запроса comet
     */
    public class RealplexerRequest extends AsyncTask<String, String, String> {
        /**
         * Built on the first pass of the loop and reused for every later poll by this task; each
         * new task builds its own client.
         */
        private OkHttpClient httpClient;
        /**
         * Bound to the looper of the thread that creates the task, and refreshTask runs on that
         * thread.
         */
        private final Handler handler = new Handler();
        /**
         * This flag, set by stop, ends the loop; it is separate from AsyncTask's own isCancelled
         * state, which cancel sets.
         */
        private boolean cancelled = false;

        /**
         * Задача обновления счетчика
         */
        private final Runnable refreshTask = Realplexer.this::fetchCounters;

        RealplexerRequest() {
        }

        /**
         * Метод обработки сигнала comet
         *
         * @param object  Полученный сигнал
         * @param channel Полученный канал
         * @return Результат обработки
         */
        private ProcessResult processCommand(JSONObject object, String channel) {
            // The result defaults to NONE. If a JSONException occurs after the result was set, the
            // value already set is still returned: on a notify channel with a bad "data" field,
            // the result is UPDATE_COUNTERS.
            ProcessResult result = ProcessResult.NONE;
            AppPreferences preferences = AppPreferences.getInstance();

            try {
                // A missing "command" throws, and the method returns NONE.
                String command = object.getString("command");

                switch (command) {
                    case "sympathy":
                    case "v":
                    case "vc":
                    case "nc":
                    case "photo-comment":
                    case "photo-rate":
                    case "surprise":
                    case "surprise-clean":
                    case "photo-comment-clean":
                    case "photo-rate-clean":
                    case "new_message":
                    case "message_typing":
                    case "messages_readed":
                    case "message_deleted": {
                        Crashlytics.log(Log.DEBUG, tag, " Channel = " + channel + "\n" + "Command = " + command);

                        // The channel name is matched by substring, and "notify" is checked before
                        // "chat", so a name containing both takes the notify branch.
                        if (channel.contains("notify")) {
                            // Every listed command on a notify channel schedules a counters
                            // refresh, including ones like sympathy that get no other handling
                            // here.
                            result = ProcessResult.UPDATE_COUNTERS;

                            JSONObject payload = object.getJSONObject("data");

                            if (command.equalsIgnoreCase("new_message")) {
                                // The message is stored first, and then the notifications are
                                // refreshed from the stored state.
                                CometMessage message = gson.fromJson(payload.toString(), CometMessage.class);
                                messagesRepository.handleIncomingMessage(message);
                                NotificationHelper.updateNotifications(context);
                            } else if (command.equalsIgnoreCase("messages_readed")) {
                                CometContact contact = gson.fromJson(payload.toString(), CometContact.class);
                                messagesRepository.markMessagesRead(contact.getLogin(), contact.getContactId(), contact.getMessageId());
                            } else if (command.equalsIgnoreCase("message_deleted")) {
                                CometContact contact = gson.fromJson(payload.toString(), CometContact.class);
                                messagesRepository.markMessageDeleted(contact.getLogin(), contact.getContactId(), contact.getMessageId());
                            }
                        } else if (channel.contains("chat")) {
                            JSONObject payload = object.getJSONObject("data");

                            // The chat branch compares commands case-sensitively, while the notify
                            // branch ignores case.
                            if (command.equals("messages_readed")) {
                                // The contact login comes from the outer object and the read date
                                // from the payload.
                                String contactLogin = object.getString("contact");
                                MessagesReaded readed = gson.fromJson(payload.toString(), MessagesReaded.class);
                                messagesRepository.setContactDate(contactLogin, readed.getDate());
                            } else if (!command.equals("message_deleted") && command.equalsIgnoreCase("message_typing")) {
                                // Broadcasts the contact login and the payload's int status. Any
                                // other command on a chat channel is ignored.
                                context.sendBroadcast(buildTypingIntent(object.getString("contact"),
                                        "ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE", payload));
                            }
                        }
                        break;
                    }
                    case "money-change":
                        // Only on a notify channel. The coin count goes into both preferences and
                        // counter 2, so no refresh is scheduled.
                        if (channel.contains("notify")) {
                            JSONObject data1 = object.getJSONObject("data");
                            int coins = data1.getInt("money_num");
                            preferences.setCoinsCount(coins);

                            counterRepository.saveCounter(new Counter(2L, "cash", coins));

                            result = ProcessResult.NONE;
                        }
                        break;
                    case "gallery_add": {
                        boolean online = object.getBoolean("som");
                        String user = object.getString("login");
                        String ownLogin = preferences.getLogin();
                        boolean hideSex = preferences.isHideSex();
                        // A user's own uploads skip the filters. Because of short-circuiting,
                        // filter_data is not read for them, so a missing field does not throw in
                        // that case.
                        boolean isOwner = !TextUtils.isEmpty(ownLogin) && ownLogin.equals(user);
                        boolean isFiltered = isOwner ||
                                allFiltersMatch(object.getJSONObject("filter_data"));

                        if (isFiltered)
                            loadGallery(object, online);
                        break;
                    }
                    case "gallery-del":
                        // A missing or non-numeric id throws JSONException, which is logged, and
                        // no photo is removed.
                        deleteGalleryItem(object);
                        break;
                    case "profile_up":
                        userInfoRepository.setProfileUp(1);
                        break;
                    case "message_edit": {
                        JSONObject payload = object.getJSONObject("data");
                        MessageEdit edit = gson.fromJson(payload.toString(), MessageEdit.class);
                        messagesRepository.editMessage(edit.getId(), edit.getText(), edit.getDate());
                        break;
                    }
                    case "receive_message": {
                        JSONObject payload = object.getJSONObject("msg");
                        Message message = gson.fromJson(payload.toString(), Message.class);
                        // The contact is the other party: the recipient for outgoing messages, the
                        // sender for incoming ones. The preview defaults to an empty string.
                        message.setContact(message.isOutgoing() ? message.getRecipient() : message.getSender());
                        messagesRepository.saveReceivedMessage(message, payload.optString("preview", ""));
                        break;
                    }
                    case "message_delete": {
                        String sender = object.getString("contact");
                        JSONObject payload = object.getJSONObject("data");
                        MessageDelete delete = gson.fromJson(payload.toString(), MessageDelete.class);
                        // The last message is marked as having an attachment exactly when the
                        // attachment is not null.
                        LastMessage lastMessage = new LastMessage(sender, delete.getId(), delete.getText(), delete.getDate(), delete.getAttachment(), delete.isOutgoing(), delete.getAttachment() != null);
                        // The contact's last message is updated with a localized placeholder text
                        // before the message itself is deleted.
                        messagesRepository.updateLastMessageAsync(delete.getContactId(), delete.getLastMessageId(), context.getString(R.string.message_was_deleted), lastMessage);
                        messagesRepository.deleteMessage(sender, delete.getMessageId());
                        break;
                    }
                    case "avatar_changed": {
                        JSONObject data = object.getJSONObject("data");

                        if (data != null) {
                            String avatar = data.getString("avatar");
                            if (!TextUtils.isEmpty(avatar)) {
                                try {
                                    Request request = new Request(197);
                                    request.put("login", AppPreferences.getInstance().getLogin());
                                    // The avatar must be a numeric photo id; a
                                    // NumberFormatException is caught below and logged.
                                    request.put("photo_id", Integer.parseInt(avatar));

                                    MyLoveRequestManager.getInstance(Realplexer.this.context).execute(request, new DefaultRequestListener(context) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            super.onRequestFinished(request, resultData);

                                            UserPhoto photo = resultData.getParcelable("photo");
                                            loadAvatar(photo.getUrl());
                                        }
                                    });
                                } catch (Exception exception) {
                                    Crashlytics.logException(exception);
                                }
                            } else {
                                loadAvatar("");
                            }
                        }

                        break;
                    }
                    case "bonus-status":
                        // Handled only on a global channel, parsing the whole command object. An
                        // existing bonus whose filter matches has its id removed, and a status
                        // without a bonus clears all bonuses.
                        if (channel.contains("global")) {
                            BonusStarted bonusObject = gson.fromJson(object.toString(), BonusStarted.class);

                            if (bonusObject.getExistsBonus()) {
                                FilterSet filterObject = bonusObject.getFilter();

                                if (utilRepository.matchesFilters(filterObject)) {
                                    BonusApi bonus = bonusObject.getInfo();

                                    utilRepository.removeBonus(bonus.getId());
                                }
                            } else {
                                utilRepository.clearBonus();
                            }
                        }
                        break;
                    // Accepted and ignored; commands not listed also fall through and return NONE.
                    case "videochat":
                        break;
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                Crashlytics.log(Log.DEBUG, tag, exception.getMessage());
            }

            return result;
        }

        /**
         * Метод обработки массива данных
         *
         * @param array Полученный массив данных
         */
        private void processArray(JSONArray array) {
            // A JSONException on one element is logged, and the remaining elements are still
            // processed.
            for (int i = 0, count = array.length(); i < count; i++) {
                try {
                    processMessage((JSONObject) array.get(i));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Crashlytics.log(Log.DEBUG, tag, exception.getMessage());
                }
            }
        }

        /**
         * Метод обработки полученных данных
         *
         * @param object Полученный объект данных
         */
        private void processMessage(JSONObject object) {
            try {
                // Objects without "ids" are ignored. Only the first channel name in "ids" is used.
                if (object.has("ids")) {
                    JSONObject ids = object.getJSONObject("ids");
                    JSONArray keys = ids.names();
                    String channelName = keys.get(0).toString();
                    String channelId = ids.getString(channelName);

                    // The id is stored even for channels that are no longer subscribed, so a later
                    // subscribe resumes from it.
                    channelIds.put(channelName, channelId);

                    // Compared as strings, for example "105".compareTo("100") is greater than
                    // zero, so lastId becomes "105".
                    if (channelId.compareTo(lastId) > 0)
                        lastId = channelId;

                    // "data" holds a JSON string that is parsed a second time, and only for
                    // channels with a live subscription.
                    if (subscriptionCounts.containsKey(channelName) && object.has("data")) {
                        JSONTokener tokener = new JSONTokener(object.getString("data"));
                        Object tokens = tokener.nextValue();

                        if (tokens instanceof JSONObject) {
                            JSONObject command = (JSONObject) tokens;
                            ProcessResult result = processCommand(command, channelName);

                            handleResult(result);
                        } else if (tokens instanceof JSONArray) {
                            Set<ProcessResult> results = new HashSet<>();
                            JSONArray tokensArray = (JSONArray) tokens;

                            for (int i = 0, count = tokensArray.length(); i < count; i++) {
                                JSONObject command = tokensArray.getJSONObject(i);
                                ProcessResult result = processCommand(command, channelName);

                                results.add(result);
                            }

                            // NONE is dropped, so only real actions reach handleResult, each once
                            // per batch.
                            results.remove(ProcessResult.NONE);
                            for (ProcessResult result : results) {
                                handleResult(result);
                            }
                        }
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                Crashlytics.log(Log.DEBUG, tag, exception.getMessage());
            }
        }

        private void loadGallery(JSONObject object, boolean online) throws JSONException {
            // The whole command object is mapped to PhotoGallery, and only its photo is stored.
            PhotoGallery gallery = gson.fromJson(object.toString(), PhotoGallery.class);
            galleryRepository.addPhoto(gallery.getPhoto());
        }

        private void deleteGalleryItem(JSONObject object) throws JSONException {
            Long id = object.getLong("id");
            galleryRepository.removePhoto(id);
        }

        private void loadAvatar(String photoUrl) {

        }

        /**
         * Метод обработки результата
         *
         * @param result Результат обработки
         */
        private void handleResult(ProcessResult result) {
            // Removing and reposting the refresh debounces it: updates arriving 0.2 and 0.7
            // seconds apart give one fetchCounters call, one second after the last.
            switch (result) {
                case UPDATE_COUNTERS: {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 1000L);
                }
                break;
                default:
                    Crashlytics.log(Log.DEBUG, tag, "Comet process result");
            }
        }

        /**
         * Событие оповещения нового полученного сообщения
         *
         * @param data Полученное сообщение
         */
        private void onData(String data) {
            // Runs directly on the poll thread, not through publishProgress. A task that is
            // already cancelled skips parsing.
            if (isCancelled())
                return;

            Crashlytics.log(Log.DEBUG, tag, "Comet new data (" + data.length() + ")");

            if (!TextUtils.isEmpty(data) && !isCancelled()) {
                try {
                    JSONTokener tokener = new JSONTokener(data);
                    Object tokens = tokener.nextValue();

                    // The top level may be a single message object or an array of them; any other
                    // value is ignored.
                    if (tokens instanceof JSONObject)
                        processMessage((JSONObject) tokens);
                    else if (tokens instanceof JSONArray)
                        processArray((JSONArray) tokens);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Crashlytics.log(Log.DEBUG, tag, exception.getMessage());
                }
            }

            processing = false;
        }

        @Override
        protected String doInBackground(String... params) {
            Crashlytics.log(Log.DEBUG, tag, "  run.. " + this);
            publishProgress();

            // Each pass builds the URL again, so subscription changes and advanced ids take effect
            // on the next poll.
            while (!cancelled) {
                okhttp3.Request okHttpRequest;
                okhttp3.Response okHttpResponse = null;

                try {
                    Crashlytics.log(Log.DEBUG, tag, "  step" + this);

                    String urlSpec = buildUrl();
                    URL url = new URL(urlSpec);

                    if (httpClient == null) {
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                        // The 300-second read timeout lets the server hold a poll open for up to
                        // five minutes, while connecting must succeed within 30 seconds.
                        clientBuilder.retryOnConnectionFailure(true);
                        clientBuilder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getUserAgent(context)));
                        clientBuilder.dns(new AppDns());
                        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
                        clientBuilder.readTimeout(300L, TimeUnit.SECONDS);
                        httpClient = clientBuilder.build();
                    }

                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(url);
                    okHttpRequest = builder.build();
                    // The Firebase Performance wrapper runs the call synchronously and records its
                    // network metrics.
                    okHttpResponse = FirebasePerfOkHttpClient.execute(httpClient.newCall(okHttpRequest));

                    if (okHttpResponse.isSuccessful()) {
                        // Считываем цепочку сообщений
                        Crashlytics.log(Log.DEBUG, tag, "publish isCancelled: " + cancelled);

                        // The body is read fully into a string, and it is not processed if stop
                        // was called while waiting.
                        if (!cancelled && okHttpResponse.body() != null)
                            onData(okHttpResponse.body().string());
                    } else {
                        // A non-2xx response waits five seconds before the next poll.
                        Thread.sleep(5000);
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();

                    try {
                        // Timeouts and network errors also wait five seconds; the loop then checks
                        // the flag again.
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                } catch (OutOfMemoryError | Exception exception) {
                    exception.printStackTrace();
                    Crashlytics.logException(exception);

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    // The body is closed on every pass so the connection is released before the
                    // next poll.
                    if (okHttpResponse != null && okHttpResponse.body() != null)
                        okHttpResponse.body().close();
                    Crashlytics.log(Log.DEBUG, tag, "  disconnect");
                }
            }

            Crashlytics.log(Log.DEBUG, tag, "  end");

            return null;
        }

        public void stop() {
            // On its own, this ends the loop only after the current call or sleep returns;
            // cancelRequest also calls cancel(true) to interrupt the thread.
            cancelled = true;
        }

        @Override
        protected void onPostExecute(String result) {
            Crashlytics.log(Log.DEBUG, tag, "Comet onPostExecute");
        }

        @Override
        protected void onCancelled() {
            // Drops a pending refresh, so a cancelled task does not fetch counters afterwards.
            handler.removeCallbacks(refreshTask);
            Crashlytics.log(Log.DEBUG, tag, "Comet onCancelled");
        }
    }

    /**
     * A queued subscription request: the channel name plus the raw flag that chooses which
     * channel-id form is built.
     */
    private static class SubscribeInfo {
        private String channel;
        private boolean raw;

        private SubscribeInfo(String channel, boolean raw) {
            this.channel = channel;
            this.raw = raw;
        }
    }
}

// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Core: the bridge thread, the reply envelope, the data file, the network
// and session state, and another phone on the same cloud (tests act as it). Area classes
// (StandInCloud, StandInRobot, ...) hold their own state and replies.
package com.welnorex.cleanrobot.nativecaller;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.cleanrobot.BridgeService;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

final class StandIn {
    /** Data file, relative to the working directory unless the property names another. */
    static final String DATA_PROPERTY = "standin.data";

    /** One thread does all the work and delivers all messages, in the order they were asked. */
    private static final ScheduledExecutorService bridge = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "standin-bridge");
        t.setDaemon(true);
        return t;
    }) {
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // A job runs inside a future that keeps its exception: show it as a plain thread would.
            if (r instanceof Future && ((Future<?>) r).isDone() && !((Future<?>) r).isCancelled()) {
                try {
                    ((Future<?>) r).get();
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    static volatile boolean connected;
    static volatile int uid;
    static volatile String sessionId = "";
    /** Valid sessions: session id to uid. Touched on the bridge thread only. */
    private static final Map<String, Integer> sessions = new HashMap<>();
    /** Sessions ended by a log-in of the same account on another phone. Bridge thread only. */
    private static final Set<String> kicked = new HashSet<>();
    /** True while a request of another phone runs (see elsewhere). Bridge thread only. */
    private static boolean otherPhone;

    static StandInCloud cloud;
    static StandInRobot robot;
    static StandInRobotSettings robotSettings;

    static {
        load();
        every(StandInRobot.TICK_MS, () -> robot.tick());
    }

    private StandIn() {
    }

    /** Every area reads its own part of the one data file. */
    private static void load() {
        String path = System.getProperty(DATA_PROPERTY, "stubs/standin-data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            JsonElement data = JsonParser.parseReader(in);
            Gson gson = new Gson();
            cloud = gson.fromJson(data, StandInCloud.class);
            robot = gson.fromJson(data, StandInRobot.class);
            robotSettings = gson.fromJson(data, StandInRobotSettings.class);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file " + path, e);
        }
    }

    /**
     * Back to the data file's state, offline and signed out, once every message already asked for
     * has been delivered. Tests call it so that each starts from the same cloud and robots.
     */
    static void reset() throws Exception {
        bridge.submit(() -> {
            sessions.clear();
            kicked.clear();
            connected = false;
            uid = 0;
            sessionId = "";
            load();
        }).get();
    }

    /**
     * The app's process ends: the library's own state (network, signed-in user) goes with it; the
     * cloud and the robots keep theirs.
     */
    static void processEnd() throws Exception {
        bridge.submit(() -> {
            connected = false;
            uid = 0;
            sessionId = "";
        }).get();
    }

    /**
     * Runs a request of another phone on the same cloud: the cloud answers that phone, not this
     * app; what the cloud pushes to this app on the way still arrives.
     */
    static void elsewhere(Runnable job) {
        bridge.execute(() -> {
            otherPhone = true;
            try {
                job.run();
            } finally {
                otherPhone = false;
            }
        });
    }

    /** Runs a request on the bridge thread; a request made while offline is lost. */
    static void post(Runnable job) {
        bridge.execute(() -> {
            if (connected) {
                job.run();
            } else {
                System.out.println("stand-in: offline, request dropped");
            }
        });
    }

    /** Runs a job on the bridge thread every period, online or not (the robots' own time). */
    static void every(long periodMs, Runnable job) {
        bridge.scheduleAtFixedRate(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs a request of the signed-in user: lost while nobody is signed in, answered 10007 without a
     * session and 10006 with a session the cloud does not know.
     */
    static void signedIn(int cmd, IntConsumer job) {
        post(() -> {
            int user = uid;
            if (user <= 0) {
                System.out.println("stand-in: nobody signed in, request " + cmd + " dropped");
                return;
            }
            Integer owner = sessions.get(sessionId);
            if (owner == null || owner != user) {
                if (kicked.contains(sessionId)) reply(1, 10015, null);
                else reply(cmd, sessionId.isEmpty() ? 10007 : 10006, null);
                return;
            }
            job.accept(user);
        });
    }

    static String openSession(int user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user);
        return id;
    }

    static boolean closeSession(int user, String id) {
        return sessions.remove(id, user);
    }

    static void closeSessions(int user) {
        sessions.values().removeIf(owner -> owner == user);
    }

    /**
     * One session per account: a log-in ends the account's other sessions. When another phone logs
     * in, this app, if signed in with one of them, is told at once (2018); its later requests on
     * it are answered rs 1, result 10015.
     */
    static void kickSessions(int user, String keep) {
        boolean mine = false;
        for (Iterator<Map.Entry<String, Integer>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> session = it.next();
            if (session.getValue() == user && !session.getKey().equals(keep)) {
                kicked.add(session.getKey());
                mine |= session.getKey().equals(sessionId);
                it.remove();
            }
        }
        if (mine && otherPhone) push(2018, 0, null);
    }

    /** A JSON reply to the phone that asked: {"cmdId","result","errstr","info":{...}}. */
    static void reply(int cmd, int result, JsonObject info) {
        if (otherPhone) {
            System.out.println("stand-in: to the other phone: " + cmd + " result " + result);
            return;
        }
        push(cmd, result, info);
    }

    /** A JSON message to this app, asked for or not. */
    static void push(int cmd, int result, JsonObject info) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("cmdId", cmd);
        envelope.addProperty("result", result);
        envelope.addProperty("errstr", result == 0 ? "" : "error " + result);
        envelope.add("info", info == null ? new JsonObject() : info);
        deliver(cmd, 0, envelope.toString(), null);
    }

    /** Flags 0 JSON only, 1 bytes only, 2 both; always after the current call has returned. */
    static void deliver(int type, int flags, String json, byte[] bytes) {
        bridge.execute(() -> BridgeService.onNativeMessage(type, flags, json, bytes, bytes == null ? 0 : bytes.length));
    }
}

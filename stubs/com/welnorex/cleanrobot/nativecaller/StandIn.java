// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Core: the bridge thread, the reply envelope, the data file, the network
// and session state. Area classes (StandInCloud, StandInRobot, ...) hold their own state and replies.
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
import java.util.Map;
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

    static StandInCloud cloud;
    static StandInRobot robot;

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
            connected = false;
            uid = 0;
            sessionId = "";
            load();
        }).get();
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
                reply(cmd, sessionId.isEmpty() ? 10007 : 10006, null);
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

    /** A JSON reply: {"cmdId","result","errstr","info":{...}}. */
    static void reply(int cmd, int result, JsonObject info) {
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

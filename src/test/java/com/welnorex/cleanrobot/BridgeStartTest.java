package com.welnorex.cleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's way into the bridge: a password login, then the device list, each answered later. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();

    @Test
    public void loginThenDeviceList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BridgeService.setMessageCallbackInterface((type, flags, data, srcData, length) ->
                replies.add(new Object[]{type, data, Thread.currentThread()}));
        NativeCaller.SetNetStatus(1, "HomeNet", "");
        NativeCallerImpl bridge = NativeCallerImpl.getInstance();

        ArrayList<String> login = bridge.getListParams();
        login.add("anna@example.com");
        login.add("anna1234");
        login.add("1012");
        bridge.invokeNative(context, 2001, login);
        JsonObject info = next(2001);
        assertEquals(1001, info.get("uid").getAsInt());
        String session = info.get("sessionid").getAsString();
        assertFalse(session.isEmpty());

        NativeCaller.SetUserInfo(1001, session);
        ArrayList<String> list = bridge.getListParams();
        list.add("0");
        bridge.invokeNative(context, 2012, list);
        JsonArray devices = next(2012).getAsJsonArray("devlist");
        assertEquals(1, devices.size());
        assertEquals(501, devices.get(0).getAsJsonObject().get("devid").getAsInt());
    }

    /** The reply's info; it must come on another thread than the request's, with result 0. */
    private JsonObject next(int cmd) throws InterruptedException {
        Object[] reply = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply to " + cmd, reply);
        assertEquals(cmd, reply[0]);
        assertNotSame(Thread.currentThread(), reply[2]);
        JsonObject envelope = JsonParser.parseString((String) reply[1]).getAsJsonObject();
        assertEquals(0, envelope.get("result").getAsInt());
        return envelope.getAsJsonObject("info");
    }
}

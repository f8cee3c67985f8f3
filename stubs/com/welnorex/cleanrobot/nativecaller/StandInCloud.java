// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Cloud area: accounts, codes, devices and their owners, the home Wi-Fi a
// robot in AP mode can join, app releases. Read from the data file; methods run on the bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInCloud {
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    static final class Account {
        int uid;
        String mobile;
        String email;
        String password;
        String nickname;
        int defaultDevice;
    }

    /** A robot known to the cloud; owner 0 = bound to no account. */
    static final class Device {
        int devid;
        String devsn;
        String alias;
        String version;
        String ctrlversion;
        int deviceType;
        int imageRes;
        int power_value;
        int status;
        int ctime;
        int owner;
        /** Accounts the owner lets use the robot too. */
        List<Integer> shared = new ArrayList<>();
        boolean apMode;
    }

    static final class Wifi {
        String ssid;
        String password;
    }

    static final class AppRelease {
        int factoryId;
        String version;
        int force;
    }

    private static final class Code {
        final String value;
        final long issued = System.currentTimeMillis();

        Code(String value) {
            this.value = value;
        }
    }

    List<Account> accounts = new ArrayList<>();
    List<Device> devices = new ArrayList<>();
    Wifi homeWifi;
    List<AppRelease> appReleases = new ArrayList<>();
    /** "login:uid", "reset:uid" or "bind:address:uid" to the last code issued. */
    private final transient Map<String, Code> codes = new HashMap<>();
    private final transient SecureRandom random = new SecureRandom();

    Account account(int uid) {
        for (Account a : accounts) {
            if (a.uid == uid) return a;
        }
        return null;
    }

    /** By mobile number or e-mail address. */
    private Account find(String name) {
        for (Account a : accounts) {
            if (name.equals(a.mobile) || name.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    Device owned(int uid, int devid) {
        for (Device d : devices) {
            if (d.devid == devid && d.owner == uid) return d;
        }
        return null;
    }

    /** The robot's device when the user owns it or the owner shares it with them; else null. */
    Device usable(int uid, int devid) {
        for (Device d : devices) {
            if (d.devid == devid) return d.owner == uid || d.shared.contains(uid) ? d : null;
        }
        return null;
    }

    boolean mayUse(int uid, int devid) {
        return usable(uid, devid) != null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // 2001
    void login(String name, String password) {
        Account a = blank(name) ? null : find(name);
        if (blank(name) || blank(password)) {
            StandIn.reply(2001, 13002, null);
        } else if (a == null) {
            StandIn.reply(2001, 10008, null);
        } else if (!a.password.equals(password)) {
            StandIn.reply(2001, 10003, null);
        } else {
            signIn(2001, a);
        }
    }

    // 2002
    void codeLogin(String name, String code) {
        Account a = blank(name) ? null : find(name);
        int result = blank(name) ? 13002 : a == null ? 10008 : useCode("login:", a, code);
        if (result == 0) {
            signIn(2002, a);
        } else {
            StandIn.reply(2002, result, null);
        }
    }

    private void signIn(int cmd, Account a) {
        JsonObject info = new JsonObject();
        String session = StandIn.openSession(a.uid);
        StandIn.kickSessions(a.uid, session);
        info.addProperty("uid", a.uid);
        info.addProperty("sessionid", session);
        info.addProperty("mobile", a.mobile);
        info.addProperty("email", a.email);
        info.addProperty("nickname", a.nickname);
        StandIn.reply(cmd, 0, info);
    }

    /** 2003: type 3/5 by SMS to a mobile number, 4/6 by e-mail; 3/4 to log in, 5/6 to reset. */
    void sendCode(String name, int type) {
        if (blank(name) || type < 3 || type > 6) {
            StandIn.reply(2003, 13002, null);
            return;
        }
        boolean sms = type % 2 == 1;
        Account a = null;
        for (Account each : accounts) {
            if (sms ? name.equals(each.mobile) : name.equalsIgnoreCase(each.email)) a = each;
        }
        if (a == null) {
            StandIn.reply(2003, 10008, null);
            return;
        }
        issueCode((type < 5 ? "login:" : "reset:") + a.uid, sms ? "SMS" : "e-mail", name);
        StandIn.reply(2003, 0, null);
    }

    private void issueCode(String key, String way, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new Code(code));
        // No SMS or mail exists here: the code goes to the app's log and the console.
        Log.i("stand-in", way + " to " + to + ": code " + code);
        System.out.println("stand-in: " + way + " to " + to + ": code " + code);
    }

    /** 0, or 10012 when no code was issued, 10011 when it is wrong or expired. Used once. */
    private int useCode(String purpose, Account a, String value) {
        Code c = codes.get(purpose + a.uid);
        if (c == null) return 10012;
        if (!c.value.equals(value) || System.currentTimeMillis() - c.issued > CODE_LIFE_MS) return 10011;
        codes.remove(purpose + a.uid);
        return 0;
    }

    // 2006
    void resetPassword(String name, String code, String password) {
        Account a = blank(name) ? null : find(name);
        int result = blank(name) || blank(password) ? 13002 : a == null ? 10008 : useCode("reset:", a, code);
        if (result == 0) {
            a.password = password;
            StandIn.closeSessions(a.uid);
        }
        StandIn.reply(2006, result, null);
    }

    // 2004
    void logout(int uid, String sessionId) {
        StandIn.reply(2004, StandIn.closeSession(uid, sessionId) ? 0 : 10006, null);
    }

    // 2005
    void changePassword(int uid, String old, String password) {
        Account a = account(uid);
        int result = !a.password.equals(old) ? 10003 : blank(password) ? 13002 : 0;
        if (result == 0) {
            a.password = password;
            StandIn.closeSessions(uid);
        }
        StandIn.reply(2005, result, null);
    }

    // 2008
    void property(int uid) {
        Account a = account(uid);
        JsonObject info = new JsonObject();
        info.addProperty("uid", a.uid);
        info.addProperty("mobile", a.mobile);
        info.addProperty("email", a.email);
        info.addProperty("nickname", a.nickname);
        StandIn.reply(2008, 0, info);
    }

    // 2016: a code to the address that is to be bound.
    void sendBindCode(int uid, String email) {
        if (blank(email)) {
            StandIn.reply(2016, 13002, null);
            return;
        }
        issueCode("bind:" + email.toLowerCase() + ":" + uid, "e-mail", email);
        StandIn.reply(2016, 0, null);
    }

    // 2015
    void bindEmail(int uid, String email, String code) {
        Account a = account(uid);
        int result = blank(email) ? 13002 : useCode("bind:" + email.toLowerCase() + ":", a, code);
        if (result == 0) a.email = email;
        StandIn.reply(2015, result, null);
    }

    // 2017
    void unbindEmail(int uid) {
        account(uid).email = "";
        StandIn.reply(2017, 0, null);
    }

    // 2040: the account's robots forget their owner and wait in AP mode for a new set-up.
    void deleteAccount(int uid) {
        accounts.remove(account(uid));
        for (Device d : devices) {
            if (d.owner == uid) unbind(d);
        }
        StandIn.closeSessions(uid);
        StandIn.reply(2040, 0, null);
    }

    private void unbind(Device d) {
        d.owner = 0;
        d.shared.clear();
        d.apMode = true;
        d.status = 0;
    }

    // 2012: deviceType 0 = every type.
    void deviceList(int uid, int deviceType) {
        Account a = account(uid);
        JsonArray list = new JsonArray();
        for (Device d : devices) {
            if (d.owner != uid || deviceType != 0 && d.deviceType != deviceType) continue;
            JsonObject o = new JsonObject();
            o.addProperty("devsn", d.devsn);
            o.addProperty("devid", d.devid);
            o.addProperty("ctime", d.ctime);
            o.addProperty("status", d.status);
            o.addProperty("defaultID", a.defaultDevice == d.devid ? d.devid : 0);
            o.addProperty("alias", d.alias);
            o.addProperty("version", d.version);
            o.addProperty("ctrlversion", d.ctrlversion);
            o.addProperty("deviceType", d.deviceType);
            o.addProperty("imageRes", d.imageRes);
            o.addProperty("power_value", d.power_value);
            o.addProperty("device_admin", 1);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("devlist", list);
        StandIn.reply(2012, 0, info);
    }

    // 2013: the first robot in AP mode joins the home Wi-Fi and the account.
    void addDevice(int uid, String ssid, String password) {
        Device d = null;
        for (Device each : devices) {
            if (each.apMode && d == null) d = each;
        }
        if (d == null) {
            StandIn.reply(2013, 10014, null);
        } else if (!homeWifi.ssid.equals(ssid) || !homeWifi.password.equals(password)) {
            StandIn.reply(2013, 13002, null);
        } else {
            d.apMode = false;
            d.owner = uid;
            d.status = 1;
            d.ctime = (int) (System.currentTimeMillis() / 1000);
            JsonObject info = new JsonObject();
            info.addProperty("devid", d.devid);
            info.addProperty("devsn", d.devsn);
            StandIn.reply(2013, 0, info);
        }
    }

    // 2014
    void deleteDevice(int uid, int devid) {
        Device d = owned(uid, devid);
        if (d != null) {
            unbind(d);
            Account a = account(uid);
            if (a.defaultDevice == devid) a.defaultDevice = 0;
        }
        StandIn.reply(2014, d == null ? 10014 : 0, null);
    }

    // 2023
    void renameDevice(int uid, int devid, String name) {
        Device d = owned(uid, devid);
        int result = d == null ? 10014 : blank(name) ? 13002 : 0;
        if (result == 0) d.alias = name;
        StandIn.reply(2023, result, null);
    }

    // 2024
    void setDefaultDevice(int uid, int devid) {
        boolean mine = owned(uid, devid) != null;
        if (mine) account(uid).defaultDevice = devid;
        StandIn.reply(2024, mine ? 0 : 10014, null);
    }

    // 2027
    void newestApp(int factoryId) {
        for (AppRelease r : appReleases) {
            if (r.factoryId == factoryId) {
                JsonObject info = new JsonObject();
                info.addProperty("app_version", r.version);
                info.addProperty("is_force", r.force);
                StandIn.reply(2027, 0, info);
                return;
            }
        }
        StandIn.reply(2027, 13002, null);
    }
}

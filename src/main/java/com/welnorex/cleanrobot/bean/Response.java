/*
 * Wraps a reply to a command: the command id it answers, an integer result, an error string and a
 * Gson JsonObject with any extra data. Each field stays 0 or null until set.
 */
package com.welnorex.cleanrobot.bean;

import com.google.gson.JsonObject;

public class Response {
    private int cmdId;
    private int result;
    private String errstr;
    private JsonObject info;


    public int getCmdId() {
        return cmdId;
    }

    @Override
    public String toString() {
        // info prints as its JSON text, while errstr is wrapped in quotes, so a null errstr shows
        // as 'null'.
        return "Response{" +
                "cmdId=" + cmdId +
                ", result=" + result +
                ", errstr='" + errstr + '\'' +
                ", info=" + info +
                '}';
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrstr() {
        return errstr;
    }

    public void setErrstr(String errstr) {
        this.errstr = errstr;
    }

    public JsonObject getInfo() {
        return info;
    }

    public void setInfo(JsonObject info) {
        this.info = info;
    }
}

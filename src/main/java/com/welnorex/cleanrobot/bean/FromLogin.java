/*
 * Plain holder for a login reply: an error code and message, the logged-in user, and the MAC
 * addresses of robots bound to the account. All fields are public and unchecked, so any of them
 * may be null until filled. The toString methods give a short summary for logs.
 */
package com.welnorex.cleanrobot.bean;

import java.util.ArrayList;

public class FromLogin {
    public String errcode;
    public String errmsg;
    public User user;
    public ArrayList<String> binding_robot_macs;

    @Override
    public String toString() {
        return "FromLogin{" +
                "errcode='" + errcode + '\'' +
                ", errmsg='" + errmsg + '\'' +
                ", user=" + user +
                ", binding_robot_macs=" + binding_robot_macs +
                '}';
    }

    /**
     * A non-static inner class, so each User is tied to an enclosing FromLogin instance; creating
     * one from outside needs that outer object.
     */
    public class User {
        public String _id;
        public String mobile;
        public String email;
        public String username;
        public String token;
        public String nickname;//昵称
        public String avatar;//头像
        public String age;//年龄
        public String gender;//性别
        public String token_expired;
        public boolean binding;
        public String binding_robot_id;
        public String updated_at;
        public String created_at;
        public int passwordErrorTimes;
        public String lv;
        public String app_ver;
        public String credit;
        public String binding_robot_mac;

        @Override
        public String toString() {
            // Includes only the id, mobile, token, binding and timestamp fields. Email, names,
            // profile and version fields are left out.
            return "User{" +
                    "_id='" + _id + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", token='" + token + '\'' +
                    ", token_expired='" + token_expired + '\'' +
                    ", binding=" + binding +
                    ", binding_robot_id='" + binding_robot_id + '\'' +
                    ", updated_at='" + updated_at + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", passwordErrorTimes=" + passwordErrorTimes +
                    '}';
        }
    }
}

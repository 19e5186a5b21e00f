/*
 * Mutable profile bean with no validation. sex is an int code that is 0 until set, which matches
 * neither listed value. subscription and avatar_url can be set but have no getters here.
 */
package com.cynerel.ireader.model;

/**
 * 用户资料. sex: 1 男, 2 女.
 */
public class User {
    private String username;
    private String location;
    private int sex;
    private String intro;
    private String habit;
    private String subscription;
    private String avatar_url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getHabit() {
        return habit;
    }

    public void setHabit(String habit) {
        this.habit = habit;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}

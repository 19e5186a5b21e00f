package com.cynerel.ireader.event;

// 通知上个activity登录成功
public class LoginSuccess {
}

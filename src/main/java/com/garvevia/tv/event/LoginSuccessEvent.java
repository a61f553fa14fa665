package com.garvevia.tv.event;

/**
 * 登录或注册成功
 */
public class LoginSuccessEvent {
}

package com.sylenex.model.entity;

/**
 * 用户资料。
 */
public class UserData {
}

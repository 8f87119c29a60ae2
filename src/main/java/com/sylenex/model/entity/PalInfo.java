package com.sylenex.model.entity;

/**
 * 用户的交友资料。
 */
public class PalInfo {
}

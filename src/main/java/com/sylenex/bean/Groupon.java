package com.sylenex.bean;

/**
 * 团购。
 */
public class Groupon {
}

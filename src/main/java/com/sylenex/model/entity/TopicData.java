package com.sylenex.model.entity;

/**
 * 用户的话题资料。
 */
public class TopicData {
}

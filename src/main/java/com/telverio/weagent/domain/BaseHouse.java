package com.telverio.weagent.domain;

/**
 * 雷达房源的基类.
 */
public class BaseHouse {
}

package com.telverio.weagent.domain;

/**
 * 分页请求的起始位置和条数.
 */
public class Limit {
}

package com.telverio.weagent.domain;

/**
 * 客户收藏的二手房源.
 */
public class ClientSecondHouse extends ClientBaseHouse {
}

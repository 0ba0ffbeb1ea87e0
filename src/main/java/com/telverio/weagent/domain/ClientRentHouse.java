package com.telverio.weagent.domain;

/**
 * 客户收藏的出租房源.
 */
public class ClientRentHouse extends ClientBaseHouse {
}

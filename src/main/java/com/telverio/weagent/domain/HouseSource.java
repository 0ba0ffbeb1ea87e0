package com.telverio.weagent.domain;

/**
 * 房源的基类, 与ClientBaseHouse平行.
 */
public class HouseSource {
}

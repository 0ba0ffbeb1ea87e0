package com.telverio.weagent.domain;

/**
 * 价格区间.
 */
public class MoneyRange {
}

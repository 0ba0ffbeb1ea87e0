/*
 * Holds a price range, set through setMoneyRange; it is null until set.
 */
package com.telverio.weagent.domain;

/**
 * 筛选条件.
 */
public class Filtrate {
	private MoneyRange moneyRange;

	public void setMoneyRange(MoneyRange moneyRange) {
		this.moneyRange = moneyRange;
	}
}

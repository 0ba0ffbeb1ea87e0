/*
 * Supplies a wheel's item count, item strings and maximum item length.
 */
package com.telverio.weagent.ui.widget;

public interface WheelAdapter {
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}

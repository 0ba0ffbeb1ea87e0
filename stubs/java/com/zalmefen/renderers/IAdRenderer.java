// Replacement for the missing IAdRenderer interface of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.renderers;

import com.zalmefen.ad.interfaces.IAdConstants;

public interface IAdRenderer {
	void load();

	void start();

	void resize(int width, int height);

	void close();

	void hide(IAdConstants.MessageSender sender);

	void show(IAdConstants.MessageSender sender);
}

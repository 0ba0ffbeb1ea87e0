// Replacement for the missing CGSize class of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.gemo;

public class CGSize {
	private int width;
	private int height;

	public CGSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

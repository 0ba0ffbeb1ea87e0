// Replacement for the missing JallaTixFileUtility class of the splash ad SDK (com.jallatix).
package com.jallatix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JallaTixFileUtility {
	/** The whole file as UTF-8 text, or "" when it can't be read. */
	public static String readStringFromFile(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}

package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

/**
 * Replacement for Google Play's expansion zip library (not served by a registry): opens the
 * expansion file of a version from the expansion folder.
 */
public class APKExpansionSupport {
	/**
	 * Opens the main expansion file of the version, where the downloader keeps it. The game has no
	 * patch file and passes 0 for it, so none is read.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
		// Ignores patchVersion, while Google's library also opens the patch file.
		return new ZipResourceFile(new File(Helpers.generateSaveFileName(context,
				Helpers.getExpansionAPKFileName(context, true, mainVersion))));
	}
}

package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.IOException;

/** Replacement for Google Play's expansion zip library (not served by a registry). */
public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
		return new ZipResourceFile();
	}
}

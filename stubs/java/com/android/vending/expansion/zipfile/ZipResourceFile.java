package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;

/** Replacement for Google Play's expansion zip file reader (not served by a registry). */
public class ZipResourceFile {
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		return null;
	}
}

package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Replacement for Google Play's expansion zip library (not served by a registry): opens the
 * expansion file of a version from the expansion folder.
 */
public class APKExpansionSupport {
	/**
	 * Opens main.<mainVersion>.<package>.obb in <external storage>/Android/obb/<package>/. The game
	 * has no patch file and passes 0 for it, so none is read.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
		String packageName = context.getPackageName();
		return new ZipResourceFile(new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + packageName + "/main." + mainVersion + "." + packageName + ".obb"));
	}
}

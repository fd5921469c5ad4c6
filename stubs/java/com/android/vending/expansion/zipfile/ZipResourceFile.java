package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Replacement for Google Play's expansion zip file reader (not served by a registry): the entries
 * of an expansion zip, read with commons-compress, each handed out as a descriptor over its data.
 */
public class ZipResourceFile {
	private final File mFile;
	private final Map<String, ZipArchiveEntry> mEntries = new HashMap<String, ZipArchiveEntry>();

	ZipResourceFile(File file) throws IOException {
		mFile = file;
		try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
				mEntries.put(entry.getName(), entry);
			}
		}
	}

	/** A descriptor over the data of a stored entry; null for a missing or compressed entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		ZipArchiveEntry entry = mEntries.get(assetPath);
		if (entry == null || entry.getMethod() != ZipEntry.STORED) {
			return null;
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY),
				entry.getDataOffset(), entry.getSize());
	}
}

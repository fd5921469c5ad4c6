package com.welberex.pack;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource pack (e.g. dataWallpapers.pack): a run of entries to the end of the stream,
 * each one
 * <ul>
 * <li>the resource's name: a two-byte big-endian length, then the name in UTF-8 (as
 * DataOutputStream.writeUTF writes it),</li>
 * <li>the data's size: a four-byte big-endian int,</li>
 * <li>the data: that many bytes.</li>
 * </ul>
 */
public class ResFileReader {
	private final DataInputStream mStream;

	public ResFileReader(InputStream stream) {
		mStream = new DataInputStream(stream);
	}

	/** Writes the data of the first entry named resourceId to outFile; logs when there is none. */
	public void ExtructResource(String resourceId, File outFile) {
		// Reading goes on from where the last call stopped, so a second call sees only entries
		// after the first match.
		try {
			// Ends on a match, or at the stream's end, where the EOFException is logged.
			while (true) {
				String name = mStream.readUTF();
				byte[] data = new byte[mStream.readInt()];
				mStream.readFully(data);
				if (name.equals(resourceId)) {
					// Overwrites any existing outFile.
					FileOutputStream out = new FileOutputStream(outFile);
					out.write(data);
					out.close();
					return;
				}
			}
		} catch (IOException e) {
			Log.e("ResFileReader", "can not extract " + resourceId, e);
		}
	}

	public void Close() {
		try {
			mStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

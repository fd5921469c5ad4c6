package com.welberex.pack;

import java.io.File;
import java.io.InputStream;

public class ResFileReader {
	private final InputStream mStream;

	public ResFileReader(InputStream stream) {
		mStream = stream;
	}

	public boolean ExtructResource(String resourceId, File outFile) {
		return false;
	}

	public void Close() {
	}
}

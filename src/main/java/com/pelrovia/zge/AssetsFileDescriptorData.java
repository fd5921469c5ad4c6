package com.pelrovia.zge;

import java.io.FileDescriptor;

/**
 * Where a pack lies for the engine: the open file, and the pack's start and length in it.
 */
public class AssetsFileDescriptorData {
	/**
	 * Offset and Length are counted within the file that FD refers to.
	 */
	public FileDescriptor FD;
	public long Offset;
	public long Length;
}

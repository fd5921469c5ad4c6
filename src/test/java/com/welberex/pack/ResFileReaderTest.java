/*
 * Writes a dataWallpapers.pack of records, each a UTF name, an int length and that many bytes. It
 * then asks GameView to unpack "ghost" and checks that a VIEW intent opens a ghost.apk in the data
 * folder holding exactly that record's bytes.
 */
package com.welberex.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.hamlet.HamletActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

public class ResFileReaderTest extends GameTestCase {

	@Test
	public void wallpaperIsExtractedAndInstalled() throws Exception {
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		// "castle" comes first, so finding "ghost" means skipping one record by its length.
		for (String name : new String[] { "castle", "ghost" }) {
			out.writeUTF(name);
			// The length is the name plus 4 for ".apk", for example 5 + 4 = 9 bytes for
			// "ghost.apk".
			out.writeInt(name.length() + 4);
			out.write((name + ".apk").getBytes());
		}
		write(new File(dataFolder(), "dataWallpapers.pack"), pack.toByteArray());
		HamletActivity game = play();
		((GameView) game.findViewById(777)).UnpackAndInstallWallpaper("ghost");
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(dataFolder(), "ghost.apk").getAbsolutePath(), apk.getAbsolutePath());
		assertArrayEquals("ghost.apk".getBytes(), Files.readAllBytes(apk.toPath()));
	}
}

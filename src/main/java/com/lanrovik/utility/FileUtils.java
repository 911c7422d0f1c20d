package com.lanrovik.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * The whole source is read before the target is opened, so a missing source creates no target
	 * and a file copied onto itself stays whole.
	 */
	public static void copyFile(File in, File out) throws IOException {
		byte[] data = Files.readAllBytes(in.toPath());
		Files.write(out.toPath(), data);
	}
}

package de.calvito.printmanager.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files.
 */
public final class FileCopier {

	/**
	 * Copies the source file to the target file, replacing the target if it exists.
	 * 
	 * @param source
	 *            the file to copy
	 * @param target
	 *            the file to write
	 * @throws IOException
	 *             if the copy failed
	 */
	public static final void copy(final File source, final File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

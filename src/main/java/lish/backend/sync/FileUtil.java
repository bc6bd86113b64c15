/*
 * Resolves subdirectories of the archive root, which is read from the "archive" configuration
 * entry and defaults to "archive", and can create them if asked.
 */
package lish.backend.sync;

import java.io.File;
import java.util.Optional;

import org.minimalj.application.Configuration;

public class FileUtil {

	public static Optional<File> getDirectory(String name, boolean create) {
		return getDirectory(Optional.of(new File(Configuration.get("archive", "archive"))), name, create);
	}

	public static Optional<File> getDirectory(Optional<File> parent, String name, boolean create) {
		// A directory is returned only if it already exists, or if create is true and mkdirs
		// succeeds. Otherwise the result is empty, for example getDirectory("x", false) when
		// archive/x is missing.
		return parent.map(p -> new File(p, name)).filter(d -> d.isDirectory() || create && d.mkdirs());
	}
}

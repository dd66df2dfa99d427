/*
 * Checks that CacheClearHelper.deleteCache returns normally, without throwing, when handed a
 * folder whose file listing is null.
 */
package vellario.isbn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CacheClearHelperTest {
	@Test
	public void aCacheFolderThatCannotBeReadIsLeftAlone() throws Exception {
		File cache = Files.createTempDirectory("bookPics").toFile();
		// listFiles answers null for a folder that cannot be read
		CacheClearHelper.deleteCache(new File(cache.getPath()) {
			@Override
			public File[] listFiles() {
				return null;
			}
		});
	}
}

/*
 * Checks that LayerDepthRelationships.init throws UncheckedIOException when given the path of a
 * settings file that does not exist in a fresh temporary folder.
 */
package ogms.datamanipulationutilities;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayerDepthRelationshipsTest {

	@Test
	void settingsFileThatIsMissingIsReportedToTheCaller(@TempDir Path dir) {
		String missing = dir.resolve("relationships.txt").toString();
		assertThrows(UncheckedIOException.class, () -> new LayerDepthRelationships().init(missing));
	}
}

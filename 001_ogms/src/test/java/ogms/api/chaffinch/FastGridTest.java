package ogms.api.chaffinch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastGridTest {

	@Test
	void gridOfMoreThanTwoGigabytesGivesItsValues(@TempDir Path dir) throws Exception {
		// 32768 x 16385 float cells fill just over 2^31 bytes; all but the first cell are left sparse
		String path = dir.resolve("big.bgrid").toString();
		try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
			raf.writeInt(32768);
			raf.writeInt(16385);
			raf.writeFloat(0);
			raf.writeFloat(0);
			raf.writeFloat(1);
			raf.writeFloat(-9999);
			raf.writeFloat(7.5f); // top-left node, at (0, 16384)
			raf.setLength(24 + 4L * 32768 * 16385);
		}
		assertEquals(7.5f, new FastGrid(path).getClosestPoint(new Point2D.Float(0, 16384)).getZ());
	}
}

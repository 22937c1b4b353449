package ogms.context;

import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Output stream that appends everything written to it to a session console buffer, so that
 * standard output and error can be shown later in the console dialog.
 */
public class Console extends OutputStream {

	private StringBuffer buffer;

	public Console(StringBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.append(new String(b, off, len, Charset.defaultCharset()));
	}
}

/*
 * Feeds MultipartSplitter one hand-built body holding a text field and two file parts. It checks
 * that the text field comes back as a string without the line break before the next boundary. It
 * also checks that each file part is written to its own path with its bytes unchanged.
 */
package TelsaRix.Util.Upload;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartSplitterTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void partsKeepTheirLinesAndBytesAndEachFileItsOwnPath() throws Exception {
        // a binary line cut by the read buffer between '\r' and '\n', and a text line
        // cut inside a character
        byte[] bin = new byte[MultipartSplitter.mBufSize + 2];
        Arrays.fill(bin, (byte)0xff);
        bin[1] = '\r';
        bin[2] = '\n';
        // One ASCII byte plus 3000 three-byte UTF-8 characters gives 9001 bytes, so character
        // edges sit at offsets 1, 4, 7 and so on, and most buffer edges fall inside a character.
        byte[] text = ("x" + new String(new char[3000]).replace('\0', 'い')).getBytes("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\n"
                    + "one\r\ntwo\r\n--XyZ\r\n"
                    + "Content-Disposition: form-data; name=\"bin\"; filename=\"a\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(bin);
        body.write(("\r\n--XyZ\r\nContent-Disposition: form-data; name=\"text\"; filename=\"b\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
        body.write(text);
        body.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        ByteArrayInputStream in = new ByteArrayInputStream(body.toByteArray());
        MultipartSplitter splitter = new MultipartSplitter("multipart/form-data; boundary=XyZ",
            new ServletInputStream() {
                public int read() { return in.read(); }
                public boolean isFinished() { return in.available() == 0; }
                public boolean isReady() { return true; }
                public void setReadListener(ReadListener listener) { }
            }, mTemp.getRoot().getPath(), ".dat");
        // The CRLF before the next boundary belongs to the delimiter, so the value ends at "two"
        // while its inner CRLF is kept.
        assertEquals("one\r\ntwo", splitter.get("comment"));
        // For a file part, get returns a path, so the bytes are read back from disk and compared.
        assertArrayEquals(bin, Files.readAllBytes(Paths.get(splitter.get("bin"))));
        assertArrayEquals(text, Files.readAllBytes(Paths.get(splitter.get("text"))));
    }

}

/*
 * Checks the tool that rewrites the subsystem field of a Windows executable. Each test writes a
 * 256-byte file with just enough header to locate the PE header, runs main on it, and reads the
 * bytes back. Only the subsystem byte may change, to 2 (GUI) by default or to 3 (console) when the
 * flag is given. Bad arguments must throw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoConsoleTest {
    // The PE header starts at 0xA0 (e_lfanew), so its subsystem field is at 0xA0 + 92.
    private static final int SUBSYSTEM = 0xA0 + 92;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call creates a new file in the temporary folder, and JUnit deletes that folder after
     * each test.
     */
    private File exe() throws Exception {
        File file = tmp.newFile("app.exe");
        Files.write(file.toPath(), content());
        return file;
    }

    /**
     * The four bytes at 0x3C hold e_lfanew in little-endian order, here A0 00 00 00 = 0xA0. The
     * subsystem byte then sits at 160 + 92 = 252, which is inside the 256-byte array.
     */
    private static byte[] content() {
        byte[] content = new byte[256];
        Arrays.fill(content, (byte) 0x55);
        content[0x3C] = (byte) 0xA0;
        content[0x3D] = content[0x3E] = content[0x3F] = 0;
        return content;
    }

    @Test
    public void defaultWritesGuiSubsystemByte() throws Exception {
        File file = exe();
        NoConsole.main(new String[] { file.getPath() });
        byte[] expected = content();
        // Comparing the whole array, not just one byte, also catches a write anywhere other than
        // the subsystem field.
        expected[SUBSYSTEM] = 2;
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cuiFlagInAnyFormWritesCuiSubsystemByte() throws Exception {
        File file = exe();
        NoConsole.main(new String[] { file.getPath(), "-CUI" });
        assertEquals(3, Files.readAllBytes(file.toPath())[SUBSYSTEM]);
        // The same file is patched repeatedly, so an argument other than the flag switches it back
        // from 3 to 2. Both "-CUI" and "cui" count as the flag.
        NoConsole.main(new String[] { file.getPath(), "other" });
        assertEquals(2, Files.readAllBytes(file.toPath())[SUBSYSTEM]);
        NoConsole.main(new String[] { file.getPath(), "cui" });
        assertEquals(3, Files.readAllBytes(file.toPath())[SUBSYSTEM]);
    }

    @Test
    public void refusesMissingArgumentMissingFileAndDirectory() {
        Exception e = assertThrows(IllegalArgumentException.class, () -> NoConsole.main(new String[0]));
        assertTrue(e.getMessage().contains("Usage: java -jar NoConsole.jar myApp.exe"));
        String missing = new File(tmp.getRoot(), "missing.exe").getPath();
        // A path that does not exist and a directory both raise FileNotFoundException, while
        // calling with no arguments raises IllegalArgumentException carrying the usage text.
        assertThrows(FileNotFoundException.class, () -> NoConsole.main(new String[] { missing }));
        assertThrows(FileNotFoundException.class, () -> NoConsole.main(new String[] { tmp.getRoot().getPath() }));
    }
}

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NoConsole {
    private static final byte IMAGE_SUBSYSTEM_WINDOWS_GUI = 2;
    private static final byte IMAGE_SUBSYSTEM_WINDOWS_CUI = 3;

    public static void main(String[] args) throws IOException {
        if (args.length == 0)
            throw new IllegalArgumentException(
                    "\nUsage: java -jar NoConsole.jar myApp.exe\nOptionally, either -GUI or -CUI may be added to indicate which subsystem should be used. The default is GUI.");

        File file = new File(args[0]);

        if (!file.exists())
            throw new FileNotFoundException(file + " does not exist!");

        if (file.isDirectory())
            throw new FileNotFoundException(file + " is a directory!");

        byte subSystem;
        // flags
        if (args.length > 1) {
            // Any second argument other than CUI or -CUI, in any case, falls through to GUI.
            if (args[1].toUpperCase().equals("-CUI") || args[1].toUpperCase().equals("CUI")) {
                subSystem = IMAGE_SUBSYSTEM_WINDOWS_CUI;
                System.out.println("Setting " + args[0] + " to use the CUI subsystem.");
            } else {
                subSystem = IMAGE_SUBSYSTEM_WINDOWS_GUI;
                System.out.println("Setting " + args[0] + " to use the GUI subsystem.");
            }
        } else {
            subSystem = IMAGE_SUBSYSTEM_WINDOWS_GUI;
            System.out.println("Setting " + args[0] + " to use the GUI subsystem.");
        }

        // The file is patched in place with no copy, and nothing checks the PE signature first.
        // The subsystem field is at the PE header's offset plus the 4-byte signature, the 20-byte
        // file header and offset 68 in the optional header.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The PE header's offset is the little-endian int at 0x3C of the DOS header (e_lfanew)
            raf.seek(0x3C);
            raf.seek(Integer.reverseBytes(raf.readInt()) + 92);
            // The subsystem field is two bytes, little-endian, so writing only this low byte
            // changes it while the high byte stays as it was; values 2 and 3 both fit.
            raf.write(subSystem);
        }

        System.out.println("Success.");
    }
}

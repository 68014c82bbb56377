/*
 * Runs KdtBrowserPreflight from target/classes in a separate JVM and checks its exit code and
 * combined output. LOCALAPPDATA points at the temporary folder, so the default folder is created
 * there. The cases that download only run when os.arch is amd64.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.nio.file.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class KdtBrowserPreflightTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String out;

    /**
     * Keeps stdout and stderr in out and reads all of it before waitFor, so the child cannot stall
     * on a full pipe.
     */
    int run(String... args) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "KdtBrowserPreflight").redirectErrorStream(true);
        pb.command().addAll(java.util.List.of(args));
        pb.environment().put("LOCALAPPDATA", tmp.getRoot().toString());
        Process p = pb.start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test public void defaultFolder() throws Exception {
        assumeTrue("amd64".equals(System.getProperty("os.arch")));
        assertEquals(0, run());
        assertTrue(out.contains("gepr"));
        // After the first run has filled the folder, a check-only run must not print any "lade"
        // download line.
        assertEquals(0, run("--check-only"));
        assertFalse(out.contains("lade"));
    }

    @Test public void dir() throws Exception {
        String dir = tmp.newFolder().toString();
        // A check-only run on an empty folder must exit with 3, report FEHLER and leave the folder
        // empty.
        assertEquals(3, run("--dir", dir, "--check-only"));
        assertTrue(out.contains("FEHLER"));
        assertEquals(0, Files.list(Path.of(dir)).count());
        assumeTrue("amd64".equals(System.getProperty("os.arch")));
        assertEquals(0, run("--dir", dir));
        assertTrue(out.contains("gepr"));
    }
}

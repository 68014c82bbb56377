/*
 * Builds a class loader over three JCEF jars kept in the given folder, first downloading any
 * missing jar from a Maven-style repository. The OS and CPU pick which natives jar is used. The
 * repository defaults to the local Maven cache under the user's home and can be overridden with
 * the jcef.repository property. With the knuddels.chromium.offline property set, a missing jar
 * raises an error instead of being downloaded.
 */
package de.xone.knuddelslocal;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

final class k005b {
    /**
     * Used as the version of both the API jar and the natives jar; jcefmaven has its own version.
     */
    private static final String JCEF = "jcef-d3de827+cef-146.0.10+g8219561+chromium-146.0.7680.179";

    static ClassLoader prepare(Path root, Consumer<String> log) throws Exception {
        String os = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        // Windows on amd64 gives "windows-amd64"; any OS not starting with Windows or Mac counts
        // as linux, and any arch other than aarch64 or arm64 counts as amd64.
        String platform = (os.startsWith("Windows") ? "windows" : os.startsWith("Mac") ? "macosx" : "linux")
                + ("aarch64".equals(arch) || "arm64".equals(arch) ? "-arm64" : "-amd64");
        String repository = System.getProperty("jcef.repository",
                Path.of(System.getProperty("user.home"), ".m2", "repository").toUri().toString());
        // Path segments are appended directly below, so the base needs a trailing slash.
        if (!repository.endsWith("/")) repository += "/";
        String[][] artifacts = {{"jcefmaven", "146.0.10"}, {"jcef-api", JCEF}, {"jcef-natives-" + platform, JCEF}};
        URL[] urls = new URL[artifacts.length];
        for (int i = 0; i < artifacts.length; i++) {
            String file = artifacts[i][0] + "-" + artifacts[i][1] + ".jar";
            Path jar = root.resolve(file);
            if (!Files.isRegularFile(jar)) {
                if (Boolean.getBoolean("knuddels.chromium.offline"))
                    throw new IllegalStateException("JCEF-Datei fehlt und offline ist gesetzt: " + jar);
                log.accept("lade " + file);
                // Repository layout: me/friwi/<artifact>/<version>/<artifact>-<version>.jar.
                try (InputStream in = new URL(repository + "me/friwi/" + artifacts[i][0] + "/"
                        + artifacts[i][1] + "/" + file).openStream()) {
                    Files.copy(in, jar);
                }
            }
            urls[i] = jar.toUri().toURL();
        }
        // The parent is this class's loader, so the JCEF classes can also see application classes.
        return new URLClassLoader(urls, k005b.class.getClassLoader());
    }
}

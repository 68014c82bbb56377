/*
 * Resolves a JCEF directory from the command line, creates it and invokes the static prepare
 * method of k005b by reflection, printing each message it reports. It then loads two JCEF classes
 * through the class loader that prepare returns. Exceptions thrown inside prepare end the process
 * with status 3.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/*
 * Kontrollierter JCEF-Preflight ausserhalb der regulaeren Browserpanel-Lebensdauer.
 */
public final class KdtBrowserPreflight {
    public static void main(String[] args) throws Exception {
        // The flag may appear anywhere among the arguments.
        boolean checkOnly = java.util.Arrays.asList(args).contains("--check-only");
        String localAppData = System.getenv("LOCALAPPDATA");
        // Falls back to the user home when LOCALAPPDATA is unset or blank.
        Path root = Path.of(localAppData == null || localAppData.isBlank()
                ? System.getProperty("user.home") : localAppData, "crlty", "Knuddels Local AppServer", "jcef");
        // The last --dir with a following value wins, and a trailing --dir without a value is
        // ignored.
        for (int i = 0; i + 1 < args.length; i++) if ("--dir".equals(args[i])) root = Path.of(args[i + 1]);
        // Set before prepare runs, so the property is already in place during that call.
        if (checkOnly) System.setProperty("knuddels.chromium.offline", "true");
        Files.createDirectories(root);
        System.out.println("KDT Chromium: prüfe JCEF in " + root);
        Method prepare = Class.forName("de.xone.knuddelslocal.k005b")
                .getDeclaredMethod("prepare", Path.class, Consumer.class);
        // Lets the call succeed even if prepare is not public.
        prepare.setAccessible(true);
        try {
            Object loader = prepare.invoke(null, root, (Consumer<String>) message ->
                    System.out.println("KDT Chromium: " + message));
            // A null result also fails this check.
            if (!(loader instanceof ClassLoader)) throw new IllegalStateException("JCEF-Classloader nicht verfügbar");
            // Prueft hier nur die JCEF-Java-Bibliotheken beziehungsweise das Platformpaket;
            // die native CEF-Engine wird erst beim ersten Browserstart extrahiert.
            Class.forName("me.friwi.jcefmaven.CefAppBuilder", true, (ClassLoader) loader);
            // Passing true also runs each class's static initializers.
            Class.forName("org.cef.CefClient", true, (ClassLoader) loader);
            System.out.println("KDT Chromium: JCEF-Java-Bibliotheken und Platformpaket geprüft.");
            System.out.println("HINWEIS: Die native CEF-Engine wird beim ersten Browserstart extrahiert/getestet.");
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            System.err.println("KDT Chromium FEHLER: " + cause);
            // Only failures from inside prepare land here; class-loading errors above propagate
            // out of main.
            System.exit(3);
        }
    }
}

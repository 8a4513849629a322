/*
 * Unpacks each .aar found under target/aars/main and then target/aars/test, copies the jars inside
 * it straight into classes or test-classes, and gathers the res folders of main-scope libraries.
 * It then runs aapt once over the app's resources and those library folders. That writes the R
 * sources under generated-sources/r and the resources.ap_ package. Unpacking is skipped when
 * aars/unpacked already holds a folder of that name, but resource collection and the id rewrite
 * still run on every build. Package names read from the library manifests are passed as
 * --extra-packages, so aapt also writes an R class under each library's package.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven: unpacks the copied .aar libraries (their classes.jar and libs/*.jar go
 * onto the main or test class path) and runs Debian's aapt for the app's R and resource package.
 * Arguments: target dir, AndroidManifest.xml, the app's res dir, framework-res.apk.
 */
public class AarResources {

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path unpacked = target.resolve("aars/unpacked");
        List<String> resArgs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> mainAars = new HashSet<>();
        // Main must come first: mainAars then holds every main library by file name, so the test
        // pass skips any aar already unpacked for main.
        for (String scope : new String[]{"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Path dir = target.resolve("aars/" + scope);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            for (Path aar : list(dir)) {
                String name = aar.getFileName().toString();
                if (scope.equals("test") && mainAars.contains(name)) {
                    continue;
                }
                mainAars.add(name);
                Path out = unpacked.resolve(name);
                // An existing unpacked folder is taken to mean this aar's jars were already
                // extracted into the class folder, so the two folders are expected to be cleared
                // together.
                if (!Files.exists(out)) {
                    unzip(aar, out);
                    Path libs = out.resolve("libs");
                    List<Path> jars = new ArrayList<>(Files.isDirectory(libs) ? list(libs) : List.of());
                    // classes.jar is added after the sorted libs jars, so with REPLACE_EXISTING
                    // its entries overwrite any same-named classes from those jars.
                    jars.add(out.resolve("classes.jar"));
                    for (Path jar : jars) {
                        if (Files.exists(jar)) {
                            unzip(jar, classes);
                        }
                    }
                }
                Path res = out.resolve("res");
                // Only main-scope libraries with a non-empty res folder reach aapt, and test-scope
                // resources are never packaged.
                if (scope.equals("main") && Files.isDirectory(res) && list(res).size() > 0) {
                    fixIds(res);
                    resArgs.add("-S");
                    resArgs.add(res.toString());
                    // An aar that has resources but no AndroidManifest.xml makes readString throw,
                    // which stops the build.
                    String manifest = Files.readString(out.resolve("AndroidManifest.xml"));
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The app's res dir is the first -S, and aapt lets the leftmost match win, so app
        // resources override library ones. --auto-add-overlay lets the later folders add names the
        // app lacks, and -m creates package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", args[1], "-I", args[3],
                "-F", target.resolve("resources.ap_").toString(), "-S", args[2]));
        cmd.addAll(resArgs);
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // The TreeSet gives a sorted list without duplicates, joined with colons as aapt
            // expects, for example "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's messages to the build output, and waitFor blocks until it exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) {
            // Any non-zero exit code fails the build step.
            throw new IllegalStateException("aapt failed: " + rc);
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted because Files.list gives no fixed order, which keeps the -S order and the jar
            // overwrite order the same from run to run.
            return s.sorted().collect(Collectors.toList());
        }
    }

    private static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories makes the parents
                // anyway. Also skipped are names whose normalized path leaves the target folder,
                // such as "../x", and module-info.class files.
                Path p = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !p.startsWith(to) || e.getName().endsWith("module-info.class")) {
                    continue;
                }
                Files.createDirectories(p.getParent());
                // Copies only the current entry's bytes. Any file already in place, for example
                // from an earlier jar, is replaced.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt 1 does not know the short form <id name="x"/> that newer libraries use in values.
    private static void fixIds(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = Files.readString(p);
                // For example, <id name="toolbar"/> becomes <item type="id" name="toolbar"/>. A
                // non-self-closing <id name="x"></id> is not matched, and rewritten files no
                // longer match, so reruns leave them as they are.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only changed files are written, so untouched resources keep their timestamps.
                if (!fixed.equals(xml)) {
                    Files.writeString(p, fixed);
                }
            }
        }
    }
}

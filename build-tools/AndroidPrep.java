/*
 * Prepares Android library archives (AARs) and resources for a plain Java build, driven by
 * key=value arguments. main reads the main and test AAR lists and unpacks their class jars into
 * the class output directories, skipping this when a stamp file still matches. It then pulls each
 * library's R.txt and manifest package and copies and rewrites its resources. Finally it calls
 * buildStub, link, writeLibraryR and writeTestConfig in that order. The static fields arg, base,
 * target and android are set once at the start of main and read by the later steps. link includes
 * the stub APK and writes the app's R.txt, which writeLibraryR then reads.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (generate-sources) through the JDK's single-file source launcher.
 * It makes the AARs usable by a plain Maven build: it unpacks their classes, copies their
 * resources (with the fixes that Debian's aapt1 needs), builds a stub "android" package with the
 * framework resources that the API 29 framework-res.apk lacks, links everything with aapt into
 * R.java and resources.ap_, writes each library's R class and Robolectric's test_config.properties.
 */
public class AndroidPrep {
    /**
     * Command-line arguments as key to value; the keys read are basedir, target, frameworkRes,
     * androidAll and package, and a key that was not given reads as null.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * base is the project directory, target the build output, android the working directory
     * target/android that holds stamps, lists, logs and the linked output.
     */
    static Path base, target, android;

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Splits at the first '=', so a value may itself contain '=': "a=b=c" gives key "a"
            // and value "b=c".
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        base = Paths.get(arg.get("basedir"));
        target = Paths.get(arg.get("target"));
        android = target.resolve("android");
        Files.createDirectories(android);
        List<Path> mainAars = readList(android.resolve("main-aars.txt"));
        List<Path> testAars = readList(android.resolve("test-aars.txt"));
        // A test AAR whose file name matches a main AAR is dropped, so its classes are unpacked
        // once, into classes, and not again into test-classes.
        testAars.removeIf(p -> mainAars.stream().anyMatch(m -> m.getFileName().equals(p.getFileName())));

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path stamp = android.resolve("unpacked.txt");
        // The stamp records both lists; unpacking reruns when either list changes, when the stamp
        // is missing, or when classes/androidx is gone (for example after classes was emptied).
        String wanted = mainAars + "|" + testAars;
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(wanted) || !Files.isDirectory(classes.resolve("androidx"))) {
            for (Path aar : mainAars) unpackClasses(aar, classes);
            for (Path aar : testAars) unpackClasses(aar, testClasses);
            // The stamp is written only after both unpack loops finish, so an exception part way
            // through makes the next run unpack again.
            Files.writeString(stamp, wanted);
        }

        List<Path> resDirs = new ArrayList<>();
        List<Path> libRTxt = new ArrayList<>();
        List<String> libPackages = new ArrayList<>();
        for (Path aar : mainAars) {
            // "foo.aar" becomes "foo", which names both its resource directory and its copied
            // R.txt.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = android.resolve("res").resolve(name);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                boolean hasRes = z.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
                String pkg = manifestPackage(z);
                ZipEntry rtxt = z.getEntry("R.txt");
                // R.txt is recorded even for AARs without resources, but only when the manifest
                // package was also found; libRTxt and libPackages are filled together so their
                // indexes stay aligned.
                if (pkg != null && rtxt != null) {
                    Path rt = android.resolve("rtxt").resolve(name + ".txt");
                    Files.createDirectories(rt.getParent());
                    try (InputStream in = z.getInputStream(rtxt)) {
                        Files.copy(in, rt, StandardCopyOption.REPLACE_EXISTING);
                    }
                    libRTxt.add(rt);
                    libPackages.add(pkg);
                }
                if (!hasRes) continue;
                // Copying and fixing happen only when the directory does not exist yet, so a
                // changed AAR under the same file name keeps its old resources until that
                // directory is deleted.
                if (!Files.isDirectory(out)) {
                    copyRes(z, out);
                    fixRes(out);
                }
                resDirs.add(out);
            }
        }

        // Order matters: link includes the stub APK, and writeLibraryR reads the R.txt that link
        // writes.
        Path stub = buildStub();
        link(resDirs, stub);
        writeLibraryR(libRTxt, libPackages);
        writeTestConfig();
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> r = new ArrayList<>();
        // A missing or blank list file gives an empty list; entries are split on the platform path
        // separator and trimmed.
        if (!Files.exists(f)) return r;
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return r;
        for (String p : s.split(File.pathSeparator)) r.add(Paths.get(p.trim()));
        return r;
    }

    static void unpackClasses(Path aar, Path dest) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Takes classes.jar and every jar under libs/; each is copied to a temporary file
                // because ZipFile reads from a file, then unzipped into dest.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    Path tmp = Files.createTempFile("aar", ".jar");
                    try (InputStream in = z.getInputStream(e)) {
                        Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                    }
                    unzip(tmp, dest);
                    Files.delete(tmp);
                }
            }
        }
    }

    static void unzip(Path jar, Path dest) throws IOException {
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // META-INF entries are left out, so jar manifests and signature files are not
                // copied into the class directories.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest, such as "../x.class", are skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = z.getInputStream(e)) {
                    // Files of the same name are overwritten, so the jar unpacked last wins.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(ZipFile z) throws IOException {
        ZipEntry m = z.getEntry("AndroidManifest.xml");
        if (m == null) return null;
        // Treats the manifest as UTF-8 text and takes the first package="..." attribute; null when
        // the manifest or the attribute is absent.
        String text = new String(z.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8);
        Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
        return mm.find() ? mm.group(1) : null;
    }

    static void copyRes(ZipFile z, Path out) throws IOException {
        for (ZipEntry e : Collections.list(z.entries())) {
            if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
            // substring(4) drops the "res/" prefix: "res/values/values.xml" becomes
            // out/values/values.xml.
            Path p = out.resolve(e.getName().substring(4)).normalize();
            Files.createDirectories(p.getParent());
            try (InputStream in = z.getInputStream(e)) {
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the aapt2-only syntax of a library's resources into what aapt1 accepts. */
    static void fixRes(Path res) throws IOException {
        List<Path> xml;
        try (var s = Files.walk(res)) {
            // Both passes below work on this one list of XML files.
            xml = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // <macro name="x">value</macro>: collect, drop, substitute @macro/x
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Path p : xml) {
            // Macros are collected only from files in values directories; the map is shared across
            // all files of this library, and a later definition of the same name replaces an
            // earlier one.
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            String t = Files.readString(p);
            Matcher m = macro.matcher(t);
            boolean found = false;
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
                found = true;
            }
            // Macro elements are removed from the file once their values are stored.
            if (found) Files.writeString(p, macro.matcher(t).replaceAll(""));
        }
        Pattern styleable = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
        Pattern androidAttr = Pattern.compile("<attr\\s+([^>]*?)name=\"(android:[^\"]+)\"([^>]*?)/>");
        for (Path p : xml) {
            String t = Files.readString(p);
            String o = t;
            // Up to five rounds, so a macro whose value names another macro still resolves; a
            // reference is replaced only when followed by '<' or when it is a whole quoted
            // attribute value. Example: <string name="a">@macro/m</string> with m = "Hi" becomes
            // <string name="a">Hi</string>.
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                for (var e : macros.entrySet()) t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                        .replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            }
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>.
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A percent dimen such as <dimen name="w">50%</dimen> becomes an item of format
                // fraction holding "50%".
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\">\\s*(-?[0-9.]+%)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                Matcher sm = styleable.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (sm.find()) {
                    String body = sm.group(0);
                    // Inside a styleable, an android: attr with other attributes (a format, for
                    // example) is reduced to a bare reference by name.
                    body = androidAttr.matcher(body).replaceAll(mr -> "<attr name=\"" + mr.group(2) + "\"/>");
                    // dedupe attrs of one styleable
                    Set<String> seen = new HashSet<>();
                    // Within one styleable, the first attr of each name is kept and later ones of
                    // the same name are replaced by nothing.
                    Matcher am = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(body);
                    StringBuilder b2 = new StringBuilder();
                    while (am.find()) am.appendReplacement(b2, Matcher.quoteReplacement(seen.add(am.group(1)) ? am.group(0) : ""));
                    am.appendTail(b2);
                    sm.appendReplacement(sb, Matcher.quoteReplacement(b2.toString()));
                }
                sm.appendTail(sb);
                t = sb.toString();
            } else {
                // In layouts and other non-values files, each @id/ reference becomes @+id/, so
                // aapt defines the id where it is used.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Files are rewritten only when something changed.
            if (!t.equals(o)) Files.writeString(p, t);
        }
    }

    /** Package "android" with the framework resources that API 29's framework-res.apk lacks. */
    static Path buildStub() throws Exception {
        Path dir = android.resolve("stub");
        Path apk = dir.resolve("android-stub.apk");
        // The APK is cached: once it exists it is returned as is, and the stub directory must be
        // deleted to rebuild it.
        if (Files.exists(apk)) return apk;
        String fw = arg.get("frameworkRes");
        Map<String, Integer> typeByte = new HashMap<>();
        Set<String> have = new HashSet<>();
        Process pr = new ProcessBuilder("aapt", "dump", "resources", fw).redirectErrorStream(true).start();
        // Matches dump lines giving the id in hex, the type and the name of each framework
        // resource.
        Pattern spec = Pattern.compile("spec resource 0x(\\w{8}) android:(\\^?[\\w-]+)/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) {
                    long id = Long.parseLong(m.group(1), 16);
                    // "^attr-private" folds to "attr" for the have set, but only unprefixed types
                    // set the type byte.
                    String type = m.group(2).replace("^", "").replace("-private", "");
                    // The type byte is bits 16 to 23 of the id: 0x01010000 >> 16 is 0x0101, and &
                    // 0xff gives 0x01.
                    if (!m.group(2).startsWith("^")) typeByte.put(type, (int) ((id >> 16) & 0xff));
                    have.add(type + "/" + m.group(3));
                }
            }
        }
        // waitFor comes after the output has been read to its end, so aapt is not blocked on a
        // full pipe.
        int rc = pr.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt dump resources failed (" + rc + ") for " + fw);
        // With a null parent, android.R is loaded from the androidAll jar and not from the
        // launcher's own class path.
        URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(arg.get("androidAll")).toUri().toURL()}, null);
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder val = new StringBuilder("<resources>\n");
        // A type is skipped when the jar has no R class for it or framework-res has no type byte
        // for it.
        for (String type : List.of("attr", "color", "dimen", "string", "style", "drawable", "integer", "bool", "id")) {
            Class<?> c;
            try {
                c = Class.forName("android.R$" + type, false, cl);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Integer tb = typeByte.get(type);
            if (tb == null) continue;
            for (Field f : c.getDeclaredFields()) {
                // Only static int fields are used, so int[] fields are skipped.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                String name = f.getName();
                // Style fields use '_' where resource names use '.', as Theme_Material for
                // Theme.Material; either form found in framework-res skips the field.
                String resName = type.equals("style") ? name.replace('_', '.') : name;
                if (have.contains(type + "/" + resName) || have.contains(type + "/" + name)) continue;
                int id = f.getInt(null);
                // Only ids whose top byte is 1 and whose type byte equals framework-res's byte for
                // this type are kept, so each public entry fits the type the stub declares.
                if (((id >> 24) & 0xff) != 1 || ((id >> 16) & 0xff) != tb) continue;
                // Each public entry pins the stub resource to the same id it has in the jar's
                // android.R.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, resName, id));
                switch (type) {
                    // Values are placeholders; an attr gets every format so any use of it links.
                    case "attr" -> val.append("  <attr name=\"").append(resName).append("\" format=\"reference|color|dimension|float|integer|boolean|string|enum|flags|fraction\"/>\n");
                    case "color" -> val.append("  <color name=\"").append(resName).append("\">#ff808080</color>\n");
                    case "dimen" -> val.append("  <dimen name=\"").append(resName).append("\">0dp</dimen>\n");
                    case "string" -> val.append("  <string name=\"").append(resName).append("\">x</string>\n");
                    case "style" -> val.append("  <style name=\"").append(resName).append("\"/>\n");
                    case "drawable" -> val.append("  <item type=\"drawable\" name=\"").append(resName).append("\">#00000000</item>\n");
                    case "integer" -> val.append("  <integer name=\"").append(resName).append("\">0</integer>\n");
                    case "bool" -> val.append("  <bool name=\"").append(resName).append("\">false</bool>\n");
                    case "id" -> val.append("  <item type=\"id\" name=\"").append(resName).append("\"/>\n");
                }
            }
        }
        pub.append("</resources>\n");
        val.append("</resources>\n");
        Path values = dir.resolve("res/values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), pub);
        Files.writeString(values.resolve("values.xml"), val);
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // framework-res is included with -I so the stub's values link against it.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", fw, "-F", apk.toString()), dir.resolve("aapt.log"));
        return apk;
    }

    static void link(List<Path> libRes, Path stub) throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // aapt1 gives precedence to the first -S directory that has a resource, so the app's res
        // overrides libraries and earlier libraries override later ones; --auto-add-overlay lets
        // later directories add new resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path p : libRes) cmd.addAll(List.of("-S", p.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // --output-text-symbols writes android/R.txt, which writeLibraryR reads; -F writes
        // resources.ap_, which the test config points to.
        cmd.addAll(List.of("-I", arg.get("frameworkRes"), "-I", stub.toString(), "-J", gen.toString(),
                "--output-text-symbols", android.toString(), "-F", android.resolve("resources.ap_").toString()));
        // The command is saved before running, so it is at hand when aapt fails.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd, android.resolve("aapt.log"));
    }

    static void run(List<String> cmd, Path log) throws Exception {
        // stdout and stderr go together into the log, which each run overwrites.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        int rc = p.waitFor();
        if (rc != 0) {
            // Only the exception message drops lines containing that text; the log file keeps
            // them.
            String out = Files.readAllLines(log).stream().filter(l -> !l.contains("is beyond type entryCount"))
                    .collect(Collectors.joining("\n"));
            throw new IllegalStateException("aapt failed (" + rc + "):\n" + out);
        }
    }

    /** For each AAR, an R class with the symbols of its own R.txt and the app's final ids. */
    static void writeLibraryR(List<Path> rtxts, List<String> pkgs) throws IOException {
        Map<String, String> app = new HashMap<>();
        // An R.txt line is "type class name value", as "int string app_name 0x7f0b0001", keyed
        // here as "string app_name"; the limit of 4 keeps an int[] value with spaces whole.
        for (String l : Files.readAllLines(android.resolve("R.txt"))) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) app.put(p[1] + " " + p[2], l);
        }
        Map<String, Map<String, List<String>>> byPkg = new LinkedHashMap<>();
        for (int i = 0; i < rtxts.size(); i++) {
            // Libraries with the same package share one R; the TreeMap orders inner classes by
            // name, and the LinkedHashMap keeps packages in first-seen order.
            Map<String, List<String>> types = byPkg.computeIfAbsent(pkgs.get(i), k -> new TreeMap<>());
            for (String l : Files.readAllLines(rtxts.get(i))) {
                String[] p = l.split(" ", 4);
                if (p.length < 4) continue;
                String full = app.get(p[1] + " " + p[2]);
                // Symbols missing from the app's R.txt are left out.
                if (full == null) continue;
                String[] f = full.split(" ", 4);
                // Uses the app's final value, not the library's: "int[] styleable Foo { 0x1, 0x2
                // }" gives "public static final int[] Foo = new int[] { 0x1, 0x2 };".
                String decl = "    public static " + ("int[]".equals(f[0]) ? "final int[] " : "final int ") + f[2] + " = "
                        + ("int[]".equals(f[0]) ? f[3].replace("{", "new int[] {") : f[3]) + ";";
                List<String> list = types.computeIfAbsent(f[1], k -> new ArrayList<>());
                // Declarations repeated across libraries of one package are written once.
                if (!list.contains(decl)) list.add(decl);
            }
        }
        String appPkg = arg.get("package");
        Path gen = target.resolve("generated-sources/aapt");
        for (var e : byPkg.entrySet()) {
            // The app's own package is skipped, since aapt's -J already generated its R.java.
            if (e.getKey().equals(appPkg)) continue;
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String d : t.getValue()) sb.append("  ").append(d).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb);
        }
    }

    static void writeTestConfig() throws IOException {
        // Written into test-classes so the properties file is on the test class path; each run
        // replaces it with absolute paths to the manifest and the linked resources.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + arg.get("package") + "\n");
    }
}

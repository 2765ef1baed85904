/*
 * main lists the AAR files in sorted order and unpacks each one. It copies jar classes into the
 * classes folder only while the stamp file .aar-classes is absent, but it extracts resources again
 * on every run and gathers macro definitions into one map shared by all AARs. rewriteRes edits
 * each resource tree only after every AAR is unpacked, because a macro may be defined in a
 * different AAR from the one that uses it. aapt then builds one R.java over the app's and the
 * AARs' resources. parseR reads it, putLStarBack restores the android:lStar entries the rewrite
 * removed, and writeR emits R classes that all carry the same ids.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: puts the classes of the AARs
 * on the class path, makes their resources readable by Debian's aapt (v1), runs aapt over the
 * app's and the AARs' resources, and writes the R classes of the app, the library and each AAR.
 *
 * Arguments: AAR work folder (holding files/*.aar), classes folder, generated sources folder,
 * framework-res.apk. Runs in the project's folder.
 */
public class Prepare {
    static final String APP_PACKAGE = "com.melritra.guide.birdlist";
    static final String LIB_PACKAGE = "com.melritra.guidelib";
    /** android:lStar (API 31) is unknown to aapt's framework; its id goes back into R afterwards. */
    static final int L_STAR = 0x01010647;

    /**
     * res is null when the AAR copied no resource file, rTxt is empty when it has no R.txt, and
     * pkg stays null when no package attribute is found.
     */
    record Aar(String name, String pkg, Path res, List<String> rTxt) {}

    public static void main(String[] args) throws Exception {
        // Arguments in order: AAR work folder, classes folder, generated sources folder,
        // framework-res.apk path.
        Path work = Path.of(args[0]), classes = Path.of(args[1]), gen = Path.of(args[2]);
        String framework = args[3];
        List<Aar> aars = new ArrayList<>();
        // A TreeMap shared across all AARs: a macro defined in one AAR can resolve references in
        // another, and for a duplicate name the AAR later in sorted order wins.
        Map<String, String> macros = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(work.resolve("files"))) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The stamp lives inside the classes folder, so removing that folder also brings back
        // class extraction on the next run.
        Path stamp = classes.resolve(".aar-classes");
        boolean unpacked = Files.exists(stamp);
        // Passing null for classes makes unpack skip every jar, while resources, package, R.txt
        // and macros are still read.
        for (Path file : files) aars.add(unpack(file, work, unpacked ? null : classes, macros));
        Files.createDirectories(classes);
        Files.writeString(stamp, "AAR classes unpacked\n");
        // Runs only after all AARs are unpacked, so macros is complete when each @macro reference
        // is replaced.
        for (Aar aar : aars) if (aar.res != null) rewriteRes(aar.res, macros);

        // Cleared first so no R.java from an earlier run survives an aapt run that writes fewer
        // packages.
        Path full = work.resolve("r");
        deleteTree(full);
        Files.createDirectories(full);
        // Created so that the -A argument always names an existing folder, even before any model
        // has been generated.
        Files.createDirectories(Path.of("src/main/assets"));
        // -0 tflite leaves .tflite assets uncompressed in the package. --auto-add-overlay lets
        // later -S folders add resources not declared in earlier ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-0", "tflite", "-M", "src/main/AndroidManifest.xml", "-I", framework, "-S", "src/main/res"));
        for (Aar aar : aars) if (aar.res != null) { cmd.add("-S"); cmd.add(aar.res.toString()); }
        // --custom-package puts the R class in the app package and --extra-packages writes a copy
        // for the library. -F writes the packaged resources into the work folder.
        cmd.addAll(List.of("-A", "src/main/assets", "--custom-package", APP_PACKAGE,
                "--extra-packages", LIB_PACKAGE, "-J", full.toString(), "-F", work.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to this process's output, and any non-zero exit stops
        // the build before stale R files are read.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Only the app package's R.java is parsed; every R written later takes its values from
        // this one map.
        Map<String, Map<String, String>> r = parseR(full.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"));
        Set<String> lStar = new LinkedHashSet<>();
        // R.txt lines such as int styleable Foo_android_lStar 3 show which styleables originally
        // declared android:lStar, since rewriteRes removed it before aapt ran.
        for (Aar aar : aars) for (String line : aar.rTxt) {
            Matcher m = Pattern.compile("int styleable (\\w+)_android_lStar \\d+").matcher(line);
            if (m.matches()) lStar.add(m.group(1));
        }
        // Changes the styleable map in place, so the writeR calls below all see the restored
        // arrays and shifted indices.
        putLStarBack(r.get("styleable"), lStar);
        deleteTree(gen);
        writeR(gen, APP_PACKAGE, r, null);
        writeR(gen, LIB_PACKAGE, r, null);
        // Seeded with the app and library packages, so an AAR sharing either package never
        // overwrites their full R.
        Set<String> done = new LinkedHashSet<>(List.of(APP_PACKAGE, LIB_PACKAGE));
        for (Aar aar : aars) {
            // Skips AARs without R.txt and any package already written; with the sorted file
            // order, the first AAR of a package decides its R.
            if (aar.rTxt.isEmpty() || !done.add(aar.pkg)) continue;
            writeR(gen, aar.pkg, r, aar.rTxt);
        }
    }

    /** Unzips an AAR: its classes into the classes folder, its resources into the work folder. */
    static Aar unpack(Path file, Path work, Path classes, Map<String, String> macros) throws IOException {
        // For example, appcompat.aar gives the name appcompat, which is also its resource folder
        // under res.
        String name = file.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = work.resolve("res").resolve(name);
        // Cleared so files dropped from an AAR, or from the version filter, do not linger from an
        // earlier run.
        deleteTree(res);
        String pkg = null;
        List<String> rTxt = new ArrayList<>();
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(file.toFile())) {
            for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are merged into the one classes folder;
                // entries are handled in zip order.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    if (classes == null) continue;
                    try (InputStream in = zip.getInputStream(e)) { unzipClasses(in, classes); }
                } else if (n.equals("AndroidManifest.xml")) {
                    // Reads the manifest as text and keeps the first package attribute found.
                    String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    // Blank lines are dropped, so writeR can split every kept line into type and
                    // name fields.
                    rTxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).lines()
                            .filter(l -> !l.isBlank()).collect(Collectors.toList());
                } else if (n.startsWith("res/")) {
                    // The folder is the second path part, so res/values-v31/x.xml gives
                    // values-v31; its first -vN qualifier is 31, at least 30, and the file is
                    // skipped, while values-v21 is kept.
                    String folder = n.split("/")[1];
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                    // Strips the leading res/ so the tree under res/<name> mirrors the AAR's own
                    // res folder.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Set only after a file is actually copied, so an AAR whose resources were all
                    // filtered out gets a null res and no -S argument.
                    hasRes = true;
                    // Macros are read from the copied file, so only resources surviving the
                    // version filter can define them; values are trimmed of surrounding
                    // whitespace.
                    if (n.endsWith(".xml")) {
                        Matcher m = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>")
                                .matcher(Files.readString(out));
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                    }
                }
            }
        }
        return new Aar(name, pkg, hasRes ? res : null, rTxt);
    }

    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        // Reading in stays within the current entry, so copy and readAllBytes below take exactly
        // one file's bytes.
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            // Signature and manifest files under META-INF are dropped; Kotlin module files and
            // service registrations are kept because the compiler and ServiceLoader read them.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module") && !n.startsWith("META-INF/services/")) continue;
            // A class that stubs/ stands in for is left to the compiler.
            String outer = n.replaceAll("(\\$.*)?\\.class$", "");
            // outer strips an inner-class suffix and .class, so a/b/C$D.class and a/b/C.class both
            // check stubs/a/b/C.java and stubs/a/b/C.kt.
            if (n.endsWith(".class") && (Files.exists(Path.of("stubs", outer + ".java")) || Files.exists(Path.of("stubs", outer + ".kt")))) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // Service files from several jars are appended rather than replaced, so the provider
            // lines of every jar survive.
            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                Files.write(out, in.readAllBytes(), java.nio.file.StandardOpenOption.APPEND);
            } else {
                // Later jars overwrite classes with the same path from earlier ones.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 rejects in AAR resources. */
    static void rewriteRes(Path res, Map<String, String> macros) throws IOException {
        // Ids referenced anywhere in this AAR's XML files; collected across all files before the
        // declaring file is written.
        Set<String> ids = new LinkedHashSet<>();
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String t = Files.readString(xml), o = t;
            // aapt v1 accepts the item form, so <id name="x"/> becomes <item type="id" name="x"/>;
            // the next line covers the empty open-and-close form.
            t = t.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"(\\w+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Macro definitions are removed here; their values were already collected in unpack.
            t = t.replaceAll("<macro name=\"\\w+\">[^<]*</macro>", "");
            // Each @macro/name becomes its collected value, or @null when no AAR defined it.
            // quoteReplacement keeps $ and backslashes in values literal.
            Matcher m = Pattern.compile("@macro/(\\w+)").matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            t = sb.toString();
            // A percentage dimen such as 50% is rewritten as an item of type dimen with fraction
            // format.
            t = t.replaceAll("<dimen name=\"(\\w+)\">([-\\d.]+%)</dimen>",
                    "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            // Strips the format from redeclared android: attributes, in both attribute orders,
            // since the framework already defines them.
            t = t.replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[\\w|]+\"", "$1")
                    .replaceAll("<attr format=\"[\\w|]+\" (name=\"android:\\w+\")", "<attr $1");
            // Removes android:lStar declarations and uses; main later restores its id in the R
            // styleables.
            t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
            t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            // Only @id/ references are gathered, not @+id/ ones, which declare their own id.
            Matcher f = Pattern.compile("\"@id/(\\w+)\"").matcher(t);
            while (f.find()) ids.add(f.group(1));
            // Files are written only when a rewrite changed them.
            if (!t.equals(o)) Files.writeString(xml, t);
        }
        // The collected ids are declared as id items in one extra values file, so references to
        // ids the AAR never declares in this tree still resolve.
        if (!ids.isEmpty()) {
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/zz_forward_ids.xml"), "<resources>\n" + ids.stream()
                    .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        }
    }

    /** Parses aapt's R.java into type → field name → declaration. */
    static Map<String, Map<String, String>> parseR(Path file) throws IOException {
        Map<String, Map<String, String>> r = new LinkedHashMap<>();
        Map<String, String> current = null;
        // Block comments are removed first so words in them cannot match the class or field
        // patterns.
        String text = Files.readString(file).replaceAll("(?s)/\\*.*?\\*/", "");
        // Group 1 is a class header; groups 3 and 4 are a field's name and value. The [] marker in
        // group 2 is not kept, since writeR detects arrays by a leading brace.
        Matcher m = Pattern.compile("class (\\w+) \\{|public static final int(\\[\\])? (\\w+)\\s*=\\s*([^;]*);").matcher(text);
        while (m.find()) {
            if (m.group(1) != null) {
                // The outer R class is skipped, and every inner class starts a new map that later
                // fields go into.
                if (!m.group(1).equals("R")) r.put(m.group(1), current = new LinkedHashMap<>());
            } else {
                // Whitespace runs collapse to one space, so an array initializer spread over lines
                // becomes { 0x7f040001, 0x7f040002 } on one line.
                current.put(m.group(3), m.group(4).replaceAll("\\s+", " ").trim());
            }
        }
        return r;
    }

    /** Puts android:lStar back into the styleable arrays that declare it, shifting the indices after it. */
    static void putLStarBack(Map<String, String> styleable, Set<String> names) {
        // Relies on parseR's insertion order: each index field follows its array, so it is mapped
        // to the most recent array seen.
        Map<String, String> owner = new LinkedHashMap<>();
        String array = null;
        for (Map.Entry<String, String> e : styleable.entrySet()) {
            if (e.getValue().startsWith("{")) array = e.getKey();
            else owner.put(e.getKey(), array);
        }
        for (String name : names) {
            String value = styleable.get(name);
            // Skips names missing from aapt's output and arrays that already have an lStar index,
            // so a second call changes nothing.
            if (value == null || styleable.containsKey(name + "_android_lStar")) continue;
            List<Long> ids = new ArrayList<>();
            // Long.decode reads the 0x-prefixed hex ids; empty pieces from an empty array are
            // ignored.
            for (String id : value.replaceAll("[{}\\s]", "").split(",")) if (!id.isEmpty()) ids.add(Long.decode(id));
            // The ids are kept in ascending order, so lStar goes before the first larger id: in {
            // 0x0101009b, 0x7f040001 } it lands at position 1.
            int pos = 0;
            while (pos < ids.size() && ids.get(pos) < L_STAR) pos++;
            // Added as a long so it compares and formats like the parsed ids.
            ids.add(pos, (long) L_STAR);
            // Rewritten in the same 0x%08x, brace-and-comma form that writeR prints as an int
            // array.
            styleable.put(name, ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ", "{ ", " }")));
            // Each index field of this array at or after pos moves up by one; in the example, the
            // index of 0x7f040001 goes from 1 to 2.
            for (Map.Entry<String, String> e : styleable.entrySet()) {
                if (!name.equals(owner.get(e.getKey()))) continue;
                int index = Integer.parseInt(e.getValue());
                if (index >= pos) e.setValue(Integer.toString(index + 1));
            }
            // Added after the loop because the map cannot gain a key while its entries are being
            // iterated.
            styleable.put(name + "_android_lStar", Integer.toString(pos));
        }
    }

    /** Writes R for a package: every field, or only those its R.txt names. */
    static void writeR(Path gen, String pkg, Map<String, Map<String, String>> r, List<String> rTxt) throws IOException {
        // null means every field of every type is written; app and library use this.
        Map<String, Set<String>> wanted = null;
        if (rTxt != null) {
            wanted = new LinkedHashMap<>();
            for (String line : rTxt) {
                String[] parts = line.split("\\s+");
                // R.txt lines look like int styleable Foo 3, so parts[1] is the type and parts[2]
                // the field name.
                wanted.computeIfAbsent(parts[1], k -> new LinkedHashSet<>()).add(parts[2]);
            }
        }
        StringBuilder sb = new StringBuilder("/* Generated by build/Prepare.java from aapt's output. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : r.entrySet()) {
            // Types that R.txt never mentions are left out entirely for an AAR.
            Set<String> names = wanted == null ? type.getValue().keySet() : wanted.get(type.getKey());
            if (names == null) continue;
            sb.append("  public static final class ").append(type.getKey()).append(" {\n");
            for (String name : names) {
                String value = type.getValue().get(name);
                // Names in R.txt that aapt did not produce, for example from skipped -v30 and
                // later folders, are dropped.
                if (value == null) continue;
                // Values come from aapt's R, so each AAR's R carries the app's final ids, not the
                // numbers in its R.txt.
                sb.append("    public static final int").append(value.startsWith("{") ? "[] " : " ")
                        .append(name).append(" = ").append(value).append(";\n");
            }
            sb.append("  }\n");
        }
        // For example, package a.b.c goes to gen/a/b/c/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path after its parent's, so files and subfolders are
            // deleted before the folders that hold them.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) Files.delete(p);
        }
    }
}

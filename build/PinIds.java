/*
 * Copies a resource tree and writes a values/public.xml into the copy that maps resource names to
 * ids parsed from a generated R.java. main parses R.java into a sorted type-to-name-to-hex map and
 * clears the output with deleteTree. It then copies each file while recording which names each
 * type still defines; collectValues covers names declared inside values files. Last, it writes the
 * public entries.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Build step: copies res/ and pins every resource name that it defines to the id that the
 * first commit's R.java gives it, writing values/public.xml (and an id item for each pinned id)
 * into the copy that aapt reads.
 * Usage: java build/PinIds.java build/R.java src/main/res target/res-pinned
 */
public class PinIds {
    public static void main(String[] args) throws IOException {
        Path rFile = Paths.get(args[0]), res = Paths.get(args[1]), out = Paths.get(args[2]);
        // Tree maps keep types and names sorted, so public.xml comes out in the same order on
        // every run.
        Map<String, Map<String, String>> pinned = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("class\\s+(\\w+)");
        Pattern field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x7f[0-9a-fA-F]{6})");
        for (String line : Files.readAllLines(rFile)) {
            Matcher c = cls.matcher(line);
            // The enclosing R class is skipped, and each nested class such as string or drawable
            // becomes the type for the fields below it.
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = field.matcher(line);
            // Only 0x7f ids with six more hex digits are kept; int[] styleable arrays and index
            // values like 0 don't match.
            if (type != null && f.find()) pinned.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
        }
        // Must run before copying, because Files.copy without options fails when the target
        // already exists.
        deleteTree(out);
        Map<String, Set<String>> defined = new HashMap<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = out.resolve(res.relativize(p).toString());
                if (Files.isDirectory(p)) { Files.createDirectories(target); continue; }
                Files.copy(p, target);
                // Qualifiers are dropped, so drawable-hdpi/icon.9.png counts as drawable icon;
                // everything from the first dot of the file name is removed.
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String name = p.getFileName().toString().replaceAll("\\..*$", "");
                if (dir.equals("values")) collectValues(Files.readString(p), defined);
                else defined.computeIfAbsent(dir, k -> new HashSet<>()).add(name);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> id : pinned.getOrDefault("id", Map.of()).entrySet())
            xml.append("  <item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
        for (Map.Entry<String, Map<String, String>> t : pinned.entrySet()) {
            Set<String> names = defined.getOrDefault(t.getKey(), Set.of());
            for (Map.Entry<String, String> e : t.getValue().entrySet())
                if (t.getKey().equals("id") || names.contains(e.getKey()))
                    xml.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(e.getKey())
                       .append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        xml.append("</resources>\n");
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), xml);
    }

    static void collectValues(String text, Map<String, Set<String>> defined) {
        // Only opening tags of the listed kinds match; string-array, integer-array and array all
        // record under array, and an item counts only with a type attribute, so style and array
        // items are skipped.
        Matcher m = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|attr|item|drawable|declare-styleable)\\b([^>]*)>").matcher(text);
        while (m.find()) {
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
            if (!name.find()) continue;
            String tag = m.group(1);
            String type = tag.endsWith("array") ? "array" : tag;
            if (tag.equals("item")) {
                Matcher t = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(2));
                if (!t.find()) continue;
                type = t.group(1);
            }
            defined.computeIfAbsent(type, k -> new HashSet<>()).add(name.group(1));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}

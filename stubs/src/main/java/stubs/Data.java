package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of the stand-in's data file (stubs/data/cricket.txt): one record per line, its
 * kind first, fields separated by "|".
 */
final class Data {
    private final Map<String, List<String[]>> records = new LinkedHashMap<>();

    Data(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
    }

    /** All records of a kind, in file order. */
    List<String[]> all(String kind) {
        return records.getOrDefault(kind, Collections.emptyList());
    }

    /** The records of a kind whose field at index equals value. */
    List<String[]> where(String kind, int index, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : all(kind)) {
            if (r.length > index && r[index].equals(value)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The first record of a kind whose field at index equals value, or null. */
    String[] one(String kind, int index, String value) {
        List<String[]> found = where(kind, index, value);
        return found.isEmpty() ? null : found.get(0);
    }

    String teamName(String code) {
        String[] team = one("team", 1, code);
        return team == null ? code : team[2];
    }
}

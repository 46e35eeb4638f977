/* Part of the backend stand-in (see BackendServer): the in-memory tables, seeded from JSON files. */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of JSON objects by name. Each stubs/data/*.json file is an object whose members are
 * tables (arrays of objects); files are read in name order and a table named twice is joined.
 * Handlers run one at a time, holding the store's lock.
 */
public class Store {
    private final String seedDir;
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private long nextId = 1000;

    public Store(String seedDir) {
        this.seedDir = seedDir;
        reset();
    }

    /** Forgets every change and reads the seed files again. */
    public synchronized void reset() {
        tables.clear();
        nextId = 1000;
        File[] files = new File(seedDir).listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed folder " + new File(seedDir).getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                JsonObject seed = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    table(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The table, created empty when absent. */
    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, key -> new JsonArray());
    }

    public synchronized List<JsonObject> all(String name, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : table(name)) {
            if (filter.test(element.getAsJsonObject())) {
                rows.add(element.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first row whose field, read as a string, equals value; null when none. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonObject row : all(name, row -> row.has(field) && !row.get(field).isJsonNull())) {
            if (row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized JsonObject insert(String name, JsonObject row) {
        table(name).add(row);
        return row;
    }

    public synchronized boolean remove(String name, JsonObject row) {
        return table(name).remove(row);
    }

    /** A new id, unique in this store. */
    public synchronized String newId() {
        return String.valueOf(++nextId);
    }
}

// Stand-in for the app's REST backend: an in-memory table of rows (maps) with increasing ids.
package sandbox.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Table {
    private final String name;
    private final Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
    private int next = 1;

    public Table(String name) {
        this.name = name;
    }

    /** Stores the row under a new id (put into its "id") and returns it. */
    public Map<String, Object> add(Map<String, Object> row) {
        int id = next++;
        row.put("id", id);
        rows.put(id, row);
        return row;
    }

    public Map<String, Object> get(int id) {
        return rows.get(id);
    }

    /** The row, or ApiError 404. */
    public Map<String, Object> need(int id) {
        Map<String, Object> row = rows.get(id);
        if (row == null) {
            throw ApiError.notFound(name + " " + id);
        }
        return row;
    }

    public void remove(int id) {
        rows.remove(id);
    }

    /** Rows matching the filter, oldest first. */
    public List<Map<String, Object>> where(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows.values()) {
            if (filter.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public List<Map<String, Object>> all() {
        return new ArrayList<>(rows.values());
    }
}

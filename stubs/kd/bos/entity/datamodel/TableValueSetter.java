// Stand-in of the kd.bos platform type TableValueSetter: values of table rows by field and row.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class TableValueSetter {
    private final Map<Integer, Map<String, Object>> rows = new HashMap<>();

    public void set(String field, Object value, int row) {
        rows.computeIfAbsent(row, r -> new HashMap<>()).put(field, value);
    }

    public Object get(String field, int row) {
        return rows.getOrDefault(row, Map.of()).get(field);
    }
}

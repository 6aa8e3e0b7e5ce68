// Stand-in of the kd.bos platform type DynamicObject: one record's values by field name.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public void set(String field, Object value) {
        values.put(field, value);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public long getLong(String field) {
        return (Long) get(field);
    }
}

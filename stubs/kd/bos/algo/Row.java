// Stand-in of the kd.bos platform type Row: one query row, its values as the database gave them.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        return (Long) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public Integer getInteger(String field) {
        return (Integer) get(field);
    }

    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal) get(field);
    }
}

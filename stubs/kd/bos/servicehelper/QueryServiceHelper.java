// Stand-in of the kd.bos platform type QueryServiceHelper: runs each query as one SELECT on the
// JDBC database named by the system property kd.bos.jdbc.url (by default an in-memory H2
// database that loads schema.sql), the entity being the table.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final String DEFAULT_URL =
            "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBys, int top) {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : select(entityName, selectFields, filters, orderBys, top)) {
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBys, int top) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (Map<String, Object> values : select(entityName, selectFields, filters, orderBys, top)) {
            objects.add(new DynamicObject(values));
        }
        return objects;
    }

    /**
     * Each row maps every field, under the name it was asked for, to its column's value; a dotted
     * field reads the column of exactly that name. A top of 0 reads all rows.
     */
    private static List<Map<String, Object>> select(String entityName, String selectFields, QFilter[] filters,
                                                    String orderBys, int top) {
        String[] fields = selectFields.split(",\\s*");
        StringJoiner columns = new StringJoiner(", ");
        for (String field : fields) {
            // A dotted field is read from a column whose name is the whole quoted text, such as
            // "materiel.number". The platform's ORM instead follows the reference to the linked
            // entity's property.
            columns.add(field.contains(".") ? '"' + field + '"' : field);
        }
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        for (QFilter filter : filters) {
            where.add(filter.getProperty() + " " + filter.getCP() + " ?");
        }
        // The entity name is used as the table name as it stands, unlike the platform, which maps
        // an entity to its tables through metadata.
        String sql = "SELECT " + columns + " FROM " + entityName + where
                + (orderBys == null ? "" : " ORDER BY " + orderBys);
        try (Connection connection = DriverManager.getConnection(System.getProperty("kd.bos.jdbc.url", DEFAULT_URL));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setMaxRows(top);
            for (int i = 0; i < filters.length; i++) {
                Object value = filters[i].getValue();
                statement.setObject(i + 1, value instanceof Character ? value.toString() : value);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        values.put(fields[i], resultSet.getObject(i + 1));
                    }
                    rows.add(values);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }
}

// Stand-in of the kd.bos platform type BusinessDataServiceHelper: loads one record by its id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The record whose id is pk, with the listed fields, or null where none has it. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObjectCollection objects = QueryServiceHelper.query(entityName, selectProperties,
                new QFilter[]{new QFilter("id", "=", pk)}, null, 1);
        return objects.isEmpty() ? null : objects.get(0);
    }
}

// Stand-in of the kd.bos platform type DynamicObjectCollection: a list of records.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}

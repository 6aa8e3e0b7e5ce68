// Stand-in of the kd.bos platform type IDataModel: the form's data model, handed in by the host.
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String field, int row);

    void setValue(String field, Object value, int row);
}

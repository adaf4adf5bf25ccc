// Stand-in for the host platform's kd.bos.dataentity.entity.DataEntityBase: the base of data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}

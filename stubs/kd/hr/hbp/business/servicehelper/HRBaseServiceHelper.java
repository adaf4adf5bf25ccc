// Stand-in for the HR base platform's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes the
// rows of one entity in the in-memory store (selected fields are not narrowed: whole rows come back).
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The type made here carries only the entity name, so unlike the platform's helper the new row
     * gets no properties from the entity's metadata.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return MemoryStore.get().queryOne(entityName, filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return MemoryStore.get().loadById(entityName, pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return MemoryStore.get().loadById(entityName, pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return MemoryStore.get().query(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.get().query(entityName, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return MemoryStore.get().queryOne(entityName, filters) != null;
    }

    public Object[] save(DynamicObject[] objects) {
        MemoryStore.get().save(entityName, objects);
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public Object saveOne(DynamicObject object) {
        MemoryStore.get().save(entityName, object);
        return object.getPkValue();
    }

    public void update(DynamicObject[] objects) {
        MemoryStore.get().save(entityName, objects);
    }

    public void updateOne(DynamicObject object) {
        MemoryStore.get().save(entityName, object);
    }

    public int deleteByFilter(QFilter[] filters) {
        return MemoryStore.get().delete(entityName, filters);
    }
}

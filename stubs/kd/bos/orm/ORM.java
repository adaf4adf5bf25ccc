// Stand-in for the host platform's kd.bos.orm.ORM: ids and queries on the in-memory store.
package kd.bos.orm;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.get().newId();
        }
        return ids;
    }

    /**
     * Ignores selectFields and returns whole rows, whereas the platform's query loads only the
     * listed fields.
     */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        rows.addAll(Arrays.asList(MemoryStore.get().query(entityName, filters)));
        return rows;
    }
}

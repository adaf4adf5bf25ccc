// Stand-in for the HR base platform's kd.hr.hbp.common.util.HRDyObjectPropUtil.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    /** The id of a data entity, 0 for none. */
    public static long getId(DynamicObject object) {
        return object == null ? 0L : object.getLong("id");
    }
}

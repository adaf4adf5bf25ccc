/*
 * Gives a single emptiness test for the value types this module handles, checking each type in
 * turn.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 对象判空工具
 *
 */
public class ObjectUtils {

    /**
     * null、空字符串、空集合、空Map、空数组、没有id的数据实体都视为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Only reference arrays are covered; a primitive array such as int[] falls through and
        // counts as not empty.
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        if (obj instanceof DynamicObject) {
            // A data entity counts as empty when its id is 0, even if its other fields are filled
            // in.
            return ((DynamicObject) obj).getLong("id") == 0L;
        }
        return false;
    }
}

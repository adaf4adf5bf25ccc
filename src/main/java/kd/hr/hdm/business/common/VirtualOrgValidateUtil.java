/*
 * Looks up, in one query on haos_adminorg, whether each given administrative organisation is
 * virtual.
 */
package kd.hr.hdm.business.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 虚拟组织校验
 */
public class VirtualOrgValidateUtil {

    private static final HRBaseServiceHelper ADMINORG_HELPER = new HRBaseServiceHelper("haos_adminorg");

    /**
     * @return 行政组织id -> 是否虚拟组织
     */
    public static Map<Long, Boolean> validate(List<Long> adminOrgIds) {
        // Ids the query does not return are absent from the map, so get yields null for them
        // rather than false.
        Map<Long, Boolean> result = new HashMap<>(adminOrgIds.size());
        for (DynamicObject adminOrg : ADMINORG_HELPER.query("id,isvirtual", new QFilter[]{new QFilter("id", "in", adminOrgIds)})) {
            result.put(adminOrg.getLong("id"), adminOrg.getBoolean("isvirtual"));
        }
        return result;
    }
}

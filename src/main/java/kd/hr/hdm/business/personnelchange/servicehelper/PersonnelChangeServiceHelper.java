/*
 * Looks up, for a set of change actions, the employment relationship statuses each action allows
 * afterwards. The statuses are read from the entry rows of the change action entity in a single
 * query.
 */
package kd.hr.hdm.business.personnelchange.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员变动相关查询
 *
 */
public class PersonnelChangeServiceHelper {

    /**
     * 变动操作，分录 laborrelstatusentry 为变动后可选的用工关系状态
     */
    private static final HRBaseServiceHelper CHG_ACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    /**
     * 按变动操作查询变动后可选的用工关系状态，key 为变动操作 id；没有配置的变动操作不在结果中
     */
    public static Map<Long, List<DynamicObject>> getLaborrelstatusByAffactions(List<Long> affactionIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(affactionIds.size());
        DynamicObject[] actions = CHG_ACTION_HELPER.query("laborrelstatusentry.laborrelstatus",
                new QFilter[]{new QFilter("id", "in", affactionIds)});
        for (DynamicObject action : actions) {
            List<DynamicObject> statuses = new ArrayList<>();
            for (DynamicObject entry : action.getDynamicObjectCollection("laborrelstatusentry")) {
                // Statuses keep the order of the entry rows.
                statuses.add(entry.getDynamicObject("laborrelstatus"));
            }
            // An action with no rows is left out. Callers must treat a missing key as no allowed
            // statuses, not expect an empty list.
            if (!statuses.isEmpty()) {
                result.put(action.getLong("id"), statuses);
            }
        }
        return result;
    }
}

/*
 * Maps persons to their system user ids with one query on the person entity, through a shared
 * instance.
 */
package kd.hr.hdm.business.reg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正人员相关查询
 */
public class RegPersonalBillHelper {

    private static final RegPersonalBillHelper INSTANCE = new RegPersonalBillHelper();

    private final HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");

    public static RegPersonalBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 人员 id -> 该人员的系统用户 id，没有用户的人员不在结果中
     */
    public Map<Long, Long> queryUserIdMap(List<Long> personIds) {
        DynamicObject[] persons = personHelper.query("id,user", new QFilter[]{new QFilter("id", "in", personIds)});
        Map<Long, Long> userIdMap = new HashMap<>(persons.length);
        for (DynamicObject person : persons) {
            long userId = person.getLong("user");
            // A user id of 0 marks a person with no user, and such persons are left out. Callers
            // must treat a missing key as no user.
            if (userId != 0L) {
                userIdMap.put(person.getLong("id"), userId);
            }
        }
        return userIdMap;
    }
}

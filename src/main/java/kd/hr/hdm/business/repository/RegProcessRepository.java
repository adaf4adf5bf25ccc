/*
 * Queries progress records from hdm_regprocess for many employees in a single in-filter query and
 * returns them keyed by employee id.
 */
package kd.hr.hdm.business.repository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正进度（hdm_regprocess），每个员工一条
 */
public class RegProcessRepository {

    private static final RegProcessRepository REPOSITORY = new RegProcessRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regprocess");

    public static RegProcessRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按员工批量查转正进度，key 为员工 id（bemployee）
     */
    public Map<Long, DynamicObject> queryByEmployeeIds(List<Long> employeeIds, String[] selectFields) {
        DynamicObject[] processes = helper.query(String.join(",", selectFields),
                new QFilter[]{new QFilter("bemployee", "in", employeeIds)});
        Map<Long, DynamicObject> processMap = new HashMap<>(processes.length);
        for (DynamicObject process : processes) {
            // If two records share an employee, the later one in the query result replaces the
            // earlier one. Employees with no record are missing from the map.
            processMap.put(process.getLong("bemployee"), process);
        }
        return processMap;
    }
}

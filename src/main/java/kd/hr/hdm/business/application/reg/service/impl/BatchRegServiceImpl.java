/*
 * Fills each entry row of a batch registration bill with its employee and that employee's person.
 * It does this with two bulk queries: first the employees named by the rows, then the persons
 * those employees reference. Matching goes through id-keyed maps. One eager static instance and
 * two static query helpers bound to hrpi_employee and hrpi_person serve every call.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;

/**
 * 批量转正登记服务实现
 *
 */
public class BatchRegServiceImpl implements IBatchRegService {

    private static final IBatchRegService INSTANCE = new BatchRegServiceImpl();

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    public static IBatchRegService getInstance() {
        return INSTANCE;
    }

    @Override
    public void fillDynamicObjectCollection4Save(DynamicObjectCollection entryentity) {
        // Ids are taken as read, duplicates included, and used in a single "in" filter.
        List<Long> employeeIds = entryentity.stream().map(row -> row.getLong("bemployee_id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> employees = toMap(EMPLOYEE_HELPER.query("id,number,name,person",
                new QFilter[]{new QFilter("id", "in", employeeIds)}));
        List<Long> personIds = employees.values().stream().map(employee -> employee.getLong("person_id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> persons = toMap(PERSON_HELPER.query("id,number,name",
                new QFilter[]{new QFilter("id", "in", personIds)}));
        // 员工不存在的分录保持原样
        for (DynamicObject row : entryentity) {
            DynamicObject employee = employees.get(row.getLong("bemployee_id"));
            if (employee != null) {
                row.set("bemployee", employee);
                // If the employee's person is not found, persons.get returns null and the row's
                // person is set to null.
                row.set("person", persons.get(employee.getLong("person_id")));
            }
        }
    }

    private static Map<Long, DynamicObject> toMap(DynamicObject[] rows) {
        // Collectors.toMap throws IllegalStateException if two queried rows share an id.
        return Arrays.stream(rows).collect(Collectors.toMap(row -> row.getLong("id"), Function.identity()));
    }
}

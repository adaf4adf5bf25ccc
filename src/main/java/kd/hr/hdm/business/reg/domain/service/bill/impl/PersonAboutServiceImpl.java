/*
 * Builds the person-side data used around regularization bills. It also keeps the hrpi_crossdata
 * rows that record, per bill, the person, the employment record and the bill's current business
 * status. The two batch builders query archives or employees by id list and turn each row into a
 * flat map. The import check runs in two steps: doPersonCrossValidateBatchForRegAppImport groups
 * cross rows by depemp id, then doPersonCrossValidateForBatch reads one group back and records a
 * message for each row of another bill still in process.
 */
package kd.hr.hdm.business.reg.domain.service.bill.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 人员档案因素、入职信息与人员交叉数据（hrpi_crossdata）
 *
 */
public class PersonAboutServiceImpl implements IPersonAboutService {

    /**
     * 人员交叉数据：人员在各业务上的在途单据
     */
    private static final HRBaseServiceHelper CROSS_HELPER = new HRBaseServiceHelper("hrpi_crossdata");

    /**
     * 在途的交叉状态：已提交、待生效
     */
    private static final List<String> CROSS_IN_PROCESS = Arrays.asList("1010", "1020");

    @Override
    public void doUpdatePersonCrossData(DynamicObject[] bills, String status) {
        // The array overload becomes a list view, so both forms share one loop.
        doUpdatePersonCrossData(Arrays.asList(bills), status);
    }

    @Override
    public void doUpdatePersonCrossData(List<DynamicObject> bills, String status) {
        for (DynamicObject bill : bills) {
            // Cross rows are looked up by bill id and reused, so repeated calls rewrite one row.
            // For example, a call with 1010 followed by one with 1030 for the same bill leaves the
            // row holding 1030.
            DynamicObject cross = CROSS_HELPER.queryOne("", new QFilter[]{new QFilter("bizbill", "=", bill.getLong("id"))});
            if (cross == null) {
                cross = CROSS_HELPER.generateEmptyDynamicObject();
                // Bill id and entity are set only when the row is created; every later call
                // rewrites the remaining fields.
                cross.set("bizbill", bill.getLong("id"));
                cross.set("bizentity", HDMRegBaseBillRepository.ENTITY);
            }
            cross.set("bizbillno", bill.getString("billno"));
            cross.set("person_id", bill.getLong("person_id"));
            // The depemp id is read through the bill's archive, and it is the key the import check
            // queries by.
            cross.set("depemp_id", bill.getLong("ermanfile.depemp.id"));
            cross.set("bizstatus", status);
            cross.set("modifytime", new Date());
            CROSS_HELPER.saveOne(cross);
        }
    }

    @Override
    public List<Map<String, Object>> batchBuildPersonChangeParams(List<Long> primaryErManFileIds) {
        DynamicObject[] files = new HRBaseServiceHelper(HRServiceUtil.ERMANFILE_ENTITY).query("",
                new QFilter[]{new QFilter("id", "in", primaryErManFileIds)});
        // Results follow the order the query returns, with one map per archive found. Ids with no
        // archive produce no map.
        List<Map<String, Object>> result = new ArrayList<>(files.length);
        for (DynamicObject file : files) {
            Map<String, Object> params = new HashMap<>(16);
            // Each reference field is flattened to "<name>_id" holding the referenced id, so
            // person becomes person_id.
            for (String field : new String[]{"person", "filetype", "laborrelstatus", "org", "empgroup", "employee",
                    "dependencytype", "laborreltype"}) {
                params.put(field + "_id", file.getLong(field + ".id"));
            }
            params.put("businessstatus", file.getString("businessstatus"));
            params.put("managingscope_id", file.getLong("cmpemp.managingscope.id"));
            // Post-related ids come from the archive's empposrel and are stored under the same
            // "<name>_id" pattern.
            for (String field : new String[]{"adminorg", "position", "stdposition", "job"}) {
                params.put(field + "_id", file.getLong("empposrel." + field + ".id"));
            }
            result.add(params);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds) {
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee").query("",
                new QFilter[]{new QFilter("id", "in", employeeIds)});
        List<Map<String, Object>> result = new ArrayList<>(employees.length);
        for (DynamicObject employee : employees) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("person_id", employee.getLong("person.id"));
            info.put("startdate", employee.getDate("startdate"));
            info.put("probation", employee.getInt("probation"));
            info.put("probationunit", employee.getString("probationunit"));
            // 预计转正日期：入职日期加试用期
            info.put("preregulardate", IRegDateService.getInstance().calcDate(employee.getDate("startdate"),
                    employee.getInt("probation"), employee.getString("probationunit")));
            result.add(info);
        }
        return result;
    }

    @Override
    public Map<String, Object> doPersonCrossValidateBatchForRegAppImport(List<DynamicObject> regBills) {
        // One id per bill, duplicates included, collected for a single IN query.
        List<Long> depEmpIds = regBills.stream().map(bill -> bill.getLong("ermanfile.depemp.id"))
                .collect(Collectors.toList());
        DynamicObject[] crosses = CROSS_HELPER.query("", new QFilter[]{new QFilter("depemp", "in", depEmpIds)});
        // Keys are Long depemp ids. A depemp with no cross row gets no key rather than an empty
        // list.
        Map<Long, List<Map<String, Object>>> data = new HashMap<>(depEmpIds.size());
        for (DynamicObject cross : crosses) {
            // Each item holds exactly the three keys that doPersonCrossValidateForBatch reads.
            Map<String, Object> item = new HashMap<>(4);
            item.put("bizbill", cross.getLong("bizbill"));
            item.put("bizbillno", cross.getString("bizbillno"));
            item.put("bizstatus", cross.getString("bizstatus"));
            data.computeIfAbsent(cross.getLong("depemp.id"), key -> new ArrayList<>()).add(item);
        }
        Map<String, Object> result = new HashMap<>(2);
        // This method always reports success; it has no failure path.
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    @Override
    public void doPersonCrossValidateForBatch(DynamicObject regBill, Map<String, List<String>> errorMap,
                                              List<Map<String, Object>> crossList, Boolean isWarn) {
        if (crossList == null) {
            return;
        }
        // Chooses which list in errorMap receives the messages, so errorMap must already hold a
        // list under that code.
        String level = Boolean.TRUE.equals(isWarn) ? RegBillServiceEnum.WARNING.getCode() : RegBillServiceEnum.ERROR.getCode();
        for (Map<String, Object> cross : crossList) {
            // Boxing the bill id lets equals match the Long stored under bizbill, so the bill's
            // own row is skipped. For example, bill 500 with rows {bizbill 500, 1010} and {bizbill
            // 600, 1020} yields only one message, naming bill 600's bizbillno.
            if (!Long.valueOf(regBill.getLong("id")).equals(cross.get("bizbill"))
                    && CROSS_IN_PROCESS.contains(cross.get("bizstatus"))) {
                errorMap.get(level).add(ResManager.loadKDString("员工有在途的业务单据%s，不能发起转正。",
                        "PersonAboutServiceImpl_0", "hr-hdm-business", cross.get("bizbillno")));
            }
        }
    }
}

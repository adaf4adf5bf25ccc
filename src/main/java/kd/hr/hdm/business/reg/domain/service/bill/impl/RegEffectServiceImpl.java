/*
 * Writes approved regularization results to three stores: the employee progress row, the primary
 * personnel archive and the employee record. effectReg and delayReg change the archive or the
 * employee first, and both finish by calling updateReg so the progress row mirrors the bill.
 * effectReg also marks its bills synced through the bill service.
 */
package kd.hr.hdm.business.reg.domain.service.bill.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 转正结果写到转正进度、主人事档案与员工上
 *
 */
public class RegEffectServiceImpl implements IRegEffectService {

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper(HRServiceUtil.ERMANFILE_ENTITY);

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public void updateReg(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            // Creates the progress row when the employee has none yet; save then stamps the
            // modifier and time.
            DynamicObject process = RegProcessServiceHelper.loadOrCreate(bill.getLong("bemployee_id"),
                    bill.getLong("person_id"));
            process.set("regbill_id", bill.getLong("id"));
            // Bill status and regstatus go to their own fields, so the progress row's regstatus is
            // not touched here.
            process.set("billstatus", bill.getString("billstatus"));
            process.set("billregstatus", bill.getString("regstatus"));
            process.set("effectdate", bill.getDate("effectdate"));
            RegProcessServiceHelper.save(process);
        }
    }

    @Override
    public void updateReg(DynamicObject... bills) {
        updateReg(Arrays.asList(bills));
    }

    @Override
    public void effectReg(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            // People without a primary archive are skipped here but are still marked synced and
            // passed to updateReg below.
            DynamicObject erManFile = HRServiceUtil.getPrimaryErmanFile(bill.getLong("person_id"));
            if (erManFile != null) {
                // 0 means the bill carries no new labor relation status, so the archive keeps its
                // current one.
                if (bill.getLong("laborrelstatus_id") != 0L) {
                    erManFile.set("laborrelstatus_id", bill.getLong("laborrelstatus_id"));
                }
                // Written even when effectdate is null.
                erManFile.set("regulardate", bill.getDate("effectdate"));
                ERMANFILE_HELPER.updateOne(erManFile);
            }
        }
        // 同步完成
        IRegBillService.getInstance().updateSyncStatus(bills, "1");
        // updateReg runs after the sync status has been saved.
        updateReg(bills);
    }

    @Override
    public void effectReg(DynamicObject bill) {
        effectReg(Collections.singletonList(bill));
    }

    @Override
    public void delayReg(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            DynamicObject employee = EMPLOYEE_HELPER.loadSingle(bill.getLong("bemployee_id"));
            // Only a positive extended probation is copied. A value of 0 leaves the employee
            // unchanged, while the progress row is still updated.
            if (employee != null && bill.getInt("probationex") > 0) {
                employee.set("probation", bill.getInt("probationex"));
                employee.set("probationunit", bill.getString("probationunitex"));
                EMPLOYEE_HELPER.updateOne(employee);
            }
        }
        updateReg(bills);
    }

    @Override
    public void delayReg(DynamicObject bill) {
        delayReg(Collections.singletonList(bill));
    }
}

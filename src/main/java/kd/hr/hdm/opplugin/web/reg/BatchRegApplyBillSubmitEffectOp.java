/*
 * Submits batch registration bill rows and makes them effective in one operation. Inside the
 * transaction the rows of the first header's entryentity are copied into an array. Each row gets
 * the quick single type, a submit time and "C" bill and audit statuses, then a trace is written
 * and audit-passed handling runs. After the transaction the rows are re-read by id, grouped by
 * regstatus, and sent to update, effect or delay handling in IRegEffectService.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 批量处理-提交并生效执行
 */
public class BatchRegApplyBillSubmitEffectOp extends BatchRegBillBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObjectCollection  entryentity = dataEntities[0].getDynamicObjectCollection("entryentity");
        // The rows are copied into an array because the IRegBillService calls take
        // DynamicObject[]; the array holds the same row objects, so values set through it land on
        // the entry rows.
        DynamicObject[] regBills = new DynamicObject[entryentity.size()];
        entryentity.toArray(regBills);
        executeSubmitAndEffect(regBills);

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObjectCollection  entryentity = dataEntities[0].getDynamicObjectCollection("entryentity");
        DynamicObject[] regBills = new DynamicObject[entryentity.size()];
        entryentity.toArray(regBills);
        // The rows are taken from the operation entity again, but submitAndEffect uses only their
        // ids and re-reads the bill data from the repository.
        submitAndEffect(regBills);
    }


    private void executeSubmitAndEffect(DynamicObject[] regBills) {

        //设置单据值
        setRegBillValue(regBills);

        // Trace sync with the code "1030" runs before audit-passed handling, the same order
        // BatchRegAppBillOp uses.
        IRegBillService service = IRegBillService.getInstance();
        // 生成流转记录
        service.syncRegTrace(regBills, "1030");
        // 审核通过处理
        service.batchExecuteAuditPassed(regBills);
    }

    /**
     * 设置单据的数据
     * @param regBills 单据
     */
    private void setRegBillValue(DynamicObject[] regBills) {

        // 设置是否直接转正,单据类型,提交时间,单据状态
        for (DynamicObject regBill : regBills) {
            regBill.set("isdirectregular", "1");
            regBill.set("regbilltype", RegBillTypeEnum.QUICKSINGLE.getStatus());
            // A new Date is created for each row, so submit times within one batch can differ by
            // milliseconds.
            regBill.set("submittime", new Date());
            // "C" is written to the entry bill and audit statuses, whereas the plain submit
            // operation writes "B".
            regBill.set("entrybillstatus", "C");
            regBill.set("entryauditstatus", "C");
        }
    }

    /**
     * 提交并生效
     *
     * @param regBills 单据
     */
    private void submitAndEffect(DynamicObject[] regBills) {
        List<Long> pkS = Arrays.stream(regBills).map(regBill -> regBill.getLong("id")).collect(Collectors.toList());
        DynamicObject[] billObjs = HDMRegBaseBillRepository.getInstance().query(
                "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction" + ",preactualdate,laborrelstatus,"
                        + "laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate"
                        + ",probation,probationex,probationunit,termreason," + "termdate,termuser,preactualdate,regstatus,"
                        + "syncstatus,isexistsworkflow,modifytime,billstatus,auditstatus",
                new QFilter[]{new QFilter("id", "in", pkS)});
        // 按状态分组
        Map<String, List<DynamicObject>> billMap =
                Arrays.stream(billObjs).collect(Collectors.groupingBy(bill -> bill.getString("regstatus")));
        // REG_PENDINGTOBEVALID and REJECT_REG groups are updated, ALREADY_REGED groups get sync
        // status "-1" and then effectReg, WAIT_REG groups are delayed, and other statuses are
        // skipped; a null regstatus makes groupingBy throw.
        billMap.forEach((regStatus, list) -> {
            // 根据单据状态执行对应逻辑
            if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus) || RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                // 更新单据
                IRegEffectService.getInstance().updateReg(list);
            } else if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                IRegBillService.getInstance().updateSyncStatus(list, "-1");

                // 数据生效
                IRegEffectService.getInstance().effectReg(list);
            }
            // 等待状态的单据执行延期处理
            if (RegBusinessStatusEnum.WAIT_REG.getCode().equals(regStatus)) {
                IRegEffectService.getInstance().delayReg(list);
            }
        });
    }
}

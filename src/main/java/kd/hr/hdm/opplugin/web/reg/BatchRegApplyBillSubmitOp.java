/*
 * Submits batch registration bill rows without making them effective. Inside the transaction the
 * header is flagged with issubmit, each row's bill and audit status is set to "B", and
 * executeSubmit is called. After the transaction the rows are re-read by id and handed to a
 * background task that updates the bills and the person cross data.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;

/**
 * 批量处理-提交执行
 */
public class BatchRegApplyBillSubmitOp extends BatchRegBillBaseOp {
    /**
     * One fixed pool of four threads is shared by all instances, so background tasks from
     * concurrent submits queue here.
     */
    private final static ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("BatchRegApplyBillSubmitOpThreadPool", 4);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject batchRegBill= dataEntities[0];
        DynamicObjectCollection entryentity = batchRegBill.getDynamicObjectCollection("entryentity");

       //设置提交字段
        batchRegBill.set("issubmit","1");


        //设置字段值
        DynamicObject[] regBills = new DynamicObject[entryentity.size()];
        entryentity.toArray(regBills);
        // Statuses are set on the rows before executeSubmit, so the submit service receives rows
        // already marked "B".
        setBillStatus(regBills);

        IRegBillService.getInstance().executeSubmit(regBills);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject batchRegBill = dataEntities[0];
        DynamicObjectCollection entryentity = batchRegBill.getDynamicObjectCollection("entryentity");
        // The row ids are collected for the re-query, and the query result, not the in-memory
        // rows, is what the background task receives.
        List<Object> pkS = entryentity.stream().map(originBill -> originBill.getLong("id")).collect(Collectors.toList());

        DynamicObject[] bills = HDMRegBaseBillRepository.getInstance().query(
                "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction"
                        + ",preactualdate,laborrelstatus,laborreltype,entrydate"
                        + ",regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason"
                        + ",termdate,termuser,preactualdate,regstatus,syncstatus,isexistsworkflow,modifytime,billstatus,auditstatus",
                new QFilter[]{new QFilter("id", "in", pkS)});
        sendCrossMessage(bills);
    }

    /**
     * 设置单据值
     * @param regBills 单据
     */
    private void setBillStatus(DynamicObject[] regBills) {
        for (DynamicObject regBill : regBills) {
            regBill.set("entrybillstatus", "B");
            regBill.set("entryauditstatus", "B");
        }
    }

    private void sendCrossMessage(DynamicObject[] bills) {
        // The task runs asynchronously after this method returns, with the current RequestContext
        // passed along; updateReg runs before doUpdatePersonCrossData on the same bills.
        THREADPOOL.execute(() -> {
            IRegEffectService.getInstance().updateReg(bills);
            IPersonAboutService.getInstance().doUpdatePersonCrossData(bills, "1010");
        }, RequestContext.get());
    }
}

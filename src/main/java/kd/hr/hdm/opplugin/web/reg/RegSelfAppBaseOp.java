/*
 * Runs the self-service registration bill's submit and save operations. Before the transaction it
 * fills personnel-file data onto the first bill, then for "selfsubmit" validates, stamps submit
 * fields and executes the submit. For "save_mobile" or "save_self_pc" it validates, stamps save
 * fields and updates the progress table. Both paths then write the postpone result and probation
 * remark onto the bills. Any failure is logged, releaseDLock is called on the bill and the error
 * is rethrown as KDBizException. After the transaction it calls releaseDLock again and refreshes
 * effect data, always on submit and on save only when progress changed, a result passed between
 * the two steps in isChangeStatus.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

import org.apache.commons.lang.StringUtils;

/**
 * HDM-自助登记单
 */
public class RegSelfAppBaseOp extends AbstractOperationServicePlugIn {
    private static final Log LOGGER = LogFactory.getLog(RegSelfAppBaseOp.class);
    /**
     * Set only by the save keys in beginOperationTransaction and read in
     * afterExecuteOperationTransaction; the submit key never assigns it.
     */
    private boolean isChangeStatus = false;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bemployee");
        fieldKeys.add("bposition");
        fieldKeys.add("bjob");
        fieldKeys.add("regbilltype");
        fieldKeys.add("person");
        fieldKeys.add("effectdate");
        fieldKeys.add("preregdate");
        fieldKeys.add("preactualdate");
        fieldKeys.add("org");
        fieldKeys.add("modifytime");
        fieldKeys.add("syncstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("probationremark");
        fieldKeys.add("postponeaskresult");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] regBillObjects = e.getDataEntities();
        // Only the first entity gets the personnel-file data, the validation and the lock release,
        // so the operation assumes a single bill.
        DynamicObject bill = regBillObjects[0];
        try {
            setErmanFile(bill);
            String operationKey = e.getOperationKey();
            // For keys other than the three handled below, both sources stay null and are passed
            // to the probation service as null.
            PostponeAskResultUpdateSourceEnum postponeAskResultUpdateSourceEnum = null;
            ProbationRemarkUpdateSourceEnum probationRemarkUpdateSourceEnum = null;
            // 自助登记单提交
            if ("selfsubmit".equals(operationKey)) {
                IRegBillService.getInstance().beforeBeginTransactionValidateProcessIn(bill);
                setBillSubmitOperate(bill);
                IRegBillService.getInstance().executeSubmit(regBillObjects);
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_SUBMIT_BILL;
                probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.PERSONNEL_SUBMIT_BILL;
            }
            // 手机端保存，pc端暂存，更新自助登记单登记进度
            if ("save_mobile".equals(operationKey) || "save_self_pc".equals(operationKey)) {
                IRegBillService.getInstance().beforeBeginTransactionValidateProcessIn(bill);
                setBillSaveOperate(bill);
                isChangeStatus = updateProgress(bill);
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_SAVE_BILL;
                probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.PERSONNEL_SAVE_BILL;
            }
            // 将延长试用期申请结果写入登记单据
            IRegProbationService.getInstance().setPostponeAskResult(regBillObjects, postponeAskResultUpdateSourceEnum);
            // 将试用期备注信息写入登记单据
            IRegProbationService.getInstance().setProbationRemark(regBillObjects, probationRemarkUpdateSourceEnum);
        } catch (Exception ex) {
            LOGGER.error("selfRegApply beginOperationTransaction exception:", ex);
            // releaseDLock is called before rethrowing, so a failed begin step leaves no lock held
            // on the bill.
            IRegBillService.getInstance().releaseDLock(bill);
            // Only the message is carried over; the original stack trace is kept only in the log
            // line above.
            throw new KDBizException(ex.getMessage());
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] billObjs = e.getDataEntities();
        String operationKey = e.getOperationKey();
        if ("selfsubmit".equals(operationKey)) {
            // Called after a successful transaction, matching the release in the failure path of
            // the begin step.
            IRegBillService.getInstance().releaseDLock(billObjs[0]);

            // 更新登记生效信息
            IRegEffectService.getInstance().updateReg(billObjs);

            // 更新人员交叉数据
            IPersonAboutService.getInstance().doUpdatePersonCrossData(billObjs, "1010");
        }
        if ("save_mobile".equals(operationKey) || "save_self_pc".equals(operationKey)) {
            IRegBillService.getInstance().releaseDLock(billObjs[0]);
            // Effect data is refreshed on save only when updateProgress reported a change in the
            // progress table.
            if (isChangeStatus) {
                IRegEffectService.getInstance().updateReg(billObjs);
            }
        }
    }

    /**
     * 设置自助登记单提交操作相关属性值
     * 
     * @param regBill 登记单
     */
    private void setBillSubmitOperate(DynamicObject regBill) {
        long creatorId = regBill.getLong("creator_id");
        // A creator of 0 means none is set yet, so a new bill gets the current user and time,
        // while a resubmitted bill keeps its original creator.
        if (creatorId == 0) {
            regBill.set("creator_id", RequestContext.get().getCurrUserId());
            regBill.set("createtime", new Date());
        }
        regBill.set("modifier_id", RequestContext.get().getCurrUserId());
        regBill.set("modifytime", new Date());
        regBill.set("submittime", new Date());
        regBill.set("billstatus", RegBillStatusEnum.ALREADYSUBMIT.getCode());
        // The audit status "B" goes with the submitted bill status; a save writes "A" instead.
        regBill.set("auditstatus", "B");
        regBill.set("isexistsworkflow", Boolean.TRUE);
        // 赋值登记类别
        buildRegCategory(regBill);
    }

    /**
     * 设置自助登记单保存操作相关属性值
     * 
     * @param regBill 登记单
     */
    private void setBillSaveOperate(DynamicObject regBill) {
        // 赋值登记类别
        buildRegCategory(regBill);
        regBill.set("modifytime", new Date());
        regBill.set("modifier_id", RequestContext.get().getCurrUserId());
        String billStatus = regBill.getString("billstatus");
        // 如果登记单据是终态 不重置登记状态
        if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            return;
        }
        regBill.set("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        regBill.set("auditstatus", "A");
        regBill.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
        // Every other save resets the bill to temporary storage and waiting-for-registration, and
        // overwrites the creator and create time with the current user and time.
        regBill.set("syncstatus", "-2");
        regBill.set("createtime", new Date());
        regBill.set("creator_id", RequestContext.get().getCurrUserId());
    }

    /**
     * 更新登记进度表，更新时返回true，否则返回false
     * 
     * @param bill 当前登记单单据对象
     * @return 返回是否更新
     */
    private boolean updateProgress(DynamicObject bill) {
        // Starts false so an existing row that is already 1010 causes no write.
        boolean isChangeStatus = false;// 登记状态是否变化
        Long employee = bill.getLong("bemployee_id");
        QFilter filter = new QFilter("bemployee", "=", employee);
        // 根据员工查登记进度表
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regprocess");
        // Looks up one progress row by employee and reads only the fields this method writes.
        DynamicObject processObject = helper.queryOne("regstatus,modifytime,modifier_id", new QFilter[] {filter});
        // 没有查到记录时需要新增一行记录
        if (Objects.isNull(processObject)) {
            processObject = helper.generateEmptyDynamicObject();
            processObject.set("person", bill.getLong("person_id"));
            processObject.set("bemployee", employee);
            isChangeStatus = true;
        } else {
            // 查到记录但状态不为1010，也需要更新记录
            String regStatus = processObject.getString("regstatus");
            // For example, an existing row with regstatus 1020 is moved to 1010 and the method
            // returns true, while a row already at 1010 is left alone and returns false.
            if (!StringUtils.equals(regStatus, "1010")) {
                isChangeStatus = true;
            }
        }
        // 满足条件时更新登记状态
        if (isChangeStatus) {
            processObject.set("regstatus", "1010");
            processObject.set("modifytime", new Date());
            processObject.set("modifier_id", RequestContext.get().getCurrUserId());
            // The same updateOne call is used whether the object was just generated or queried.
            helper.updateOne(processObject);
        }
        return isChangeStatus;
    }

    /**
     * 根据生效日期与预计日期设置登记类别
     * 
     * @param bill 登记单
     */
    private void buildRegCategory(DynamicObject bill) {
        Date effectDate = bill.getDate("effectdate");
        // Without an effect date, the category is left as it is.
        if (effectDate == null) {
            return;
        }
        Date pre = bill.getDate("preactualdate");
        // Date comparison uses milliseconds, so an effect date one day before the expected date
        // gives INADVANCE, only an identical instant gives NOMAL, and a later date leaves the
        // category unchanged.
        if (effectDate.before(pre)) {
            bill.set("regcategory_id", RegCategoryEnum.INADVANCE.getId());
        } else if (effectDate.equals(pre)) {
            bill.set("regcategory_id", RegCategoryEnum.NOMAL.getId());
        }
    }

    /**
     * 补充登记单的人员相关信息
     * @param bill 登记单
     */
    private void setErmanFile(DynamicObject bill) {

        long personId = bill.getLong("person_id");
        DynamicObject ermanFile = HRServiceUtil.getPrimaryErmanFile(personId);
        // If no primary personnel file is found, the bill keeps its current values.
        if (ermanFile != null) {
            bill.set("ermanfile", ermanFile);
            bill.set("org", ermanFile.getDynamicObject("org"));
            // The file's org is written both as the bill's org and as bhrbu.
            bill.set("bhrbu", ermanFile.getDynamicObject("org"));
            bill.set("bempgroup", ermanFile.getDynamicObject("empgroup"));
            bill.set("baffiliateadminorg", ermanFile.getDynamicObject("affiliateadminorg"));
            bill.set("bdependency", ermanFile.getDynamicObject("dependency"));
            bill.set("bdependencytype", ermanFile.getDynamicObject("dependencytype"));
            // cmpemp on the bill takes the managingscope value of the file's cmpemp object, not
            // the object itself.
            bill.set("cmpemp", ermanFile.getDynamicObject("cmpemp").get("managingscope"));
            // The position-relation object must be present on the file, because the next four
            // fields are read from it without a null check.
            DynamicObject empPosorgrel = ermanFile.getDynamicObject("empposrel");
            bill.set("badminorg", empPosorgrel.getDynamicObject("adminorg"));
            bill.set("bposition", empPosorgrel.getDynamicObject("position"));
            bill.set("standardpost", empPosorgrel.getDynamicObject("stdposition"));
            bill.set("bjob", empPosorgrel.getDynamicObject("job"));
        }

    }

}

/*
 * Retracts one exam detail inside the operation's transaction, taking its id from the operation
 * variable CURRENT_SELECT_ROW_ID; the repository's retract does the work.
 */
package kd.hr.hdm.opplugin.web.reg.exam;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.repository.RegExamDetailsRepository;

/**
 * 转正考评撤回：撤回操作变量 CURRENT_SELECT_ROW_ID 指定的考评明细（考评任务）。
 * 删除发给考评人的通知（明细的 message）和这条明细，考评人不再看到该任务；单据本身不变。
 */
public class RegRetractExamOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Long.parseLong throws NumberFormatException on a missing or non-numeric variable, so
        // retract is never reached in that case.
        long detailId = Long.parseLong(getOption().getVariableValue("CURRENT_SELECT_ROW_ID"));
        RegExamDetailsRepository.getRepository().retract(detailId);
    }
}

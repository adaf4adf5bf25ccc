/*
 * Transfer bill checks returned as Predicates over one DataDiv or a list of them, with failures
 * written into each row's ValidateContext. They decide whether a single or batch bill may be
 * terminated, whether the employee and change records exist, and whether referenced organization
 * and post data are still enabled.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferValidatorServiceImpl;

/**
 * 调动单校验：每条规则把不通过的提示写入 DataDiv 的校验上下文，通过时返回 true
 *
 */
public interface ITransferValidatorService {

    static ITransferValidatorService getInstance() {
        return TransferValidatorServiceImpl.getInstance();
    }

    /**
     * 批量调动单能否终止：单据不是暂存，且没有已生效或已终止的分录
     */
    Predicate<DataDiv> batchTransferTerminalValidate();

    /**
     * 调动单能否终止：已提交，且未生效、未终止
     */
    Predicate<DataDiv> transferTerminalValidate();

    /**
     * 人员信息服务中有调动人员的有效员工，人员异动要写入的任职记录存在
     */
    Predicate<List<DataDiv>> validateExternalProfileAndChgRecord(List<Object> bemployeeIds);

    /**
     * 调入公司、部门、岗位、标准岗位、职位没有被禁用
     */
    Predicate<List<DataDiv>> validateBaseDataEnable(String operationName);
}

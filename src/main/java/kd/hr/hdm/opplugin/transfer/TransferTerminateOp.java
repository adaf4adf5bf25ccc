/*
 * Terminate operation plugin that only registers TransferTerminateValidator and loads the
 * transfer, audit and effect status fields. It adds no processing of its own.
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.opplugin.transfer.validator.TransferTerminateValidator;

/**
 * @Description 员工调动-终止
 */
public class TransferTerminateOp extends HRDataBaseOp {

    /**
     * 添加校验器
     *
     * @param args 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new TransferTerminateValidator());
    }

    /**
     * 添加字段
     *
     * @param args 事件参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {

        // Makes the three status fields available on the bills this operation handles.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("transferstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("transfereffectstatus");
    }
}

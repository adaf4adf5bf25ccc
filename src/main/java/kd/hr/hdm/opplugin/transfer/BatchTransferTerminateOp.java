/*
 * Batch transfer terminate operation whose only added behavior is registering
 * BatchTransferTerminateValidator.
 */
package kd.hr.hdm.opplugin.transfer;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.opplugin.transfer.validator.BatchTransferTerminateValidator;

/**
 * 批量调动终止
 *
 */
public class BatchTransferTerminateOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchTransferTerminateValidator());
    }

}

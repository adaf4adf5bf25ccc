/*
 * Registers MyTransferAgreeValidator for the agree-check operation. The class adds no other
 * processing.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hdm.opplugin.transfer.validator.MyTransferAgreeValidator;

/**
 * @Description 同意校验
 */
public class MyTransferAgreeValidateOp extends MyTransferWfBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MyTransferAgreeValidator());
    }

}

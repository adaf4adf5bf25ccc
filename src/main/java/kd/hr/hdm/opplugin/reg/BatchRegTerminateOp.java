/*
 * Operation plugin that adds BatchRegTerminateValidator to the operation's validators; its
 * onPreparePropertys only reads the field key set and requests no extra fields.
 */
package kd.hr.hdm.opplugin.reg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.opplugin.reg.validator.BatchRegTerminateValidator;

public class BatchRegTerminateOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys();
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchRegTerminateValidator());
    }
}

/*
 * Registers RegAppBillTerminateValidator for the operation this plugin is bound to; the plugin
 * adds no other behaviour, so all checks live in that validator.
 */
package kd.hr.hdm.opplugin.web.reg;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hdm.opplugin.validator.reg.RegAppBillTerminateValidator;

public class BatchRegAppBillTerminateOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new RegAppBillTerminateValidator());
    }
}

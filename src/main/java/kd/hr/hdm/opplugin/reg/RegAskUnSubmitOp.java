/*
 * Keeps RegRetractAskOp's retract behavior but overrides onAddValidators without calling super, so
 * RegAskUnSubmitValidator is the only validator added here.
 */
package kd.hr.hdm.opplugin.reg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hdm.opplugin.reg.validator.RegAskUnSubmitValidator;
import kd.hr.hdm.opplugin.web.reg.ask.RegRetractAskOp;

/**
 * 转正问询撤回
 */
public class RegAskUnSubmitOp extends RegRetractAskOp {
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RegAskUnSubmitValidator());
    }
}

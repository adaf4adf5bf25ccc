/*
 * Keeps RegRetractExamOp's retract behavior but overrides onAddValidators without calling super,
 * so RegExamUnSubmitValidator is the only validator added here.
 */
package kd.hr.hdm.opplugin.reg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hdm.opplugin.reg.validator.RegExamUnSubmitValidator;
import kd.hr.hdm.opplugin.web.reg.exam.RegRetractExamOp;

/**
 * 转正考评撤回
 */
public class RegExamUnSubmitOp extends RegRetractExamOp {
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RegExamUnSubmitValidator());
    }
}

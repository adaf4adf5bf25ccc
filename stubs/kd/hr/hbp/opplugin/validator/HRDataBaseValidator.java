// Stand-in for the HR base platform's kd.hr.hbp.opplugin.validator.HRDataBaseValidator: the HR validator base.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {
}

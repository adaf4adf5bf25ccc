/*
 * Pairs one bill with the ValidateContext that collects its messages. Both references are final.
 * Validators read the bill and write failures into the context object this holder keeps.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 待校验的一张单据与收集它的校验提示的上下文
 *
 */
public class DataDiv {

    private final DynamicObject dynamicObject;

    private final ValidateContext validatorContext;

    public DataDiv(DynamicObject dynamicObject, ValidateContext validatorContext) {
        this.dynamicObject = dynamicObject;
        this.validatorContext = validatorContext;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}

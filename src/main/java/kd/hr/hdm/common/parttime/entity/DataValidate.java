/*
 * Pairs one item to be checked with the ValidateContext that collects its findings. Both
 * references are final, so the pairing cannot change after construction.
 */
package kd.hr.hdm.common.parttime.entity;

/**
 * 待校验数据及其校验结果
 *
 */
public class DataValidate<T> {

    private final T data;

    private final ValidateContext validatorContext;

    public DataValidate(T data, ValidateContext validatorContext) {
        this.data = data;
        this.validatorContext = validatorContext;
    }

    public T getData() {
        return data;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}

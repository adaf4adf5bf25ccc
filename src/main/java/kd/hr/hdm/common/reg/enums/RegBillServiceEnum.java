/*
 * Gives the two levels of bill-service findings, whose codes are used as keys when messages are
 * grouped.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 单据服务校验结论的级别，作为提示归集的键
 *
 */
public enum RegBillServiceEnum {

    WARNING("warning"),
    ERROR("error");

    private final String code;

    RegBillServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

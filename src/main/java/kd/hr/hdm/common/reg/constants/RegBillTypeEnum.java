/*
 * Maps each regular-employment bill type to its stored code; the getter is named getStatus even
 * though it returns the type code.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 转正单据类型（regbilltype）
 *
 */
public enum RegBillTypeEnum {

    /** HR发起 */
    HR("1"),
    /** 直接转正（提交并生效） */
    QUICKSINGLE("2");

    private final String status;

    RegBillTypeEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}

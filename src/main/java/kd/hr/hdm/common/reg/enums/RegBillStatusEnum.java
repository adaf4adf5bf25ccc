/*
 * Maps each bill status letter to its display name. The letters are not in workflow order, since D
 * (approving) comes after C (approved).
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单据状态（billstatus）
 *
 */
public enum RegBillStatusEnum {

    TEMPSTORAGE("A", "暂存"),
    ALREADYSUBMIT("B", "已提交"),
    APPROVEPASSED("C", "审批通过"),
    APPROVING("D", "审批中"),
    APPROVEREJECTED("E", "审批不通过"),
    ABANDONED("F", "已废弃"),
    WAITRESUBMIT("G", "待重新提交");

    private final String code;

    private final String name;

    RegBillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按状态编码取状态名称，未知编码返回编码本身
     */
    public static String getName(String code) {
        for (RegBillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        // For an unknown code the code itself comes back, so "X" gives "X" and null gives null.
        return code;
    }
}

/*
 * Maps each progress status code to its display name; only four codes are defined, and they are
 * not consecutive.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正业务状态（regstatus）
 *
 */
public enum RegBusinessStatusEnum {

    WAIT_REG("1010", "待登记"),
    REG_PENDINGTOBEVALID("1020", "转正待生效"),
    ALREADY_REGED("1040", "已转正"),
    REJECT_REG("1050", "不予转正");

    private final String code;

    private final String name;

    RegBusinessStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

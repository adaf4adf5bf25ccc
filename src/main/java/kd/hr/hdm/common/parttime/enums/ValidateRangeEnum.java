/*
 * Lists four result levels, from pass to error, each mapped to a stored code from 0 to 3.
 */
package kd.hr.hdm.common.parttime.enums;

/**
 * 校验结果级别
 *
 */
public enum ValidateRangeEnum {

    VALIDATE_PASS("0"),
    VALIDATE_WARN("1"),
    VALIDATE_CONFIRM("2"),
    VALIDATE_ERROR("3");

    private final String range;

    ValidateRangeEnum(String range) {
        this.range = range;
    }

    public String getRange() {
        return range;
    }
}

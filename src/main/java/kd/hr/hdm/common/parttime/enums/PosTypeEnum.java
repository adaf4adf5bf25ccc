/*
 * Maps the position-assignment pattern to its stored code, with a single constant for assignment
 * by position.
 */
package kd.hr.hdm.common.parttime.enums;

/**
 * 任职方式（postpattern）
 *
 */
public enum PosTypeEnum {

    /** 岗位：按岗位任职，取 aposition */
    POS("1");

    private final String code;

    PosTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Maps the transfer stage to its stored code; only the initial stage is defined.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动阶段（transferstage）
 *
 */
public enum TransferStageEnum {

    /** 初始发起阶段 */
    INIT("0");

    private final String name;

    TransferStageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Maps the workflow flag to its stored code; only the initial flag is defined.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 流程标识（workflowflag）
 *
 */
public enum WorkFlowFlagEnum {

    /** 初始流程标识 */
    INIT("0");

    private final String flag;

    WorkFlowFlagEnum(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}

/*
 * Maps the four transfer states, from draft through terminated, to the codes 0 to 3.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动状态（transferstatus）
 *
 */
public enum TransferStatusEnum {

    /** 待调动（草稿） */
    TO_TRANSFER("0"),
    /** 调动中 */
    TRANSFERING("1"),
    /** 待生效 */
    TO_EFFECT("2"),
    /** 已终止 */
    TERMINATED("3");

    private final String status;

    TransferStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}

/*
 * Maps the two approval outcomes to the status letters written to a transfer bill's status fields.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动审批状态，写入 billstatus、auditstatus、transferinstatus、transferoutstatus
 *
 */
public enum TransferApproveStatusEnum {

    /** 待重新提交（已驳回） */
    transferInReSubmit("G"),
    /** 审批通过 */
    transferInApproved("C");

    private final String approveStatus;

    TransferApproveStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}

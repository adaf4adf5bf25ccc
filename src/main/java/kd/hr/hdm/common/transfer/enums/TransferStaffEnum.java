/*
 * Chooses between taking a new staffing slot and moving a slot already held to a new target.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 编制查询与占编的方式：新占一个编制，或把已占的编制改到新的目标
 *
 */
public enum TransferStaffEnum {

    NEW,
    UPDATE
}

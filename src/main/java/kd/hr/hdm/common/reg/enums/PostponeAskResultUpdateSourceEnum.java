/*
 * Names the five bill operations from which a postponement answer can be updated, split between
 * actions by HR and actions by the employee.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 更新试用期延期协商结果的来源操作
 *
 */
public enum PostponeAskResultUpdateSourceEnum {

    HR_SAVE_BILL,
    HR_SUBMIT_BILL,
    HR_SUBMIT_AND_EFFECT_BILL,
    PERSONNEL_SAVE_BILL,
    PERSONNEL_SUBMIT_BILL
}

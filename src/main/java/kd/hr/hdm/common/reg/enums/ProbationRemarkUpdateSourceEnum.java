/*
 * Names the five bill operations from which a probation remark can be updated, and gives each one
 * a display label.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 更新试用期备注的来源操作，名称写在备注开头
 *
 */
public enum ProbationRemarkUpdateSourceEnum {

    HR_SAVE_BILL("HR保存"),
    HR_SUBMIT_BILL("HR提交"),
    HR_SUBMIT_AND_EFFECT_BILL("HR提交并生效"),
    PERSONNEL_SAVE_BILL("员工保存"),
    PERSONNEL_SUBMIT_BILL("员工提交");

    private final String name;

    ProbationRemarkUpdateSourceEnum(String name) {
        this.name = name;
    }

    /**
     * Returns the Chinese label of the operation, not the constant name.
     */
    public String getName() {
        return name;
    }
}

/*
 * Maps the three kinds of person-change notification to the strings sent for create, modify and
 * terminate.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 人员异动通知类型：新增、修改、终止（同步终态）
 *
 */
public enum PersonChangeOperateTypeEnum {

    OPERATE_TYPE_PERSON_CHANGE_CREATE("create"),
    OPERATE_TYPE_PERSON_CHANGE_MODIFY("modify"),
    OPERATE_TYPE_PERSON_CHANGE_TERMINATIO("terminate");

    private final String operateType;

    PersonChangeOperateTypeEnum(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateType() {
        return operateType;
    }
}

/*
 * Maps each answer to a postponement request to its stored code and display name; an unknown or
 * null code gives back null.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 员工对延期转正的反馈结果（postponeaskresult）
 *
 */
public enum PostponeAskResultEnum {

    PENDING_FEEDBACK("1", "待反馈"),
    AGREE("2", "同意"),
    DISAGREE("3", "不同意");

    private final String code;

    private final String name;

    PostponeAskResultEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取名称，未知编码返回 null
     */
    public static String getName(String code) {
        for (PostponeAskResultEnum result : values()) {
            // The constant's code is on the left of equals, so a null argument just fails to match
            // and does not throw.
            if (result.code.equals(code)) {
                return result.name;
            }
        }
        return null;
    }
}

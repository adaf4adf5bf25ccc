package kd.hr.hdm.common.reg.enums;

/**
 * 试用期延期协商结果（postponeaskresult）
 *
 */
public enum PostponeAskResultEnum {

    PENDING_FEEDBACK("1010", "待员工反馈");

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
            if (result.code.equals(code)) {
                return result.name;
            }
        }
        return null;
    }
}

/*
 * Maps probation-period units, day and month, to stored codes and display names.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 试用期单位
 *
 */
public enum RegDateUnitEnum {

    DAY("1", "天"),
    MONTH("2", "个月");

    private final String code;

    private final String name;

    RegDateUnitEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按单位编码取名称，未知编码返回空串
     */
    public static String getName(String code) {
        for (RegDateUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.name;
            }
        }
        // An unknown code gives an empty string here, while the other status lookups return null
        // or the code itself.
        return "";
    }
}

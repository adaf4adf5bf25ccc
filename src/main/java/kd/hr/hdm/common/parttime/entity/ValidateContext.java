/*
 * Collects the findings of a check on one record: a level, plus messages keyed by name and kept in
 * insertion order.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

/**
 * 单行数据的校验结果：级别与按键归集的提示信息
 *
 */
public class ValidateContext {

    /**
     * A context that no check has touched stays at the pass level.
     */
    private ValidateRangeEnum range = ValidateRangeEnum.VALIDATE_PASS;

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public ValidateRangeEnum getRange() {
        return range;
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    /**
     * 记录一条提示并设置级别，同一个键的提示后写覆盖先写
     */
    public void setResult(ValidateRangeEnum range, String key, String message) {
        // The level is replaced and never combined, so an error followed by a warning leaves the
        // level at warn.
        this.range = range;
        validateResult.put(key, message);
    }

    /**
     * 所有提示拼成一段文本
     */
    public String map2String() {
        // The messages are joined with newlines in the order they were first inserted; with no
        // messages the result is an empty string.
        return String.join("\n", validateResult.values());
    }
}

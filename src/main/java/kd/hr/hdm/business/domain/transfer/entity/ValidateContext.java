/*
 * Stores one bill's validation messages, keyed by check item and kept in order.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一张调动单的校验结果：按校验项归集的提示信息，有提示即为校验不通过
 *
 */
public class ValidateContext {

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    /**
     * 记录一条提示，同一校验项的提示后写覆盖先写
     */
    public void addResult(String key, String message) {
        validateResult.put(key, message);
    }

    /**
     * 所有提示拼成一段文本
     */
    public String map2String() {
        // Joins messages with newlines in the order their keys were first added. An overwritten
        // key keeps its place, and an empty context yields an empty string.
        return String.join("\n", validateResult.values());
    }
}

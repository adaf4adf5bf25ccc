/*
 * Wraps each item of a list in a DataValidate that has its own new context, keeping the original
 * order.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 把待校验数据逐条包装成 DataValidate，顺序不变
 *
 */
public class DataValidateBuilder {

    public static <T> List<DataValidate<T>> builderCollection(List<T> data) {
        List<DataValidate<T>> result = new ArrayList<>(data.size());
        for (T item : data) {
            // A separate context for each item keeps one item's messages from mixing with
            // another's.
            result.add(new DataValidate<>(item, new ValidateContext()));
        }
        return result;
    }
}

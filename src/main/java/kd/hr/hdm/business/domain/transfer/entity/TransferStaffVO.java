/*
 * Builds the key that links a transfer bill to its staffing result: its id as decimal text, so id
 * 42 gives "42".
 */
package kd.hr.hdm.business.domain.transfer.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调动单与编制服务之间的约定
 *
 */
public class TransferStaffVO {

    /**
     * 编制查询结果中一张调动单的键：单据 id（批量调动的分录 id 即调动单 id）
     */
    public static String getQueryStaffKey(DynamicObject bill) {
        return String.valueOf(bill.getLong("id"));
    }
}

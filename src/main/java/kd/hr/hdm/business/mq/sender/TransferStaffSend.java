/*
 * Publishes one staffing-release message per transfer bill to a fixed queue, carrying the bill,
 * the person, and the actual incoming organization and position.
 */
package kd.hr.hdm.business.mq.sender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessagePublisher;

/**
 * 调动终止（驳回、撤销、审批终止）时通知编制释放调动占用的编制
 *
 */
public class TransferStaffSend {

    /**
     * 组织关系调动终止消息队列
     */
    public static final String STAFF_TERMINAL_QUEUE = "hdm_transfer_staff_terminal";

    /**
     * 每张调动单发送一条消息：单据、人员与调入组织、岗位
     */
    public static void sendStaffTerminalMsg(List<DynamicObject> bills) {
        // Nothing is batched: n bills make n publish calls, and an empty list publishes nothing.
        for (DynamicObject bill : bills) {
            Map<String, Object> body = new HashMap<>(8);
            body.put("billid", bill.getLong("id"));
            body.put("billno", bill.getString("billno"));
            body.put("person", bill.getLong("person.id"));
            // Only the actual incoming organization and position are sent, never the planned ones.
            body.put("org", bill.getLong("arealityorg.id"));
            body.put("position", bill.getLong("arealityposition.id"));
            MessagePublisher.publish(STAFF_TERMINAL_QUEUE, body);
        }
    }
}

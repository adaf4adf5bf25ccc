/*
 * Sends and deletes message-center notifications for regularization. Sending returns the new
 * message id, which a later delete call takes.
 */
package kd.hr.hdm.business.reg;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;

/**
 * 转正消息中心通知
 */
public class RegMessageServiceHelper {

    /**
     * 删除之前发出的通知；id 为 null 或 0 表示没有发过，不处理
     */
    public static void deleteMessage(Long messageId) {
        if (messageId == null || messageId == 0L) {
            return;
        }
        MessageCenterServiceHelper.deleteMessage(messageId);
    }

    /**
     * 按消息模板给用户发通知，通知链接到 contentUrl，业务数据为人事档案；返回新消息 id
     */
    public static long sendMessageNotice(String contentUrl, List<Long> receiverUserIds, String messageTemplateNumber,
                                         long erManFileId, LocaleString tag) {
        // The tag is turned into text with String.valueOf, so a null tag is sent as the text
        // "null".
        return MessageCenterServiceHelper.sendMessage(messageTemplateNumber, receiverUserIds, contentUrl,
                String.valueOf(tag), erManFileId);
    }
}

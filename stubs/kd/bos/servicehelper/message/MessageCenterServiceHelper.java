// Stand-in for the host platform's message centre (kd.bos.servicehelper.message.MessageCenterServiceHelper): a notice
// sent is recorded as a row of the store entity "msg_message" (template, receivers, url, tag, bizdataid, state
// "sent"); a deleted notice keeps its row with state "deleted", so a run shows both.
package kd.bos.servicehelper.message;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class MessageCenterServiceHelper {

    public static final String MESSAGE_ENTITY = "msg_message";

    /** Sends a notice built from a message template to the given users; returns the new message id. */
    public static long sendMessage(String templateNumber, List<Long> receiverUserIds, String contentUrl, String tag,
                                   long bizDataId) {
        DynamicObject message = new DynamicObject(MESSAGE_ENTITY);
        message.set("template", templateNumber);
        message.set("receivers", String.valueOf(receiverUserIds));
        message.set("url", contentUrl);
        message.set("tag", tag);
        message.set("bizdataid", bizDataId);
        message.set("state", "sent");
        MemoryStore.get().save(MESSAGE_ENTITY, message);
        return message.getLong("id");
    }

    /** Deletes a sent notice; false when there is no such notice. */
    public static boolean deleteMessage(long messageId) {
        DynamicObject message = MemoryStore.get().loadById(MESSAGE_ENTITY, messageId);
        if (message == null) {
            return false;
        }
        message.set("state", "deleted");
        MemoryStore.get().save(MESSAGE_ENTITY, message);
        return true;
    }
}

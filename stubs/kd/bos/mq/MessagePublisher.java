// Stand-in for the host platform's message queue: a published message is recorded as a row of the store entity
// "mq_message" (queue, body), so a run shows what went out.
package kd.bos.mq;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.MemoryStore;

public class MessagePublisher {

    public static final String MESSAGE_ENTITY = "mq_message";

    public static void publish(String queue, Object body) {
        DynamicObject message = new DynamicObject(MESSAGE_ENTITY);
        message.set("queue", queue);
        message.set("body", body instanceof String ? body : SerializationUtils.toJsonString(body));
        MemoryStore.get().save(MESSAGE_ENTITY, message);
    }
}

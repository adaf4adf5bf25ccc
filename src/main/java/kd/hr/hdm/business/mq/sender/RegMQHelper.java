/*
 * Publishes a message to the regularization process-status queue for one personnel file. The
 * message body carries the file id and two flags saying whether the process status and the
 * evaluation score changed.
 */
package kd.hr.hdm.business.mq.sender;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 转正消息发送
 *
 */
public class RegMQHelper {

    private static final Log LOGGER = LogFactory.getLog(RegMQHelper.class);

    /**
     * 转正流程状态同步队列
     */
    public static final String PROCESS_STATUS_QUEUE = "hdm_regprocess_status";

    private static final RegMQHelper INSTANCE = new RegMQHelper();

    public static RegMQHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 同步人事档案的转正流程状态、考评得分
     *
     * @param erManFileId 人事档案
     * @param isChangeStatus 流程状态是否变化
     * @param isChangeScore 考评得分是否变化
     */
    public void syncProcessStatus(Long erManFileId, boolean isChangeStatus, boolean isChangeScore) {
        Map<String, Object> body = new HashMap<>(4);
        body.put("ermanfile", erManFileId);
        body.put("ischangestatus", isChangeStatus);
        body.put("ischangescore", isChangeScore);
        LOGGER.info("syncProcessStatus ermanfile:{}", erManFileId);
        // The file id is logged before publishing, so the attempt is recorded even if publishing
        // then fails.
        MessagePublisher.publish(PROCESS_STATUS_QUEUE, body);
    }
}

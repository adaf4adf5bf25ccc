/*
 * Agree operation for the transfer workflow. It marks the first bill of the operation with audit
 * and bill status "D", saves it and reloads the bill by id. Then, in a separate new transaction,
 * it occupies staff and sends a person-change notice for that bill. A KDBizException from this
 * second part is logged and does not end the method.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @Description 同意
 */
public class MyTransferAgreeOp extends MyTransferWfBaseOp {

    private static final Log LOGGER = LogFactory.getLog(MyTransferAgreeOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        // Only element 0 is read, so any further bills in the array get no status change here.
        DynamicObject dataEntity = dataEntities[0];
        dataEntity.set("auditstatus", "D");
        dataEntity.set("billstatus", "D");
        // 修改单据状态
        ITransferBillService.getInstance().update(Collections.singletonList(dataEntity));
        // 获取单据id，通过面板传来的数据状态可能不是最新的
        long billId = dataEntity.getLong("id");
        // 重新获取单据数据，获取最新状态
        DynamicObject data = getData(billId);
        // 在新事务中占编并发送人员异动通知
        try (TXHandle txHandle = TX.requiresNew()) {
            LOGGER.info("start mytransfer copystaff and sendPersonChangeNotice");
            // The reloaded data, not the passed entity, decides the flag: an aorg id of 0 gives
            // occupyStaff(..., false) and any other id gives true. The passed entity is still what
            // goes to the service.
            if (0L == data.getLong("aorg.id")) {
                TransferStaffService.getInstance().occupyStaff(Collections.singletonList(dataEntity), false);
            } else {
                TransferStaffService.getInstance().occupyStaff(Collections.singletonList(dataEntity), true);
            }
            // A null transferdate on the reloaded bill sends a CREATE notice, and a non-null one
            // sends a MODIFY notice.
            if (data.getDate("transferdate") == null) {
                ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(Collections.singletonList(dataEntity), PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
            } else {
                ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(Collections.singletonList(dataEntity), PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_MODIFY);
            }
        } catch (KDBizException e) {
            // Only KDBizException is caught and logged here. Any other exception leaves the
            // method.
            LOGGER.error("mytransfer copystaff or sendPersonChangeNotice error", e);
        }
    }

    /**
     * Reads the bill with the fields listed in TransferPageHelperUtil.QUERYFIELD, so the branches
     * above use the stored values rather than those on the passed entity.
     */
    private DynamicObject getData(long billId) {
        return ITransferBillService.getInstance().queryOne(TransferPageHelperUtil.QUERYFIELD, billId);
    }

}

/*
 * After an unsubmit operation's transaction, clears the change action (affaction) on every bill
 * and writes the bills back with TransferBillRepository.batchUpdate. Only affaction is loaded for
 * the operation.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;

/**
 * @Description 我的转入-取消提交，把异动原因清空
 */
public class MyTransferUnSubmitAffactionOp extends HRDataBaseOp {
    /**
     * 添加字段
     *
     * @param args 事件参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("affaction");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // peek clears affaction on each bill as the stream is collected, so the list passed to
        // batchUpdate holds the same objects, already cleared.
        List<DynamicObject> dataEntityList = Arrays.stream(dataEntities).peek(dataEntity -> dataEntity.set("affaction", null)).collect(Collectors.toList());
        TransferBillRepository.getInstance().batchUpdate(dataEntityList);
    }
}

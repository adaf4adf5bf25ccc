/*
 * Save operation plugin that loads the business-org, originator and file fields, and at the start
 * of the operation transaction has ITransferBillService set each bill's business main org
 * (bmainorg).
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * @Description 保存|暂存
 */
public class TransferSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bmainorg");
        fieldKeys.add("originator");
        fieldKeys.add("ermanfile");
    }

    /**
     * Makes one setBMainOrg call per bill inside the operation's transaction. An empty array makes
     * no calls.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        //设置人事业务主体
        for (DynamicObject dataEntity : dataEntities) {
            ITransferBillService.getInstance().setBMainOrg(dataEntity);
        }
    }
}

/*
 * Save operation for a transfer application. It registers MyTransferSaveValidator and loads the
 * action, company, business-org, originator and file fields. When the transaction begins, it sets
 * each bill's business main org through ITransferBillService.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.opplugin.transfer.validator.MyTransferSaveValidator;

public class MyTransferApplySaveOp extends HRDataBaseOp {
    /**
     * 添加校验器
     *
     * @param e 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MyTransferSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Besides the fields the ordinary transfer save loads, this also loads affaction, bcompany
        // and acompany.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("affaction");
        fieldKeys.add("bcompany");
        fieldKeys.add("acompany");
        fieldKeys.add("bmainorg");
        fieldKeys.add("originator");
        fieldKeys.add("ermanfile");
    }

    /**
     * Each bill gets its own setBMainOrg call inside the transaction, and an empty array makes no
     * calls.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            ITransferBillService.getInstance().setBMainOrg(dataEntity);
        }
    }
}

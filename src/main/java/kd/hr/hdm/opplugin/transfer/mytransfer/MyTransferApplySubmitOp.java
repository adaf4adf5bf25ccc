/*
 * Submit operation for a transfer application, with MyTransferSubmitValidator registered for
 * validation. At the start of the transaction, each bill gets a default change action if it has
 * none, is moved to transferring with bill and audit status "B", and has its business main org
 * set. Bills with both a reality org and a reality date then occupy staff in one call. After the
 * transaction, only bills with a transfer date get a CREATE person-change notice.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.opplugin.transfer.validator.MyTransferSubmitValidator;

/**
 * @Description 我的转入
 */
public class MyTransferApplySubmitOp extends HRDataBaseOp {
    /**
     * 添加校验器
     *
     * @param e 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MyTransferSubmitValidator());
    }

    /**
     * 添加字段
     *
     * @param evt 事件参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("transferstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billno");
        fieldKeys.add("bdepemp");
        fieldKeys.add("person");
        fieldKeys.add("arealityorg");
        fieldKeys.add("arealityposition");
        fieldKeys.add("arealityjob");
        fieldKeys.add("laborreltype");
        fieldKeys.add("realitydate");
        fieldKeys.add("bjob");
        fieldKeys.add("bposition");
        fieldKeys.add("borg");
        fieldKeys.add("aorg");
        fieldKeys.add("acompany");
        fieldKeys.add("bcompany");
        fieldKeys.add("affaction");
        fieldKeys.add("transferdate");
        fieldKeys.add("originator");
        // Also loads every field the staff service reports in getMapFieldSet, since occupyStaff
        // below receives these same entities.
        fieldKeys.addAll(TransferStaffService.getInstance().getMapFieldSet());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // An affaction id of 0 means no action is set yet. A bill that already has one keeps
            // it.
            if (dataEntity.getLong("affaction.id") == 0L) {
                setAffaction(dataEntity);
            }
            //修改单据状态
            dataEntity.set("transferstatus", TransferStatusEnum.TRANSFERING.getStatus());
            dataEntity.set("billstatus", "B");
            dataEntity.set("auditstatus", "B");
            //提交、自动提交时设置业务组织
            ITransferBillService.getInstance().setBMainOrg(dataEntity);
        }
        //目标组织编制中直接占编
        List<DynamicObject> passList = Arrays.stream(dataEntities)
                .filter(dataEntity -> 0L != dataEntity.getLong("arealityorg.id")
                        && !HRObjectUtils.isEmpty(dataEntity.get("realitydate")))
                .collect(Collectors.toList());
        // Filtering happens after the loop, so the bills passed here already carry the new
        // statuses. A bill with arealityorg id 0 or an empty realitydate is left out. If none
        // qualify, an empty list is still passed.
        TransferStaffService.getInstance().occupyStaff(passList, false);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Runs after the transaction. A bill whose transferdate is null is skipped and gets no
        // notice.
        List<DynamicObject> dys = Arrays.stream(e.getDataEntities()).filter(dataEntity -> dataEntity.getDate("transferdate") != null).collect(Collectors.toList());
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(dys, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
    }


    /**
     * Picks the default change action from two checks. With acompany 0, or acompany equal to
     * bcompany, it gives 1050, or 201050 when isNewChgAction is true. With acompany 7 and bcompany
     * 5 it gives 1060, or 201060 when isNewChgAction is true.
     */
    private void setAffaction(DynamicObject dataEntity) {
        // 判断异动原因范围
        boolean newChgAction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_transfer_hpfs_new");
        // 默认异动原因
        long affactionId = 1050L;
        //跨公司
        if (0L != dataEntity.getLong("acompany.id") && dataEntity.getLong("bcompany.id") != dataEntity.getLong("acompany.id")) {
            affactionId = 1060L;
            if (newChgAction) {
                affactionId = 201060L;
            }
        } else if (newChgAction) {
            // 单位内调动
            affactionId = 201050L;
        }
        // 初始化默认异动原因
        dataEntity.set("affaction_id", affactionId);
    }
}

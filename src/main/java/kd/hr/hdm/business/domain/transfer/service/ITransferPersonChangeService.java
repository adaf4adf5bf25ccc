/*
 * Pushes transfer bills to person change records, either as a list or one bill at a time.
 * PersonChangeOperateTypeEnum chooses the notice type, and getInstance delegates to
 * TransferPersonChangeServiceImpl.getInstance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPersonChangeServiceImpl;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 调动单同步人员异动
 *
 */
public interface ITransferPersonChangeService {

    static ITransferPersonChangeService getInstance() {
        return TransferPersonChangeServiceImpl.getInstance();
    }

    /**
     * 按通知类型把各调动单同步到人员异动：新增、修改或终止
     */
    void executeBatchPersonChangeNotice(List<DynamicObject> bills, PersonChangeOperateTypeEnum type);

    /**
     * Takes a single bill with the same notice type parameter as the list method.
     */
    void executePersonChangeNotice(DynamicObject bill, PersonChangeOperateTypeEnum type);
}

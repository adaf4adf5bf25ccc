/*
 * Makes transfer bills effective through a shared instance. executeEffectTransfer loads the bill
 * by id using TransferStaffService's select list. effectTransfer then sets transfereffectstatus to
 * EFFECTED, saves the bill through TransferBillRepository, and hands a person change built from
 * the bill to PersonChangeServiceHelper.effect.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hpfs.business.servicehelper.PersonChangeServiceHelper;

/**
 * 调动生效实现
 *
 */
public class EffectTransferServiceImpl implements IEffectTransferService {

    private static final Log LOGGER = LogFactory.getLog(EffectTransferServiceImpl.class);

    private static final EffectTransferServiceImpl INSTANCE = new EffectTransferServiceImpl();

    /**
     * 生效状态：已生效
     */
    private static final String EFFECTED = "1";

    public static EffectTransferServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void executeEffectTransfer(long billId) {
        // The select list comes from TransferStaffService.getSelectProperties, so status, staffing
        // and related bill fields load in one read.
        DynamicObject bill = TransferBillRepository.getInstance()
                .queryOne(TransferStaffService.getInstance().getSelectProperties(), billId);
        if (bill == null) {
            // An unknown id is logged as a warning and ignored rather than thrown.
            LOGGER.warn("executeEffectTransfer: no transfer bill {}", billId);
            return;
        }
        effectTransfer(bill);
    }

    @Override
    public void effectTransfer(DynamicObject bill) {
        bill.set("transfereffectstatus", EFFECTED);
        // The effected status is saved before the person change call runs.
        TransferBillRepository.getInstance().batchUpdate(Collections.singletonList(bill));
        PersonChangeServiceHelper.effect(TransferPersonChangeServiceImpl.toChange(bill));
    }
}

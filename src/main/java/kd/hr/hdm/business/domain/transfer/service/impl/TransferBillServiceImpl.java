/*
 * Reads and saves transfer bills through the shared bill repository and fills in the HR business
 * main organization on a bill. That organization comes from a fallback chain: the incoming
 * company, then the personnel file's organization, then the outgoing company. setBMainOrg only
 * sets the field in memory, so the bill still has to be saved through update or by the caller.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 调动单服务实现
 *
 */
public class TransferBillServiceImpl implements ITransferBillService {

    private static final TransferBillServiceImpl INSTANCE = new TransferBillServiceImpl();

    /**
     * 发起方：调入方
     */
    private static final String ORIGINATOR_IN = "2";

    public static TransferBillServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void update(List<DynamicObject> bills) {
        TransferBillRepository.getInstance().batchUpdate(bills);
    }

    /**
     * 调入方发起（originator 为 2）且已选调入公司时，人事业务主体为调入公司；
     * 否则为人员人事档案（单据上的档案，没有时取主任职档案）的管理组织；都没有时为调出公司
     */
    @Override
    public void setBMainOrg(DynamicObject bill) {
        DynamicObject mainOrg = null;
        if (ORIGINATOR_IN.equals(bill.getString("originator"))) {
            mainOrg = bill.getDynamicObject("acompany");
        }
        // Reached when the originator is not the incoming side, or when it is but no incoming
        // company was chosen.
        if (mainOrg == null) {
            DynamicObject ermanFile = bill.getDynamicObject("ermanfile");
            if (ermanFile == null) {
                // The primary personnel file is looked up only when the bill carries no file of
                // its own.
                ermanFile = HRServiceUtil.getPrimaryErmanFile(bill.getLong("person.id"));
            }
            mainOrg = ermanFile == null ? null : ermanFile.getDynamicObject("org");
        }
        if (mainOrg == null) {
            mainOrg = bill.getDynamicObject("bcompany");
        }
        // 0 means no step found an organization. For example, an outgoing-side bill with no
        // personnel file and no outgoing company stores 0.
        bill.set("bmainorg_id", mainOrg == null ? 0L : mainOrg.getLong("id"));
    }

    @Override
    public DynamicObject queryOne(String selectFields, long id) {
        return TransferBillRepository.getInstance().queryOne(selectFields, id);
    }
}

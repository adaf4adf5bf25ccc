/*
 * Data access for transfer bills, exposed as a single shared instance. Every query, single-row
 * read and batch save goes through one HRBaseServiceHelper bound to hdm_transferbill.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调动单（单张单据，批量调动的分录也以同一 id 存为调动单）数据访问
 *
 */
public class TransferBillRepository {

    /**
     * 调动单实体
     */
    public static final String ENTITY = "hdm_transferbill";

    private static final TransferBillRepository INSTANCE = new TransferBillRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    public static TransferBillRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按 id 查询调动单
     */
    public DynamicObject[] query(String selectProperties, List<Long> ids) {
        // Prepends id to the selected fields so every returned bill carries its id. The QFilter
        // overload passes the fields unchanged.
        return helper.query("id," + selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 按条件查询调动单
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return helper.query(selectProperties, filters);
    }

    public DynamicObject queryOne(String selectProperties, long id) {
        return helper.queryOne(selectProperties, id);
    }

    /**
     * 批量保存调动单
     */
    public void batchUpdate(List<DynamicObject> bills) {
        // Converts the list to an array and saves all bills in a single update call.
        helper.update(bills.toArray(new DynamicObject[0]));
    }
}

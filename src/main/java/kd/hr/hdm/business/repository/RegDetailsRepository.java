/*
 * Provides the reading, saving and retracting shared by the detail repositories, each bound to the
 * entity number its subclass gives to the constructor.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;

/**
 * 转正问询、考评明细的共同读写
 */
public class RegDetailsRepository {

    private final HRBaseServiceHelper helper;

    /**
     * The constructor is protected, so only subclasses choose the entity this helper works on.
     */
    protected RegDetailsRepository(String entityNumber) {
        this.helper = new HRBaseServiceHelper(entityNumber);
    }

    public DynamicObject queryById(long id, String[] selectFields) {
        return helper.queryOne(String.join(",", selectFields), id);
    }

    public Object[] save(DynamicObject[] dataEntities) {
        return helper.save(dataEntities);
    }

    /**
     * 撤回明细（任务）：删除发给处理人的通知（明细的 message）和这条明细
     */
    public void retract(long id) {
        // The message id must be read before the row is deleted, because afterwards it can no
        // longer be queried. The detail must exist, because a null result from queryById would
        // fail on getLong.
        RegMessageServiceHelper.deleteMessage(queryById(id, new String[]{"message"}).getLong("message"));
        // The delete filters on id only, so it removes at most this one detail row.
        helper.deleteByFilter(new QFilter[]{new QFilter("id", "=", id)});
    }
}

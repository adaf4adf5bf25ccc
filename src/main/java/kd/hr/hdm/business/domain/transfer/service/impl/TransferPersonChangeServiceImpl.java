/*
 * Turns transfer bills into person-change records and sends them to the person-change service, one
 * batch per call. Each bill becomes a flat map of ids and dates, with the incoming organization,
 * company, position and job taking actual values before planned ones. The single-bill entry point
 * wraps the bill in a list and goes through the same batch path. Bills the service reports as
 * unmatched are only logged and never raise an error.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hpfs.business.servicehelper.PersonChangeServiceHelper;

/**
 * 调动单同步人员异动实现
 *
 */
public class TransferPersonChangeServiceImpl implements ITransferPersonChangeService {

    private static final Log LOGGER = LogFactory.getLog(TransferPersonChangeServiceImpl.class);

    private static final TransferPersonChangeServiceImpl INSTANCE = new TransferPersonChangeServiceImpl();

    public static TransferPersonChangeServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void executeBatchPersonChangeNotice(List<DynamicObject> bills, PersonChangeOperateTypeEnum type) {
        // An empty list returns before the service is called, so no empty notice is ever sent.
        if (bills.isEmpty()) {
            return;
        }
        List<Map<String, Object>> changes = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            changes.add(toChange(bill));
        }
        // The operate type's code selects the kind of notice. The returned ids are the bills the
        // service could not match, and an empty list means every bill was matched.
        List<Long> missing = PersonChangeServiceHelper.notice(type.getOperateType(), changes);
        // 修改、终止时人员异动中没有该单据的记录，只记日志
        if (!missing.isEmpty()) {
            LOGGER.warn("person change {} found no record of bills {}", type, missing);
        }
    }

    @Override
    public void executePersonChangeNotice(DynamicObject bill, PersonChangeOperateTypeEnum type) {
        executeBatchPersonChangeNotice(Collections.singletonList(bill), type);
    }

    /**
     * 调动单对应的人员异动：调入组织、公司、岗位、职位取实际值，没有实际值时取申请值；生效日期同理
     */
    public static Map<String, Object> toChange(DynamicObject bill) {
        // An initial capacity of 16 holds the ten keys below without resizing at the default load
        // factor, since 16 × 0.75 = 12.
        Map<String, Object> change = new HashMap<>(16);
        change.put("billid", bill.getLong("id"));
        change.put("billno", bill.getString("billno"));
        change.put("person", bill.getLong("person.id"));
        change.put("employee", bill.getLong("bemployee.id"));
        change.put("depemp", bill.getLong("bdepemp.id"));
        change.put("org", realityOrPlan(bill, "arealityorg", "aorg"));
        change.put("company", realityOrPlan(bill, "arealitycompany", "acompany"));
        change.put("position", realityOrPlan(bill, "arealityposition", "aposition"));
        change.put("job", realityOrPlan(bill, "arealityjob", "ajob"));
        Date effectDate = bill.getDate("realitydate");
        // The actual date wins when set. Otherwise the planned transferdate is used, which may
        // itself be null.
        change.put("effectdate", effectDate == null ? bill.getDate("transferdate") : effectDate);
        return change;
    }

    /**
     * An id of 0 counts as empty. Example: arealityorg.id 0 and aorg.id 1001 gives 1001, while
     * arealityorg.id 2002 gives 2002 whatever the plan holds.
     */
    private static long realityOrPlan(DynamicObject bill, String reality, String plan) {
        long id = bill.getLong(reality + ".id");
        return id == 0L ? bill.getLong(plan + ".id") : id;
    }
}

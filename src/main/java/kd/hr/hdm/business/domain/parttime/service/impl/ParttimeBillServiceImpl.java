/*
 * Carries out the part-time bill steps around approval. auditPassEvent marks every bill approved
 * and picks those whose effect date has arrived. createReqList then builds dark-position requests
 * for them, split into job and standard-position requests. fillTheDarkPosition writes the returned
 * positions back, and changeToBoId replaces version ids with business ids. All bills are then
 * saved. getBoId provides the business id for both requests and conversion, falling back to the
 * plain id.
 */
package kd.hr.hdm.business.domain.parttime.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.transfer.service.external.PositionExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hrpi.business.servicehelper.HRPILeaderServiceHelper;

/**
 * 兼职单据服务实现
 */
public class ParttimeBillServiceImpl implements IParttimeBillService {

    /**
     * 多版本的基础资料字段
     */
    private static final String[] VERSION_FIELDS = {"aadminorg", "affiliateadminorg", "aposition", "astdposition", "bjob"};

    @Override
    public Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> params) {
        // An empty list returns an empty map without calling the helper.
        if (CollectionUtils.isEmpty(params)) {
            return new HashMap<>();
        }
        return HRPILeaderServiceHelper.getLeaderByRule(params);
    }

    @Override
    public DynamicObject[] auditPassEvent(DynamicObject[] bills) {
        // Dates are compared by day. An effect date of today or earlier takes effect now;
        // tomorrow, or a null date, leaves the bill pending.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        List<DynamicObject> effectBills = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // Every bill is approved whatever its effect date.
            bill.set("billstatus", "C");
            bill.set("auditstatus", "C");
            Date effectDate = bill.getDate("effectdate");
            boolean effect = effectDate != null && !HRDateTimeUtils.dayAfter(effectDate, today);
            // 1 已生效，0 未生效
            bill.set("parttimestatus", effect ? "1" : "0");
            if (effect) {
                effectBills.add(bill);
            }
        }
        DynamicObject[] effectArray = effectBills.toArray(new DynamicObject[0]);
        // Only bills that take effect now, with position type "0" or "2", produce requests.
        List<Map<String, Object>> reqList = createReqList(effectArray);
        // Requests are split by key: job requests go to the job service, standard-position
        // requests to the position service.
        List<Map<String, Object>> jobReqList = reqList.stream().filter(req -> req.get("job") != null)
                .collect(Collectors.toList());
        List<Map<String, Object>> stdPositionReqList = reqList.stream()
                .filter(req -> req.get("standardposition") != null).collect(Collectors.toList());
        if (!jobReqList.isEmpty()) {
            // The full effective array is passed both times; each call updates only the bills its
            // result data names.
            fillTheDarkPosition(effectArray, IJobExternalService.getInstance().getDarkPositionByJob(jobReqList));
        }
        if (!stdPositionReqList.isEmpty()) {
            fillTheDarkPosition(effectArray,
                    PositionExternalService.getInstance().invokerAddDarkPosition(stdPositionReqList));
        }
        // Only bills that take effect now are converted to business ids; pending bills keep
        // version ids.
        changeToBoId(effectArray);
        // All bills are saved, which stores their approval status, part-time status and any filled
        // positions.
        ParttimeApplyRepository.getInstance().update(bills);
        return effectArray;
    }

    @Override
    public List<Map<String, Object>> createReqList(DynamicObject[] effectBills) {
        List<Map<String, Object>> reqList = new ArrayList<>(effectBills.length);
        for (DynamicObject bill : effectBills) {
            Map<String, Object> req = new HashMap<>(8);
            // 0 标准岗位，2 职位；按岗位任职的不需要暗岗位
            String positionType = bill.getString("apositiontype");
            if ("0".equals(positionType)) {
                // getBoId returns 0 when the reference is empty, and 0 is not null, so the request
                // still lands in the standard-position list.
                req.put("standardposition", getBoId(bill.getDynamicObject("astdposition")));
            } else if ("2".equals(positionType)) {
                req.put("job", getBoId(bill.getDynamicObject("bjob")));
            } else {
                continue;
            }
            // Keys are billid, adminorg and effectdate, plus exactly one of job or
            // standardposition, all holding business ids.
            req.put("billid", bill.getLong("id"));
            req.put("adminorg", getBoId(bill.getDynamicObject("aadminorg")));
            req.put("effectdate", bill.getDate("effectdate"));
            reqList.add(req);
        }
        return reqList;
    }

    @Override
    public void fillTheDarkPosition(DynamicObject[] effectBills, Map<String, Object> darkPositionResult) {
        // Only a Boolean TRUE in "success" passes; a missing result or any other value throws
        // KDBizException carrying "msg", or an empty text when the result is null.
        if (darkPositionResult == null || !Boolean.TRUE.equals(darkPositionResult.get("success"))) {
            throw new KDBizException(ResManager.loadKDString("获取暗岗位失败：%s", "ParttimeBillServiceImpl_0",
                    "hr-hdm-business", darkPositionResult == null ? "" : darkPositionResult.get("msg")));
        }
        Map<Long, Long> positionByBill = new HashMap<>();
        // The casts require billid and position in each data row to be Long values.
        for (Map<String, Object> row : (List<Map<String, Object>>) darkPositionResult.get("data")) {
            positionByBill.put((Long) row.get("billid"), (Long) row.get("position"));
        }
        for (DynamicObject bill : effectBills) {
            Long positionId = positionByBill.get(bill.getLong("id"));
            // A bill absent from the result data keeps its current position.
            if (positionId != null) {
                bill.set("aposition_id", positionId);
            }
        }
    }

    @Override
    public void changeToBoId(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            changeToBoId(bill);
        }
    }

    @Override
    public void changeToBoId(DynamicObject bill) {
        for (String field : VERSION_FIELDS) {
            DynamicObject value = bill.getDynamicObject(field);
            // A field is rewritten only when its business id differs from its id. For example, id
            // 200 with boid 100 becomes 100, while boid 0 makes getBoId return 200 and nothing
            // changes.
            if (value != null && getBoId(value) != value.getLong("id")) {
                bill.set(field + "_id", getBoId(value));
            }
        }
    }

    /**
     * 业务id，没有版本信息的取其id
     */
    private static long getBoId(DynamicObject value) {
        // A null reference gives 0, and a missing or zero boid falls back to the reference's own
        // id.
        if (value == null) {
            return 0L;
        }
        long boId = value.getLong("boid");
        return boId == 0L ? value.getLong("id") : boId;
    }
}

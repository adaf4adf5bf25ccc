/*
 * Connects transfer bills to the organization staffing service. occupyStaff reserves staffing for
 * bills or moves it, and getStaffUseInfoDetail asks whether bills can take staffing. Both build
 * their requests through toRequests: one map per bill, keyed by TransferStaffVO.getQueryStaffKey,
 * carrying the incoming organization, position, job, person and actual transfer date. MAP_FIELDS
 * and BILL_FIELDS list the fields a bill needs loaded, and getSelectProperties joins them into one
 * select list.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.servicehelper.StaffServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * 调动单占用编制（调入组织的在途调动数），调用组织编制服务
 *
 */
public class TransferStaffService {

    private static final Log LOGGER = LogFactory.getLog(TransferStaffService.class);

    private static final TransferStaffService INSTANCE = new TransferStaffService();

    /**
     * 编制服务读取的调动单字段
     */
    private static final List<String> MAP_FIELDS = Arrays.asList("person", "bdepemp", "arealityorg",
            "arealityposition", "arealityjob", "realitydate");

    /**
     * 重新查询调动单时另取的字段：状态，以及人员异动通知与生效读取的字段
     */
    private static final String BILL_FIELDS = "billno,transferstatus,auditstatus,billstatus,transfereffectstatus,"
            + "bemployee,aorg,acompany,arealitycompany,aposition,ajob,transferdate,";

    public static TransferStaffService getInstance() {
        return INSTANCE;
    }

    public Set<String> getMapFieldSet() {
        // Returns a fresh copy on each call, so callers may change the set without touching
        // MAP_FIELDS; its order follows MAP_FIELDS.
        return new LinkedHashSet<>(MAP_FIELDS);
    }

    public String getSelectProperties() {
        // BILL_FIELDS ends with a comma, so the joined MAP_FIELDS continue it as one comma list
        // that ends with realitydate.
        return BILL_FIELDS + String.join(",", MAP_FIELDS);
    }

    /**
     * 占用编制：isUpdate 为 false 时新占一个编制，为 true 时把单据已占的编制改到新的调入组织、岗位；
     * 编制服务拒绝时抛出 KDBizException，此时不占用任何编制
     */
    public void occupyStaff(List<DynamicObject> bills, boolean isUpdate) {
        if (bills.isEmpty()) {
            // An empty list never reaches the staffing service.
            return;
        }
        // The enum constant's name is sent as the request type: UPDATE when isUpdate is true,
        // otherwise NEW.
        String type = isUpdate ? TransferStaffEnum.UPDATE.name() : TransferStaffEnum.NEW.name();
        StaffResponse<Void> response = StaffServiceHelper.occupy(type, toRequests(bills));
        // A failed response becomes a KDBizException carrying the service message, and the info
        // log line below is then skipped.
        if (!response.isSuccess()) {
            throw new KDBizException(ResManager.loadKDString("占用编制失败：%s", "TransferStaffService_0",
                    "hr-hdm-business", response.getMessage()));
        }
        LOGGER.info("occupyStaff {} bills: {}", type, bills.size());
    }

    /**
     * 查询各单据能否占用编制（type 为 TransferStaffEnum 的名称），结果按 TransferStaffVO.getQueryStaffKey 取；
     * 接口异常时返回 null
     */
    public StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(String type, List<DynamicObject> bills) {
        try {
            return StaffServiceHelper.queryUseInfo(type, toRequests(bills));
        } catch (RuntimeException e) {
            LOGGER.error("getStaffUseInfoDetail error", e);
            return null;
        }
    }

    private List<Map<String, Object>> toRequests(List<DynamicObject> bills) {
        List<Map<String, Object>> requests = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            Map<String, Object> request = new HashMap<>(8);
            // key and billid carry the same id as text and as a number: bill id 1001 gives key
            // "1001" and billid 1001.
            request.put("key", TransferStaffVO.getQueryStaffKey(bill));
            request.put("billid", bill.getLong("id"));
            request.put("org", bill.getLong("arealityorg.id"));
            request.put("position", bill.getLong("arealityposition.id"));
            request.put("job", bill.getLong("arealityjob.id"));
            request.put("person", bill.getLong("person.id"));
            // The actual transfer date realitydate is sent as the effective date.
            request.put("effectdate", bill.getDate("realitydate"));
            requests.add(request);
        }
        return requests;
    }
}

/*
 * Shared facade that asks HBPMPositionServiceHelper for hidden positions under administrative
 * organizations, based on standard-position request rows.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbpm.business.servicehelper.HBPMPositionServiceHelper;

/**
 * 岗位外部服务
 */
public class PositionExternalService {

    private static final PositionExternalService INSTANCE = new PositionExternalService();

    public static PositionExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 按标准岗位获取（没有时新建）行政组织下的暗岗位
     *
     * @param stdPositionReqList 每行含 billid、adminorg、standardposition、effectdate
     * @return success、msg、data（每行含 billid、position）
     */
    public Map<String, Object> invokerAddDarkPosition(List<Map<String, Object>> stdPositionReqList) {
        // Passes standardposition as the second argument alongside the request rows and returns
        // the service's map directly.
        return HBPMPositionServiceHelper.addDarkPosition(stdPositionReqList, "standardposition");
    }
}

/*
 * Shared facade over person-side services. It gets the leaders in charge of administrative
 * organizations through HRPILeaderServiceHelper and personnel-file card data through
 * HRServiceUtil. Both methods pass the id list straight through and return the service result
 * directly.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hrpi.business.servicehelper.HRPILeaderServiceHelper;

/**
 * 人员外部服务
 */
public class PersonExternalService {

    private static final PersonExternalService INSTANCE = new PersonExternalService();

    public static PersonExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 行政组织的负责人，每行含 adminorg、person
     */
    public List<Map<String, Object>> invokeGetMainChargeInfoByOrg(List<Long> adminOrgIds) {
        return HRPILeaderServiceHelper.getMainChargeByOrg(adminOrgIds);
    }

    /**
     * 人事档案卡片信息，每个档案一行
     */
    public List<Map<String, Object>> invokeGetCardFields(List<Long> ermanFileIds) {
        return HRServiceUtil.getErManFileByIds(ermanFileIds);
    }
}

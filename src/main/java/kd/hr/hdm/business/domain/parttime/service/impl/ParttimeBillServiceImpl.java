package kd.hr.hdm.business.domain.parttime.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hrpi.business.servicehelper.HRPILeaderServiceHelper;

/**
 * 兼职单据服务实现
 */
public class ParttimeBillServiceImpl implements IParttimeBillService {

    @Override
    public Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> params) {
        if (CollectionUtils.isEmpty(params)) {
            return new HashMap<>();
        }
        return HRPILeaderServiceHelper.getLeaderByRule(params);
    }
}

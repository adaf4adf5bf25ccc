package kd.hr.hdm.business.domain.parttime.service;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.service.impl.ParttimeBillServiceImpl;

/**
 * 兼职单据服务
 */
public interface IParttimeBillService {

    static IParttimeBillService getInstance() {
        return new ParttimeBillServiceImpl();
    }

    /**
     * 按规则从人员信息获取直接上级
     *
     * @param params 每行一个入参，person 为虚拟人员id
     * @return 虚拟人员id -> 上级列表（每行含 person.id）
     */
    Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> params);
}

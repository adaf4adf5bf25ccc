/*
 * Contract for looking up personnel files by person number. getInstance creates a new
 * HSPMServiceImpl on each call.
 */
package kd.hr.hdm.business.domain.service.hspm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.hspm.impl.HSPMServiceImpl;

/**
 * 人事档案服务
 */
public interface IHSPMService {

    static IHSPMService getInstance() {
        return new HSPMServiceImpl();
    }

    /**
     * 按人员编号查主任职人事档案，没有时返回空数组
     */
    DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumbers);
}

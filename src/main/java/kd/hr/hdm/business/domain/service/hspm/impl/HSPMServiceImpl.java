/*
 * Finds primary personnel files by person number with one query on the personnel-file entity.
 */
package kd.hr.hdm.business.domain.service.hspm.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 人事档案服务实现
 */
public class HSPMServiceImpl implements IHSPMService {

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper(HRServiceUtil.ERMANFILE_ENTITY);

    @Override
    public DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumbers) {
        // Both filters apply together: the person number must be in the list and the file must be
        // primary. Only id and person are loaded.
        return ERMANFILE_HELPER.query("id,person", new QFilter[]{new QFilter("person.number", "in", empNumbers),
                new QFilter("isprimary", "=", Boolean.TRUE)});
    }
}

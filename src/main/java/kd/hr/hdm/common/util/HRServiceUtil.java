/*
 * Provides static lookups for personnel files and administrative organizations, using two helpers
 * created once and shared by all calls. It covers single and batch retrieval of a person's primary
 * file, resolution of an organization's HR business unit by walking up the parent chain, and flat
 * maps of file cards. The batch methods return an empty result for empty input without querying.
 */
package kd.hr.hdm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人事档案等公共查询
 *
 */
public class HRServiceUtil {

    /**
     * 人事档案实体，主任职档案 isprimary 为 true
     */
    public static final String ERMANFILE_ENTITY = "hspm_ermanfile";

    /**
     * The helper is a static field, so every call shares it.
     */
    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper(ERMANFILE_ENTITY);

    private static final HRBaseServiceHelper ADMINORG_HELPER = new HRBaseServiceHelper("haos_adminorg");

    /**
     * 人事档案卡片上的引用字段
     */
    private static final String[] CARD_REF_FIELDS = {"company", "adminorg", "position", "stdposition", "job",
            "location", "laborreltype", "laborrelstatus", "org", "affiliateadminorg", "empgroup", "person",
            "employee", "depemp", "cmpemp", "managingscope"};

    /**
     * 人员的主任职人事档案，没有时返回 null
     */
    public static DynamicObject getPrimaryErmanFile(long personId) {
        // Both filters must match, so a person whose only files are non-primary gets null.
        return ERMANFILE_HELPER.queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("isprimary", "=", Boolean.TRUE)});
    }

    /**
     * 按人员批量查主任职人事档案，key 为人员 id；入参为空时返回空 Map
     */
    public static Map<Long, DynamicObject> listPrimaryErmanFile(List<Long> personIds) {
        Map<Long, DynamicObject> result = new HashMap<>();
        // Returning early avoids sending an in filter with no values.
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        DynamicObject[] files = ERMANFILE_HELPER.query("", new QFilter[]{new QFilter("person", "in", personIds),
                new QFilter("isprimary", "=", Boolean.TRUE)});
        for (DynamicObject file : files) {
            // The key comes from the file's person reference; if one person has two primary files,
            // the later one wins.
            result.put(file.getLong("person.id"), file);
        }
        return result;
    }

    /**
     * 行政组织的人力资源业务单元：组织自身未设置时取最近上级组织的；每行含 adminOrgId、hrBuId，找不到的组织没有行
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(List<Long> adminOrgIds) {
        // Each organization costs one query plus one more for every ancestor visited, so deep
        // trees mean many round trips.
        List<Map<String, Long>> result = new ArrayList<>(adminOrgIds.size());
        for (Long adminOrgId : adminOrgIds) {
            DynamicObject adminOrg = ADMINORG_HELPER.queryOne("hrbu,parentorg", adminOrgId);
            // The walk goes up through parents until it finds an organization with an HR unit. For
            // example, if org 5 has none but its parent 2 has unit 100, the row is adminOrgId 5
            // and hrBuId 100.
            while (adminOrg != null && adminOrg.getLong("hrbu.id") == 0L) {
                long parentId = adminOrg.getLong("parentorg.id");
                // Parent id 0 means the root has been reached without finding a unit, so the walk
                // stops and the organization gets no row.
                adminOrg = parentId == 0L ? null : ADMINORG_HELPER.queryOne("hrbu,parentorg", parentId);
            }
            if (adminOrg != null) {
                Map<String, Long> hrBu = new HashMap<>(2);
                // The row records the organization originally asked for, not the ancestor that
                // supplied the unit.
                hrBu.put("adminOrgId", adminOrgId);
                hrBu.put("hrBuId", adminOrg.getLong("hrbu.id"));
                result.add(hrBu);
            }
        }
        return result;
    }

    /**
     * 人事档案卡片：id、number、apositiontype、入职日期 startdate，引用字段以 字段_id 给出（没有时为 0）
     */
    public static List<Map<String, Object>> getErManFileByIds(List<Long> ermanFileIds) {
        List<Map<String, Object>> cards = new ArrayList<>();
        if (ermanFileIds == null || ermanFileIds.isEmpty()) {
            return cards;
        }
        // All requested files are read in one query; ids that match nothing give no card.
        for (DynamicObject file : ERMANFILE_HELPER.query("", new QFilter[]{new QFilter("id", "in", ermanFileIds)})) {
            Map<String, Object> card = new HashMap<>(32);
            card.put("id", file.getLong("id"));
            card.put("number", file.getString("number"));
            card.put("apositiontype", file.getString("apositiontype"));
            // The entry date comes from the employment-relation reference on the file.
            card.put("startdate", file.getDate("empentrel.startdate"));
            for (String field : CARD_REF_FIELDS) {
                // Each reference is flattened into a key with an _id suffix, such as adminorg_id,
                // and getLong gives 0 when the reference is empty.
                card.put(field + "_id", file.getLong(field + ".id"));
            }
            cards.add(card);
        }
        return cards;
    }
}

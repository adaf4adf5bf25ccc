/*
 * Builds one direct-leader query parameter per part-time entry from its position type, department,
 * position, work role and effect date. judgeTag derives the leader tag from the position type and
 * whether the position is a leader post.
 */
package kd.hr.hdm.business.domain.parttime.service.impl.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 直接上级计算入参
 */
public class DirectLeaderHelper {

    /**
     * 负责人岗位
     */
    private static final String TAG_MAJOR = "1";

    /**
     * Tag for ordinary positions and for every position type other than "1".
     */
    private static final String TAG_COMMON = "2";

    /**
     * 每条分录一个入参：person 为该分录的虚拟人员id，tag 为上级计算标签，org 为兼职部门，role 为岗位的工作角色
     */
    public static List<Map<String, Object>> buildParamMap(DynamicObject[] entries, Map<DynamicObject, Long> dummyIdByEntry) {
        // Parameters follow entry order. The person comes from the map lookup and is null when the
        // entry is not a key in it.
        List<Map<String, Object>> paramList = new ArrayList<>(entries.length);
        for (DynamicObject entry : entries) {
            String positionType = entry.getString("apositiontype");
            DynamicObject position = entry.getDynamicObject("aposition");
            Map<String, Object> param = new HashMap<>(8);
            param.put("person", dummyIdByEntry.get(entry));
            param.put("apositiontype", positionType);
            param.put("org", entry.getLong("aadminorg.id"));
            param.put("tag", judgeTag(positionType, position));
            // The role is added only for position type "1" with a position whose work role id is
            // non-zero.
            if ("1".equals(positionType) && position != null && position.getLong("workrole.id") != 0L) {
                param.put("role", position.getLong("workrole.id"));
            }
            param.put("querydate", entry.getDate("effectdate"));
            paramList.add(param);
        }
        return paramList;
    }

    /**
     * 按岗位兼职时负责人岗位为1、其他岗位为2，未填岗位为空；其他任职类型为2
     */
    private static String judgeTag(String positionType, DynamicObject position) {
        // For example, type "2" gives "2"; type "1" with no position gives ""; and type "1" with
        // isleader "1" gives "1", any other isleader value giving "2".
        if (!"1".equals(positionType)) {
            return TAG_COMMON;
        }
        if (position == null) {
            return "";
        }
        return TAG_MAJOR.equals(position.getString("isleader")) ? TAG_MAJOR : TAG_COMMON;
    }
}

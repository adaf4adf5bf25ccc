// Stand-in for the HR base platform's kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap: the staffing answer
// per request key.
package kd.hr.hbp.common.model.org.staff;

import java.util.HashMap;

public class StaffQueryOutParamMap extends HashMap<String, StaffQueryOutParam> {

    private static final long serialVersionUID = 1L;
}

// Stand-in for the HR base platform's kd.hr.hbp.common.model.org.staff.StaffResponse: the staffing service's answer
// (success, message, data).
package kd.hr.hbp.common.model.org.staff;

public class StaffResponse<T> {

    private final boolean success;

    private final String message;

    private final T data;

    public StaffResponse(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

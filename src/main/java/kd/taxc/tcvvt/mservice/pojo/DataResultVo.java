/*
 * Built only through the two factories: fail sets only the message, leaving success false and data
 * null, while success sets all three fields.
 */
package kd.taxc.tcvvt.mservice.pojo;

import java.util.Map;

/**
 * The outcome of a batch job: success or failure, a message for the user and the job's data.
 */
public class DataResultVo {
    private boolean success;
    private String message;
    private Map<String, Object> data;

    /**
     * A failed result has no data map until setData is called; the handler tests read skssqq from
     * failed results, so that map is set afterwards.
     */
    public static DataResultVo fail(String message) {
        DataResultVo vo = new DataResultVo();
        vo.message = message;
        return vo;
    }

    public static DataResultVo success(String message, Map<String, Object> data) {
        DataResultVo vo = new DataResultVo();
        vo.success = true;
        vo.message = message;
        vo.data = data;
        return vo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // HostExample prints results through this, which shows the data map's own text.
        return "DataResultVo{success=" + success + ", message=" + message + ", data=" + data + "}";
    }
}

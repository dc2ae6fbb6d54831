/* Replacement of the tax base library's SynchronizeParam: which declaration to synchronize. */
package kd.taxc.bdtaxr.common.mq.datasynchronize;

public class SynchronizeParam {
    private final Long sbbid;
    private final String templateType;
    private final Long orgId;

    public SynchronizeParam(Long sbbid, String templateType, Long orgId) {
        this.sbbid = sbbid;
        this.templateType = templateType;
        this.orgId = orgId;
    }

    @Override
    public String toString() {
        return "SynchronizeParam{sbbid=" + sbbid + ", templateType=" + templateType + ", orgId=" + orgId + "}";
    }
}

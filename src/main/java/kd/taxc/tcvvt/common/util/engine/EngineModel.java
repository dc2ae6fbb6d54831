/*
 * Carries what TcvvtEngineUtils.execute filters on: the org and the period start and end, fixed as
 * text at construction, and a declaration type set afterwards.
 */
package kd.taxc.tcvvt.common.util.engine;

/**
 * What the data engine fetches for: an org, a period and a declaration type.
 */
public class EngineModel {
    private final String orgId;
    private final String startDate;
    private final String endDate;
    /**
     * The only mutable field. It stays null until setDeclareType is called, and execute then
     * filters templatetype against null.
     */
    private String declareType;

    public EngineModel(String orgId, String startDate, String endDate) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDeclareType() {
        return declareType;
    }

    public void setDeclareType(String declareType) {
        this.declareType = declareType;
    }
}

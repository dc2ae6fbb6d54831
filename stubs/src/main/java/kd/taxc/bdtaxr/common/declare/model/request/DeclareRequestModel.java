/* Replacement of the tax base library's DeclareRequestModel: what a declaration is to be made of. */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.Map;

public class DeclareRequestModel {
    private Long id;
    private String billNo;
    private Long orgId;
    private String templateType;
    private Long templateId;
    private String skssqq;
    private String skssqz;
    private String operation;
    private boolean refresh;
    private String sheetName;
    private Map<String, String> businessMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public Map<String, String> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, String> businessMap) {
        this.businessMap = businessMap;
    }
}

package kd.taxc.tcvvt.business.finance;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.license.LicenseService;

public class TcvvtLicenseCheckBusinessImpl {

    /**
     * Asks the host's licence service; throws when the org holds no licence for the app.
     */
    public static void orgLicenseCheck(String orgId, String appId) {
        if (!LicenseService.hasOrgLicense(appId, Long.parseLong(orgId))) {
            throw new KDBizException(ResManager.loadKDString("当前组织没有该应用的许可，请联系管理员。", "TcvvtLicenseCheckBusinessImpl_0", "taxc-tcvvt-mservice"));
        }
    }
}

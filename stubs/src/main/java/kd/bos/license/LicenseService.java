/*
 * Stand-in of the host platform's licence service. No licence server can be had here, so it
 * always refuses: no org holds a licence for any app.
 */
package kd.bos.license;

public class LicenseService {

    public static boolean hasOrgLicense(String appId, long orgId) {
        return false;
    }
}

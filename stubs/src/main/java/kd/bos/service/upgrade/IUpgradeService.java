/* Stand-in of the host platform's upgrade contract: the host runs it at upgrade time. */
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}

/*
 * Resolves service objects by name. A static map from a short service name to an implementation
 * class name is filled when the class loads. A lookup passes the class name to
 * TypesContainer.getOrRegisterSingletonInstance to get the object. The generic overload keys the
 * lookup by the requested type's simple name, so that type's simple name must match a map key.
 * setServiceMap adds or replaces entries at runtime.
 */
package kd.taxc.tcvvt.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

	/**
	 * Keys are simple names without a package; values are fully qualified implementation class
	 * names.
	 */
	private static Map<String, String> serviceMap = new HashMap<>();

	static {
		serviceMap.put("SubjectQueryService", "kd.taxc.tcvvt.business.impl.SubjectQueryServiceImpl");
		serviceMap.put("DeclareService", "kd.taxc.tcvvt.mservice.impl.TcvvtMainReportServiceImpl");
		serviceMap.put("DeclareMainUpgradeService", "kd.taxc.tcvvt.mservice.upgrade.DeclareMainUpgradeService");
		serviceMap.put("TrasAndQhjtFetchDetailUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TrasAndQhjtFetchDetailUpgradeService");
		serviceMap.put("TaxableListQueryService", "kd.taxc.tcvvt.mservice.declare.TaxableListQueryServiceImpl");
		serviceMap.put("TrasQuestinareTableNameService",
				"kd.taxc.tcvvt.business.tras.TrasQuestinareTableNameBusinessImpl");
		serviceMap.put("TcvvtDeclareDataMservice", "kd.taxc.tcvvt.mservice.declare.TcvvtDeclareDataServiceImpl");
		serviceMap.put("TrasAccessconfigUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TrasAccessconfigUpgradeService");
		serviceMap.put("DeclareBillnoUpgradeService", "kd.taxc.tcvvt.mservice.upgrade.DeclareBillnoUpgradeService");
		serviceMap.put("TcvvtXqyAmountNameUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TcvvtXqyAmountNameUpgradeService");
		serviceMap.put("TcvvtTaxAccessConfigUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TcvvtTaxAccessConfigUpgradeService");
		serviceMap.put("TcvvtFetchAdjustUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TcvvtFetchAdjustUpgradeService");
		serviceMap.put("TrasAttachedUpgradeService", "kd.taxc.tcvvt.mservice.upgrade.TrasAttachedUpgradeService");
		serviceMap.put("TcvvtBaseTableUpgradeService",
				"kd.taxc.tcvvt.mservice.upgrade.TcvvtBaseTableUpgradeService");
		serviceMap.put("TcvvtZcfzbUpgradeService", "kd.taxc.tcvvt.mservice.upgrade.TcvvtZcfzbUpgradeService");
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> clazz) {
		// Only the simple name is used, so DeclareService.class from any package maps to
		// "DeclareService". The cast is unchecked under erasure, so a mismatched implementation
		// fails later, where the caller uses the result.
		return (T)getService(clazz.getSimpleName());
	}
	
	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		// An unregistered name throws a RuntimeException whose localized message contains the
		// name.
		if(className == null)
			throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。","ServiceFactory_0","taxc-tcvvt-mservice"), serviceName));
		
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
	
	public static void setServiceMap(String serviceName, String serviceImpl) {
		// An existing key is overwritten, and only later lookups see the new class name.
		serviceMap.put(serviceName,serviceImpl);
	}
}

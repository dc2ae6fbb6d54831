/*
 * Checks that ServiceFactory resolves a registered name to an instance of that class and returns
 * that same instance when asked by class. An unknown name throws a RuntimeException whose message
 * is the name followed by a fixed text.
 */
package kd.taxc.tcvvt.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.taxc.tcvvt.mservice.upgrade.TcvvtZcfzbUpgradeService;

class ServiceFactoryTest {

    @Test
    void getServiceGivesOneInstanceOfTheRegisteredClassAndRefusesUnknownNames() {
        Object service = ServiceFactory.getService("TcvvtZcfzbUpgradeService");
        assertEquals(TcvvtZcfzbUpgradeService.class, service.getClass());
        assertSame(service, ServiceFactory.getService(TcvvtZcfzbUpgradeService.class));
        assertEquals("NoSuchService对应的服务实现未找到。",
                assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService")).getMessage());
    }
}

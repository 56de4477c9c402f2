/*
 * Checks by reflection that each public no-argument method of ServiceLocator returns a non-null
 * object and returns the identical object when called again. It also pins the number of such
 * getters at 37, so adding or removing one fails the test until the count is updated.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {
    @Test
    public void handsOutEveryServiceItDeclares() throws Exception {
        int getters = 0;
        for (Method getter : ServiceLocator.class.getDeclaredMethods()) {
            // Non-public methods and methods with parameters are skipped and do not count toward
            // the total.
            if (!Modifier.isPublic(getter.getModifiers()) || getter.getParameterCount() != 0) continue;
            Object service = getter.invoke(ServiceLocator.INSTANCE);
            assertNotNull(getter.getName(), service);
            assertSame(getter.getName(), service, getter.invoke(ServiceLocator.INSTANCE));
            getters++;
        }
        // The version provider is itself a function, so its result must be non-null too, not only
        // the provider.
        assertNotNull(ServiceLocator.INSTANCE.getVersionProvider().invoke());
        org.junit.Assert.assertEquals(37, getters);
    }
}

package com.dratavik.parkingwe;

import com.dratavik.parkingwe.server.TestServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of AppTestBase. Before the first sandbox exists it starts the JVM's test server and points
 * parkingwe.host at it, so AppConfig's static block sees that host. The server package (and Gson, whose types its
 * state uses) stays in the outer class loader, so tests inside the sandbox read the same server instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        TestServer server = TestServer.shared();
        System.setProperty("parkingwe.host", "http://localhost:" + server.port());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.dratavik.parkingwe.server.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }
}

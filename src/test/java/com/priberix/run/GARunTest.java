/*
 * Tests GARun.run, which finds a service by module, service and method name among the classes a
 * module registers in its ModuleLifeCycle.init and converts JSON-style Double arguments to the
 * declared parameter types. It returns the result as a string, with "null" whenever nothing could
 * be called. A second test registers a module interceptor that can answer a call before any
 * service is reached.
 */
package com.priberix.run;

import static org.junit.Assert.assertEquals;

import com.priberix.module.ModuleLifeCycle;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * GARun calling services that a module registers from its ModuleLifeCycle.init, and a module
 * interceptor answering calls in their place.
 */
@RunWith(RobolectricTestRunner.class)
public class GARunTest {
    @ServiceClass
    public static class CartService {
        /**
         * Accumulates across calls on the same instance, so the results in
         * runsServiceMethodNarrowingDoubles depend on call order.
         */
        int total;

        @ServiceMethod
        int add(int count, long price) {
            // price arrives as a double narrowed to long, then cast to int; e.g. add(2.0, 3.9)
            // gives 2 * 3 = 6, and add(1.0, 2.0) then gives 6 + 2 = 8.
            total += count * (int) price;
            return total;
        }

        @ServiceMethod
        public String name(String prefix) {
            return prefix + total;
        }

        @ServiceMethod
        long sum(Integer count, Long price, short extra) {
            // Boxed and short parameters are converted too: sum(2.0, 3.0, 1.0) gives 2 * 3 + 1 =
            // 7.
            return count * price + extra;
        }

        public String hidden() {
            return "hidden";
        }
    }

    public static class Unannotated {
        @ServiceMethod
        public String name(String prefix) {
            return "unannotated";
        }
    }

    /**
     * A null cartInstance leaves creating the CartService to GAServices; a given instance is used
     * as is.
     */
    private static void register(final String module, final Object cartInstance) {
        GAServices.registerModule(module, new ModuleLifeCycle() {
            @Override
            public void init() {
                GAServices.registService(module, "cart", CartService.class, cartInstance);
                GAServices.registService(module, "plain", Unannotated.class, null);
            }

            @Override
            public void onDestroy() {
            }
        });
    }

    @Test
    public void runsServiceMethodNarrowingDoubles() {
        register("shop", null);

        // "add()" with parentheses resolves to the same method as "add".
        assertEquals("6", GARun.run("shop", "cart", "add()", new Object[]{2.0, 3.9}));
        assertEquals("8", GARun.run("shop", "cart", "add", new Object[]{1.0, 2.0}));
        assertEquals("my-8", GARun.run("shop", "cart", "name", new Object[]{"my-"}));
        assertEquals("7", GARun.run("shop", "cart", "sum", new Object[]{2.0, 3.0, 1.0}));
        GAServices.removeInstance("shop");
        // total is still 8 after removeInstance.
        assertEquals("my-8", GARun.run("shop", "cart", "name", new Object[]{"my-"}));

        assertEquals("null", GARun.run("shop", "cart", "hidden", new Object[0]));
        // A call with too few arguments answers "null" rather than throwing.
        assertEquals("null", GARun.run("shop", "cart", "add", new Object[]{1.0}));
        assertEquals("null", GARun.run("shop", "plain", "name", new Object[]{"x"}));
        assertEquals("null", GARun.run("nomodule", "cart", "name", new Object[]{"x"}));
    }

    @Test
    public void registeredInstanceIsUsedAndInterceptorShortCircuits() {
        CartService cart = new CartService();
        cart.total = 100;
        register("intercepted", cart);
        GAServices.setInterceptor("intercepted", new GARunInterceptor() {
            @Override
            public GARunInterceptResult handleIntercept(String serviceName, String methodName, Object[] params) {
                if ("add".equals(methodName)) {
                    // handled=true ends the call with this value, which run serializes to JSON;
                    // handled=false lets it continue to the registered service.
                    return new GARunInterceptResult(true, Collections.singletonMap("blocked", serviceName));
                }
                return new GARunInterceptResult(false, "ignored");
            }
        });

        assertEquals("{\"blocked\":\"cart\"}", GARun.run("intercepted", "cart", "add()", new Object[]{1.0, 1.0}));
        // The interceptor sees the call even for an unregistered service and null params.
        assertEquals("{\"blocked\":\"gone\"}", GARun.run("intercepted", "gone", "add", null));
        // name is not intercepted, so it reaches the registered instance, whose total of 100 gives
        // "x-100".
        assertEquals("x-100", GARun.run("intercepted", "cart", "name", new Object[]{"x-"}));
    }
}

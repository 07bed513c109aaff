/*
 * Registers test modules with GAServices, sends JSON calls through the home page's run and
 * compares the JSON it answers. call builds a request to the cart service. register adds a module
 * whose lifecycle hooks append to lifecycle and whose cart service is Cart. Each test unregisters
 * its module in finally, so later tests start without it. Cart and Drawer cover argument
 * conversion, overloads, callback results and thrown exceptions; the last test adds an interceptor
 * and makes calls that find nothing.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.priberix.module.ModuleLifeCycle;
import com.priberix.run.GARunInterceptResult;
import com.priberix.run.GAServices;
import com.priberix.run.IResult;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/** A page calls the services of a module its caller registered, through AndroidMessageProxy and GARun. */
@RunWith(RobolectricTestRunner.class)
public class GARunServiceTest {
    /**
     * Shared by every module registered here; the first test clears it before registering, so only
     * its own module's events are compared.
     */
    static final List<String> lifecycle = new ArrayList<>();

    /** The caller's service. */
    @ServiceClass
    public static class Cart {
        @ServiceMethod
        public String total(int count, long id, float rate, byte code) {
            return count + "/" + id + "/" + rate + "/" + code;
        }

        /**
         * An overload picked by argument count: one argument finds this form, four find the other,
         * and two find neither.
         */
        @ServiceMethod
        public Map<String, Object> total(String name) {
            return Map.of("name", name);
        }

        /**
         * With isUseCallbackParam the page's answer is what result() receives, here from another
         * thread 100 ms later.
         */
        @ServiceMethod
        public void later(IResult result, String name) {
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                result.result(Map.of("later", name));
            }).start();
        }

        public String unmarked() {
            return "unmarked";
        }
    }

    /** A second service of the same module. */
    @ServiceClass
    public static class Drawer {
        @ServiceMethod
        public String open(Integer count, Long id, short code, Short tag, Float rate, Byte shelf) {
            return count + "/" + id + "/" + code + "/" + tag + "/" + rate + "/" + shelf;
        }

        @ServiceMethod
        public String jam(String why) {
            throw new IllegalStateException(why);
        }
    }

    static void register(String module) {
        GAServices.registerModule(module, new ModuleLifeCycle() {
            @Override
            public void init() {
                lifecycle.add(module + ".init");
            }

            @Override
            public void onDestroy() {
                lifecycle.add(module + ".destroy");
            }
        });
        GAServices.registService(module, "cart", Cart.class);
    }

    static String call(String module, String method, String params) {
        return "{'moduleName':'" + module + "','serviceName':'cart','methodName':'" + method + "','params':" + params + "}";
    }

    @Test
    public void pageCallsAServiceAndGetsItsResultAsJson() throws Exception {
        PageScript home = PageScript.startApp();
        lifecycle.clear();
        register("shop");
        try {
            // 4000000000 is beyond int range and fits only the long parameter; a string result
            // comes back as a quoted JSON string.
            assertEquals("\"3/4000000000/1.5/7\"", home.run(call("shop", "total", "[3,4000000000,1.5,7]")));
            assertEquals("{\"name\":\"tea\"}", home.run(call("shop", "total", "['tea']")));
            assertEquals("{\"later\":\"tea\"}", home.run(call("shop", "later", "['tea'],'isUseCallbackParam':true")));
        } finally {
            GAServices.unRegisterModule("shop");
        }
        // One init and one destroy for the whole test, in that order.
        assertEquals(List.of("shop.init", "shop.destroy"), lifecycle);
    }

    @Test
    public void eachServiceRunsOnItsOwnObjectAndAFailingCallReachesThePage() throws Exception {
        PageScript home = PageScript.startApp();
        register("desk");
        GAServices.registService("desk", "drawer", Drawer.class);
        String drawer = "{'moduleName':'desk','serviceName':'drawer','methodName':";
        try {
            assertEquals("{\"name\":\"tea\"}", home.run(call("desk", "total", "['tea']")));
            assertEquals("\"1/2/3/4/0.5/6\"", home.run(drawer + "'open','params':[1,2,3,4,0.5,6]}"));
            // removeInstance is called by reflection with the module name; the same call made
            // after it must still answer.
            ReflectionHelpers.callStaticMethod(GAServices.class, "removeInstance", ClassParameter.from(String.class, "desk"));
            assertEquals("{\"name\":\"tea\"}", home.run(call("desk", "total", "['tea']")));
            // The ExecutionException from run carries the failure as its cause, and that cause's
            // own cause is the IllegalStateException thrown by jam.
            Throwable jam = assertThrows(ExecutionException.class, () -> home.run(drawer + "'jam','params':['stuck']}")).getCause();
            assertEquals("stuck", jam.getCause().getMessage());
            // Four arguments find total's four-number form, and the strings among them make the
            // call fail instead of answering null.
            assertThrows(ExecutionException.class, () -> home.run(call("desk", "total", "['a','b','c','d']")));
        } finally {
            GAServices.unRegisterModule("desk");
        }
    }

    @Test
    public void interceptorAnswersFirstAndWhatIsNotFoundAnswersNull() throws Exception {
        PageScript home = PageScript.startApp();
        register("till");
        GAServices.registService("till", "plain", String.class);
        // Every call of the module reaches the interceptor first. It takes only calls with one
        // argument, answering "closed", and passes the rest on.
        GAServices.setInterceptor("till", (service, method, params) -> {
            GARunInterceptResult answer = new GARunInterceptResult();
            answer.isIntercept = params.length == 1;
            answer.result = "closed";
            return answer;
        });
        try {
            assertEquals("\"closed\"", home.run(call("till", "total", "['tea']")));
            assertEquals("\"1/2/0.5/3\"", home.run(call("till", "total", "[1,2,0.5,3]")));
            // Each of these is answered with JSON null: a count that no overload takes, an
            // unannotated method, an unknown method, an unregistered module, and a class
            // registered as a service that has no annotated methods.
            for (String notFound : new String[]{call("till", "total", "[1,2]"), call("till", "unmarked", "[]"),
                    call("till", "nothing", "[]"), call("gone", "total", "[1,2,0.5,3]"),
                    "{'moduleName':'till','serviceName':'plain','methodName':'length','params':[]}"}) {
                assertEquals(notFound, "null", home.run(notFound));
            }
        } finally {
            GAServices.unRegisterModule("till");
        }
    }
}

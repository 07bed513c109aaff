/*
 * Dispatches a call, named by module, service and method, to a method found by reflection, and
 * returns its result as a JSON string. A module's interceptor from GAServices may answer first and
 * skip the call. Otherwise the service class must be registered and carry ServiceClass. Its
 * ServiceMethod-annotated declared methods are scanned once and cached in GAServices, and the
 * first method matching the name and argument count is invoked on a cached or newly created
 * instance. The whole run is synchronized on the class, so concurrent calls through here fill
 * those caches one at a time.
 */
package com.priberix.run;

import com.priberix.gacommon.log.GALog;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GARun {

    private static GALog logger = new GALog(GARun.class);

    private static Gson gson = new Gson();

    /**
     * The params array is changed in place, since Double entries are narrowed. When no method is
     * found or invoked, the result is gson.toJson(null), the string "null".
     */
    public synchronized static String run(String moduleName, String serviceName, String methodName, Object[] params) {
        // 预处理拦截
        GARunInterceptor interceptor = GAServices.getInterceptor(moduleName); //预处理拦截器
        if (interceptor != null) {
            GARunInterceptResult gaRunInterceptResult = interceptor.handleIntercept(serviceName,methodName,params);
            // When isIntercept is false, the interceptor's result is ignored and normal dispatch
            // continues.
            if (gaRunInterceptResult.isIntercept)
                return gson.toJson(gaRunInterceptResult.result);
        }
        // A null params array is treated as a zero-argument call, and invoke accepts null for a
        // method with no parameters.
        int paramslen = params == null ? 0 : params.length;
        Object returnResult = null;
        try {
            Class service = GAServices.getService(moduleName, serviceName);
            // In effect, dispatch proceeds only when the service is registered and annotated with
            // ServiceClass.
            if (service != null && (service == null || service.isAnnotationPresent(ServiceClass.class))) { // 方法注解类
                ArrayList<Method> methods = GAServices.getMethods(moduleName, serviceName);
                // If a service has no annotated methods, an empty list is cached, so this scan
                // repeats on every call.
                if (methods == null || methods.size() == 0) {
                    methods = new ArrayList<>();
                    Method[] methodsTemps = service.getDeclaredMethods();
                    for (Method methodTemp : methodsTemps
                    ) {
                        if (methodTemp.isAnnotationPresent(ServiceMethod.class)) { // 方法注解
                            methods.add(methodTemp);
                        }
                    }
                    GAServices.setMethods(moduleName, serviceName, methods);
                }
                Method method = null;
                // This only logs; the loop below then finds nothing and method stays null.
                if (methods == null || methods.size() == 0) {
                    logger.debug("根据method没有找到对应服务： " + serviceName + "服务方法：" + methodName);
                }
                for (Method methodTemp : methods
                ) { //存在方法名重名，参数名称或类型需区分
                    // Matching uses the name and parameter count only, not types, so among
                    // same-count overloads the first in the cached list wins.
                    if (methodTemp.getName().equals(methodName) && methodTemp.getParameterTypes().length == paramslen) { // 方法名称相同切参数相同。则认为是一个接口
                        logger.debug("方法名 参数相同，则认为找到对应的服务方法:" + methodName);
                        method = methodTemp;
                        //处理特殊类型参数转换
                        Type[] types = method.getGenericParameterTypes();
                        // Callers' JSON numbers typically arrive as Double. Each Double is
                        // converted to the declared numeric type, read from Type.toString(), which
                        // gives "int" for primitives and "class java.lang.Integer" for boxed
                        // types. For example, 3.0 for an int parameter becomes Integer 3, and 2.7
                        // becomes 2. Double, Object and other parameter types keep the Double.
                        for (int i = 0; i < paramslen; i++) { // 参数转换
                            if (params[i] instanceof Double) {// Double 按声明的基本类型转换
                                String paramType = types[i].toString();
                                logger.debug("Double实际类型：" + paramType);
                                switch (paramType) {
                                    case "int":
                                    case "class java.lang.Integer":
                                        params[i] = ((Double) params[i]).intValue();
                                        break;
                                    case "long":
                                    case "class java.lang.Long":
                                        params[i] = ((Double) params[i]).longValue();
                                        break;
                                    case "float":
                                    case "class java.lang.Float":
                                        params[i] = ((Double) params[i]).floatValue();
                                        break;
                                    case "byte":
                                    case "class java.lang.Byte":
                                        params[i] = ((Double) params[i]).byteValue();
                                        break;
                                    case "short":
                                    case "class java.lang.Short":
                                        params[i] = ((Double) params[i]).shortValue();
                                        break;
                                }
                            }
                        }
                        break;
                    }
                }
                // 未找到对应方法时不调用
                if (method != null) {
                    // This allows annotated methods that are private or package-private to be
                    // invoked.
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    Object instance = GAServices.getInstance(moduleName, serviceName);
                    if (instance != null) {
                        returnResult = method.invoke(instance, params);
                    }else{
                        // The instance is created with the no-argument constructor and cached only
                        // after invoke returns normally, so a throwing first call leaves nothing
                        // cached.
                        instance = service.newInstance();
                        returnResult = method.invoke(instance, params);
                        GAServices.setInstance(moduleName, serviceName, instance);
                    }
                }
            } else {
                logger.debug("没有找到对应服务： " + serviceName + ",服务方法：" + methodName);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // The unwrapped cause is the exception thrown by the service method itself, not the
            // reflection wrapper.
            throw new RuntimeException(e.getCause());
        }
        return gson.toJson(returnResult);
    }
}

/*
 * Static registry keyed by module name. Each Module holds its service classes, cached service
 * instances, cached annotated method lists, one optional interceptor and its lifecycle object. A
 * module must be registered before services, instances, methods or an interceptor can be attached
 * to it. Otherwise setters log and do nothing, and getters return null. GARun reads services and
 * interceptors from here and fills the method and instance caches. The map is a plain HashMap with
 * no locking in this class.
 */
package com.priberix.run;

import com.priberix.gacommon.log.GALog;
import com.priberix.module.ModuleLifeCycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GAServices {

    static GALog log = new GALog(GAServices.class);

    private static HashMap<String, Module> modules = new HashMap<>();

    /**
     * 注册module
     */
    public static void registerModule(String moduleName, ModuleLifeCycle moduleManager) {
        // On a duplicate name the first registration is kept, and init is not run for the second
        // lifecycle object.
        Module module = modules.get(moduleName);
        if (module != null) {
            log.error(moduleName + " 已经注册过，请检查module信息");
            return;
        }
        Module moduleTemo = new Module(moduleName);
        moduleTemo.moduleManager = moduleManager;
        moduleTemo.isRegist = true;
        modules.put(moduleName, moduleTemo);
        // init runs after the module is in the map, so it can call registService or setInterceptor
        // for its own module.
        moduleManager.init();
        log.debug("成功注册:" + moduleName);
    }

    /**
     * 取消注册module
     */
    public static void unRegisterModule(String moduleName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // The module is removed only when it holds a lifecycle object, and onDestroy runs
            // before removal.
            if (module.moduleManager != null && module.moduleManager instanceof ModuleLifeCycle) {
                module.moduleManager.onDestroy();
                modules.remove(moduleName);
                log.debug(moduleName + " 模块已移除");
            }
        } else {
            log.debug(moduleName + " 模块并未注册");
        }
    }

    /**
     * moduleName 下的serviceName对应的service
     *
     * @param moduleName  模块名称
     * @param serviceName 服务名
     * @param service     服务
     */
    public static void registService(String moduleName, String serviceName, Class service) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // Replacing an existing service name keeps any instance and method list already cached
            // under that name.
            module.services.put(serviceName, service);
            modules.put(moduleName, module);
        } else {
            log.debug(moduleName + "模块尚未注册，无法设置服务路径，请先注册");
        }
    }

    /**
     * 获得moduleName 下的serviceName对应的service
     */
    public static Class getService(String moduleName, String serviceName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // Returns null both for an unknown service name and for an unregistered module.
            return module.services.get(serviceName);
        } else {
            log.debug(moduleName + "模块尚未注册，无法获得服务路径，请检查");
        }
        return null;
    }

    /**
     * 为moduleName 下的serviceName设置实例对象
     */
    static void setInstance(String moduleName, String serviceName, Object instance) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // GARun calls this after the first successful invocation, so later calls reuse one
            // object per service.
            module.instances.put(serviceName, instance);
            modules.put(moduleName, module);
        } else {
            log.debug(moduleName + "模块尚未注册，无法添加模块服务实例，请检查");
        }
    }

    /**
     * 获得moduleName 下的serviceName对应实例对象
     */
    static Object getInstance(String moduleName, String serviceName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            return module.instances.get(serviceName);
        } else {
            log.debug(moduleName + "模块尚未注册，无法获得模块服务实例，请检查");
        }
        return null;
    }

    /**
     * 移出moduleName 实例信息
     */
    static void removeInstance(String moduleName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // Service classes and the interceptor stay registered, so the next GARun.run rescans
            // methods and creates new instances.
            module.instances.clear();
            module.methods.clear();
            modules.put(moduleName, module);
        } else {
            log.debug(moduleName + "模块尚未注册，无法移除模块服务实例，请检查");
        }
    }

    /**
     * 设置moduleName下的serviceName对应的方法
     */
    static void setMethods(String moduleName, String serviceName, ArrayList methods) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // Unlike the other setters, nothing is logged when the module is missing.
            module.methods.put(serviceName, methods);
            modules.put(moduleName, module);
        }
    }

    /**
     * 获得moduleName下的serviceName对应的方法
     */
    static ArrayList<Method> getMethods(String moduleName, String serviceName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // This is null until GARun first scans the service, and GARun treats null and empty
            // the same way.
            return module.methods.get(serviceName);
        }
        return null;
    }

    /**
     * 设置moduleName的拦截器
     */
    public static void setInterceptor(String moduleName, GARunInterceptor interceptor) {
        Module module = modules.get(moduleName);
        if (module != null) {
            // Each module holds one interceptor, so setting another replaces the previous one.
            module.interceptor = interceptor;
            modules.put(moduleName, module);
        } else {
            log.debug(moduleName + "模块尚未注册，添加服务拦截失败");
        }
    }

    /**
     * 获得moduleName 对应的拦截器
     */
    public static GARunInterceptor getInterceptor(String moduleName) {
        Module module = modules.get(moduleName);
        if (module != null) {
            return module.interceptor;
        }
        return null;
    }

    static class Module {

        public Module(String moduleName) {
            this.moduleName = moduleName;
        }

        String moduleName; //模块名称
        HashMap<String, Class> services = new HashMap<>(); //moduleNaame 对应的service名称；
        HashMap<String, Object> instances = new HashMap<>(); //moduleNaame 下各service对应的实例对象；
        HashMap<String, ArrayList<Method>> methods = new HashMap<>(); //moduleNaame 对应的service对应方法
        GARunInterceptor interceptor; // 预处理拦截器
        /**
         * Set to true on registration and not read anywhere in this class.
         */
        boolean isRegist = false;//是否已经注册
        ModuleLifeCycle moduleManager;//对应module生命周期处理
    }
}

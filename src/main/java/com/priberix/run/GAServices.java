/*
 * Keeps a static registry of modules keyed by name. Each module holds its lifecycle manager, an
 * optional interceptor, service classes and instances, and a cache of annotated methods for each
 * service. A module must be registered before anything can be attached to it; for an unknown
 * module the setters only log or do nothing. GARun reads this registry on every call and writes
 * method lists and new instances back into it.
 */
package com.priberix.run;

import com.priberix.gacommon.log.GALog;
import com.priberix.module.ModuleLifeCycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GAServices {

    static GALog log = new GALog(GAServices.class);

    private static HashMap<String, Module> modules = new HashMap<String,Module>();

    public static void registerModule(String moduleName, ModuleLifeCycle moduleManager){
        // A second registration under the same name is logged and ignored. The first module stays
        // in place, and the new manager's init is not called.
        Module oldModules = modules.get(moduleName);
        if(oldModules != null ){
            log.error(moduleName + " 已经注册过，请检查module信息");
            return;
        }
        Module module = new Module(moduleName);
        module.moduleManager = moduleManager;
        module.isRegist = true;
        // The module is put into the map before init runs, so init can already call registService
        // or setInterceptor for it.
        modules.put(moduleName, module);
        moduleManager.init();
        log.debug("成功注册:"+moduleName);
    }

    public static void unRegisterModule(String moduleName){


        Module module = modules.get(moduleName);

        if(module != null){
            // A module without a manager is neither destroyed nor removed. Otherwise onDestroy
            // runs first, and then the entry is dropped along with its services, instances and
            // caches.
            if(module.moduleManager != null && module.moduleManager instanceof  ModuleLifeCycle){
                module.moduleManager.onDestroy();
                modules.remove(moduleName);
                log.debug(moduleName + " 模块已移除");
            }
        }else{
            log.debug(moduleName + " 模块并未注册");
        }
    }

    /**
     * 注册服务
     * @param moduleName
     * @param serviceName
     * @param classPath
     * @param serviceInstance
     */
    public static void registService(String moduleName, String serviceName, Class classPath, Object serviceInstance){

        Module module = modules.get(moduleName);

        if(module != null){
            // A null instance is allowed; GARun then creates one on the first call and stores it
            // here.
            module.services.put(serviceName,classPath);
            module.serviceInstances.put(serviceName,serviceInstance);
            modules.put(moduleName,module);
        }else{
            log.debug(moduleName + "模块尚未注册，无法设置服务路径，请先注册");
        }

    }

    /**
     * 获取服务信息
     * @param moduleName
     * @param serviceName
     * @return
     */
    public static Class getService(String moduleName, String serviceName){
        Module module = modules.get(moduleName);
        if(module != null){
           return  module.services.get(serviceName);
        }else{
            log.debug(moduleName + "模块尚未注册，无法获得服务路径，请检查");
            return null;
        }
    }

    static void setInstance(String moduleName, String serviceName, Object instance){
        Module module = modules.get(moduleName);
        if(module != null){
            module.serviceInstances.put(serviceName,instance);
            modules.put(moduleName, module);
        }else{
            log.debug(moduleName + "模块尚未注册，无法添加模块服务实例，请检查");
        }
    }

    static Module getInstance(String moduleName){
        Module module = modules.get(moduleName);
        if(module != null){
            return module;
        }else{
            log.debug(moduleName + "模块尚未注册，无法获得模块服务实例，请检查");
            return null;
        }
    }

    static void removeInstance(String moduleName){
        Module module = modules.get(moduleName);
        if(module != null){
            // The method cache is reset so the next GARun call rescans the class; entries in
            // serviceInstances are left as they are.
            module.instances = null;
            module.methods = new HashMap<String, ArrayList<Method>>();
            modules.put(moduleName, module);
        }else{
            log.debug(moduleName + "模块尚未注册，无法移除模块服务实例，请检查");
        }
    }

    /**
     * 设置method
     * @param moduleName
     * @param serviceName
     * @param methods
     */
    static void setMethods(String moduleName, String serviceName, ArrayList methods){
        Module module = modules.get(moduleName);
        if(module != null){
            // The raw list is cast unchecked. For an unknown module the list is dropped without a
            // log, unlike the other setters.
            module.methods.put(serviceName, (ArrayList<Method>) methods);
            modules.put(moduleName, module);
        }
    }

    static ArrayList<Method> getMethods(String moduleName, String serviceName){
        Module module = modules.get(moduleName);
        if(module != null){
            // Returns null when no list is cached yet, which GARun treats like an empty list and
            // answers with a rescan.
            return module.methods.get(serviceName);
        }
        return null;
    }

    /**
     * 所有调用先拦截，避免调用run方法
     * @param moduleName
     * @param interceptor
     */
    public static void setInterceptor(String moduleName, GARunInterceptor interceptor){
        Module module = modules.get(moduleName);
        if(module != null){
            // Each module has one interceptor; setting another replaces the previous one.
            module.interceptor = interceptor;
            modules.put(moduleName, module);
        }else{
            log.debug(moduleName+"模块尚未注册，添加服务拦截失败");
        }
    }

    public static GARunInterceptor getInterceptor(String moduleName){
        Module module = modules.get(moduleName);
        if(module != null){
            return module.interceptor;
        }
        return null;
    }


    /**
     * The three maps are all keyed by service name.
     */
    static class Module {
        boolean isRegist;
        String moduleName;
        ModuleLifeCycle moduleManager;
        GARunInterceptor interceptor;
        HashMap<String, Class> services = new HashMap<>();
        HashMap<String, Object> serviceInstances = new HashMap<>();
        HashMap<String, ArrayList<Method>> methods = new HashMap<String, ArrayList<Method>>();
        Object instances;

        public Module(String moduleName){
            this.moduleName = moduleName;
        }


    }

}

/*
 * Dispatches a call, named by module, service and method, to an annotated service method through
 * reflection and returns the outcome as a string. GAServices supplies the module's interceptor,
 * its registered service class, the cached method list and any service instance. run fills the
 * method cache on first use and, when no instance is registered, stores the one it creates so
 * later calls reuse it. A String result is returned as it is, and any other result, including
 * null, is turned into JSON with Gson.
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
import java.util.Iterator;

public class GARun {
    private static GALog logger = new GALog(GARun.class);
    private static Gson gson = new Gson();


    /**
     * 代理调用实体
     *
     * @param moduleName  模块名
     * @param serviceName 服务名，service调用入口
     * @param methodName  方法名
     * @param params      参数
     */
    public static synchronized String run(String moduleName, final String serviceName, String methodName, final Object[] params) {

        // A trailing "()" is stripped, so "refresh()" and "refresh" name the same method.
        if(methodName.endsWith("()")){
            methodName = methodName.substring(0,methodName.length()-2);
        }
        final String method = methodName;

        //如果该moduleName和serviceName有拦截则拦截
        GARunInterceptor interceptor = GAServices.getInterceptor(moduleName);
        if (interceptor != null) {
            GARunInterceptResult interceptResult = interceptor.handleIntercept(serviceName, method, params);
            // An interceptor that returns a result with isIntercept set replaces the call
            // entirely. Its result is always JSON-encoded, so a String comes back quoted, unlike
            // on the normal path.
            if (interceptResult != null && interceptResult.isIntercept) {
                return gson.toJson(interceptResult.result);
            }
        }


        // A null params array counts as zero arguments, so only methods without parameters can
        // match.
        int PARAM_COUNT = params == null ? 0 : params.length;

        Object result = null;


        try {


            final Class serviceClass = GAServices.getService(moduleName, serviceName);


            // 是否有ServiceClass注解
            if (serviceClass == null || serviceClass != null && !serviceClass.isAnnotationPresent(ServiceClass.class)) {
                logger.debug("没有找到对应服务： " + serviceName + ",服务方法：" + method);
                return gson.toJson(result);
            }

            final Method methods[] = new Method[1];
            ArrayList<Method> list = GAServices.getMethods(moduleName, serviceName);

            // An empty cached list is treated like a missing one, so a service with no annotated
            // methods is rescanned on every call.
            if (list == null || list != null && list.size() == 0) {
                // 缓存中没有方法列表时，收集带ServiceMethod注解的方法
                list = new ArrayList<>();
                Method methodAll[] = serviceClass.getDeclaredMethods();
                for (Method m : methodAll) {
                    if (m.isAnnotationPresent(ServiceMethod.class)) {
                        list.add(m);
                    }
                }

                GAServices.setMethods(moduleName, serviceName, list);
            }


            if (list == null || list != null&& list.size() == 0) {
                logger.debug("根据method没有找到对应服务： " + serviceName + "服务方法：" + method);
            }

            Iterator<Method> iterator = list.iterator();
            Method item ;
            while (iterator.hasNext()){
                item = iterator.next();
                // Matching uses only the name and the parameter count, not the parameter types.
                // Among overloads with the same count, the first in the list wins, and
                // getDeclaredMethods returns methods in no particular order.
                if(item.getName().equals(method) && item.getParameterTypes().length == PARAM_COUNT){
                    methods[0] = item;
                    logger.debug("方法名 参数相同，则认为找到对应的服务方法:" + method);
                    break;
                }
            }

            if (methods[0] == null) {
                return gson.toJson(result);
            }
            // 数字参数统一以Double传入，按方法声明的类型转换
            Type[] types = methods[0].getGenericParameterTypes();
            for (int j = 0; j < types.length; j++) {
                // Numbers arriving as Double are narrowed to the declared primitive type. For
                // example, 3.0 for an int parameter becomes 3, and 2.9 becomes 2, because the cast
                // truncates. Boxed types are narrowed the same way; double parameters keep the Double.
                if (params[j] instanceof Double) {
                    // For a primitive, toString gives the bare name such as "int", and for a class
                    // it gives "class " plus the full name, which is why each type has two labels.
                    // Other types fall to default and keep the Double.
                    String param_t = types[j].toString();
                    logger.debug("Double实际类型：" + param_t);
                    switch (param_t) {
                        case "byte":
                        case "class java.lang.Byte":
                            params[j] = (byte) (Double.parseDouble(params[j] + ""));
                            break;
                        case "short":
                        case "class java.lang.Short":
                            params[j] = (short) (Double.parseDouble(params[j] + ""));
                            break;
                        case "long":
                        case "class java.lang.Long":
                            params[j] = (long) (Double.parseDouble(params[j] + ""));
                            break;
                        case "int":
                        case "class java.lang.Integer":
                            params[j] = (int) (Double.parseDouble(params[j] + ""));
                            break;
                        case "float":
                        case "class java.lang.Float":
                            params[j] = (float) (Double.parseDouble(params[j] + ""));
                            break;
                        default:
                            break;
                    }
                }
            }

            //调用私有方法
            if (!methods[0].isAccessible()) {
                methods[0].setAccessible(true);
            }
            GAServices.Module module = GAServices.getInstance(moduleName);
            Object service = module.serviceInstances.get(serviceName);
            // A service instance registered through GAServices is used first, and its result is
            // returned at once.
            if (module != null && service != null) {
                result = methods[0].invoke(service, params);
                if (result instanceof String) {
                    return (String) result;
                } else {
                    return gson.toJson(result);
                }
            }

            // With no stored instance, a new one is built with the class's no-argument
            // constructor.
            Object instance = serviceClass.newInstance();


            result = methods[0].invoke(instance, params);

            // The instance is stored only after the invocation returns, so a call that throws
            // caches nothing and the next call constructs again.
            GAServices.setInstance(moduleName, serviceName, instance);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常不抛出，返回当前结果
        }

        // This point is reached after a fresh instance was invoked or after an exception was
        // printed or swallowed. The same String-or-JSON rule applies, so a failed call normally
        // returns "null".
        if (result instanceof String) {
            return (String) result;
        } else {
            return gson.toJson(result);
        }
    }


}

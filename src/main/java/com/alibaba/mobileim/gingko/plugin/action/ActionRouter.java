package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Action路由类
 * 按scheme分发：openim调用带{@link ActionMethod}注解的插件方法，wangwang调用带{@link ActionMethod2}注解的插件方法
 */
public class ActionRouter {
    private static final String TAG = "a";

    private static final String SCHEME_OPENIM = "openim";
    private static final String SCHEME_WANGWANG = "wangwang";
    /**
     * Set through setContext. When it is present, methods are looked up with a leading Context
     * parameter, and it is copied into each parsed request.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ActionRouter(ActionRegistry registry) {
        this.registry = registry;
    }

    /**
     * One parsed call: the scheme, the host as objectName, the path as methodName and the decoded
     * query pairs. target and method are filled in only after the lookup succeeds, and the invoker
     * clears them again.
     */
    public class ActionRequest {
        public String scheme;
        public String objectName;
        public String methodName;
        public Map<String, String> params;
        public Context context;
        Object target;
        Hack.e method;
        public Object extra;
    }
    private ActionRegistry registry;
    
    public ActionResult invoke(String url, Object extra) {
        ActionRequest request = parseRequest(url);
        if (request == null) {
            return new ActionResult();
        }
        // A null extra leaves the request's extra null, which later selects the (Context, Map)
        // signature instead of the three-parameter one.
        if (extra != null) {
            request.extra = extra;
        }
        if (SCHEME_OPENIM.equals(request.scheme)) {
            return invokeWithAnnotation(request, ActionMethod.class);
        } else if (SCHEME_WANGWANG.equals(request.scheme)) {
            return invokeWithAnnotation(request, ActionMethod2.class);
        }
        return new ActionResult();
    }

    private <T> ActionResult invokeWithAnnotation(ActionRequest request, Class<T> t){
        Object target = registry.getObject(request.objectName);
        if (target != null) {
            try {
                Hack.b clazz = Hack.a(target.getClass().getName());
                Hack.e method;
                // The lookup signature follows the router state: with a context and an extra it is
                // (Context, Map, Object), with a context only it is (Context, Map), and without a
                // context it is (Map).
                if (context != null) {
                    if (request.extra != null) {
                        method = clazz.b(request.methodName, new Class[]{Context.class, Map.class, Object.class});
                    } else {
                        method = clazz.b(request.methodName, new Class[]{Context.class, Map.class});
                    }
                } else {
                    method = clazz.b(request.methodName, new Class[]{Map.class});
                }
                Method mi = method.a();
                // The method must carry the annotation picked by the scheme, so an openim URL
                // cannot reach a method marked only with ActionMethod2, and the reverse.
                if (!mi.isAnnotationPresent((Class)t)) {
                    Log.w(TAG, "callMethod: Method " + request.methodName + " didn't has @WindVaneInterface annotation, obj=" + request.objectName);
                    return new ActionResult();
                }
                Class<?>[] types = mi.getParameterTypes();
                // Exactly one Map parameter goes to the map invoker, and a Context-then-Map prefix
                // goes to the context invoker; any other shape is logged and gets an empty result.
                if (types.length == 1 && types[0] == Map.class) {
                    request.target = target;
                    request.method = method;
                    return invokeMapMethod(request);
                } else if (types.length >= 2 && types[0] == Context.class && types[1] == Map.class) {
                    request.target = target;
                    request.method = method;
                    return invokeContextMethod(request);
                } else {
                    Log.w(TAG, "callMethod: Method " + request.methodName + " must has two parameter at least, Object.class and String.class, obj=" + request.objectName);
                }
            } catch (Hack.HackDeclaration.HackAssertionException e) {
                Log.e(TAG, "callMethod: Object " + request.objectName + " didn't found, or Method " + request.methodName + " didn't found.");
            }
        } else {
            Log.w(TAG, "callMethod: Object " + request.objectName + " didn't found, you should call addJsObject().");
        }
        return new ActionResult();
    }

    private ActionResult invokeMapMethod(ActionRequest request) {
        Object actionObject = request.target;
        Hack.e method = request.method;
        // The request keeps no reference to the target or method after this. Only params are
        // passed, and a return value that is not an ActionResult becomes an empty one.
        request.method = null;
        request.target = null;
        Object obj = method.a(actionObject, new Object[]{request.params});
        if (obj instanceof ActionResult) {
            return (ActionResult) obj;
        }
        return new ActionResult();
    }

    private ActionResult invokeContextMethod(ActionRequest request) {
        Object actionObject = request.target;
        Hack.e method = request.method;
        Context ctx = request.context;
        request.context = null;
        request.method = null;
        request.target = null;
        Object obj;
        // This invoker is reached only when the lookup included Context, so a non-null extra here
        // means the three-parameter signature was the one found.
        if (request.extra != null) {
            obj = method.a(actionObject, new Object[]{ctx, request.params, request.extra});
        } else {
            obj = method.a(actionObject, new Object[]{ctx, request.params});
        }
        if (obj instanceof ActionResult) {
            return (ActionResult) obj;
        }
        return new ActionResult();
    }

    private ActionRequest parseRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        ActionRequest request = new ActionRequest();
        if (getContext() != null) {
            request.context = getContext();
        }
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            request.scheme = scheme;
        }
        String objectName = uri.getHost();
        if (!TextUtils.isEmpty(objectName)) {
            request.objectName = objectName;
        }
        // A path of "/send" gives "send"; a path of "/" or no path gives null, leaving the request
        // without a method name.
        String methodName = uri.getPath() != null && uri.getPath().length() > 1 ? uri.getPath().substring(1) : null;
        if (!TextUtils.isEmpty(methodName)) {
            request.methodName = methodName;
        }
        if (!TextUtils.isEmpty(methodName) && "package".equals(methodName)) {
            request.methodName = "packages";
        }
        String queryString = uri.toString();
        int query_start = queryString.indexOf("?");
        if (query_start > 0 && query_start < queryString.length() - 1) {
            queryString = queryString.substring(query_start + 1);
        }
        if (!TextUtils.isEmpty(queryString)) {
            // Pairs are split on '&' and then at the first '='. Pairs with no '=' or an empty key
            // are dropped, only values are URL-decoded, and a repeated key keeps its last value.
            // For example, id=7&msg=a%20b&flag gives {id=7, msg=a b}.
            String params[] = queryString.split("&");
            request.params = new HashMap<String,String>();
            for (String param : params) {
                String result[] = new String[]{null, null};
                int index = param.indexOf("=");
                if (index > 0) {
                    result[0] = param.substring(0, index);
                    index = index + 1;
                    result[1] = param.substring(index);
                    if (result.length > 1) {
                        String value = Uri.decode(result[1]);
                        request.params.put(result[0], value);
                    }
                }
            }
        }
        return request;
    }
}

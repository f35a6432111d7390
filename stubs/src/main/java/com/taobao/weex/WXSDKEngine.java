// Stand-in for the Weex engine (the engine is not in the repo): its component registry, and what
// the engine does with a registered component: creates it by name, sets its props through its
// annotated setters and calls its JS methods.
package com.taobao.weex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The real engine renders components through its JS bridge and render manager; here
 * createComponent, setProperty and callMethod do that work directly by reflection, and the
 * annotation lists that drive them have no counterpart in the real class.
 */
public class WXSDKEngine {
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    /** The annotations (each with a String name()) that mark prop setters; the runtime's layer adds its own. */
    public static final List<Class<? extends Annotation>> PROP_ANNOTATIONS = new CopyOnWriteArrayList<Class<? extends Annotation>>();
    /** The annotations that mark methods JS may call. */
    public static final List<Class<? extends Annotation>> METHOD_ANNOTATIONS = new CopyOnWriteArrayList<Class<? extends Annotation>>();

    static {
        PROP_ANNOTATIONS.add(WXComponentProp.class);
        METHOD_ANNOTATIONS.add(JSMethod.class);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        // Only the class is recorded here, a later registration under the same type replacing the
        // earlier; the real engine also tells its JS side about the new component type.
        sComponents.put(type, clazz);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    /**
     * Renders the component registered under data's type in parent (e.g. instance.getRootComponent()):
     * builds it with (instance, parent, data), makes its host view, adds it to parent, sets its
     * attrs through its prop setters and binds the events JS listens to.
     */
    public static WXComponent createComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        Class<? extends WXComponent> clazz = sComponents.get(data.getComponentType());
        if (clazz == null) {
            throw new WXException("no component registered as " + data.getComponentType());
        }
        WXComponent component = null;
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 3 && types[0].isInstance(instance) && types[1].isInstance(parent) && types[2].isInstance(data)) {
                component = (WXComponent) invoke(constructor, null, instance, parent, data);
                break;
            }
        }
        if (component == null) {
            throw new WXException(clazz.getName() + " takes no (instance, parent, data) of these types");
        }
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), data.getRef(), component);
        component.createView();
        if (parent != null) {
            parent.addChild(component);
        }
        component.updateProperties(new HashMap<>(data.getAttrs()));
        for (String event : new ArrayList<>(data.getEvents())) {
            component.addEvent(event);
        }
        return component;
    }

    /** Calls the component's setter annotated with the prop's name, the value turned into its type. Returns false if it has none. */
    public static boolean setProperty(WXComponent component, String name, Object value) {
        for (Method method : component.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && name.equals(annotatedName(method, PROP_ANNOTATIONS))) {
                invoke(method, component, convert(value, method.getParameterTypes()[0]));
                return true;
            }
        }
        return false;
    }

    /** Calls a method JS may call, the arguments turned into its parameter types. */
    public static Object callMethod(WXComponent component, String name, Object... args) {
        for (Method method : component.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length
                    && annotatedName(method, METHOD_ANNOTATIONS) != null) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], method.getParameterTypes()[i]);
                }
                return invoke(method, component, values);
            }
        }
        throw new WXException(component.getClass().getName() + " has no JS method " + name + " with " + args.length + " arguments");
    }

    /** The name() of the first of these annotations on the method ("" for one without name()), or null. */
    private static String annotatedName(Method method, Collection<Class<? extends Annotation>> types) {
        for (Class<? extends Annotation> type : types) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null) {
                try {
                    return String.valueOf(type.getMethod("name").invoke(annotation));
                } catch (NoSuchMethodException e) {
                    return "";
                } catch (Exception e) {
                    throw new WXException(type.getName(), e);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (type.isPrimitive() && value == null) {
            value = type == boolean.class ? "false" : "0";
        }
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof Map || value instanceof Collection ? JSON.toJSONString(value) : value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
        }
        if (type == JSONObject.class) {
            return value instanceof Map ? new JSONObject((Map<String, Object>) value) : JSON.parseObject(value.toString());
        }
        if (type == JSONArray.class) {
            return value instanceof List ? new JSONArray((List<Object>) value) : JSON.parseArray(value.toString());
        }
        double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        if (type == int.class || type == Integer.class) {
            return (int) number;
        }
        if (type == long.class || type == Long.class) {
            return (long) number;
        }
        if (type == float.class || type == Float.class) {
            return (float) number;
        }
        if (type == double.class || type == Double.class) {
            return number;
        }
        return value;
    }

    private static Object invoke(Object target, Object receiver, Object... args) {
        try {
            return target instanceof Method ? ((Method) target).invoke(receiver, args) : ((Constructor<?>) target).newInstance(args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new WXException(e.getCause().toString(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new WXException(e.toString(), e);
        }
    }
}

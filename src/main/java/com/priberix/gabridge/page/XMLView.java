/*
 * Base view that builds itself from XML layouts chosen by class name, then wires tagged child
 * views into fields and click handlers by reflection. The constructor calls loadView, which walks
 * the class chain from the class just below XMLView down to the runtime class. It inflates the
 * layout named after each class's lowercased simple name and nests each later layout inside the
 * view tagged container in the earlier one. Tags hold comma-separated names: a matching field
 * receives the view, and a matching no-argument method becomes its click listener.
 */
package com.priberix.gabridge.page;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.log.GALog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 根据自动加载xml布局的基类
 *
 */
public class XMLView extends FrameLayout {
    protected static GALog logger = new GALog(XMLView.class);

    /**
     * When set, R classes are looked up in this package instead of the application's own. Being
     * static, it applies to every XMLView created afterwards.
     */
    private static String mPackageName = null;

    public static void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * loadView runs inside the constructor, before subclass fields are initialized. A subclass
     * field with an explicit initializer, even = null, is therefore reassigned afterwards and
     * loses the view injected here.
     */
    public XMLView(Context context) {
        super(context);
        loadView();
    }

    public XMLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    /**
     * 使用属性的约定的命名来填充属性到UI属性
     *
     * @param attr
     */
    public void autoWareProperties(Map<String, String> attr) {
        // Entries whose value is empty or the text null (any case) are skipped. The rest go to
        // GAReflectUtils.setBasicPropertyValue, whose success flag is only logged.
        for (Map.Entry<String, String> entry : attr.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            if (!TextUtils.isEmpty(v) && !"null".equalsIgnoreCase(v)) {
                boolean res = GAReflectUtils.setBasicPropertyValue(this, k, v);
                logger.debug("set " + k + "=" + v + " ---->" + res);
            }
        }
    }

    public void loadView() {
        loadViewByClass(this.getClass(), this);
        onXMLViewLoaded();
    }

    /**
     * Called once after every layout in the chain is inflated and injected; empty by default.
     */
    public void onXMLViewLoaded() {

    }

    /**
     * Collects classes from the runtime class up to, but not including, XMLView; for Home extends
     * Page extends XMLView it returns [Home, Page]. A plain XMLView gets an empty list and loads
     * no layout.
     */
    private ArrayList<Class> getClassChain() {
        ArrayList<Class> r = new ArrayList<Class>();
        Class cl = this.getClass();
        while (!cl.equals(XMLView.class)) {
            r.add(cl);
            cl = cl.getSuperclass();
        }
        return r;
    }

    /**
     * 根据布局文件的命名，加载布局文件，并且进上下文环境，根据布局文件的ID设置标签。如果制定了container，在子类加载的布局，嵌入到父类的布局Container
     *
     * @param cl
     * @param parent
     */
    private void loadViewByClass(Class cl, ViewGroup parent) {
        // Iterates in reverse so the class nearest XMLView inflates first. With [Home, Page],
        // layout page is added to this view, then layout home goes into page's container view if
        // it has one, or else straight into this view.
        ArrayList<Class> classChain = getClassChain();
        for (int i = 0; i < classChain.size(); i++) {
            cl = classChain.get(classChain.size() - i - 1);
            View view = this.loadViewByLayoutFile(cl.getSimpleName().toLowerCase(Locale.ROOT), parent);

            if (view != null) {
                // Injection uses the class whose layout was just inflated, and getDeclaredField
                // only sees fields declared in that class, so each layout fills its own class's
                // fields.
                if (this.isAutowareByTag()){
                    autowareByTag(cl, view);
                }

                View container = view.findViewWithTag("container");
                if (container != null && container instanceof ViewGroup) {
                    parent = (ViewGroup) container;
                }
            }

        }
    }

    /**
     * Resolves the layout id by reflection on <package>.R$layout. A class without a layout field
     * of that name yields null and is skipped. Any other failure, including a missing R class, is
     * rethrown as a RuntimeException carrying the package, class name and id.
     */
    private View loadViewByLayoutFile(String layoutName, ViewGroup parent) {
        int id = 0;
        ApplicationInfo applicationInfo = getContext().getApplicationInfo();
        String packageName =  TextUtils.isEmpty(mPackageName) ?  applicationInfo.packageName : mPackageName;
        String rClassName = "";
        try {
            rClassName = String.format("%s$layout", packageName + ".R");
            Class rLayout = Class.forName(rClassName);
            Field field_layout = rLayout.getField(layoutName);
            id = field_layout.getInt(null);
            // Inflating with attachToRoot false returns the layout's own root, with layout params
            // from parent, which addView then attaches.
            View view = LayoutInflater.from(this.getContext()).inflate(id, parent, false);
            if (view == null) {
                throw new RuntimeException("load xml file failed due to view null : " + layoutName
                        + " packageName:" + String.valueOf(packageName)
                        + " rClassName:" + String.valueOf(rClassName)
                        + " rId:" + String.valueOf(id));
            }
            parent.addView(view);
            return view;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Throwable e) {
            throw new RuntimeException("load xml file failed : " + layoutName
                    + " packageName:" + String.valueOf(packageName)
                    + " rClassName:" + String.valueOf(rClassName)
                    + " rId:" + String.valueOf(id)
                    , e);
        }
    }

    /**
     * Looks up a public setter named set plus the capitalized field name, taking the field's type.
     * Any failure returns false, so the caller falls back to writing the field directly.
     */
    private boolean injectBySetter(Class<? extends XMLView> cl, Field field, Object val) {
        try {
            String name = field.getName();
            final Method setter = cl.getMethod("set" + GAStringUtils.firstToUpper(name), field.getType());
            setter.setAccessible(true);
            setter.invoke(this, val);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Subclasses return false to skip tag injection entirely; layouts still inflate and container
     * nesting still happens.
     */
    protected boolean isAutowareByTag() {
        return true;
    }

    /**
     * 根据tag进行遍历
     *
     * @param view
     * @param t
     */
    private void travelViewTreeWithTag(View view, Travel t) {
        // Every view with a String tag is visited, the root included, and the walk always
        // continues into children, so nested tagged views are handled too.
        Object obj = view.getTag();
        if (obj != null && obj instanceof String) {
            t.travel(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                this.travelViewTreeWithTag(child, t);
            }
        }

    }

    /**
     * @param cl
     * @param view
     * @param name 需要注入到ui属性
     */
    private void autowareViewWithTagElement(Class<? extends XMLView> cl, View view, String name) {
        // The field is set only when its declared type can hold the view; for example, a TextView
        // field accepts a TextView but not a FrameLayout. A missing field or failed write is
        // ignored.
        try { // 可以通过Field注入
            Field field = cl.getDeclaredField(name);
            if (field.getType().isAssignableFrom(view.getClass())) {
                if (!this.injectBySetter(cl, field, view)) {// 是否通过field注入
                    field.setAccessible(true);
                    field.set(this, view);
                }
            }
        } catch (Throwable e) {
        }

        // A declared no-argument method with the same name becomes the click listener, replacing
        // any earlier one. One name may match both a field and a method, and both are applied.
        try { // 可以通过方法注入
            final Method method = cl.getDeclaredMethod(name);
            if (method != null) {
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(XMLView.this);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 根据tag的命名来自动注入UI属性，属性使用,分隔。不管tag id是否容器
     *
     * @param cl
     * @param view
     */
    private void autowareViewWithTag(Class<? extends XMLView> cl, View view) {
        String tag = (String) view.getTag();
        Log.i("xmlview", "tag===" + tag);
        // Names are not trimmed, so "title, onTitle" looks up " onTitle" with a leading space. The
        // container tag is processed like any other name.
        String[] elements = tag.split(",");
        for (String element : elements) {
            autowareViewWithTagElement(cl, view, element);
        }
    }

    /**
     * 进行自动注入view
     *
     * @param cl
     * @param view
     */
    private void autowareByTag(final Class<? extends XMLView> cl, View view) {
        this.travelViewTreeWithTag(view, new Travel() {

            @Override
            public void travel(View v) {
                autowareViewWithTag(cl, v);
            }
        });
    }

    /**
     * Callback for travelViewTreeWithTag, keeping the tree walk separate from the work done at
     * each tagged view.
     */
    private interface Travel {
        void travel(View view);
    }
}

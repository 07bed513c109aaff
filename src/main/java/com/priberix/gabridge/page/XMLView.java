/*
 * Base FrameLayout that builds its own content at construction. For each class between the runtime
 * class and XMLView, it inflates a layout named after that class and nests later layouts into a
 * view tagged container. After each layout is added, views carrying a String tag are matched by
 * name to fields and no-arg methods declared in the class that owns that layout: fields receive
 * the views, and methods become click handlers. onXMLViewLoaded then runs, still inside the
 * constructor. The R class holding the layouts is found by reflection in the package given to
 * setPackageName, or else in the app's own package.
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
import java.util.Map;

public class XMLView extends FrameLayout {
	protected static GALog logger = new GALog(XMLView.class);
	/**
	 * Static and shared by every instance; when it is null or empty, the application package is
	 * used instead.
	 */
	private static String mPackageName = null;

	public static void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public XMLView(Context context) {
		super(context);
		loadView();
	}

	public XMLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadView();
	}

	@SuppressWarnings("unused")
	public void autoWareProperties(Map<String, String> param) {
		// Pairs whose value is empty or the text null in any case are skipped; each other pair
		// goes to GAReflectUtils.setBasicPropertyValue, and its boolean result is logged.
		for (Map.Entry<String, String> entry : param.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
				// 赋值
				boolean ret = GAReflectUtils.setBasicPropertyValue(this, key, value);
				logger.debug("set " + key + "=" + value + " ---->" + ret);
			}
		}
	}

	public void loadView() {
		loadViewByClass(this.getClass(), this);
		onXMLViewLoaded();
	}

	private ArrayList<Class> getClassChain() {
		ArrayList<Class> chain = new ArrayList<Class>();

		Class<?> currentViewClass = getClass();
		// For HomePage extends Page extends XMLView this builds [HomePage, Page]; the loop stops
		// at XMLView, so that class itself is excluded.
		while (!currentViewClass.equals(XMLView.class)) {
			chain.add(currentViewClass);
			currentViewClass = currentViewClass.getSuperclass();
		}

		return chain;
	}

	private void loadViewByClass(Class clazz, ViewGroup container) {

		ArrayList<Class> chain = getClassChain();

		// inflate layout file
		for (int i = 0; i < chain.size(); i++) {
			// Reads the chain backwards so the base class layout is inflated first: with
			// [HomePage, Page] it loads layout page, then layout homepage.
			Class current = chain.get(chain.size() - i - 1);
			View root = loadViewByLayoutFile(current.getSimpleName().toLowerCase(), container);
			if (root != null) {
				if (isAutowareByTag()) {
					autowareByTag(current, root);
				}

				// find container
				View newContainer = root.findViewWithTag("container");
				// When a layout holds a ViewGroup tagged container, layouts of later subclasses
				// are added inside it; otherwise they stack in the current container.
				if (newContainer != null && newContainer instanceof ViewGroup) {
					// got a new container
					container = (ViewGroup) newContainer;
				}
			}
		}
	}

	private View loadViewByLayoutFile(String filename, ViewGroup root) {

		ApplicationInfo info = getContext().getApplicationInfo();
		String packageName = TextUtils.isEmpty(mPackageName) ? info.packageName : mPackageName;
		
		String layoutRClassName = packageName + ".R$layout";
		int rId = 0;

		try {
			Class<?> layoutClass = Class.forName(layoutRClassName);
			// A class with no layout of that name raises NoSuchFieldException, which is caught
			// below so the method returns null and that class is skipped; any other failure, such
			// as a missing R class, is rethrown.
			Field field = layoutClass.getField(filename);
			rId = field.getInt(null);

			// Inflating with attachToRoot false and then adding the view by hand returns the
			// layout's own root, so the container lookup searches only this layout.
			View view = LayoutInflater.from(getContext()).inflate(rId, root, false);
			if (view == null) {
				throw new RuntimeException("load xml file failed due to view null : " + filename + " packageName:" + packageName + " rClassName:" + layoutRClassName + " rId:" + rId);
			}
			root.addView(view);
			return view;
		} catch (NoSuchFieldException ignore) {

		} catch (Throwable e) {
			throw new RuntimeException("load xml file failed : " + filename + " packageName:" + packageName + " rClassName:" + layoutRClassName + " rId:" + rId, e);
		}

		return null;
	}

	private boolean injectBySetter(Class<?> clazz, Field field, Object value) {
		try {
			Method setter = clazz.getMethod("set" + GAStringUtils.firstToUpper(field.getName()));
			setter.setAccessible(true);
			setter.invoke(this, value);
			return true;
		} catch (Throwable ignore) {

		}

		return false;
	}

	private interface Travel {
		void travel(View view);
	}

	private void travelViewTreeWithTag(View view, Travel travel) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof String) {
			travel.travel(view);
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				travelViewTreeWithTag(child, travel);
			}
		}
	}

	private void autowareViewWithTagElement(Class<?> clazz, View view, String element) {
		// inject
		try {
			// getDeclaredField looks only at the class that owns this layout, not its
			// superclasses, and the field is set only if its type accepts the view.
			Field field = clazz.getDeclaredField(element);
			Class<?> fieldType = field.getType();
			if (fieldType.isAssignableFrom(view.getClass())) {
				if (!injectBySetter(clazz, field, view)) {
					field.setAccessible(true);
					field.set(this, view);
				}
			}
		} catch (Throwable ignore) {

		}

		// listener click
		try {
			// A declared no-arg method with the same name becomes the click handler, and failures
			// inside it are printed rather than thrown.
			final Method method = clazz.getDeclaredMethod(element);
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
		} catch (Throwable ignore) {

		}
	}

	private void autowareViewWithTag(Class<?> clazz, View view) {
		String tag = (String) view.getTag();
		Log.i("xmlview", "tag===" + tag);
		// A tag such as title,onTitle offers both names to field and method matching; each element
		// is tried on its own, and names that match nothing are ignored.
		String[] elements = tag.split(",");
		for (String element : elements) {
			autowareViewWithTagElement(clazz, view, element);
		}
	}

	private void autowareByTag(final Class<?> clazz, View rootView) {
		travelViewTreeWithTag(rootView, new Travel() {
			@Override
			public void travel(View view) {
				autowareViewWithTag(clazz, view);
			}
		});
	}

	/**
	 * Subclasses return false to skip all tag wiring; the layouts are still inflated.
	 */
	protected boolean isAutowareByTag() {
		return true;
	}

	public void onXMLViewLoaded() {

	}
}

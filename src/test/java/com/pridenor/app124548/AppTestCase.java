package com.pridenor.app124548;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.webutils.WebHelper;

/**
 * Robolectric keeps one class loader for all tests, so the statics that App.onCreate sets are
 * cleared after each test for the next test's App.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Without this, the next test's App would find the previous App's instances.
	 */
	@After
	public void resetStatics() throws Exception {
		setStatic(ACRA.class, "mApplication", null);
		setStatic(GlobalData.class, "mInstance", null);
		setStatic(WebHelper.class, "mInstance", null);
	}

	/**
	 * Works on private static fields; a final one cannot be set this way.
	 */
	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}

/*
 * Describes one settings entry read from XML attributes: a name, a product list, a fragment class
 * name, an action, a tag and a password flag. The manager must be set through setSettingsManager
 * before canDisplay runs, because the product filter comes from it. The fragment is created by
 * reflection from its class name on the first request and then cached. Any failure is rethrown as
 * an InflateException.
 */
package com.telvivik.settings.screen;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;

import com.telvivik.settings.R;

import java.lang.reflect.Constructor;

public class Settings {

	protected SettingsManager mSettingsManager;
	protected final Context mContext;
	// name resource id
	private int mNameResId;
	private String[] mProducts;

	private String mFragmentName;
	
	// Common values
	private String mAction;
    private String mTag;
    private Boolean mEnterPassword;
    
	public Settings(Context context, AttributeSet attrs) {
		mContext = context;
		
		String products = "";
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Settings, 0, 0);
		final int count = a.getIndexCount();
		for (int i = count - 1; i >= 0 ; i--) {
	        int attr = a.getIndex(i);
	        switch (attr) {
	        case R.styleable.Settings_product:
	        	products = a.getString(attr);
	        	break;
	        case R.styleable.Settings_name:
	        	// Falls back to the app name only when the attribute is present but does not hold
	        	// a resource id.
	        	mNameResId = a.getResourceId(attr, R.string.app_name);
	        	break;
	        case R.styleable.Settings_fragment:
	        	mFragmentName = a.getString(attr);
	        	break;
	        case R.styleable.Settings_action:
              mAction = a.getString(attr);
              break;
	        case R.styleable.Settings_tag:
              mTag = a.getString(attr);
              break;
	        case R.styleable.Settings_enterPassword:
              // Left null when the attribute is absent, so getEnterPassword can return null.
              mEnterPassword = a.getBoolean(attr,false);
              break;
	        }
		}
		a.recycle();
		
		// The product attribute is a space-separated list; " a b " becomes ["a", "b"], while a
		// double space would add an empty element.
		if (!TextUtils.isEmpty(products)) {
			products = products.trim();
			if (products.contains(" ")) {
				mProducts = products.split(" ");
			} else {
				mProducts = new String[1];
				mProducts[0] = products;
			}
		}
	}
	
	
	void setSettingsManager(SettingsManager manager) {
		mSettingsManager = manager;
	}
	
	SettingsManager getSettingsManager() {
		return mSettingsManager;
	}

	public String getName() {
		// Without a name attribute the label text is empty.
		if (mNameResId != 0) {
			return mContext.getString(mNameResId);
		}
		return "";
	}
	
	public String[] getProducts() {
		return mProducts;
	}
	
	public String getAction() {
    return mAction;
  }
  
  public String getTag() {
    return mTag;
  }
	
  public Boolean getEnterPassword() {
    return mEnterPassword;
  }
	public boolean canDisplay() {
		SettingsManager.ProductFilter filter = mSettingsManager.getProductFilter();
		// The entry is shown when it lists no products or no filter exists; otherwise the filter
		// decides.
		return (mProducts == null || filter == null) || filter.accept(mProducts);
	}

	private Fragment mFragment;
	public Fragment getFragment() {
		if (mFragment != null) {
			return mFragment;
		}
		
    Fragment fragment =  null;

		try {
			// The class must have a public no-argument constructor and must be loadable by the
			// context's class loader.
			Class<?> fragClass = mContext.getClassLoader().loadClass(mFragmentName);
			Constructor<?> cons = fragClass.getConstructor(new Class<?>[]{});			
			fragment= (Fragment) cons.newInstance(new Object[]{});
		} catch (ClassNotFoundException e) {
			InflateException ie = new InflateException(
					": Error inflating class " + mFragmentName);
			ie.initCause(e);
			throw ie;
		} catch (Exception e) {
			InflateException ie = new InflateException(
					": Error inflating class " + mFragmentName);
			ie.initCause(e);
			throw ie;
		}
		
		// Every later call returns this same instance.
		mFragment = fragment;
		return fragment;
	}

	String getFragmentName() {
		return mFragmentName;
	}
	
	private boolean mChecked;
	void setChecked(boolean checked) {
		mChecked = checked;
	}
	
	boolean isChecked() {
		return mChecked;
	}
}

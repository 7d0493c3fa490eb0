/*
 * Drives the WAN settings screen, where one radio group picks DHCP, static or PPPoE and only that
 * mode's fields stay visible. onCreate loads the XML resource, registers this fragment as the
 * load-and-save listener, then caches the components and hooks the radio group. The mode has no
 * stored key of its own. onLoaded derives it from the "Enable DHCP" and "Enable PPPoE" flags, and
 * onSetted splits it back into those two flags. wanInfoStatus runs both on load and on every check
 * change.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.view.View;

import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.RadioGroup;
import com.telvivik.settings.component.SettingsFragment;

public class NetworkWANSettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {

	/**
	 * These values are compared directly with the checkId passed to the change listener and with
	 * the mode component's int value.
	 */
	private static final int MODE_DHCP = 0;
	private static final int MODE_STATIC = 1;
	private static final int MODE_PPPOE = 2;
	private static final String CONFIG_WAN_MODE = "WAN Mode";

	private RadioGroup mWanMode;
	private EditText mWanIp;
	private EditText mSubnetMask;
	private EditText mGateWay;
	private EditText mPrimaryDNS;
	private EditText mSecondaryDNS;
	private EditText mPPPoeUser;
	private EditText mPPPoePWD;
	private CheckBox mPPPoeAutoCon;
	private CheckBox mPPPOeAutoRecnct;
	private CheckBox mDHCPautoDNS;
	private CheckBox mUseVendorClassID;
	private EditText mVendorClassID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.network_wan_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
		initComponents();
	}

	/**
	 * Must run after loadConfigResource, since it looks up components created from that resource.
	 * The listener is attached last, so every field reference is set before wanInfoStatus can run.
	 */
	private void initComponents() {
		mWanMode = (RadioGroup) getComponentManager().findComponentByItemKey(
				CONFIG_WAN_MODE);
		mDHCPautoDNS = (CheckBox) getComponentManager().findComponentByItemKey(
				"DHCP Auto DNS");
		mUseVendorClassID = (CheckBox) getComponentManager()
				.findComponentByItemKey("Use Vendor Class ID");
		mVendorClassID = (EditText) getComponentManager()
				.findComponentByItemKey("Vendor Class ID");
		mWanIp = (EditText) getComponentManager().findComponentByItemKey(
				"WAN IP");
		mSubnetMask = (EditText) getComponentManager().findComponentByItemKey(
				"WAN Subnet Mask");
		mGateWay = (EditText) getComponentManager().findComponentByItemKey(
				"WAN Gateway");
		mPrimaryDNS = (EditText) getComponentManager().findComponentByItemKey(
				"Primary DNS");
		mSecondaryDNS = (EditText) getComponentManager()
				.findComponentByItemKey("Secondary DNS");
		mPPPoeUser = (EditText) getComponentManager().findComponentByItemKey(
				"PPPoE User");
		mPPPoePWD = (EditText) getComponentManager().findComponentByItemKey(
				"PPPoE Password");
		mPPPoeAutoCon = (CheckBox) getComponentManager().findComponentByItemKey(
				"PPPoE Auto Connect");
		mPPPOeAutoRecnct = (CheckBox) getComponentManager()
				.findComponentByItemKey("PPPoE Auto Recnct");
		mWanMode.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.RadioGroup group, int checkId) {
				wanInfoStatus(checkId);
			}
		});
	}

	/**
	 * Exactly one group of fields is left visible. DHCP shows auto-DNS and the vendor class ID
	 * fields, while static shows IP, mask, gateway and both DNS servers. Any other value falls
	 * through to the PPPoE group, so for example a checkID of 5 shows the PPPoE fields.
	 */
	private void wanInfoStatus(int checkID) {
		if (checkID == MODE_DHCP) {
			mDHCPautoDNS.setVisibility(View.VISIBLE);
			mUseVendorClassID.setVisibility(View.VISIBLE);
			mVendorClassID.setVisibility(View.VISIBLE);

			mWanIp.setVisibility(View.GONE);
			mSubnetMask.setVisibility(View.GONE);
			mGateWay.setVisibility(View.GONE);
			mPrimaryDNS.setVisibility(View.GONE);
			mSecondaryDNS.setVisibility(View.GONE);

			mPPPoeUser.setVisibility(View.GONE);
			mPPPoePWD.setVisibility(View.GONE);
			mPPPoeAutoCon.setVisibility(View.GONE);
			mPPPOeAutoRecnct.setVisibility(View.GONE);
		} else if (checkID == MODE_STATIC) {
			mDHCPautoDNS.setVisibility(View.GONE);
			mUseVendorClassID.setVisibility(View.GONE);
			mVendorClassID.setVisibility(View.GONE);

			mWanIp.setVisibility(View.VISIBLE);
			mSubnetMask.setVisibility(View.VISIBLE);
			mGateWay.setVisibility(View.VISIBLE);
			mPrimaryDNS.setVisibility(View.VISIBLE);
			mSecondaryDNS.setVisibility(View.VISIBLE);

			mPPPoeUser.setVisibility(View.GONE);
			mPPPoePWD.setVisibility(View.GONE);
			mPPPoeAutoCon.setVisibility(View.GONE);
			mPPPOeAutoRecnct.setVisibility(View.GONE);

		} else {
			mDHCPautoDNS.setVisibility(View.GONE);
			mUseVendorClassID.setVisibility(View.GONE);
			mVendorClassID.setVisibility(View.GONE);

			mWanIp.setVisibility(View.GONE);
			mSubnetMask.setVisibility(View.GONE);
			mGateWay.setVisibility(View.GONE);
			mPrimaryDNS.setVisibility(View.GONE);
			mSecondaryDNS.setVisibility(View.GONE);

			mPPPoeUser.setVisibility(View.VISIBLE);
			mPPPoePWD.setVisibility(View.VISIBLE);
			mPPPoeAutoCon.setVisibility(View.VISIBLE);
			mPPPOeAutoRecnct.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onLoaded(Component component) {
		boolean handled = false;
		int checkID;
		// Only the WAN Mode item is handled, and every other component returns false.
		if (CONFIG_WAN_MODE.equals(component.getItemKey())) {
			handled = true;

			int enableDHCP = getComponentManager().getIntConfig(
					"EUI CONFIG MODULE", "Net Config", "Enable DHCP");
			int enablePPPoE = getComponentManager().getIntConfig(
					"EUI CONFIG MODULE", "Net Config", "Enable PPPoE");

			// PPPoE takes precedence over DHCP. For example, enablePPPoE 1 gives MODE_PPPOE (2)
			// whatever DHCP holds, DHCP 1 with PPPoE 0 gives MODE_DHCP (0), and both 0 give
			// MODE_STATIC (1).
			if (enablePPPoE == 1)
				checkID = MODE_PPPOE;
			else
				checkID = (enableDHCP == 1 ? MODE_DHCP : MODE_STATIC);

			component.setValue(checkID);
			// Sets field visibility from the stored mode on load, while the check-change listener
			// covers later user choices.
			wanInfoStatus(checkID);
		}
		return handled;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean handled = false;
		if (CONFIG_WAN_MODE.equals(component.getItemKey())) {
			handled = true;
			// Both flags are written on every save, so at most one is 1. Mode 2 writes PPPoE 1 and
			// DHCP 0, and mode 0 writes PPPoE 0 and DHCP 1. Mode 1 writes 0 and 0, which onLoaded
			// reads back as static.
			int mode = component.getIntValue();
			int enablePPPoE = (mode == MODE_PPPOE ? 1 : 0);
			int enableDHCP = (mode == MODE_DHCP ? 1 : 0);

			getComponentManager().setConfig("EUI CONFIG MODULE", "Net Config",
					"Enable PPPoE", enablePPPoE);
			getComponentManager().setConfig("EUI CONFIG MODULE", "Net Config",
					"Enable DHCP", enableDHCP);
		}
		return handled;
	}
}

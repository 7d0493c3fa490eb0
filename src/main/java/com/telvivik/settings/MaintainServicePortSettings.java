/*
 * Shows service-port settings loaded from an XML resource through the component manager, and hooks
 * its load, save and error callbacks. A single Web Port field serves both web server types: the
 * stored Web Server Type and the spinner selection decide whether it shows and saves the HTTP port
 * or the HTTPS port key. webServerType is the state shared by the spinner listener, onLoaded and
 * onSetted, and its value at save time picks the key that gets written. Unchecking Telnet shows a
 * reminder dialog built in onCreateDialog.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;
import com.telvivik.settings.component.TextView;

public class MaintainServicePortSettings extends SettingsFragment implements
        ComponentManager.OnConfigLoadAndSaveListener {

    private static final String TELNET_PORT_ITEM = "Telnet Port";
    private static final String HTTPS_PORT_ITEM = "Https Web Port";
    private static final String HTTP_PORT_ITEM = "Web Port";

    private static final String WEB_HTTPS_PORT = "Https Web Port";
    private static final String WEB_PORT = "Web Port";
    private static final String WEB_SERVER_TYPE = "Web Server Type";
    private static final String TIP_TEXT = "Tips";
    private static final int DIALOG_ENABLE_TELNET = 1;
    private static final int DIALOG_DISABLE_TELNET = 2;
    private static final int DIALOG_CHANGE_WEB_TYPE = 3;
    private static final int WEB_SERVER_TYPE_HTTP = 0;
    private static final int WEB_SERVER_TYPE_HTTPS = 1;
    /**
     * 0 for HTTP, 1 for HTTPS; set from stored config in onLoaded and from the spinner position on
     * selection, and read by onSetted to choose the key to write.
     */
    private int webServerType ;
    private EditText port;
    private TextView mTips;
    private String default_http_port;
    private String default_https_port;
    private static final String TAG = "MaintainServicePortSettings";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Components must be loaded from the resource before any findComponentByItemKey lookup
        // below can return them.
        loadConfigResource(R.xml.maintain_service_port_settings);
        // Registering this fragment makes onLoaded, onSetted and onError run for the loaded
        // components.
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        final Spinner serverType = (Spinner)getComponentManager().findComponentByItemKey(WEB_SERVER_TYPE);
        port = (EditText)getComponentManager().findComponentByItemKey(WEB_PORT);
        mTips = (TextView)getComponentManager().findComponentByItemKey(TIP_TEXT);
        mTips.setValue(R.string.maintain_serviceport_https_port_tips);
        final CheckBox telnet = (CheckBox)getComponentManager().findComponentByItemKey("Enable Telnet");
        telnet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                // The reminder shows only when the box becomes unchecked and the component reports
                // itself changed; checking it shows nothing.
                if(!isChecked){
                    if(telnet.isChanged()){
                        showDialog(DIALOG_DISABLE_TELNET);
                    }
                }
            }
        });

        serverType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored type is read first, so a position other than 0 or 1 leaves
                // webServerType at the stored value.
                webServerType = ConfigManager.getInstance().getIntConfig("MMI CONFIG MODULE", "",WEB_SERVER_TYPE);
                switch (position) {
                case WEB_SERVER_TYPE_HTTP:
                    webServerType = WEB_SERVER_TYPE_HTTP;
                    port.setLabel(getString(R.string.maintain_serviceport_http_port));
                    port.setHint(getString(R.string.maintain_serviceport_http_port));
                    // Switching type reloads that type's stored port into the shared field; for
                    // example, choosing HTTPS shows the stored Https Web Port value and replaces
                    // whatever was typed for HTTP.
                    default_http_port = ConfigManager.getInstance().getStringConfig(
                            "MMI CONFIG MODULE", "", WEB_PORT);
                    port.setValue(default_http_port);
                    break;
                case WEB_SERVER_TYPE_HTTPS:
                    webServerType = WEB_SERVER_TYPE_HTTPS;
                    port.setLabel(getString(R.string.maintain_serviceport_https_port));
                    port.setHint(getString(R.string.maintain_serviceport_https_port));
                    default_https_port = ConfigManager.getInstance().getStringConfig(
                            "MMI CONFIG MODULE", "", WEB_HTTPS_PORT);
                    port.setValue(default_https_port);
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        // Unknown ids return null. Each dialog has only an OK button with no listener, so pressing
        // it just closes the dialog.
        Dialog dialog = null;
        switch (dialogId) {
            case DIALOG_ENABLE_TELNET:
                dialog = new AlertDialog.Builder(getActivity()).setTitle(
                        R.string.remind_dialog_title).setMessage(
                        R.string.remind_telnet_enable_after_reboot).setNegativeButton(R.string.remind_dialog_ok, null).create();
                break;
            case DIALOG_DISABLE_TELNET:
                dialog = new AlertDialog.Builder(getActivity()).setTitle(
                        R.string.remind_dialog_title).setMessage(
                        R.string.remind_telnet_disable_after_reboot).setNegativeButton(R.string.remind_dialog_ok, null).create();
                break;
            case DIALOG_CHANGE_WEB_TYPE:
                dialog = new AlertDialog.Builder(getActivity()).setTitle(
                        R.string.remind_dialog_title).setMessage(
                        R.string.remind_webserver_type_changed).setNegativeButton(R.string.remind_dialog_ok, null).create();
            default:
                break;
        }

        return dialog;
    }

    @Override
    public boolean onLoaded(Component component) {
        // Returns true only when this method has filled the field itself; for HTTP it returns
        // false, as it does for every item other than Web Port.
        boolean isDealed = false;
        String item = component.getItemKey();
        if (WEB_PORT.equals(item)) {
            isDealed = true;
            webServerType = ConfigManager.getInstance().getIntConfig("MMI CONFIG MODULE", "",WEB_SERVER_TYPE);
            switch (webServerType) {
                case WEB_SERVER_TYPE_HTTPS:
                    default_https_port = ConfigManager.getInstance().getStringConfig("MMI CONFIG MODULE","", WEB_HTTPS_PORT);
                    // With HTTPS stored, the Web Port component shows the HTTPS port rather than
                    // the value under its own key.
                    port.setRawValue(default_https_port);
                    break;
                case WEB_SERVER_TYPE_HTTP:
                    isDealed = false;
                    break;
                default:
                    break;
            }
        }
        return isDealed;
    }

    @Override
    public boolean onSetted(Component component) {
        // When HTTPS is active, the field's text is saved under Https Web Port and true is
        // returned; every other case returns false, so only that one save is intercepted.
        boolean isDealed = true;
        String item = component.getItemKey();
        if (WEB_PORT.equals(item) && webServerType == WEB_SERVER_TYPE_HTTPS) {
            getComponentManager().setConfig("MMI CONFIG MODULE","",WEB_HTTPS_PORT, port.getStringValue());
        }else{
            isDealed = false;
        }
        return isDealed;
    }

    @Override
    public boolean onError(String module, String submodule, String item, int errorCode) {
        // Maps the failing item key to a port-specific message. Every error is reported with a
        // short toast, and true is returned for every item.
        String message = "";
        if (WEB_PORT.equals(item)) {
            message = getString(R.string.maintain_error_message_http_port).toString();
        } else if (WEB_HTTPS_PORT.equals(item)) {
            message = getString(R.string.maintain_error_message_https_port).toString();
        } else if (TELNET_PORT_ITEM.equals(item)) {
            message = getString(R.string.maintain_error_message_telnet_port).toString();
        }
        Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT).show();
        return true;
    }
}

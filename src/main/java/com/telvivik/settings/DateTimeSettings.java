/*
 * Settings screen for the date, time, time zone, their display formats and the automatic time
 * sources. onCreate loads the component layout and reads the saved date format, time format and
 * separator from ConfigManager. It then wires listeners so that picking a format, a separator or a
 * picker value redraws the manual date and time rows from the shared fields mYear through mMinute.
 * ComponentManager calls onLoaded and onSetted for each component, which fill rows from system
 * settings and store the manual date, time and zone in Net Config. save then applies the result:
 * with the NTP box unchecked it writes the held date and time to the system clock, and in every
 * case it sets the zone through AlarmManager.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.telvivik.config.Config;
import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Button;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.RadioGroup;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

import java.util.Calendar;

public class DateTimeSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener , DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
    private static final String TAG = "DateTimeSettings";

    /**
     * Ids handed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_DATEPICKER = 0;
    private static final int DIALOG_TIMEPICKER = 1;

    /**
     * Stored Date Format codes that formatData matches on; the Date Format radio maps options 0, 1
     * and 2 onto them in this order.
     */
    private static final String DATA_FORMAT_YEAR_MONTH_DAY = "0";
    private static final String DATA_FORMAT_DAY_MONTH_YEAR = "1";
    private static final String DATA_FORMAT_MONTH_DAY_YEAR = "2";

    private CheckBox mEnableNTPConfig;
    private RadioGroup mTimeFormatConfig;
    private RadioGroup mDateFormatConfig;
    private Button mTimeZoneConfig;
    private Button mDateConfig;
    private Button mTimeConfig;
    private Spinner mDataSeperator;
    private CheckBox mDhcpTimeConfig;

    /**
     * Zone id returned by the zone picker; it stays unset until a picker result arrives, and save
     * passes it to AlarmManager.
     */
    private String mTimeZoneId;

    /**
     * Date and time the user has chosen; initDateTime seeds them from the clock and the picker
     * callbacks replace them. The month is 0-based, as in Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHourOfDay;
    private int mMinute;
    private boolean mIs24Hour;
    private String mDataFormat;
    private Context mContext;

    /**
     * Separator that formatData puts between the date fields; setDataSeperator maps spinner
     * positions onto it.
     */
    private String mSeperatorMode = "/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so the fields hold the current clock before the row texts are built from
        // them; its 24-hour guess is overwritten further down by the saved Time Format.
        initDateTime();
        mContext = getActivity();
        
        // load overlay
        loadConfigResource(R.xml.date_time_settings);

        // register config save listener
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        
        mEnableNTPConfig = (CheckBox)getComponentManager().findComponentByItemKey("Enable NTP");
        mTimeFormatConfig = (RadioGroup)getComponentManager().findComponentByItemKey("Time Format");
        mDateFormatConfig = (RadioGroup)getComponentManager().findComponentByItemKey("Date Format");
        mTimeZoneConfig = (Button)getComponentManager().findComponentByItemKey("Time Zone");
        mDateConfig = (Button)getComponentManager().findComponentByItemKey("Manually Set Date");
        mTimeConfig = (Button)getComponentManager().findComponentByItemKey("Manually Set Time");
        mDataSeperator = (Spinner)getComponentManager().findComponentByItemKey("Date Seperator");
        
        // The saved format code and separator position decide how the manual date row is drawn at
        // start-up, so setDataSeperator must run before the first formatData call below.
        mDataFormat = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Net Config", "Date Format");
        String timeFormat= ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Net Config", "Time Format");
        int dataSeperatorValue = ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Net Config", "Date Seperator");
        setDataSeperator(dataSeperatorValue);
       
        // Only the exact value "12" selects 12-hour display; any other value, including a missing
        // one, means 24-hour.
        mIs24Hour = "12".equals(timeFormat) ? false : true;

        final Calendar now = Calendar.getInstance();

        // Changing the separator redraws the date row at once with the held date and format.
        mDataSeperator.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setDataFormatBySeperator(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        mTimeFormatConfig.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
 			@Override
 			public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
 				// option 0 is the 12-hour format
 				if(checkedId == 0){
 					mIs24Hour = false;
 				}
 				else{
 					mIs24Hour = true;
 				}
 				// Redraws the held time in the new mode, e.g. hour 14, minute 5 becomes 2:05 PM
 				// when option 0 is picked.
 				mTimeConfig.setRawValue(formatTime(mHourOfDay,mMinute,mIs24Hour));
 			}
 		});
        
        mDateFormatConfig.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
				// Any id other than 0 or 1 falls through to month-day-year.
				if(checkedId == 0){
					mDataFormat = DATA_FORMAT_YEAR_MONTH_DAY;
				}else if(checkedId == 1){
					mDataFormat = DATA_FORMAT_DAY_MONTH_YEAR;
				}
				else{
					mDataFormat = DATA_FORMAT_MONTH_DAY_YEAR;
				}
				mDateConfig.setRawValue(formatData(mYear,mMonth,mDay,mDataFormat));
			}
		});

        mTimeZoneConfig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZonePickerActivity.class);
				// The result comes back through onActivityResult, which stores the picked zone id.
				startActivityForResult(intent, 100);
			}
		});
        
        mDateConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATEPICKER);	
				// Opening either picker unchecks Enable NTP, so save will write the manual values
				// to the clock.
				mEnableNTPConfig.setValue(0);
			}
		});
        
        mTimeConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_TIMEPICKER);
                mEnableNTPConfig.setValue(0);
			}
		});
        
        
        // The first row texts come from the clock fields and the saved formats; the zone row
        // starts with the device's current zone id.
        mDateConfig.setRawValue(formatData(mYear,mMonth,mDay, mDataFormat));
        mTimeConfig.setRawValue(formatTime(mHourOfDay,mMinute, mIs24Hour));
        mTimeZoneConfig.setValue(now.getTimeZone().getID());



        mDhcpTimeConfig = (CheckBox)getComponentManager().findComponentByItemKey("DHCP Auto Time");
        mDhcpTimeConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // DHCP time hides the manual date and time rows and disables the zone button;
                // unchecking the box restores them.
                int visibility = isChecked ? View.GONE : View.VISIBLE;
                mTimeZoneConfig.setEnabled(!isChecked);
                mDateConfig.setVisibility(visibility);
                mTimeConfig.setVisibility(visibility);
            }
        });
    }
    

    /**
     * Positions 0 to 3 map to slash, dash, dot and space; any other position keeps the previous
     * separator.
     */
    public void setDataSeperator(int position){
        switch(position){
		case 0:
        	mSeperatorMode = "/";
        	break;
		case 1:
			mSeperatorMode = "-";
			break;
		case 2:
			mSeperatorMode = ".";
			break;
		case 3:
			mSeperatorMode = " ";
			break;
		default:
			break;
        	
        }
    }
    
    
    /**
     * Snapshots the current clock into the shared fields; Calendar.MONTH is 0-based, so January is
     * 0.
     */
    public void initDateTime(){
    	Calendar c = Calendar.getInstance();
        // init the time picker
    	mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mIs24Hour = DateFormat.is24HourFormat(getActivity());
    }
    
    /**
     * Called by the separator spinner: it updates the separator first, then redraws the date row.
     */
    public void setDataFormatBySeperator(int position){
    	setDataSeperator(position);
    	mDateConfig.setRawValue(formatData(mYear,mMonth,mDay, mDataFormat));
    }
    
    /**
     * Shifts the month up from 0-based and pads month and day to two digits. Example: month 2, day
     * 7, type "1" and separator "-" give 07-03-Y, where Y is the year unpadded. An unknown type
     * code gives an empty string.
     */
    public  String formatData(int year, int month, int day, String type) {
    	String data="";
    	String monthValue ="";
    	String dayValue = "";
    	month  = month + 1;
    	
        if(month < 10){
        	monthValue = "0"+month;
        }else{
        	monthValue = ""+month;
        }
        
        if(day < 10){
        	dayValue = "0"+day;
        }else{
        	dayValue = ""+day;
        }
        
        if(DATA_FORMAT_YEAR_MONTH_DAY.equals(type)){
        	data = year+mSeperatorMode + monthValue + mSeperatorMode + dayValue;
        }else if(DATA_FORMAT_DAY_MONTH_YEAR.equals(type)){
        	data =  dayValue + mSeperatorMode + monthValue + mSeperatorMode + year;
        }else if(DATA_FORMAT_MONTH_DAY_YEAR.equals(type)){
        	data = monthValue + mSeperatorMode + dayValue + mSeperatorMode + year;
        }
        
    	return data;
    }
    
    /**
     * Reads no fields. Minutes are zero-padded, hours are not. In 12-hour mode hour 0 shows as 12
     * AM, hour 12 as 12 PM, and hours 13 to 23 lose 12: hour 15, minute 30 gives 3:30 PM. In
     * 24-hour mode hour 9, minute 5 gives 9:05.
     */
    public static String formatTime(int hour, int minute, boolean is24Hour){
    	String minuteValue ="";
    	String time = "";
    	if(minute < 10){
    		minuteValue = "0"+minute;
    	}else{
    		minuteValue = ""+minute;
    	}
    	if(is24Hour){
    		time = hour+":"+minuteValue;
    	}else{
    		int hourValue = hour > 12? (hour - 12):(hour == 0 ? 12 : hour);
    		time = hourValue +":"+minuteValue+(hour >= 12 ? " PM" : " AM");
    	}
    	return time;
    }

   
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result replaces the zone; the timeZoneId extra is shown on the row and kept
        // for save.
        if (Activity.RESULT_OK == resultCode) {
        	mTimeZoneId = data.getExtras().getString("timeZoneId");
        	mTimeZoneConfig.setValue(mTimeZoneId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onLoaded(Component component) {
        // Returns true for the manual date, time and zone rows, Date Format and Enable NTP; Time
        // Format, DHCP Auto Time and every other key return false.
        boolean isSetted = true;
        
        if("Manually Set Date".equals(component.getItemKey())
        	|| "Manually Set Time".equals(component.getItemKey())
        	|| "Time Zone".equals(component.getItemKey())){
        	isSetted = true;
        }
        else if("Time Format".equals(component.getItemKey())){
        	isSetted = false;
        }
        else if("Date Format".equals(component.getItemKey())){
        	// The Date Format row follows the system DATE_FORMAT setting, which Config.NetConfig
        	// maps to an option index.
        	int dateFormat = Config.NetConfig.getDateFormatValue(getDateFormat());
        	component.setValue(dateFormat);
        }else if("Enable NTP".equals(component.getItemKey())){
        	// Enable NTP mirrors the global AUTO_TIME setting; getAutoState treats a missing
        	// setting as on.
        	int state = getAutoState(Settings.Global.AUTO_TIME);
        	component.setValue( state == 1 ? 1 : 0);
        }else if("DHCP Auto Time".equals(component.getItemKey())){
                // Applies the same hide-and-disable rule as the DHCP checkbox listener, but from
                // the stored value, so the rows are right before any click.
                boolean isDhcpAutoTimeOn = (1 == ConfigManager.getInstance()
                        .getIntConfig("EUI CONFIG MODULE",
                                "Net Config", "DHCP Auto Time"));
                int visibility = isDhcpAutoTimeOn ? View.GONE : View.VISIBLE;
                mTimeZoneConfig.setEnabled(!isDhcpAutoTimeOn);
                mDateConfig.setVisibility(visibility);
                mTimeConfig.setVisibility(visibility);
                isSetted = false;
            }
        else{
        	isSetted = false;
        }
        
        return isSetted;
    }
    
    /**
     * Returns 1 when the setting does not exist, so an unset AUTO_TIME counts as automatic.
     */
    private int getAutoState(String name) {
        try {
            return Settings.Global.getInt(getActivity().getContentResolver(), name);
        } catch (Settings.SettingNotFoundException snfe) {
            return 1;
        }
    }

    @Override
    public void save() {
        super.save();
        int isEnableNTP = mEnableNTPConfig.getIntValue();
        // The date goes in before the time. setTime reads the clock again and keeps its date, so
        // the new date from setDate survives; setDate in turn keeps the current time of day.
        if(isEnableNTP ==0){
        	setDate(mContext, mYear, mMonth, mDay);
            setTime(mContext, mHourOfDay, mMinute);
        }
        
        // The zone is applied whether NTP is on or off.
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        am.setTimeZone(mTimeZoneId);
       
    }

    @Override
    public boolean onSetted(Component component) {
        // Stores the three manual rows in Net Config and returns true for them; every other row
        // returns false.
        boolean isSetted = true;
        if("Manually Set Date".equals(component.getItemKey())){
        	// The date is stored in the same format and separator the row shows.
        	String date = formatData(mYear,mMonth,mDay,mDataFormat);
        	ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Net Config", "Manually Set Date", date);
        }
        else if("Manually Set Time".equals(component.getItemKey())){
        	// Stored unpadded as hour:minute, e.g. hour 9 and minute 5 give 9:5, unlike the padded
        	// row text.
        	String time = mHourOfDay+":"+mMinute;
        	ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Net Config", "Manually Set Time", time);
        }else if("Time Zone".equals(component.getItemKey())){
        	// The zone the row shows: the one picked, or the system's when none was picked.
        	ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Net Config", "Time Zone", component.getStringValue());
        }else{
            isSetted = false;
        }
        
        return isSetted;
    }
    
    private boolean is24Hour() {
        return DateFormat.is24HourFormat(getActivity());
    }
    
    /**
     * System DATE_FORMAT string, used to choose the Date Format option on load.
     */
    private String getDateFormat() {
        return Settings.System.getString(getActivity().getContentResolver(),
                Settings.System.DATE_FORMAT);
    }
    
    /**
     * Both pickers open at the current clock rather than the held fields, and the time picker
     * follows the current 12/24-hour choice. Unknown ids return null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case DIALOG_DATEPICKER: {
                final Calendar calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));               
                break;
            }
            case DIALOG_TIMEPICKER: {
                final Calendar calendar = Calendar.getInstance();
                dialog = new TimePickerDialog(getActivity(), this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        mIs24Hour);
                break;
            }
            default:
                break;
        }
        return dialog;
    }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Ignored once the fragment is detached; otherwise the picked date replaces the held one
		// and both rows are redrawn.
		final Activity activity = getActivity();
        if (activity != null) {
            mYear = year;
            mMonth = month;
            mDay = day;
            updateTimeAndDateDisplay(activity);
        }
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Same as onDateSet, but for the hour and minute.
		final Activity activity = getActivity();
        if (activity != null) {
        	mHourOfDay = hourOfDay;
        	mMinute = minute;
            updateTimeAndDateDisplay(activity);
        }
	}
  
    /**
     * Redraws both rows through setValue with the system's locale time and short-date formats, not
     * with formatData and the chosen separator.
     */
    private void updateTimeAndDateDisplay(Context context) {
        java.text.DateFormat shortDateFormat = DateFormat.getDateFormat(context);
        final Calendar now = Calendar.getInstance();
        // Calendar.set leaves the seconds at their current value; only minute precision is shown.
        now.set(mYear,mMonth,mDay,mHourOfDay,mMinute);
        mTimeConfig.setValue(DateFormat.getTimeFormat(getActivity()).format(now.getTime()));
        mDateConfig.setValue(shortDateFormat.format(now.getTime()));
    }
    
    /**
     * Set the system date.
     */
    private void setDate(Context context, int year, int month, int day) {
        // Only year, month and day change; the time of day is taken from the clock as it is now.
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        long when = c.getTimeInMillis();
        
        // The clock is set only when the time in seconds is below Integer.MAX_VALUE; larger times
        // are dropped without notice.
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }
    /**
     * Set the system time.
     */
    private void setTime(Context context, int hourOfDay, int minute) {
        // Seconds and milliseconds are zeroed so the clock lands on the start of the chosen
        // minute; the date is the current one.
        Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long when = c.getTimeInMillis();
        
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }
}

/*
 * Lists, adds, edits and deletes action plan entries kept in Config.ActionPlanConfig, where entry
 * n is stored under keys such as "Action%d Digit Map" formatted with n. getActionPlanData rebuilds
 * mData from the store, and the adapter, the click listeners and the dialogs all read that list by
 * position. Saving or deleting writes straight to the store and never touches mData. The list is
 * rebuilt only when onUpdated sees the action plan module change, which is why this fragment
 * registers as a ConfigManager callback in onCreate and unregisters in onDestroy.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.config.Config;
import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.settings.screen.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionPlanSettings extends Fragment implements ConfigManager.ModuleCallback
{
	private static final boolean DEBUG = true;
	private static final String TAG = "ActionPlanSettings";

	/**
	 * Caps both the add button and loading; getActionPlanData stops after index 200.
	 */
	private static final int ACTION_PLAN_MAX_COUNT = 200;

	private List<ActionPlanItem> mData = new ArrayList<ActionPlanItem>();
	private ActionPlanAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SettingsActivity activity = (SettingsActivity) getActivity();

		activity.setActionButton1(R.string.action_plan_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mData.size() counts only the valid entries that were loaded, so this compares
				// against what is shown, not against the raw store count.
				if (mData.size() >= ACTION_PLAN_MAX_COUNT)
				{
					Toast.makeText(getActivity(), getString(R.string.action_plan_count_limit, ACTION_PLAN_MAX_COUNT), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// null means a new item, which the dialog creates with index 0.
					showEditActionPlanDialog(null);
				}
			}
		});

		ConfigManager.getInstance().addModuleCallback(this);

		mAdapter = new ActionPlanAdapter();

		// Loads before onViewCreated attaches mAdapter, so the first layout already sees the data.
		getActionPlanData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ConfigManager.getInstance().removeModuleCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.action_plan_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes mData, not the store; item.index is the store entry.
				ActionPlanItem item = mData.get(position);
				showEditActionPlanDialog(item);
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				ActionPlanItem item = mData.get(position);
				showLongClickDialog(item);
				return true;
			}
		});
	}

	@Override
	public void onUpdated(String module, String submodule)
	{
		// Both names must match exactly, and updates for other modules are ignored. Reloading and
		// then notifying keeps the adapter's count in step with mData.
		if ("EUI CONFIG MODULE".equals(module) && "Action Plan".equals(submodule))
		{
			getActionPlanData();
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ActionPlanAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Returns the store index, so ids stay tied to store entries even when positions shift
			// because invalid entries were skipped.
			ActionPlanItem item = (ActionPlanItem) getItem(position);
			return item.index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the view's tag at inflation, so
			// findViewById runs only once per row view.
			if (convertView != null)
			{
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				view = getActivity().getLayoutInflater().inflate(R.layout.action_plan_list_item_layout, parent, false);

				holder = new ViewHolder();
				holder.directionView = (TextView) view.findViewById(R.id.action_plan_direction);
				holder.lineView = (TextView) view.findViewById(R.id.action_plan_line);
				holder.numberView = (TextView) view.findViewById(R.id.action_plan_number);
				holder.typeView = (TextView) view.findViewById(R.id.action_plan_type);
				holder.actionUrlView = (TextView) view.findViewById(R.id.action_plan_action_url);

				view.setTag(holder);
			}

			ActionPlanItem item = (ActionPlanItem) getItem(position);
			// The stored ints are spinner positions; getSpinnerEntry turns them back into labels,
			// giving "" for values past the array.
			holder.directionView.setText(getSpinnerEntry(R.array.action_plan_direction_list_entries, item.direction));
			holder.lineView.setText(getSpinnerEntry(R.array.action_plan_line_entires, item.line));
			holder.numberView.setText(item.number);
			holder.typeView.setText(getSpinnerEntry(R.array.action_plan_type_entires, item.type));
			holder.actionUrlView.setText(item.actionUrl);

			return view;
		}
	}

	private class ViewHolder
	{
		TextView directionView;
		TextView lineView;
		TextView numberView;
		TextView typeView;
		TextView actionUrlView;
	}

	private void showLongClickDialog(final ActionPlanItem item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(R.array.action_plan_long_click_item, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Relies on the order of the long-click array: entry 0 edits, and any other entry
				// deletes.
				if (which == 0)
				{
					showEditActionPlanDialog(item);
				}
				else
				{
					showDeleteConfirmDialog(item);
				}
			}
		});

		builder.show();
	}

	private void showDeleteConfirmDialog(final ActionPlanItem item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.settings_title_action_plan);
		builder.setMessage(R.string.action_plan_confirm_delete);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteActionPlan(item);
			}
		});

		builder.show();
	}

	private void showEditActionPlanDialog(final ActionPlanItem editItem)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.action_plan_edit_layout, null);
		final TextView numberView = (TextView) v.findViewById(R.id.action_plan_edit_number);
		final TextView urlView = (TextView) v.findViewById(R.id.action_plan_edit_action_url);
		final Spinner directionView = (Spinner) v.findViewById(R.id.action_plan_edit_direction);
		final Spinner lineView = (Spinner) v.findViewById(R.id.action_plan_edit_line);
		final Spinner typeView = (Spinner) v.findViewById(R.id.action_plan_edit_type);

		// Entry 0 keeps its resource label, and entries from 1 up take the SIP show name of that
		// line when one exists, matching how getSpinnerEntry labels rows.
		CharSequence lineArray[] = getResources().getStringArray(R.array.action_plan_line_entires);
		for (int i = 1; i < lineArray.length; i++)
		{
			String displayName = SipManager.getInstance().getSipShowName(i);
			if (!TextUtils.isEmpty(displayName))
			{
				lineArray[i] = displayName;
			}
		}

		ArrayAdapter<CharSequence> externlineAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item,
				lineArray);
		lineView.setAdapter(externlineAdapter);

		final ActionPlanItem item;
		if (editItem != null)
		{
			item = editItem;

			numberView.setText(item.number);
			urlView.setText(item.actionUrl);
			// setSelection takes positions, so the stored values are used directly as indexes into
			// each spinner's entries.
			lineView.setSelection(item.line);
			directionView.setSelection(item.direction);
			typeView.setSelection(item.type);

			// The number is locked when an existing entry is edited, so only a new item can set
			// it.
			numberView.setEnabled(false);
		}
		else
		{
			item = new ActionPlanItem();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		builder.setTitle(R.string.settings_title_action_plan);
		builder.setPositiveButton(R.string.action_plan_save, null);
		builder.setNegativeButton(R.string.action_plan_cancel, null);
		final AlertDialog dialog = builder.show();
		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Own click listener so the dialog stays open on invalid input
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String number = numberView.getText().toString();
				String actionUrl = urlView.getText().toString();
				// For the line spinner, whose ArrayAdapter reports an item's position as its id,
				// this is the selected position, the same value that setSelection and
				// getSpinnerEntry use.
				int line = (int) lineView.getSelectedItemId();
				int type = (int) typeView.getSelectedItemId();
				int direction = (int) directionView.getSelectedItemId();

				// The values go to a copy, so the listed entry keeps its saved values until the
				// list reloads from the store.
				ActionPlanItem edited = new ActionPlanItem();
				// Index 0 for a new item is carried over so that saveActionPlan appends it.
				edited.index = item.index;
				edited.number = number;
				edited.actionUrl = actionUrl;
				edited.direction = direction;
				edited.line = line;
				edited.type = type;

				if (!isValidActionPlanItem(edited))
				{
					Toast.makeText(getActivity(), R.string.action_plan_edit_error, Toast.LENGTH_SHORT).show();
				}
				else
				{
					saveActionPlan(edited);
					dialog.dismiss();
				}
			}

		});
	}

	/**
	 * Entries that fail validation are skipped, but their index is still used up, so positions and
	 * indexes can differ. With 3 stored entries where entry 2 has an empty URL, mData holds
	 * indexes 1 and 3 at positions 0 and 1.
	 */
	private void getActionPlanData()
	{
		mData.clear();
		int number = Config.ActionPlanConfig.getEntryNumber();

		if (DEBUG)
		{
			Log.i(TAG, "getActionPlanData number=" + number);
		}

		for (int i = 0; i < number; i++)
		{
			int index = i + 1;

			ActionPlanItem item = new ActionPlanItem();
			item.index = index;
			item.number = Config.ActionPlanConfig.getStringConfig("Action%d Digit Map", index);
			item.line = Config.ActionPlanConfig.getIntConfig("Action%d Line", index);
			item.direction = Config.ActionPlanConfig.getIntConfig("Action%d Direction", index);
			item.type = Config.ActionPlanConfig.getIntConfig("Action%d Type", index);
			item.actionUrl = Config.ActionPlanConfig.getStringConfig("Action%d URL", index);

			if (isValidActionPlanItem(item))
			{
				mData.add(item);
			}
			else
			{
				Log.w(TAG, "Invalid ActionPlan Item index=" + index);
			}

			// The check runs after index 200 has been handled, so that entry is still added before
			// the loop stops and the toast appears.
			if (index >= ACTION_PLAN_MAX_COUNT)
			{
				Toast.makeText(getActivity(), getString(R.string.action_plan_count_limit, ACTION_PLAN_MAX_COUNT), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private void deleteActionPlan(ActionPlanItem item)
	{
		// Index 0 means the item was never stored, so nothing is deleted.
		if (item.index != 0)
		{
			if (DEBUG)
			{
				Log.i(TAG, "deleteActionPlan index=" + item.index);
			}

			Config.ActionPlanConfig.deleteItem(item.index);
		}
	}

	private void saveActionPlan(ActionPlanItem item)
	{
		int count = Config.ActionPlanConfig.getEntryNumber();
		// An index above the stored count cannot be an existing entry; it is dropped with only a
		// debug log, and the caller still dismisses the dialog.
		if (item.index > count)
		{
			if (DEBUG)
			{
				Log.i(TAG, "Invalid index " + item.index);
			}
		}
		else
		{
			// Index 0 marks a new item, appended after the existing entries
			if (item.index == 0)
			{
				// With 4 stored entries, for example, the new item becomes index 5.
				item.index = count + 1;

				if (DEBUG)
				{
					Log.i(TAG, "Add ActionPlan Item index=" + item.index);
				}
			}
			else
			{
				if (DEBUG)
				{
					Log.i(TAG, "Update ActionPlan Item index=" + item.index);
				}
			}

			// All five keys for the index are written before a single saveConfig call stores them.
			Config.ActionPlanConfig.setConfig("Action%d Digit Map", item.index, item.number);
			Config.ActionPlanConfig.setConfig("Action%d Line", item.index, item.line);
			Config.ActionPlanConfig.setConfig("Action%d Direction", item.index, item.direction);
			Config.ActionPlanConfig.setConfig("Action%d Type", item.index, item.type);
			Config.ActionPlanConfig.setConfig("Action%d URL", item.index, item.actionUrl);

			ConfigManager.getInstance().saveConfig(true);
		}
	}

	/**
	 * An out-of-range value gives "". Value 0 always uses the array entry. For the line array,
	 * positive values first try the SIP show name of that line.
	 */
	private String getSpinnerEntry(int entriesRes, int value)
	{
		Resources res = getActivity().getResources();
		String[] entires = res.getStringArray(entriesRes);
		String entry;
		if (value >= 0 && value < entires.length)
		{
			if (value > 0 && entriesRes == R.array.action_plan_line_entires)
			{
				entry = SipManager.getInstance().getSipShowName(value);
				if (!TextUtils.isEmpty(entry))
				{
					return entry;
				}
			}

			entry = entires[value];
		}
		else
		{
			entry = "";
		}

		return entry;
	}

	private class ActionPlanItem
	{
		int index;
		int direction;
		int line;
		int type;
		String number;
		String actionUrl;
	}

	private boolean isValidActionPlanItem(ActionPlanItem item)
	{
		// Only the number and the URL are checked; the int fields are accepted as they are, so an
		// out-of-range line or type still loads and shows as an empty label.
		boolean invalid = TextUtils.isEmpty(item.number) || TextUtils.isEmpty(item.actionUrl);
		return !invalid;
	}
}

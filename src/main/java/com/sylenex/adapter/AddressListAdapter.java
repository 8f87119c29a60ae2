/*
 * Adapter that renders the caller's list of Address objects, one row each with a default toggle,
 * an edit link and a delete link. Edit opens AddAddressActivity with the address fields as extras.
 * Toggle and delete post to the server through one lazily created AsyncHttpClient. On a successful
 * reply they change the same list in place and call notifyDataSetChanged, so the caller's list
 * reflects the change.
 */
package com.sylenex.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.AddAddressActivity;
import com.sylenex.R;
import com.sylenex.bean.Address;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {
	private String tag = "AddressListAdapter";

	/**
	 * Used for inflating rows, starting activities, building the dialog, showing toasts and
	 * looking up the uid.
	 */
	public Context context;

	/**
	 * Holds the most recently opened delete confirmation so its buttons can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Reassigned in every getView call and only meaningful inside that call.
	 */
	ViewHolder holder = null;
	/**
	 * Same list instance the caller passed in; removals and default flags set here are visible to
	 * the caller.
	 */
	private ArrayList<Address> addresses;
	private AsyncHttpClient client;

	public AddressListAdapter(Context _context, ArrayList<Address> _addresses) {
		context = _context;
		addresses = _addresses;
	}

	@Override
	public int getCount() {

		// Follows the list size, so after a removal and notifyDataSetChanged the row disappears.
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the row listeners can capture it; listeners are set again on every call, so a
		// recycled row always acts on the address now at this position.
		final Address address = addresses.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_item, null);
			holder.checkbox = (ImageButton) convertView
					.findViewById(R.id.checkbox);
			holder.name_tel = (TextView) convertView
					.findViewById(R.id.name_tel);
			holder.detail_address = (TextView) convertView
					.findViewById(R.id.detail_address);
			holder.mod_ll = (LinearLayout) convertView
					.findViewById(R.id.mod_ll);
			holder.del_ll = (LinearLayout) convertView
					.findViewById(R.id.del_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (address.isIsdefault()) {
			holder.checkbox.setImageResource(R.drawable.shouhuo_on);
		} else {
			holder.checkbox.setImageResource(R.drawable.shouhuo_un);
		}
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the current default sends 0 to clear it; tapping any other row sends 1
				// to make it the default.
				if (address.isIsdefault()) {
					setDefault(address.getId(), 0);
				} else {
					setDefault(address.getId(), 1);
				}
			}
		});
		holder.name_tel.setText(address.getName() + "  " + address.getTel());
		holder.detail_address.setText(address.getCitystr()
				+ address.getAddress());
		holder.mod_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				intent.putExtra("addressId", address.getId());
				intent.putExtra("name", address.getName());
				intent.putExtra("tel", address.getTel());
				intent.putExtra("citynum", address.getCitynum());
				intent.putExtra("citystr", address.getCitystr());
				intent.putExtra("address", address.getAddress());
				context.startActivity(intent);
			}
		});
		holder.del_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The layout is set on the window after show, and the title and both buttons are
				// then looked up inside that dialog_prompt layout.
				dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.dialog_prompt);
				TextView tv_title = (TextView) dialog.getWindow()
						.findViewById(R.id.tv_title);
				tv_title.setText("确定删除此收货地址?");
				dialog.getWindow().findViewById(R.id.tv_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.getWindow().findViewById(R.id.tv_sure)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete request is sent only from the confirm button; cancel
								// just closes the dialog.
								delAddress(address.getId());
								dialog.dismiss();
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * Asks the server to set or clear the default flag of one address and, on Code 100, mirrors
	 * the change in the local list.
	 */
	private void setDefault(final int id, final int isdefault) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", Util.getUid(context));
		params.put("isdefault", isdefault);
		params.put("device_type", "Android");
		params.put("versions",  Util.getVersionCode());
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post("http://w.appserver.example/port.php/MemberCenter/setUserRecieverAddressIsDefault.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject object = new JSONObject(responseString);
							if (Integer.parseInt(object.getString("Code")) == 100) {
								// Setting keeps one default locally: with ids 3, 5 and 7 and id 5
								// sent with 1, only 5 ends up true. Clearing changes only the
								// matching id.
								if (isdefault == 1) {
									for (int i = 0; i < addresses.size(); i++) {
										Address address = addresses.get(i);
										if (address.getId() == id) {
											address.setIsdefault(true);
										} else {
											address.setIsdefault(false);
										}
									}
								} else {
									for (int i = 0; i < addresses.size(); i++) {
										Address address = addresses.get(i);
										if (address.getId() == id) {
											address.setIsdefault(false);
										}
									}
								}
								Toast.makeText(context, "修改成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "修改失败",
										Toast.LENGTH_SHORT).show();
							}
							// Redraws on both result codes; a parse failure skips the redraw and
							// shows no toast.
							notifyDataSetChanged();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * Asks the server to delete one address and, on Code 100, removes it from the shared list.
	 */
	private void delAddress(final int id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", Util.getUid(context));
		params.put("device_type", "Android");
		params.put("versions",  Util.getVersionCode());
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post("http://w.appserver.example/port.php/MemberCenter/setUserRecieverAddressDelete.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject object = new JSONObject(responseString);
							if (Integer.parseInt(object.getString("Code")) == 100) {
								// Removes only the first entry with a matching id and then stops;
								// if none matches, the list stays unchanged.
								for (int i = 0; i < addresses.size(); i++) {
									Address address = addresses.get(i);
									if (address.getId() == id) {
										addresses.remove(i);
										break;
									}
								}
								Toast.makeText(context, "删除成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
							notifyDataSetChanged();
						} catch (NumberFormatException e) {
							e.printStackTrace();
							// Parse failures show the same failure toast as a non-100 code or a
							// network failure.
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Cached row views, stored in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageButton checkbox;
		TextView name_tel;
		TextView detail_address;
		LinearLayout mod_ll, del_ll;
	}

}

/*
 * Binds a list of call-record maps to swipeable rows: each row shows a name avatar, a name, a
 * phone (as text or as an image), and a relative time. getView inflates or reuses a row and
 * rebinds its listeners. A click opens PhoneRecordDetail, a long press deletes after confirming,
 * the delete button deletes at once, and a touch-up snaps the row's horizontal scroll open or
 * closed. The field horizontalScrollViewHelper remembers the row last snapped open so that the
 * next click or touch-up closes it. Every delete calls Util.deleteRecord, then removes the entry
 * from data, refreshes the list, and updates the cache through Util.handleCache.
 */
package com.telverio.weagent.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.PhoneRecordDetail;
import com.telverio.weagent.ui.smartimage.SmartImageView;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private int screenWidth;
	private Context context;
	/**
	 * Row last snapped open; null until the first swipe past half the delete width, and closed
	 * again before any click or touch-up is handled.
	 */
	private HorizontalScrollView horizontalScrollViewHelper;
	/**
	 * Each map is read as Strings under "name", "phone", "create_time" and "id"; deletes remove
	 * entries from this same list object that the caller passed in.
	 */
	private List<Map<String, Object>> data;
	/**
	 * diploma goes to Util.deleteRecord; type, converted by Util.handleType, and cacheUser go to
	 * Util.handleCache after every delete.
	 */
	private String diploma = "";
	private String type = "";
	private String cacheUser = "";

	public MyAdapter(Context context, List<Map<String, Object>> data,
			int screenWidth, String diploma, String type, String cacheUser) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.screenWidth = screenWidth;
		this.context = context;
		this.diploma = diploma;
		this.type = type;
		this.cacheUser = cacheUser;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up views only for a new row; reused rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_dial_record,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.showphone = (SmartImageView) convertView
					.findViewById(R.id.showphone);
			holder.phone = (TextView) convertView.findViewById(R.id.textView2);
			holder.dialTime = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.record_image);
			holder.horizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.guest_record_item);
			holder.delete = (Button) convertView
					.findViewById(R.id.deleteItemRecord);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.record_linearlayout);
			ViewGroup.LayoutParams lp = holder.linearLayout.getLayoutParams();
			// Makes the content one screen wide, so the delete button is reached by scrolling
			// right by its width, as the touch handler does.
			lp.width = screenWidth;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind because they capture this row's position.
		holder.linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (horizontalScrollViewHelper != null) {
					horizontalScrollViewHelper.smoothScrollTo(0, 0);
				}
				// A row whose name is the expired-data marker only shows a toast asking the user
				// to delete it, and opens nothing.
				if (((String) data.get(position).get("name")).equals("数据过期")) {
					Toast.makeText(context, "数据已过期，请删除。", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(context,PhoneRecordDetail.class);
					String date=(String) data.get(position).get("create_time");
					intent.putExtra("name", (String) data.get(position).get("name"));
					intent.putExtra("phone", (String) data.get(position).get("phone"));
					// time_before carries the same formatted text that the row shows in dialTime.
					intent.putExtra("time_before", Util.parseTime(Util.calculateTime(date), date));
					context.startActivity(intent);
					
				}
			}
		});
		holder.linearLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press asks before deleting; returning true consumes the press.
				new AlertDialog.Builder(context)
						.setTitle("删除").setMessage("您确定要删除吗？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Order: delete the record by id, then drop the local
										// entry and refresh, then update the cache.
										Util.deleteRecord(
												(String) data.get(position).get("id"),
												diploma);
										data.remove(position);
										notifyDataSetChanged();
										Util.handleCache(
												Util.handleType(type),
												context, cacheUser);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
				return true;
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The swipe-revealed button deletes without a confirmation dialog.
				Util.deleteRecord((String) data.get(position).get("id"),
						diploma);
				data.remove(position);
				notifyDataSetChanged();
				Util.handleCache(Util.handleType(type), context, cacheUser);
			}
		});
		convertView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is consumed; other events return false, so the scroll view still
				// drags normally.
				boolean consumeTouchEvent = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (horizontalScrollViewHelper != null) {
						horizontalScrollViewHelper.smoothScrollTo(0, 0);
					}
					ViewHolder holder = (ViewHolder) v.getTag();
					final int scrollX = holder.horizontalScrollView.getScrollX();
					// Example with a 200px button: scrollX 99 closes the row, while scrollX 100
					// scrolls it open to 200.
					final int actionW = holder.delete.getWidth();
					// snap open when dragged past half the delete button, otherwise close
					if (scrollX < actionW / 2) {
						holder.horizontalScrollView.smoothScrollTo(0, 0);
					} else {
						holder.horizontalScrollView.smoothScrollTo(actionW, 0);
						// Remember this row so the next click or touch-up closes it.
						horizontalScrollViewHelper = holder.horizontalScrollView;
					}
					consumeTouchEvent = true;
					break;
				}
				return consumeTouchEvent;
			}
		});

		// A reused view may keep another row's open offset; reset it to closed without animation.
		if (holder.horizontalScrollView.getScrollX() != 0) {
			holder.horizontalScrollView.scrollTo(0, 0);
		}

		// The avatar is the first character of the name drawn in blue; Math.min makes an empty
		// name give "" rather than throw.
		holder.imageView.setImageBitmap(Util.createBitmap(
				((String) data.get(position).get("name"))
						.substring(0, Math.min(1, ((String) data.get(position).get("name")).length())), context.getResources().getColor(R.color.blue)));
		holder.name.setText((String) data.get(position).get("name"));
		String number = (String) data.get(position).get("phone");
		showPhone(number, holder);
		String date=(String) data.get(position).get("create_time");
		holder.dialTime.setText(Util.parseTime(Util.calculateTime(date), date));
		return convertView;
	}

	/**
	 * Caches the row's view lookups in the view's tag.
	 */
	private static class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public SmartImageView showphone;
		public TextView phone;
		public TextView dialTime;
		private HorizontalScrollView horizontalScrollView;
		public Button delete;
		public LinearLayout linearLayout;
	}

	/**
	 * 显示电话
	 *
	 * @param number
	 */
	protected final void showPhone(String number, ViewHolder viewHolder) {
		// checkNumber returns null for a null or empty number, which is shown as INVALIDPHONE.
		PhoneUtil.Phone phone = PhoneUtil.checkNumber(number);

		// Hide both views first so a reused row shows only the one chosen below.
		viewHolder.showphone.setVisibility(View.GONE);
		viewHolder.phone.setVisibility(View.GONE);
		switch (phone == null ? PhoneUtil.PhoneType.INVALIDPHONE : phone.getType()) {
		case URLPHONE:
			viewHolder.showphone.setVisibility(View.VISIBLE);
			viewHolder.showphone.setImageUrl(phone.getNumber());
			break;
		case CELLPHONE:
			viewHolder.phone.setVisibility(View.VISIBLE);
			viewHolder.phone.setText(phone.getNumber());
			break;
		case FIXEDPHONE:
			viewHolder.phone.setVisibility(View.VISIBLE);
			// Fixed numbers drop any extension after 转, along with its hyphens.
			viewHolder.phone.setText(phone.getSimpleNumber());
			break;
		case INVALIDPHONE:
		default:
			viewHolder.phone.setVisibility(View.VISIBLE);
			viewHolder.phone.setText(R.string.no_phone);
			break;
		}
	}
}

/*
 * Binds each row map of the client list to a swipeable item view whose horizontal scroll reveals a
 * delete button. The detail path passed in by the activity decides the row style. Wanted rows get
 * a letter avatar and no distance, while rental and second-hand rows get a distance from the
 * device position and a thumbnail from the first picture URL. getView stores the current row in
 * map and the distance in physicalDistance before the setValueFor helpers and setClickListener
 * read them, so that order must hold. The detail button opens RadarDetailActivity with the path,
 * title, id and a type code, and delete asks the server to drop the item and removes it from the
 * shared list.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.RadarDetailActivity;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.Util;

import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the row currently being bound. The setValueFor helpers read it, so they are only valid
	 * after getView assigns it.
	 */
	private Map<String, Object> map;
	private List<Map<String, Object>> list;
	private String titleStringDetail;
	private String requestDetailPath;
	private int screenWidth;
	private Context context;

	/**
	 * Recomputed only for rental and second-hand rows, and captured per row by setClickListener
	 * before the next getView overwrites it.
	 */
	private String physicalDistance = "";

	public CollectionAdapter(Context context, List<Map<String, Object>> list,
			int screenWidth, String requestDetailPath,
			String titleStringDetail) {
		super();
		Util.initImageLoader(context);
		this.list = list;
		this.titleStringDetail = titleStringDetail;
		this.requestDetailPath = requestDetailPath;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.screenWidth = screenWidth;
	}

	public class ViewHolder {
		TextView tv_name, tv_phone, tv_PublishTime, tv_Price, tv_Rent, tv_GuestScore, tv_Unit, tv_RentWay;
		TextView txt_Distance, trust_degree;
		RelativeLayout relativeLayout;
		LinearLayout lin_DistanceOfPoint;
		Button btn_ClickToDetail, delete;
		RatingBar highRatingBar, middleRatingBar, lowRatingBar;
		TextView money;
		HorizontalScrollView horizontalScrollView;
		ImageView imageView;
		ImageView img_contact_phone;
	}

	/**
	 * Remembers the scroll view of the row last slid open, so the next tap or detail click can
	 * slide it shut.
	 */
	private HorizontalScrollView horizontalScrollViewHelper = null;

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_my_client_title_new, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.phone);
			holder.tv_RentWay = (TextView) convertView.findViewById(R.id.list_tv_rent_way);
			holder.img_contact_phone = (ImageView) convertView.findViewById(R.id.img_contact_phone);
			holder.btn_ClickToDetail = (Button) convertView.findViewById(R.id.click_to_detail);
			holder.tv_PublishTime = (TextView) convertView.findViewById(R.id.list_tv_date);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bigLayout);
			holder.tv_Unit = (TextView) convertView.findViewById(R.id.list_tv_rental_unit);
			// Each row's main layout is forced to the full screen width.
			holder.relativeLayout.getLayoutParams().width = screenWidth;
			holder.delete = (Button) convertView.findViewById(R.id.deleteItem);
			holder.money = (TextView) convertView.findViewById(R.id.list_tv_rental);
			// money and tv_Rent point at the same view, and so do tv_GuestScore and trust_degree
			// below.
			holder.tv_Rent = (TextView) convertView.findViewById(R.id.list_tv_rental);
			holder.tv_GuestScore = (TextView) convertView.findViewById(R.id.GuestScore);
			holder.txt_Distance = (TextView) convertView.findViewById(R.id.list_tv_distance);
			holder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.list_post_title_item);
			holder.trust_degree = (TextView) convertView.findViewById(R.id.GuestScore);
			holder.lin_DistanceOfPoint = (LinearLayout) convertView.findViewById(R.id.distance_of_point);
			holder.imageView = (ImageView) convertView.findViewById(R.id.thumb);
			holder.highRatingBar = (RatingBar) convertView.findViewById(R.id.HighRatingbar);
			holder.lowRatingBar = (RatingBar) convertView.findViewById(R.id.LowRatingBar);
			holder.middleRatingBar = (RatingBar) convertView.findViewById(R.id.MiddleRatingBar);
			// The touch listener later gets the holder back from this tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = list.get(position);

		String trustPercent = (String) map.get("trust_degree");

		// Keeps characters 5 to 9 of the publish time, e.g. "MM-dd" from a "yyyy-MM-dd hh:mm"
		// value; a string shorter than ten characters throws.
		holder.tv_PublishTime.setText(((String) map.get("publish_time"))
				.substring(5, 10));
		holder.tv_name.setText((String) map.get("name"));
		Util.setPicturePhone((String) map.get("phone"), holder.img_contact_phone, holder.tv_phone);
		String[] locationMessage = Util.getLocatePoint();

		holder.trust_degree.setText(trustPercent + "%");

		if (requestDetailPath.equals("http://203.0.113.10/Home/Wanted")) {

			setValueForWanted(holder);
		} else {

			// The device point is passed as element 1 then element 0, matching the row's
			// longitude-then-latitude order.
			physicalDistance = Util.getDistance(locationMessage[1],
					locationMessage[0], (String) map.get("longitude"),
					(String) map.get("latitude"));

			holder.txt_Distance.setText(physicalDistance);

			if (requestDetailPath
					.equals("http://203.0.113.10/Home/SecondHouses")) {
				setValueForSecond(holder);
			} else {
				setValueForRent(holder);
			}
		}

		// A recycled view may still be slid open from another row, so it is reset to the closed
		// position.
		if (holder.horizontalScrollView.getScrollX() != 0) {
			holder.horizontalScrollView.scrollTo(0, 0);
		}

		Util.setStarNumColor(context, holder.highRatingBar,
				holder.middleRatingBar, holder.lowRatingBar,
				holder.tv_GuestScore, trustPercent);

		// 跳转到雷达详情页面
		setClickListener(holder.btn_ClickToDetail, position);

		// 触摸从而显示delete按钮
		setConvertViewTouchListener(convertView);

		// 删除按钮
		setDeleteListener(holder.delete, position);

		return convertView;
	}

	/**
	 * 设置数据为--求租数据
	 * 
	 * @param holder
	 *            ViewHolder
	 */
	private void setValueForWanted(ViewHolder holder) {
		// INVISIBLE rather than GONE keeps the space of the distance block in the layout.
		holder.lin_DistanceOfPoint.setVisibility(View.INVISIBLE);
		holder.tv_Rent.setText((String) map.get("rent"));
		holder.tv_RentWay.setVisibility(View.GONE);
		// The avatar is drawn from the first character of the name, so an empty name throws.
		holder.imageView.setImageBitmap(Util.createBitmap(
				((String) map.get("name")).substring(0, 1),
				context.getResources().getColor(R.color.blue)));
	}

	/**
	 * 设置数据为--出租数据 设置图片
	 * 
	 * @param holder
	 *            ViewHolder
	 */
	private void setValueForRent(ViewHolder holder) {
		holder.tv_Rent.setText((String) map.get("rent"));
		holder.tv_RentWay.setText((String) map.get("rent_type"));

		// pic_url2 holds semicolon-separated names; only the first is used to build the thumbnail
		// URL.
		String[] url_array = ((String) map.get("pic_url2")).split(";");

		String rightUrl = "http://cdn.example/xd/htw_houses_xd/" + url_array[0] + "!phoneCell";

		Util.ImageLoadHandler(holder.imageView, rightUrl);

	}

	/**
	 * 设置数据为--二手数据
	 * 
	 * @param holder
	 */
	private void setValueForSecond(ViewHolder holder) {
		holder.tv_RentWay.setVisibility(View.GONE);
		holder.tv_Unit.setText("万");
		holder.money.setText((String) map.get("price"));
		String imageUrl = (String) map.get("pic_url2");
		holder.tv_RentWay.setText((String) map.get("rent_type"));
		String[] url_array = imageUrl.split(";");
		String rightUrl = "http://cdn.example/xd/htw_secondhouses_xd/" + url_array[0] + "!phoneCell";
		Util.ImageLoadHandler(holder.imageView, rightUrl);
	}

	/**
	 * 注册跳转到雷达详情的监听器
	 * 
	 * @param btn_ClickToDetail
	 * @param position
	 */
	private void setClickListener(Button btn_ClickToDetail, final int position) {
		// 保存当前条目的距离
		final String itemDistance = physicalDistance;
		btn_ClickToDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any row left open is slid shut before the detail screen starts.
				if (horizontalScrollViewHelper != null) {
					horizontalScrollViewHelper.smoothScrollTo(0, 0);
				}
				Intent intent = new Intent();

				if (!requestDetailPath.equals("http://203.0.113.10/Home/Wanted")) {
					intent.putExtra("distanceOfTwoPoint", itemDistance);
				}
				intent.setClass(context, RadarDetailActivity.class);
				intent.putExtra("client_or_radar", "client");
				intent.putExtra("request_detail_path", requestDetailPath);
				intent.putExtra("title_string", titleStringDetail);
				// The detail id is read from the "wanted_id" key for all three list types, while
				// delete uses the "id" key.
				intent.putExtra("id", (String) list.get(position).get("wanted_id"));
				intent.putExtra("typeId", handleTypeId());

				context.startActivity(intent);
			}
		});
	}

	/**
	 * 设置滑动后出现的删除按钮的监听器
	 * 
	 * @param delete
	 * @param position
	 */
	private void setDeleteListener(Button delete, final int position) {
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position was captured when the row was bound. After removal,
				// notifyDataSetChanged rebinds the rows so later positions are refreshed.
				String id = (String) list.get(position).get("id");
				RequestServer.deleteCollectionItemInCollection(id, context);
				list.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 注册条目的触摸事件的监听器 当触摸到条目时显示一个删除按钮，并且如果滑动超过一定距离自动显示，否则自动隐藏
	 * 
	 * @param convertView
	 */
	private void setConvertViewTouchListener(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// 如果有上一个条目的 horizontalScrollView则滑动至0，0
					if (horizontalScrollViewHelper != null) {
						horizontalScrollViewHelper.smoothScrollTo(0, 0);
					}

					ViewHolder viewHolder = (ViewHolder) v.getTag();

					int scrolledX = viewHolder.horizontalScrollView
							.getScrollX();

					int actionW = viewHolder.delete.getWidth();

					// The row snaps by half the delete button width: with a 200 px button, a 120
					// px drag opens it to 200 and remembers it, while an 80 px drag closes it.
					if (scrolledX < actionW / 2) {
						viewHolder.horizontalScrollView.smoothScrollTo(0, 0);
					} else {
						viewHolder.horizontalScrollView.smoothScrollTo(actionW,
								0);
						horizontalScrollViewHelper = viewHolder.horizontalScrollView;
					}

					// Returning true consumes the release. Every other action returns false so the
					// scroll view still handles the drag.
					return true;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Maps the detail path to a type code: wanted is "1", rental "2", second-hand "3", and any
	 * other path gives an empty string.
	 */
	private String handleTypeId() {
		String typeId = "";
		if (requestDetailPath.equals("http://203.0.113.10/Home/Wanted")) {
			typeId = "1";
		} else if (requestDetailPath.equals("http://203.0.113.10/Home/RentResources")) {
			typeId = "2";
		} else if (requestDetailPath.equals("http://203.0.113.10/Home/SecondHouses")) {
			typeId = "3";
		}
		return typeId;
	}
}

/*
 * Binds maps describing listings to rows and picks how to fill the type-specific fields by
 * comparing MyApplication.getPath() with three fixed endpoints: wanted requests, rentals or
 * second-hand houses. getView stores the row being bound in the shared map field before calling
 * the setFor helpers, which read from that field rather than from position. The same field backs
 * getContactPhone and getDistance, and dialClickable is overwritten on each bind. All three
 * therefore report on the last row bound, not necessarily the one the user touched.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.Util;

import java.util.List;
import java.util.Map;

public class RadarWantedListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Null until the first getView call, so the getters below need at least one bound row.
	 */
	private Map<String, Object> map;
	/**
	 * Set from the result of setPicturePhone each time a row is bound, so it describes the last
	 * bound row only.
	 */
	public boolean dialClickable = true; // 拨打按钮是否可点击

	public static final String CONTACT_PHONE_URL_START = "http://images.example/phone_xd/";// 联系人电话图片服务器头
	public static final String RENT_URL_START = "http://images.example/xd/htw_houses_xd/";
	public static final String SECOND_URL_START = "http://images.example/xd/htw_secondhouses_xd/";
	/**
	 * Suffix appended after the file name when setImageView builds a thumbnail URL.
	 */
	public static final String URL_END = "!phoneCell";

	public RadarWantedListAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Called once per adapter, before any row binds and requests a thumbnail.
		Util.initImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_house_resource_title_new, null);

			holder.highRatingBar = (RatingBar) convertView.findViewById(R.id.HighRatingbar);
			holder.middleRatingBar = (RatingBar) convertView.findViewById(R.id.MiddleRatingBar);
			holder.img_Contact_Phone = (ImageView) convertView.findViewById(R.id.img_contact_phone);
			holder.lowRatingBar = (RatingBar) convertView.findViewById(R.id.LowRatingBar);
			holder.tv_DistanceUnit = (TextView) convertView.findViewById(R.id.list_tv_unit);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.name);
			holder.tv_RentType = (TextView) convertView.findViewById(R.id.list_tv_rent_way);
			holder.tv_Unit = (TextView) convertView.findViewById(R.id.list_tv_rental_unit);

			holder.tv_Phone = (TextView) convertView.findViewById(R.id.phone);
			holder.tv_PublishTime = (TextView) convertView.findViewById(R.id.list_tv_date);
			holder.tv_Rent = (TextView) convertView.findViewById(R.id.list_tv_rental);
			holder.tv_TrustDegree = (TextView) convertView.findViewById(R.id.trust_degree);
			holder.tv_Distance = (TextView) convertView.findViewById(R.id.list_tv_distance);
			holder.tv_Date = (TextView) convertView.findViewById(R.id.list_tv_date);
			holder.img_ImageView = (ImageView) convertView.findViewById(R.id.thumb);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = list.get(position);
		String path = MyApplication.getPath();

		String trustDegree = (String) map.get("trust_degree");
		// The "trust_degree" string drives all three rating bars and the trust text together.
		Util.setStarNumColor(context, holder.highRatingBar, holder.middleRatingBar, holder.lowRatingBar,
				holder.tv_TrustDegree, trustDegree);

		holder.tv_Name.setText((String) list.get(position).get("name"));
		dialClickable = Util.setPicturePhone((String) map.get("phone"), holder.img_Contact_Phone, holder.tv_Phone);
		
		// Keeps characters 5 to 9 of "publish_time"; for a value shaped "yyyy-MM-dd…" that is the
		// "MM-dd" part, and the string must be at least 10 characters long.
		holder.tv_Date.setText(((String) map.get("publish_time")).substring(5, 10));

		// If the path matches none of the three endpoints, only the common fields are set, and a
		// recycled row keeps its earlier type-specific values.
		if (path.equals("http://203.0.113.10/Home/Wanted")) {
			setForWanted(holder, position);
		} else if (path.equals("http://203.0.113.10/Home/RentResources")) {
			setForRent(holder, position);
		} else if (path.equals("http://203.0.113.10/Home/SecondHouses")) {
			setForSecond(holder, position);
		}

		return convertView;
	}

	/**
	 * 为求租设置adapter
	 * 
	 * @param holder
	 * @param position
	 */
	public void setForWanted(ViewHolder holder, int position) {
		String name = (String) map.get("name");
		holder.tv_DistanceUnit.setVisibility(View.GONE);
		holder.tv_RentType.setVisibility(View.GONE);
		holder.tv_Distance.setVisibility(View.GONE);
		
		holder.tv_Rent.setText((String) map.get("rent"));
		
		// The thumbnail is a generated bitmap of the name's first character on the blue colour, so
		// "name" must be non-empty.
		holder.img_ImageView.setImageBitmap(Util.createBitmap(name.substring(0, 1),context.getResources().getColor(R.color.blue)));
	}

	/**
	 * 为出租设置adapter
	 * 
	 * @param holder
	 * @param position
	 */
	public void setForRent(ViewHolder holder, int position) {
		holder.tv_Distance.setText((String) map.get("distanceOfTwoPoint"));
		holder.tv_Rent.setText((String) map.get("rent"));
		holder.tv_RentType.setText((String) map.get("rent_type"));
		setImageView(holder, RENT_URL_START);
	}

	/**
	 * 为二手房设置adapter
	 * 
	 * @param holder
	 * @param position
	 */
	public void setForSecond(ViewHolder holder, int position) {
		holder.tv_RentType.setVisibility(View.GONE);
		holder.tv_Distance.setText((String) map.get("distanceOfTwoPoint"));
		holder.tv_Rent.setText((String) map.get("price"));
		// Second-hand prices are shown with the unit 万.
		holder.tv_Unit.setText("万");
		setImageView(holder, SECOND_URL_START);
	}

	/**
	 * 设置imageview
	 * 
	 * @param holder
	 */
	private void setImageView(ViewHolder holder, String urlPath) {
		// Only the first ';'-separated entry of "pic_url2" is used: "a.jpg;b.jpg" with
		// RENT_URL_START gives RENT_URL_START + "a.jpg" + "!phoneCell", and a value without ';' is
		// used whole.
		String[] pic_url_array = ((String) map.get("pic_url2")).split(";");
		String imageUri = urlPath + pic_url_array[0] + URL_END;
		Util.ImageLoadHandler(holder.img_ImageView, imageUri);
	}

	public boolean getDialClickable() {
		return this.dialClickable;
	}

	public String getContactPhone() {
		return (String) map.get("phone");
	}
	
	public String getDistance(){
		return (String) map.get("distanceOfTwoPoint");
	}

	/**
	 * tv_PublishTime and tv_Date are looked up from the same id, so they refer to one view.
	 */
	public class ViewHolder {
		RatingBar highRatingBar, middleRatingBar, lowRatingBar;
		TextView tv_DistanceUnit, tv_RentType, tv_Name, tv_Unit, tv_PublishTime, tv_Rent, tv_TrustDegree, tv_Distance,
				tv_Date, tv_Phone, tv_ListTvRental;
		ImageView img_ImageView, img_Contact_Phone;
		RelativeLayout relativeLayout;
	}

}

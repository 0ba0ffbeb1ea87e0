/*
 * Binds News objects to list rows showing title, summary, read count and publish time. Two marker
 * views in each row are coloured from a fixed four-drawable palette chosen by position, and
 * tapping a row opens NewsContentActivity with the item's id.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.NewsContentActivity;
import com.telverio.weagent.domain.News;

import java.util.ArrayList;
import java.util.List;

/** 
* 资讯列表适配器
*/ 
public class NewsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor's list, which is kept by reference rather than copied.
	 */
	private List<News> newsList = new ArrayList<News>();
	//左侧颜色块颜色的数组
	private static final int COLOR_LIST[] = {R.drawable.btn_client_collection,R.drawable.btn_seek_rent,R.drawable.btn_my_creation, R.drawable.second_house}; 

	public NewsListAdapter(Context context,List<News> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		// Views are looked up once per inflated row and cached in the tag; recycled rows read them
		// back.
		if (convertView==null) {
			holder = new viewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_news_item, null);
			holder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.tv_news_summary = (TextView) convertView.findViewById(R.id.tv_news_summary);
			holder.tv_news_click_count = (TextView) convertView.findViewById(R.id.tv_news_click_count);
			holder.tv_news_publishtime = (TextView) convertView.findViewById(R.id.tv_news_publishtime);
			holder.view_left = convertView.findViewById(R.id.view_left);
			holder.view_subs = convertView.findViewById(R.id.view_subs);
			holder.linear_news_list = (LinearLayout) convertView.findViewById(R.id.linear_news_list);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.tv_news_title.setText(newsList.get(position).getTitle());
		holder.tv_news_summary.setText(newsList.get(position).getAbstracts());
		// The count is turned into text and suffixed with "阅读", so a count of 12 shows as "12阅读".
		holder.tv_news_click_count.setText(new StringBuilder(
				String.valueOf(newsList.get(position).getClick_count()))
				.append("阅读").toString());
		holder.tv_news_publishtime.setText(newsList.get(position)
				.getPublish_time());
		// The colour index cycles with position modulo the palette size of four: position 5 gives
		// 5 % 4 = 1, the btn_seek_rent drawable, and both marker views get that same drawable.
		int each_color = position%COLOR_LIST.length;
		holder.view_left.setBackgroundResource(COLOR_LIST[each_color]);
		holder.view_subs.setBackgroundResource(COLOR_LIST[each_color]);

		// The listener is replaced on each bind so that it uses the position of the row now shown,
		// not the one a recycled view held.
		holder.linear_news_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, NewsContentActivity.class);
				i.putExtra("id", newsList.get(position).getId());
				context.startActivity(i);
			}
		});

		return convertView;
	}

	static class viewHolder {
		public LinearLayout linear_news_list;
		public TextView tv_news_title;
		public TextView tv_news_summary;
		public TextView tv_news_click_count;
		public TextView tv_news_publishtime;
		public View view_left;
		public View view_subs;
		
	}
}

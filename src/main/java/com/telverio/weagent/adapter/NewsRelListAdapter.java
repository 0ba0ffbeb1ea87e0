/*
 * Reads titles straight from the list passed in, one row per entry, and uses each row's position
 * as its id.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.domain.News;

import java.util.List;

/**
 * 相关新闻列表适配器: 每行显示一条新闻的标题, 第i行即newsList的第i条.
 */
public class NewsRelListAdapter extends BaseAdapter {
	private Context context;
	private List<News> newsList;

	public NewsRelListAdapter(Context context, List<News> newsList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its text is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.news_rel_item, parent, false);
		}
		((TextView) convertView).setText(newsList.get(position).getTitle());
		return convertView;
	}
}

/*
 * Adapter that binds a list of NewsCenter.NewsInfor items to rows showing a title, content and
 * formatted time. Rows are recycled through a ViewHolder stored as the view tag, so each row's
 * text views are looked up only when it is first inflated.
 */
package com.jaldevo.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.NewsCenter;
import com.jaldevo.paotui.utils.StringUtils;

import java.util.List;

/**
 * 消息中心列表
 */
public class NewsCenterAdapter extends BaseAdapter {

    private Context context;
    private List<NewsCenter.NewsInfor> list;

    public NewsCenterAdapter(Context context, List<NewsCenter.NewsInfor> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing; getItem and getView
        // read the list directly.
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_center, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_news_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_news_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so every text is overwritten and none
        // carries over from a reused row.
        NewsCenter.NewsInfor newsInfor = list.get(position);
        holder.tv_title.setText(newsInfor.getTitle());
        holder.tv_content.setText(newsInfor.getContent());
        // The raw dateline is converted by StringUtils.getStrTime before display.
        holder.tv_time.setText(StringUtils.getStrTime(newsInfor.getDateline()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
    }
}

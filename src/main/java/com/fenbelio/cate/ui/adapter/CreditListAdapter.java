/*
 * Shows UserCreditInfo records in the item_credit layout as a title, a score with a fixed suffix
 * and a year-month-day date, reusing rows through a ViewHolder. The caller's list is held by
 * reference and changed through updateDataSet, addDataSet and addOneData, each of which then
 * notifies the ListView.
 */
package com.fenbelio.cate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.utils.To;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.UserCreditInfo;

import java.util.List;

public class CreditListAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<UserCreditInfo> list;

    public CreditListAdapter(LayoutInflater mInflater, List<UserCreditInfo> list){
        this.mInflater = mInflater;
        this.list = list;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor or to updateDataSet
        // must be non-null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_credit,parent,false);
            holder = new ViewHolder();
            holder.credit_name = (TextView) convertView.findViewById(R.id.credit_name);
            holder.credit_level = (TextView) convertView.findViewById(R.id.credit_level);
            holder.credit_date = (TextView) convertView.findViewById(R.id.credit_date);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.credit_name.setText(list.get(position).getTitle());
        // Concatenating getNum() with the suffix guarantees setText receives text, never an int
        // that would be taken as a resource id; for example, 15 is shown as 15 followed by the
        // suffix.
        holder.credit_level.setText(list.get(position).getNum()+"分");
        holder.credit_date.setText(To.long2YMD(list.get(position).getDate()));
        return convertView;
    }

    public void updateDataSet(List<UserCreditInfo> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, which must be modifiable.
     */
    public void addDataSet(List<UserCreditInfo> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds one record at the end and refreshes; the list must support add, so a fixed-size list
     * would throw here.
     */
    public void addOneData(UserCreditInfo item) {
        list.add(item);
        notifyDataSetChanged();
    }

    private class ViewHolder{
        TextView credit_name;
        TextView credit_level;
        TextView credit_date;
    }
}

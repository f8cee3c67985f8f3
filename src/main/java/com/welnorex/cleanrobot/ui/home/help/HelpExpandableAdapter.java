/*
 * Backs an expandable list from two sources: a list of group titles and a map from group position
 * to child strings. Both row kinds use the platform's simple one-line layouts and reuse recycled
 * views.
 */
package com.welnorex.cleanrobot.ui.home.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Questions and answers of the help screen: each group is a question, its children (under the
 * group's position) the answer.
 */
public class HelpExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<String> mGroupList;
    /**
     * Keyed by group index. A group without an entry shows no children.
     */
    private Map<Integer, List<String>> mChildData;

    public HelpExpandableAdapter(Context context, List<String> groupList, Map<Integer, List<String>> childData) {
        mContext = context;
        mGroupList = groupList;
        mChildData = childData;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key counts as zero children instead of failing.
        List<String> children = mChildData.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids. With hasStableIds returning true, these ids stay valid only as
        // long as the lists keep their order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups. BaseExpandableListAdapter combines them with the group
        // id when a unique id is needed.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered; later calls just rebind the text.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mGroupList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mChildData.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are plain text, so child rows take no clicks.
        return false;
    }
}

/*
 * Shows a help screen with four problem titles as an expandable list, each opening to one matching
 * answer string, and closes when the back area is tapped.
 */
package com.welnorex.cleanrobot.ui.home.help;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityProblem extends BaseActivity {
    private ExpandableListView expandableListView;
    private List<String> groupList;
    /**
     * Keys are group positions 0 to 3, so each key must match the index of its title in groupList
     * for the adapter to pair them.
     */
    private Map<Integer,List<String>> childData;
    private LinearLayout ll_back;
    private TextView tv_protocol;

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call, or the lookups return null.
        setContentView(R.layout.activity_problem);
        ll_back = findViewById(R.id.ll_back);
        groupList = new ArrayList<>();
        childData = new HashMap<>();
        groupList.add(getString(R.string.help_problem_title_1));
        groupList.add(getString(R.string.help_problem_title_2));
        groupList.add(getString(R.string.help_problem_title_3));
        groupList.add(getString(R.string.help_problem_title_4));

       List<String> childData1 = new ArrayList<>();
        childData1.add(getString(R.string.help_problem_content_1));
        childData.put(0,childData1);

        List<String> childData2 = new ArrayList<>();
        childData2.add(getString(R.string.help_problem_content_2));
        childData.put(1,childData2);

        List<String> childData3 = new ArrayList<>();
        childData3.add(getString(R.string.help_problem_content_3));
        childData.put(2,childData3);

        List<String> childData4 = new ArrayList<>();
        childData4.add(getString(R.string.help_problem_content_4));
        childData.put(3,childData4);

        expandableListView = findViewById(R.id.help_expend_listview);





        // The adapter gets both collections only after all four titles and answers are added.
        expandableListView.setAdapter(new HelpExpandableAdapter(this, groupList, childData));

    }

    @Override
    protected void setListeners() {
        // The activity itself is the listener, so taps on ll_back go to onClick.
        ll_back.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
       // onClick ignores which view was clicked, so any view registered with this listener closes
       // the screen.
       finish();
    }
}

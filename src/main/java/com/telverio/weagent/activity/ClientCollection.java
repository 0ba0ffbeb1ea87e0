/*
 * Main screen for the user's clients: each of its three rows opens its own list activity, for
 * second-hand, wanted or rental clients. The title back button closes the screen, and onResume and
 * onPause report page views under the name "ClientCollection".
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.myclient.ClientRentListActivity;
import com.telverio.weagent.activity.myclient.ClientSecondListActivity;
import com.telverio.weagent.activity.myclient.ClientWantedListActivity;
import com.telverio.weagent.domain.Filtrate;
import com.telverio.weagent.domain.MoneyRange;
import com.telverio.weagent.domain.Screen;
import com.umeng.analytics.MobclickAgent;

/**
 * <pre>
 * 功能:   客户主界面的Activity
 * </pre>
 */
public class ClientCollection extends Activity implements View.OnClickListener {


/************************实例化的变量**********************************/

    Filtrate filtrate;
    MoneyRange moneyRange;
    Screen screen;
    String order = "";
    int minMoney = 0;
    int maxMoney = 0;
    int houseType = 0;
    int distance = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_client);
        initViews();
    }

    /**
     * <pre>
     *  描述：初始化控件
     * </pre>
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_view)).setText("我的客户");
        ((LinearLayout) this.findViewById(R.id.ll_second_hand)).setOnClickListener(this);
        ((LinearLayout) this.findViewById(R.id.ll_guest_source)).setOnClickListener(this);
        ((LinearLayout) this.findViewById(R.id.ll_house_rent_guest)).setOnClickListener(this);
    }

    /**
     * Each click builds a new Intent and points it at the list for the tapped row; an id outside
     * the three rows starts nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ll_second_hand:
                intent.setClass(this, ClientSecondListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_guest_source:
                intent.setClass(this, ClientWantedListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_house_rent_guest:
                intent.setClass(this, ClientRentListActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 标题栏返回按钮
     */

    public void title_button(View v) {
        finish();
    }

    /**
     * onPageStart here and onPageEnd in onPause use the same page name, so the analytics pair
     * marks how long this screen is shown.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClientCollection");
        MobclickAgent.onResume(this);
    }

    /**
     * Calls super first, then ends the page timing that onResume started under the same name.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClientCollection");
        MobclickAgent.onPause(this);
    }
}

/*
 * Reuses the wanted-client list for second-hand listings by swapping in its own detail title,
 * detail endpoint, paging method name and screen title before the parent onCreate.
 */
package com.telverio.weagent.activity.myclient;

import android.os.Bundle;

public class ClientSecondListActivity extends ClientWantedListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TITLE_STRING_DETAIL = "二手详情";

        REQUEST_DETAIL_PATH = "http://203.0.113.10/Home/SecondHouses";

        GET_WANTED_FOLLOW_PAGE_METHOD = "getSecondFollowPage";

        txt_title = "二手房源";

        super.onCreate(savedInstanceState);
    }
}

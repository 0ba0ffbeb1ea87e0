/*
 * Reuses the wanted-client list for rental listings by setting the detail title, detail endpoint,
 * paging method name and screen title before the parent onCreate reads them.
 */
package com.telverio.weagent.activity.myclient;

import android.os.Bundle;

public class ClientRentListActivity extends ClientWantedListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TITLE_STRING_DETAIL = "出租详情";

        REQUEST_DETAIL_PATH = "http://203.0.113.10/Home/RentResources";

        GET_WANTED_FOLLOW_PAGE_METHOD = "getRentResourcesFollowPage";

        txt_title = "出租房源";

        super.onCreate(savedInstanceState);
    }
}

/*
 * Collects a property-for-sale listing from a form, uploads its photos and posts it to a JSON-RPC
 * server. Typing a community name starts GetDataFromServer, whose suggestions reach mHandler and
 * become the autocomplete adapter. Picking a suggestion fills the name, address and community_id.
 * The save button validates the fields and computes down payment, unit price and monthly amount
 * into fields, then starts SetDataToServer, which reads those fields and the spinner ids on a
 * background thread. Photo lists come back through onActivityResult, which replaces the thumbnails
 * in mGallery.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋上传
 */
public class Addnew extends Activity {
    /**
     * Shown only while at least one photo is listed; showpic swaps its visibility with
     * rl_take_Pic.
     */
    private HorizontalScrollView horizontalScrollView;
    private MyApplication app;
    /**
     * URL-encoded community name, sent as "pname" by SetDataToServer.
     */
    private String sxq;
    private ProgressDialog uploadDialog;
    private SharedPreferences sp;
    /**
     * URL-encoded title, set in SetDataToServer.doInBackground; sadd and sdis below hold the
     * encoded address and description the same way.
     */
    private String stit;
    private SharedPreferenceUtil mSharedPreferenceUtil;
    private String sadd;
    private String sdis;
    /**
     * URL-encoded current autocomplete text, sent as the "community" query by GetDataFromServer.
     */
    private String encodedCommunity;
    /**
     * Suggestion strings from GetDataFromServer, each "name;address;longitude;latitude;id", so the
     * item click handler can split on ";" and read parts 0, 1 and 4.
     */
    private String[] autoString;
    /**
     * Comma-joined photo file names, each with "=2" appended; reset to empty on every submission
     * before being rebuilt.
     */
    private String picpath = "";
    /**
     * Thumbnail container; removePicList keeps child 0 and removes the views after it.
     */
    private LinearLayout mGallery;
    private String[] kind;
    private String[] jiegou;
    private String[] zhuangxiu;
    private String[] fangling;
    private String[] chaoxiang;
    private String[] chanquan;
    private ArrayAdapter<String> kindAdapter;
    private ArrayAdapter<String> jiegouAdapter;
    private ArrayAdapter<String> zhuangxiuAdapter;
    private ArrayAdapter<String> fanglingAdapter;
    private ArrayAdapter<String> chaoxiangAdapter;
    private ArrayAdapter<String> chanquanAdapter;
    private Spinner lx, jg, zx, fl, cx, cq;
    /**
     * lxid, jgid and flid are spinner position + 1, while zxid, cxid and cqid are the raw
     * position; choosing the third item gives lxid 3 but zxid 2.
     */
    private int lxid, jgid, zxid, flid, cxid, cqid;
    private String jieg;
    private String zhuangx;
    private String fangl;
    private String chaox;
    private String chanq;
    private String shi;
    private String wei;
    private String ting;
    private String price;
    private String area;
    private String floor;
    private String totalFloor;
    private EditText mtitle;
    private EditText mshi, mwei, mting, mprice, marea, md, mg, maddress;
    private TextView mdiscribe;
    private String path = "http://203.0.113.10/Home/Buys/showCommunity";
    private String pathBuy = "http://203.0.113.10/Home/Buys";
    private String xiaoqu;
    private AutoCompleteTextView mxiaoqu;
    /**
     * Overwritten for each suggestion item, so after a lookup they hold the last item's
     * coordinates.
     */
    private double longitude, latitude;
    /**
     * Set only by choosing a suggestion and reset to null on every text change, so a name typed
     * without picking a suggestion is submitted with a null id.
     */
    private String community_id;
    private LayoutInflater mInflater;
    /**
     * Derived on save from the price: payment is 30% of it, monthly is a 240-period loan payment
     * on the remaining 70%.
     */
    private double payment, monthly;
    /**
     * Unit price: price times 10000 divided by the area, rounded.
     */
    private double danjia;
    /**
     * Parsed floor and total floor, compared in the submit guard.
     */
    private int di, gong;
    private SelectPicPopupWindow menuWindow;
    private ImageView take_picture, take_more_pic;
    private String discribe;
    private String title;
    private String address;

    public static final int NUMBER_FOR_TAKE_PIC = 8;
    private RelativeLayout rl_take_Pic;
    /**
     * Local photo paths; replaced wholesale by the lists the camera or picker screens return, and
     * handed to those screens so they start from the current selection.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Dismisses the popup first, then opens the camera screen (request 2000) or the picker screen
     * (request 3000); note the two screens receive the current list under different extra keys.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_take_photo:
                    Intent i = new Intent();
                    i.putStringArrayListExtra("imageUrls", imageUrls);
                    i.setClass(Addnew.this, CameraActivity.class);
                    startActivityForResult(i, 2000);
                    break;
                case R.id.tv_pick_photo:
                    Intent intent_pick = new Intent();
                    intent_pick.setClass(Addnew.this, ImgListActivity.class);
                    intent_pick.putStringArrayListExtra("imgUrls", imageUrls);
                    startActivityForResult(intent_pick, 3000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnew);

        // Created before any photo result can arrive, since showpic and the 3000 result branch
        // both use util.
        util = new ImgListUtil(this);
        app = (MyApplication) getApplication();

        mInflater = LayoutInflater.from(this);
        // The helper is given the "weAgent" preferences so later getDiploma and getUserId calls
        // read from them.
        sp = getSharedPreferences("weAgent", Context.MODE_PRIVATE);
        mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
        mSharedPreferenceUtil.setUser(sp);
        // Not cancelable; SetDataToServer shows it in onPreExecute and dismisses it in
        // onPostExecute.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uploadDialog.setMessage("正在录入...");
        uploadDialog.setCancelable(false);

        take_picture = (ImageView) findViewById(R.id.take_picture);
        take_more_pic = (ImageView) findViewById(R.id.take_more_pic);
        // Both camera icons open this same popup.
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        take_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示窗口
            }
        });
        take_more_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示窗口
            }
        });
        mGallery = (LinearLayout) this.findViewById(R.id.showPicsLinearLayout);
        rl_take_Pic = (RelativeLayout) findViewById(R.id.rl_take_Pic);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery);
        TextView titlet = (TextView) findViewById(R.id.title_view);
        titlet.setText("新房录入");
        // initview must run before Adapter and the listeners below, because they use the spinners
        // and mxiaoqu it looks up.
        initview();
        Adapter();
        // Each callback starts a new GetDataFromServer while the field is non-empty, so one edit
        // can launch several lookups; the one whose result arrives last sets the adapter.
        mxiaoqu.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null) {
                    initData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null) {
                    initData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates a previously chosen community, including the edit made by
                // setText in the item click handler.
                community_id = null;
                if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null) {
                    initData();
                }
            }
        });
        // 完成搜索小区名称之后调转地址与小区ID
        mxiaoqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                // Splits a suggestion built as "name;address;longitude;latitude;id"; the single
                // placeholder returned on a server error has no ";" and is ignored by the length
                // check.
                String iwant = av.getAdapter().getItem(index).toString();
                System.out.println(av.getAdapter().getItem(index));
                String[] iw = iwant.split(";");
                if (iw.length < 5) {
                    return;
                }
                mxiaoqu.setText(iw[0]);
                maddress.setText(iw[1]);
                // Assigned after setText because setText fires afterTextChanged, which nulls
                // community_id; reversing the two lines would always lose the id.
                community_id = iw[4];
            }
        });

        // 添加房源描述
        LinearLayout ll = (LinearLayout) findViewById(R.id.adddiscribe);
        // Opens the description editor prefilled with the current text; its result is accepted
        // only with request 1000 and result code 1001.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("message", mdiscribe.getText().toString());
                it.setClass(getApplicationContext(), Adddiscribe.class);
                startActivityForResult(it, 1000);
            }
        });

        // 录入数据
        TextView b = (TextView) findViewById(R.id.tv_save);
        b.setVisibility(View.VISIBLE);
        b.setText("完成");
        b.setTextSize(18.0f);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Snapshots every field on the UI thread; SetDataToServer later reads these fields
                // rather than the views.
                shi = mshi.getText().toString();
                wei = mwei.getText().toString();
                ting = mting.getText().toString();
                price = mprice.getText().toString();
                area = marea.getText().toString();
                floor = md.getText().toString();
                totalFloor = mg.getText().toString();
                title = mtitle.getText().toString();
                xiaoqu = mxiaoqu.getText().toString();
                address = maddress.getText().toString();
                discribe = mdiscribe.getText().toString();
                // Checks run in order and only the first empty field gets a toast; the derived
                // amounts are computed only when all pass.
                if (title.equals("")) {
                    Toast.makeText(Addnew.this, "标题不能为空", Toast.LENGTH_LONG).show();
                } else if (shi.equals("")||wei.equals("")||ting.equals("")) {
                    Toast.makeText(Addnew.this, "户型不能为空", Toast.LENGTH_LONG).show();
                }else if (price.equals("")) {
                    Toast.makeText(Addnew.this, "售价不能为空", Toast.LENGTH_LONG).show();
                } else if (area.equals("")) {
                    Toast.makeText(Addnew.this, "面积不能为空", Toast.LENGTH_LONG).show();
                } else if (floor.equals("")||totalFloor.equals("")) {
                    Toast.makeText(Addnew.this, "楼层不能为空", Toast.LENGTH_LONG).show();
                }else if (xiaoqu.equals("")) {
                    Toast.makeText(Addnew.this, "小区名称不能为空", Toast.LENGTH_LONG).show();
                }else if (address.equals("")) {
                    Toast.makeText(Addnew.this, "地址不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Example: price "150", area "100" gives payment round(45) = 45 and danjia
                    // round(1500000 / 100) = 15000. A price of 0 leaves payment at its previous
                    // value.
                    double shoufu = Double.parseDouble(price);
                    if (shoufu != 0) {
                        payment = Math.round(shoufu * 0.3);
                        System.out.println("payment" + payment);
                    }

                    // Area is parsed as an integer; an area of 0 skips the division and leaves
                    // danjia unchanged.
                    int mj = Integer.parseInt(area);
                    if (mj != 0) {
                        double wan = shoufu * 10000;
                        danjia = Math.round(wan / mj);
                        System.out.println("danjia" + danjia);
                    }
                    // Annuity payment on 70% of price times 10000 at 0.375% per period over 240
                    // periods; for price 150 the principal is 1,050,000 and the result is about
                    // 6643.
                    double month = 10000 * shoufu * 0.7 * 0.00375 * Math.pow(1.00375, 240) / (Math.pow(1.00375, 240) - 1);
                    monthly = Math.round(month);
                    System.out.println("month" + monthly);
                }

                // Runs independently of the chain above, checking that the floor is within the
                // total floor and that neither value is "0".
                if (!floor.equals("")&&!totalFloor.equals("")) {
                    di = Integer.parseInt(floor);
                    gong = Integer.parseInt(totalFloor);
                    if (di > gong) {
                        Toast.makeText(getApplicationContext(), "所在楼层不能大于总楼层", Toast.LENGTH_LONG)
                                .show();
                    } else if (floor.equals("0")||totalFloor.equals("0")) {
                        Toast.makeText(getApplicationContext(), "楼层不能为0", Toast.LENGTH_LONG).show();
                    }
                }

                // Submits only when every required field is filled, the floor does not exceed the
                // total and neither floor value is "0"; di and gong were parsed from this click's
                // text because the same non-empty condition holds.
                if (!title.equals("") && !shi.equals("") && !ting.equals("")
                		 && !wei.equals("") && !price.equals("") && !area.equals("")
                        && !floor.equals("") && !totalFloor.equals("")
                        && !xiaoqu.equals("") && di <= gong && !address.equals("")&& !floor.equals("0")&& !totalFloor.equals("0")) {
                    initDataBuy();
                }

            }

        });
    }

    // 删除图片
    public void removePicList() {
        // Removes as many views after index 0 as imageUrls currently holds, so it must run before
        // imageUrls is replaced.
        mGallery = (LinearLayout) this.findViewById(R.id.showPicsLinearLayout);
        if (imageUrls.size() > 0) {
            mGallery.removeViewsInLayout(1, imageUrls.size());
        }
    }

    public ImgListUtil util;

    /**
     * An empty list shows the take-photo placeholder; otherwise each path is decoded to a bitmap
     * bounded by 150 by 200, cut by util and appended as a gallery item. Items are appended
     * without clearing, so callers remove old thumbnails first. Tapping any thumbnail opens the
     * viewer with the whole list.
     */
    public void showpic(final List<String> list) {
        if (list.size() <= 0) {
            horizontalScrollView.setVisibility(View.GONE);
            rl_take_Pic.setVisibility(View.VISIBLE);
        } else {
            horizontalScrollView.setVisibility(View.VISIBLE);
            rl_take_Pic.setVisibility(View.GONE);
            for (String s : list) {

                Bitmap bitmap_forShow = ImgListUtil.compressBySize(s, 150, 200);
                bitmap_forShow = util.cutBitmap(bitmap_forShow);
                mGallery = (LinearLayout) this.findViewById(R.id.showPicsLinearLayout);

                View view = mInflater.inflate(R.layout.gallery_show_list, mGallery, false);
                ImageView img = (ImageView) view.findViewById(R.id.imageview);
                img.setImageBitmap(bitmap_forShow);
                img.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        PictureViewerActivity.actionStart(Addnew.this, (ArrayList<String>) list, true);
                    }
                });
                mGallery.addView(view);

            }
        }
    }

    /**
     * Creates a new task per call because an AsyncTask instance can execute only once.
     */
    private void initData() {

        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.execute(path);
    }

    private void initDataBuy() {

        SetDataToServer setDatatoServer = new SetDataToServer();
        setDatatoServer.execute(pathBuy);
    }

    /**
     * Looks up the form views; setThreshold(1) makes suggestions appear after the first character.
     */
    public void initview() {

        lx = (Spinner) findViewById(R.id.kindnew);
        jg = (Spinner) findViewById(R.id.structure);
        zx = (Spinner) findViewById(R.id.decoration);
        fl = (Spinner) findViewById(R.id.houseage);
        cx = (Spinner) findViewById(R.id.chaoxiang);
        cq = (Spinner) findViewById(R.id.chanquan);

        mtitle = (EditText) findViewById(R.id.titlenew);
        mshi = (EditText) findViewById(R.id.shinew);
        mwei = (EditText) findViewById(R.id.weinew);
        mting = (EditText) findViewById(R.id.tingnew);
        mprice = (EditText) findViewById(R.id.pricenew);
        marea = (EditText) findViewById(R.id.areanew);
        md = (EditText) findViewById(R.id.dnew);
        mg = (EditText) findViewById(R.id.gnew);
        mxiaoqu=(AutoCompleteTextView) findViewById(R.id.xiaoqunew);
		mxiaoqu.setThreshold(1);
        maddress = (EditText) findViewById(R.id.addressnew);
        mdiscribe = (TextView) findViewById(R.id.discribenew);
    }

    /**
     * Loads each spinner's labels from string arrays; each selection listener stores the label and
     * the id later sent by SetDataToServer.
     */
    public void Adapter() {
        kind = getResources().getStringArray(R.array.kindarr);
        jiegou = getResources().getStringArray(R.array.jgarr);
        zhuangxiu = getResources().getStringArray(R.array.zxarr);
        fangling = getResources().getStringArray(R.array.houseage);
        chaoxiang = getResources().getStringArray(R.array.chaoxiang);
        chanquan = getResources().getStringArray(R.array.chanquan);

        kindAdapter = new ArrayAdapter<String>(this, R.layout.spinners, kind);
        jiegouAdapter = new ArrayAdapter<String>(this, R.layout.spinners, jiegou);
        zhuangxiuAdapter = new ArrayAdapter<String>(this, R.layout.spinners, zhuangxiu);
        fanglingAdapter = new ArrayAdapter<String>(this, R.layout.spinners, fangling);
        chaoxiangAdapter = new ArrayAdapter<String>(this, R.layout.spinners, chaoxiang);
        chanquanAdapter = new ArrayAdapter<String>(this, R.layout.spinners, chanquan);

        kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jiegouAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zhuangxiuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fanglingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chaoxiangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chanquanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lx.setAdapter(kindAdapter);
        lx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lxid = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        jg.setAdapter(jiegouAdapter);
        jg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                jieg = jiegou[position];
                jgid = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        zx.setAdapter(zhuangxiuAdapter);
        zx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                zhuangx = zhuangxiu[position];
                zxid = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        fl.setAdapter(fanglingAdapter);
        fl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fangl = fangling[position];
                flid = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        cx.setAdapter(chaoxiangAdapter);
        cx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chaox = chaoxiang[position];
                cxid = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        cq.setAdapter(chanquanAdapter);
        cq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chanq = chanquan[position];
                cqid = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Closes the screen without saving.
     */
    public void title_button(View v) {
        this.finish();
    }

    /**
     * Receives message 0 from GetDataFromServer.onPostExecute carrying the suggestion array and
     * installs it as a new autocomplete adapter.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    final ArrayAdapter<String> adapterxq = new ArrayAdapter<String>(Addnew.this, R.layout.autotext, (String[]) msg.obj);
                    mxiaoqu.setAdapter(adapterxq);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 1000 returns the description text; 2000 returns camera paths under "pic_name"; 3000 returns
     * picked paths under "pic_names", which util.RenameAndSave processes before display. Old
     * thumbnails are removed before imageUrls is replaced.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1000:
                if (resultCode == 1001) {
                    String datadis = data.getStringExtra("result");
                    mdiscribe.setText(datadis);
                }
                break;

            case 2000:
                if (resultCode == RESULT_OK) {
                    removePicList();// 删除以前的图片，从新把现在的全部添加
                    imageUrls = data.getExtras().getStringArrayList("pic_name");
                    showpic(imageUrls);
                }
                break;
            case 3000:
                if (resultCode == RESULT_OK) {
                    removePicList();// 删除以前的图片，从新把现在的全部添加

                    imageUrls = data.getExtras().getStringArrayList("pic_names");
                    imageUrls = util.RenameAndSave(imageUrls);
                    showpic(imageUrls);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Two presses within 2000 ms close the screen; presses at t and t + 1500 ms finish, while a
     * second press at t + 2500 ms only shows the toast again and restarts the timer.
     */
    @Override
    public void onBackPressed() {
        if (lastClickTime <= 0) {
            Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
            lastClickTime = System.currentTimeMillis();
        } else {
            long currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime) < 2000L) {
                Addnew.this.finish();
            } else {
                Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
                lastClickTime = System.currentTimeMillis();
            }
        }
    }
    /**
     * Time of the last back press in milliseconds; 0 means none yet.
     */
    private long lastClickTime = 0;
    /**
     * Looks up communities matching the typed name and returns suggestion strings; a "SERVERERROR"
     * code yields a single placeholder entry and a JSON failure yields an empty array.
     */
    public class GetDataFromServer extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected String[] doInBackground(String... params) {
            JSONObject resJsonObj1;
            JSONObject jsonObject = new JSONObject();
            try {
                try {
                    // Reads the autocomplete text from the background thread at the moment the
                    // task runs, which may differ from the text that started it.
                    String xiaoqu = mxiaoqu.getText().toString();
                    encodedCommunity = URLEncoder.encode(xiaoqu, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
                jsonObject.put("community", encodedCommunity);

                String response = new JSONRPCClientTools().getResponse(path, jsonObject.toString(), "showCommunity");
                resJsonObj1 = new JSONObject(response);
                if (resJsonObj1.getString("code").equals("SERVERERROR")) {
                    String strReturn = "无";
                    autoString = new String[]{strReturn};
                    return autoString;
                }
                // org.json's getJSONArray throws rather than returning null when "result" is
                // missing, so that case lands in the catch and produces an empty array.
                if (resJsonObj1.getJSONArray("result") != null) {
                    JSONArray rexq = resJsonObj1.getJSONArray("result");
                    autoString = new String[rexq.length()];
                    for (int i = 0; i < rexq.length(); i++) {
                        JSONObject item = rexq.getJSONObject(i);
                        System.out.println(item);
                        String community_id = item.getString("id");
                        String xiaoqu = item.getString("name");
                        String address = item.getString("formatted_address").trim();
                        longitude = item.getDouble("longitude");
                        latitude = item.getDouble("latitude");

                        // Example: name "A", address "B", longitude 120.1, latitude 30.2, id "7"
                        // gives "A;B;120.1;30.2;7".
                        autoString[i] = xiaoqu + ";" + address + ";" + longitude + ";" + latitude + ";" + community_id;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                autoString = new String[0];
            }

            return autoString;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            // Hands the array to mHandler as message 0.
            mHandler.obtainMessage(0, s).sendToTarget();
        }

    }

    /**
     * Encodes the text fields, builds picpath, uploads each existing photo, then sends a "create"
     * request and returns the response's "code". Null means an upload returned empty or an
     * exception occurred.
     */
    public class SetDataToServer extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            uploadDialog.show();

            super.onPreExecute();
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                try {
                    stit = URLEncoder.encode(title, "utf-8");
                    sxq = URLEncoder.encode(xiaoqu, "utf-8");
                    sadd = URLEncoder.encode(address, "utf-8");
                    sdis = URLEncoder.encode(discribe, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                System.out.println(imageUrls);
                picpath = "";
                if (imageUrls != null) {
                    for (int i = 0; i < imageUrls.size(); i++) {

                        // Example: paths "/a/x.jpg" and "/b/y.jpg" give "x.jpg=2,y.jpg=2"; only
                        // the last name omits the trailing comma.
                        String picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1) + "=2" + ",";
                        if (i == imageUrls.size() - 1) {
                            picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1) + "=2";
                        }

                        picpath = picpath + picpath1;
                        System.out.println(picpath);
                    }
                    for (String localImgPath : imageUrls) {
                        // Remote name is the user id, a slash and the local file name.
                        String upyunfilename = mSharedPreferenceUtil.getUserId() + "/"
                                + localImgPath.substring(localImgPath.lastIndexOf("/") + 1);
                        File localImgFile = new File(localImgPath);
                        String result = null;
                        if (localImgFile.exists()) {
                            result = Uploader.uploadGallery(upyunfilename, localImgPath);
                            System.out.println(result);
                        }

                        // Missing local files are skipped, but an existing file whose upload
                        // returns an empty result aborts the submission before the create request
                        // is sent.
                        if (localImgFile.exists() && TextUtils.isEmpty(result)) {
                            return null;
                        }
                    }
                } else {
                    jsonObject.put("path", "");
                }
                jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
                jsonObject.put("title", stit);
                jsonObject.put("description", sdis);
                // Derived amounts are sent as numbers; price, area, rooms and floors go as the
                // entered text.
                jsonObject.put("price", danjia);
                jsonObject.put("total_price", price);
                jsonObject.put("payment", payment);
                jsonObject.put("monthly", monthly);
                jsonObject.put("room", shi);
                jsonObject.put("office", ting);
                jsonObject.put("toilet", wei);
                jsonObject.put("area", area);
                jsonObject.put("path", picpath);
                jsonObject.put("pname", sxq);
                jsonObject.put("address", sadd);
                jsonObject.put("community_id", community_id);
                jsonObject.put("floor", floor);
                jsonObject.put("total_floor", totalFloor);
                jsonObject.put("ptype_master_id", lxid);
                jsonObject.put("construction_master_id", jgid);
                jsonObject.put("decoration", zxid);
                jsonObject.put("pyear_master_id", flid);
                jsonObject.put("towards", cxid);
                jsonObject.put("age", cqid);

                System.out.println(jsonObject);
                String response = new JSONRPCClientTools().getResponse(pathBuy, jsonObject.toString(), "create");

                System.out.println(response);
                // Any exception from the request or JSON parsing falls through to the final return
                // null, which onPostExecute treats as failure.
                return new JSONObject(response).getString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            uploadDialog.dismiss();
            // Only this exact code counts as success; any other code, including null, shows the
            // failure toast and keeps the form open.
            if (!"140300".equals(s)) {
                Toast.makeText(Addnew.this, "录入失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(Addnew.this, NaviActivity.class);
            // On success, passes 100 to app.putparam, opens NaviActivity and finishes this screen.
            app.putparam(100);
            startActivity(intent);

            finish();
            super.onPostExecute(s);
        }

    }

}

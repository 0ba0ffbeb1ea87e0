/*
 * Edits an existing property listing: the form is filled from the listing JSON held by
 * MyApplication, the user changes fields, photos and facilities, and the changes are sent back.
 * onCreate finds the views, builds the spinner adapters and calls setData, which fetches missing
 * gallery images into the local camera folder and preselects spinners and facilities. Typing a
 * community name starts GetDataFromServer, whose suggestions reach the AutoCompleteTextView
 * through mHandler; picking one fills the address and community_id. The save button checks the
 * fields, works out payment, unit price and monthly figures, and runs SetDataToServer, which
 * uploads only the pictures added since loading before sending the update.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.FullScreenDialog;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.util.FileUtils;
import com.telverio.weagent.util.ImageUtils;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Update_second extends Activity {
	private SharedPreferences sp;
	private ProgressDialog uploadDialog;
	private ArrayAdapter<String> kindAdapter, jiegouAdapter, zhuangxiuAdapter, fanglingAdapter,
			chaoxiangAdapter, chanquanAdapter;
	private Spinner lx, jg, zx, fl, cx, cq;
	/**
	 * Values sent to the server for the six spinners, written only by their selection listeners in
	 * Adapter(); lx, jg and fl store position + 1, while zx, cx and cq store the position itself.
	 */
	private int lxid, jgid, zxid, flid, cxid, cqid;
	/**
	 * Comma-joined facility indices such as "1,4", first built in setData from the listing and
	 * rebuilt when the facilities dialog is confirmed; sent as "facilities".
	 */
	private String num = "";
	/**
	 * Picture field of the update request, built in SetDataToServer as "name=2" entries joined by
	 * commas.
	 */
	private String picpath = "";
	private String[] imgurl;
	private String id;
	private HorizontalScrollView horizontalScrollView;
	private RelativeLayout rl_take_Pic;
	private ImageView take_picture;
	private ImageView take_more_pic;
	/**
	 * xiaoqu holds the community text read on save; encodedCommunity is the URL-encoded query used
	 * by the suggestion lookup.
	 */
	private String xiaoqu, encodedCommunity;
	/**
	 * Endpoint used by both background tasks; the showCommunity and update requests differ only by
	 * the method name passed to JSONRPCClientTools.
	 */
	private String path = "http://203.0.113.10/Home/Useds";
	private SelectPicPopupWindow menuWindow; // 自定义的图片选择弹出框
	private LayoutInflater mInflater; // 用于加载本地图片列表
	/**
	 * Gallery images are kept here by file name; isInsideSaveDir checks paths against this folder,
	 * and new pictures are uploaded from it.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/WeAgent/Camera/"; // 拍照及下载图片的保存路径
	private ImgListUtil util;
	/**
	 * Prefix for remote gallery images; setData appends the user id and each stored path to it.
	 */
	private String IMG_BASE_URL = "http://images.example/gallery/";
	private String img;
	/**
	 * Local paths of the pictures currently shown, in display order; removePicList relies on its
	 * size matching the thumbnails in the gallery.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Raw form text captured when save is pressed and read later by SetDataToServer on its worker
	 * thread.
	 */
	private String price, area, d, g, shi, ting, wei, title, address, community_id,discribe;
	private int di;
	private int gong;
	private EditText mshi, mwei, mting, mprice, marea, md, mg, maddress,
			mtitle;
	private AutoCompleteTextView mxiaoqu;
	private TextView mdiscribe;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private String UserId, sxq, sadd, sdis, stit;
	/**
	 * Derived on save: payment is 30% of the price, danjia is price × 10000 divided by area, and
	 * monthly comes from a 240-period loan on the other 70%.
	 */
	private double payment, monthly, danjia;
	private FullScreenDialog screenDialog;
	private MyApplication app;
	private JSONObject resultbuy;
	private LinearLayout mGallery;
	private TextView msheshi;
	private ListView areaCheckListView; // ListView对象
	private String[] autoString;
	private String[] kind, jiegou, zhuangxiu, fangling, chaoxiang, chanquan;
	/**
	 * Facility labels, where each label's index is the facility id; getAllFacilities maps the same
	 * ids to the same labels.
	 */
	private String[] areas = { "煤气/天然气", "暖气", "有线电视", "宽带", "电梯", "电话", "热水器",
			"空调", "冰箱", "微波炉", "厨具", "洗衣机", "床" };

	/**
	 * Checked state for each entry of areas, pre-set by setData and passed to the multi-choice
	 * dialog.
	 */
	private boolean[] areaState = new boolean[areas.length];

	/**
	 * Facility id to label map, filled by getAllFacilities and used by setData to build the text
	 * of msheshi.
	 */
	private Map<String, String> facilities = new HashMap<String, String>();

	private List<String> upaiyun_picname = new ArrayList<String>();// 从upaiyun上得到的和用户上传得到图片
	private List<String> up_to_upaiyun_picname = new ArrayList<String>();// 最终去比较得到需要把图片上传到upaiyun的list
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets blocking work run on the main thread without StrictMode penalties; setData runs on
		// the main thread and may fetch images through util.returnBitMap.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Util.initImageLoader(Update_second.this);
		screenDialog = new FullScreenDialog(Update_second.this);

		sp = getSharedPreferences("weAgent", MODE_PRIVATE);

		// 用于加载网络图片和照片列表
		util = new ImgListUtil(this);
		mInflater = LayoutInflater.from(Update_second.this);
		// 获取用户信息
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// The user id read next is used for image URLs and upload names, so the stored preferences
		// must be loaded first.
		mSharedPreferenceUtil.setUser(sp);
		UserId = mSharedPreferenceUtil.getUserId();

		uploadDialog = new ProgressDialog(Update_second.this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在修改");
		uploadDialog.setCancelable(false);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_addsecond);
		
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery2);
		TextView title_txt = (TextView) findViewById(R.id.title_view);
		title_txt.setText("修改房源信息");
		TextView save_txt = (TextView) findViewById(R.id.tv_save);
		save_txt.setVisibility(View.VISIBLE);
		save_txt.setText("完成");
		save_txt.setTextSize(18.0f);
		rl_take_Pic = (RelativeLayout) findViewById(R.id.rl_take_Pic2);
		take_picture = (ImageView) findViewById(R.id.take_picture2);
		take_more_pic = (ImageView) findViewById(R.id.take_more_pic2);
		menuWindow = new SelectPicPopupWindow(Update_second.this, itemsOnClick);
		take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		take_more_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// initview must run before Adapter, which attaches adapters to the spinners it finds, and
		// both must run before setData preselects spinner positions.
		initview();
		Adapter();
		id = getIntent().getStringExtra("id");
		app = (MyApplication) getApplication();
		// setData reads every listing field from this same JSON object.
		app.getJson();
		LinearLayout adddiscribe = (LinearLayout) findViewById(R.id.adddiscribe);
		adddiscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent();
				it.putExtra("message", mdiscribe.getText().toString());
				it.setClass(getApplicationContext(), Adddiscribe.class);
				startActivityForResult(it, 1000);
			}
		});
		LinearLayout ptsh = (LinearLayout) findViewById(R.id.ptsh);
		// Opens the multi-choice facilities dialog.
		ptsh.setOnClickListener(new CheckBoxClickListener());

		// The text watcher is added only after this call, so filling the community field here
		// starts no lookup and leaves the community_id set at the end of setData in place.
		setData();
		
		// All three callbacks start a lookup when the field is not empty, so a single edit can
		// start up to three GetDataFromServer tasks.
		mxiaoqu.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null)
					initData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null)
					initData();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit drops the chosen community id until a suggestion is picked again.
				community_id = null;
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null)
					initData();
			}
		});

		mxiaoqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Suggestions are built as "name;address;id" by GetDataFromServer.
				String iwant = parent.getAdapter().getItem(position).toString();
				System.out.println(parent.getAdapter().getItem(position));
				String[] iw = iwant.split(";");
				// The placeholder returned on a server error has no separators, so picking it
				// changes nothing.
				if (iw.length < 3) {
					return;
				}
				// setText fires afterTextChanged, which clears community_id, so the id has to be
				// assigned after this call and not before.
				mxiaoqu.setText(iw[0]);
				maddress.setText(iw[1]);
				community_id = iw[2];
			}
		});

		save_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shi = mshi.getText().toString();
				wei = mwei.getText().toString();
				ting = mting.getText().toString();
				price = mprice.getText().toString();
				area = marea.getText().toString();
				d = md.getText().toString();
				g = mg.getText().toString();
				title = mtitle.getText().toString();
				xiaoqu = mxiaoqu.getText().toString();
				address = maddress.getText().toString();
				discribe = mdiscribe.getText().toString();
				// Fields are checked in a fixed order (title, layout, price, area, floors,
				// community, address), and only the first empty one gets a toast.
				if (title.equals("")) {
					Toast.makeText(Update_second.this, "标题不能为空", Toast.LENGTH_LONG)
							.show();
				} else {
					if (shi.equals("") || wei.equals("") || ting.equals("")) {
						Toast.makeText(Update_second.this, "户型不能为空",
								Toast.LENGTH_LONG).show();
					} else {
						if (price.equals("")) {
							Toast.makeText(Update_second.this, "售价不能为空",
									Toast.LENGTH_LONG).show();
						} else {
							if (area.equals("")) {
								Toast.makeText(Update_second.this, "面积不能为空",
										Toast.LENGTH_LONG).show();
							} else {
								if (d.equals("") || g.equals("")) {
									Toast.makeText(Update_second.this, "楼层不能为空",
											Toast.LENGTH_LONG).show();
								} else {
									if (xiaoqu.equals("")) {
										Toast.makeText(Update_second.this,
												"小区名称不能为空", Toast.LENGTH_LONG)
												.show();
									} else {
										if (address.equals("")) {
											Toast.makeText(Update_second.this,
													"地址不能为空",
													Toast.LENGTH_LONG).show();
										} else {
											// Example with price 100 and area 80: payment =
											// round(30) = 30; danjia = round(1000000 / 80) =
											// 12500; monthly uses principal 700000, rate 0.00375
											// and 240 periods, so 2625 × 1.00375^240 /
											// (1.00375^240 − 1) gives roughly 4430.
											double shoufu = Double
													.parseDouble(price);
											// With a price of zero, payment keeps its earlier
											// value; with an area of zero, danjia keeps its
											// earlier value.
											if (shoufu != 0) {
												payment = Math.round(0.3
														* shoufu);
											}
											double mj = Double.parseDouble(area);
											if (mj != 0) {
												double wan = shoufu * 10000;
												danjia = Math.round(wan / mj);
											}
											double month = shoufu * 10000 * 0.7
													* 0.00375 * Math.pow(
													(1.00375), 240)
													/ (Math.pow((1.00375), 240) - 1);
											monthly = Math.round(month);
										}
									}
								}
							}
						}
					}
				}
				// Floor rules are checked apart from the chain above, so they can show a toast
				// even when another field is empty.
				if (!d.equals("") && !g.equals("")) {
					di = Integer.parseInt(d);
					gong = Integer.parseInt(g);
					if (di > gong) {
						Toast.makeText(getApplicationContext(), "所在楼层不能大于总楼层",
								Toast.LENGTH_LONG).show();
					} else {
						if (d.equals("0") || g.equals("0")) {
							Toast.makeText(getApplicationContext(), "楼层不能为0",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				// The request is sent only when every required field is filled, the floor is not
				// above the total and neither floor value is "0".
				if (!title.equals("") && !shi.equals("") && !ting.equals("")
						&& !wei.equals("") && !price.equals("")
						&& !area.equals("") && !xiaoqu.equals("")
						&& di <= gong && !address.equals("") && !d.equals("0")
						&& !d.equals("") && !g.equals("") && !g.equals("0")) {
					initDatasecond();
				}
			}
		});
	}

	// 用已有房源数据填充表单
	@SuppressLint("NewApi")
	public void setData() {
		// Everything below runs on the main thread, so the dialog covers the image fetching and
		// form filling until dismiss at the end.
		screenDialog.show();
		try {
			// Any JSONException aborts the rest of the filling, leaving the fields after the
			// failing key unset.
			JSONArray gaimg = app.getJson().getJSONArray("gallery");
			imgurl = new String[gaimg.length()];
			for (int i = 0; i < gaimg.length(); i++) {
				JSONObject r = gaimg.getJSONObject(i);
				String path = r.getString("path");
				System.out.println(path);
				// Remote image URL: base, user id, then the stored relative path.
				img = IMG_BASE_URL + UserId + "/" + path;
				System.out.println(img);
				// An empty path shows the take-picture panel in place of the gallery; showpic sets
				// the panel again from the final list size.
				if (path.equals("")) {
					horizontalScrollView.setVisibility(View.GONE);
					rl_take_Pic.setVisibility(View.VISIBLE);
					continue;
				} else {
					String picPath = FILE_SAVEPATH + path;
					File picFile = new File(picPath);
					// Paths that resolve outside the save folder, such as ones with "../", are
					// skipped.
					if (!isInsideSaveDir(picFile)) {
						continue;
					}
					if (picFile.exists()) {
						imageUrls.add(picPath);
					} else {
						System.out.println(picPath);
						// The image is fetched and written under the same local name, and the path
						// is kept even when saving throws.
						try {
							ImageUtils.saveImageToSD(this, picPath,
									util.returnBitMap(img), 40);
							imageUrls.add(picPath);
						} catch (IOException e) {
							e.printStackTrace();
							imageUrls.add(picPath);
						}
					}
				}
			}

			showpic(imageUrls);
			// Snapshot of the pictures already on the server; SetDataToServer subtracts it from
			// the current list to find new uploads.
			upaiyun_picname = FileUtils.remember(imageUrls);

			mtitle.setText(app.getJson().getString("title"));
			// Removes escaped paragraph tags and non-breaking spaces from the stored description.
			mdiscribe.setText(app.getJson().getString("description")
					.replace("&lt;p&gt;", "").replace("&lt;/p&gt;", "")
					.replace("&amp;nbsp;", ""));
			// Drops a ".00" suffix, so "120.00" is shown as "120".
			mprice.setText(app.getJson().getString("total_price")
					.replace(".00", ""));
			marea.setText(app.getJson().getString("area").replace(".00", ""));
			maddress.setText(app.getJson().getString("address"));
			mxiaoqu.setText(app.getJson().getString("pname"));
			mshi.setText(app.getJson().getJSONArray("layout").getString(0));
			mting.setText(app.getJson().getJSONArray("layout").getString(1));
			mwei.setText(app.getJson().getJSONArray("layout").getString(2));
			md.setText(app.getJson().getString("floor"));
			mg.setText(app.getJson().getString("total_floor"));

			// decoration, towards and age are stored as the spinner position itself; the ids below
			// are one higher than the position, and values outside the listed ones leave the
			// spinner where it is.
			String decoration = app.getJson().getString("decoration");
			if (decoration.equals("0")) {
				zx.setSelection(0, true);
			} else {
				if (decoration.equals("1")) {
					zx.setSelection(1, true);
				} else {
					if (decoration.equals("2")) {
						zx.setSelection(2, true);
					}
				}
			}
			String ptype_master_id = app.getJson().getString("ptype_master_id");
			// For example, ptype_master_id "2" selects position 1, and the listener then stores
			// lxid = 1 + 1 = 2.
			if (ptype_master_id.equals("1")) {
				lx.setSelection(0, true);
			} else {
				if (ptype_master_id.equals("2")) {
					lx.setSelection(1, true);
				} else {
					if (ptype_master_id.equals("3")) {
						lx.setSelection(2, true);
					}
				}
			}
			String towards = app.getJson().getString("towards");
			if (towards.equals("0")) {
				cx.setSelection(0, true);
			} else {
				if (towards.equals("1")) {
					cx.setSelection(1, true);
				} else {
					if (towards.equals("2")) {
						cx.setSelection(2, true);
					} else {
						if (towards.equals("3")) {
							cx.setSelection(3, true);
						}
					}
				}
			}
			String construction_master_id = app.getJson().getString(
					"construction_master_id");
			if (construction_master_id.equals("1")) {
				jg.setSelection(0, true);
			} else {
				if (construction_master_id.equals("2")) {
					jg.setSelection(1, true);
				} else {
					if (construction_master_id.equals("3")) {
						jg.setSelection(2, true);
					} else {
						if (construction_master_id.equals("4")) {
							jg.setSelection(3, true);
						}
					}
				}
			}
			String pyear_master_id = app.getJson().getString(
					"pyear_master_id");
			if (pyear_master_id.equals("1")) {
				fl.setSelection(0, true);
			} else {
				if (pyear_master_id.equals("2")) {
					fl.setSelection(1, true);
				} else {
					if (pyear_master_id.equals("3")) {
						fl.setSelection(2, true);
					} else {
						if (pyear_master_id.equals("4")) {
							fl.setSelection(3, true);
						} else {
							if (pyear_master_id.equals("5")) {
								fl.setSelection(4, true);
							}
						}
					}
				}
			}
			String age = app.getJson().getString("age");
			if (age.equals("0")) {
				cq.setSelection(0, true);
			} else {
				if (age.equals("1")) {
					cq.setSelection(1, true);
				}
			}
			String facilities_list = "";
			System.out.println("start");
			// Must run before the loop so that facilities.get finds the labels.
			getAllFacilities();
			if (app.getJson().getJSONArray("facilities").length() == 0) {
				msheshi.setText("");
			} else {
				for (int i = 0; i < app.getJson().getJSONArray("facilities")
						.length(); i++) {
					String tag = app.getJson().getJSONArray("facilities")
							.getString(i);
					System.out.println(tag);
					facilities_list += facilities.get(tag) + "  ";
					// Each tag is also an index into areaState, which pre-checks it in the
					// facilities dialog.
					areaState[Integer.parseInt(tag)] = true;
					// Builds num without a trailing comma: tags "1" and "4" give "1,4".
					if (i == app.getJson().getJSONArray("facilities").length() - 1) {
						this.num = num + tag;
					} else {
						this.num = num + tag + ",";
					}
				}
				msheshi.setText(facilities_list);
			}
			// Keeps the listing's community so it can be saved without picking a suggestion again.
			community_id = app.getJson().getJSONObject("community")
					.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		screenDialog.dismiss();
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved first; the added
	 * separator stops a sibling folder that shares the prefix from matching; any IOException
	 * counts as outside.
	 */
	private static boolean isInsideSaveDir(File file) {
		try {
			String base = new File(FILE_SAVEPATH).getCanonicalPath()
					+ File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void initDatasecond() {
		SetDataToServer setDatatoServer = new SetDataToServer();
		// The URL passed here is not read by SetDataToServer, which posts to path.
		setDatatoServer.execute("http://203.0.113.10/Home/Buys");
	}

	/**
	 * Removes as many gallery children as there are current images, starting at index 1 so the
	 * first child stays; it has to run before imageUrls is replaced, since the count comes from
	 * the old list.
	 */
	public void removePicList() {
		mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout2);
		if (imageUrls.size() > 0) {
			mGallery.removeViewsInLayout(1, imageUrls.size());
		}
	}

	/**
	 * An empty list shows the take-picture panel; otherwise each path gets a thumbnail appended to
	 * the gallery.
	 */
	public void showpic(final List<String> list) {
		if (list.size() <= 0) {
			horizontalScrollView.setVisibility(View.GONE);
			rl_take_Pic.setVisibility(View.VISIBLE);
		} else {
			horizontalScrollView.setVisibility(View.VISIBLE);
			rl_take_Pic.setVisibility(View.GONE);
			for (final String pic_path : list) {
				// Loads a reduced bitmap, passing 150 and 200 as size bounds, then cuts it with
				// util.cutBitmap.
				Bitmap bitmap_forShow = ImgListUtil.compressBySize(pic_path, 150,
						200);
				bitmap_forShow = util.cutBitmap(bitmap_forShow);
				mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout2);
				final View view = mInflater.inflate(
						R.layout.gallery_list, mGallery, false);
				ImageView img = (ImageView) view.findViewById(R.id.imageview);
				img.setBackgroundDrawable(null);
				img.setImageBitmap(bitmap_forShow);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the viewer with the whole list and not just this picture.
						PictureViewerActivity.actionStart(Update_second.this,
								(ArrayList<String>) list, true);
					}
				});
				ImageView btnDelPic = (ImageView) view
						.findViewById(R.id.btnDelPic);
				btnDelPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the view and its path together, so the list and the thumbnails
						// stay the same size for removePicList.
						mGallery.removeView(view);
						imageUrls.remove(pic_path);
					}
				});
				mGallery.addView(view);
			}
		}
	}

	public void initview() {
		lx = (Spinner) findViewById(R.id.kind);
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
		mxiaoqu = (AutoCompleteTextView) findViewById(R.id.xiaoqunew);
		// Suggestions show after a single typed character.
		mxiaoqu.setThreshold(1);
		maddress = (EditText) findViewById(R.id.addressnew);
		mdiscribe = (TextView) findViewById(R.id.discribenew);
		msheshi = (TextView) findViewById(R.id.sheshi);
	}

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
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting position 0 stores 1, matching the 1-based ids that setData maps back
				// to positions.
				lxid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		jg.setAdapter(jiegouAdapter);
		jg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				jgid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		zx.setAdapter(zhuangxiuAdapter);
		zx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				zxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		fl.setAdapter(fanglingAdapter);
		fl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				flid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cx.setAdapter(chaoxiangAdapter);
		cx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cq.setAdapter(chanquanAdapter);
		cq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cqid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void title_button(View v) {
		finish();
	}

	/**
	 * Handles the two choices of the picture popup; both screens get the current imageUrls and
	 * return a full replacement list.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo:
				Intent i = new Intent();
				i.putStringArrayListExtra("imageUrls",
						imageUrls);
				i.setClass(Update_second.this, CameraActivity.class);
				startActivityForResult(i, 2000);
				break;

			case R.id.tv_pick_photo:
				Intent intent_pick = new Intent();
				intent_pick.setClass(Update_second.this, ImgListActivity.class);
				intent_pick.putStringArrayListExtra("imgUrls",
						imageUrls);
				startActivityForResult(intent_pick, 3000);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Applies suggestion arrays sent with what = 0 as the new adapter of the community field.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayAdapter<String> adapterxq = new ArrayAdapter<String>(
						Update_second.this, R.layout.autotext, (String[]) msg.obj);
				mxiaoqu.setAdapter(adapterxq);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Adddiscribe returns the edited description with result code 1001.
		case 1000:
			if (resultCode == 1001) {
				String datadis = data.getStringExtra("result");
				mdiscribe.setText(datadis);
			}
			break;
		case 2000:
			if(resultCode == RESULT_OK){
				removePicList();
				// The camera screen returns the complete list under "pic_name".
				imageUrls = data.getExtras().getStringArrayList("pic_name");
				showpic(imageUrls);
			}
			break;
		case 3000:
			if (resultCode == RESULT_OK) {
				removePicList();
				imageUrls = data.getExtras().getStringArrayList("pic_names");
				// Picked images pass through util.RenameAndSave before they are shown, and the
				// returned list takes their place.
				imageUrls = util.RenameAndSave(imageUrls);
				showpic(imageUrls);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ids here match the indices of areas, so "4" and areas[4] name the same facility.
	 */
	public void getAllFacilities() {
		facilities.put("0", "煤气/天然气");
		facilities.put("1", "暖气");
		facilities.put("2", "有线电视");
		facilities.put("3", "宽带");
		facilities.put("4", "电梯");
		facilities.put("5", "电话");
		facilities.put("6", "热水器");
		facilities.put("7", "空调");
		facilities.put("8", "冰箱");
		facilities.put("9", "微波炉");
		facilities.put("10", "厨具");
		facilities.put("11", "洗衣机");
		facilities.put("12", "床");
	}

	private void initData() {
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		// The URL passed here is not read by GetDataFromServer, which posts to path.
		getDataFromServer.execute("http://203.0.113.10/Home/Buys/showCommunity");
	}

	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(Update_second.this)
					.setTitle("配套设施")
					.setMultiChoiceItems(areas, areaState,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
								}
							})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Rebuilds result and num from the list's checked positions; checking
							// 0 and 4 gives number "0,4," and num "0,4".
							int i = 0;
							String result = "";
							String number = "";
							num = "";
							for (; i < areas.length; i++) {
								if (areaCheckListView.getCheckedItemPositions()
										.get(i)) {
									result += areaCheckListView.getAdapter()
											.getItem(i) + " ";

									number += i + ",";
									num = number.substring(0,
											number.length() - 1);
								} else {
									areaCheckListView.getCheckedItemPositions()
											.get(i, false);
								}
							}
							if (areaCheckListView
									.getCheckedItemPositions().size() > 0) {
								msheshi.setText(result);
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).create();
			// The positive-button handler reads this list view, so it is captured after create and
			// before show.
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	/**
	 * Time of the last back press that showed the hint; 0 means none yet.
	 */
	private long lastClickTime = 0;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms closes the screen; a later press shows the hint again and
		// restarts the window.
		if (lastClickTime <= 0) {
			Toast.makeText(Update_second.this, "再按一次放弃修改",
					Toast.LENGTH_SHORT).show();
			lastClickTime = System.currentTimeMillis();
		} else {
			long currentClickTime = System.currentTimeMillis();
			if ((currentClickTime - lastClickTime) < 2000) { // 2s
				finish();
			} else {
				Toast.makeText(Update_second.this, "再按一次放弃修改",
						Toast.LENGTH_SHORT).show();
				lastClickTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * 异步任务,获取小区数据
	 * 
	 */
	public class GetDataFromServer extends AsyncTask<String, String, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				try {
					// The typed text is URL-encoded before it goes into the request body.
					encodedCommunity = URLEncoder.encode(mxiaoqu.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("community", encodedCommunity);
				String response = new JSONRPCClientTools().getResponse(path,
						jsonObject.toString(), "showCommunity");
				JSONObject resJsonObj1 = new JSONObject(response);
				// A SERVERERROR reply yields a single placeholder suggestion.
				if (resJsonObj1.getString("code").equals("SERVERERROR")) {
					autoString = new String[] { "无" };
					return autoString;
				}
				JSONArray rexq;
				if (resJsonObj1.getJSONArray("result") != null) {
					rexq = resJsonObj1.getJSONArray("result");
					autoString = new String[rexq.length()];
					// Each entry has the form "name;address;id", which the item click listener
					// splits again.
					for (int i = 0; i < rexq.length(); i++) {
						JSONObject item = rexq.getJSONObject(i);
						System.out.println(item);
						String communityId = item.getString("id");
						String name = item.getString("name");
						String formattedAddress = item.getString("formatted_address").trim();
						autoString[i] = name + ";" + formattedAddress + ";"
								+ communityId;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse failures give an empty array, which clears the suggestions.
				autoString = new String[] {};
			}
			return autoString;
		}

		@Override
		protected void onPostExecute(String[] autoString) {
			super.onPostExecute(autoString);
			// The array is applied through mHandler, which sets it as the new adapter.
			mHandler.obtainMessage(0, autoString).sendToTarget();
		}
	}

	/**
	 * 异步任务,修改房源
	 * 
	 */
	public class SetDataToServer extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			uploadDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				try {
					// Free-text fields are URL-encoded; the numeric fields are sent as typed.
					stit = URLEncoder.encode(title, "utf-8");
					sxq = URLEncoder.encode(xiaoqu, "utf-8");
					sadd = URLEncoder.encode(address, "utf-8");
					sdis = URLEncoder.encode(discribe, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (imageUrls != null) {
					// Pictures in the current list that were not in the snapshot from setData;
					// each one is turned into a path under the save folder before upload.
					up_to_upaiyun_picname = FileUtils.remember(imageUrls);
					up_to_upaiyun_picname.removeAll(upaiyun_picname);
					for (int i = 0; i < up_to_upaiyun_picname.size(); i++) {
						String newPath = FILE_SAVEPATH
								+ up_to_upaiyun_picname.get(i);
						up_to_upaiyun_picname.set(i, newPath);
					}
					Log.i("up_to_upaiyun_picname",
							up_to_upaiyun_picname.toString());
				}

				if (imageUrls != null) {
					picpath = "";
					for (int i = 0; i < imageUrls.size(); i++) {
						System.out.println("imageUrlssize=" + imageUrls.size());
						// Keeps only the file name: "/a/x.jpg" and "/a/y.jpg" give
						// "x.jpg=2,y.jpg=2".
						String picpath1 = imageUrls.get(i).substring(
								imageUrls.get(i).lastIndexOf("/") + 1)
								+ "=2" + ",";
						if (i == imageUrls.size() - 1) {
							picpath1 = imageUrls.get(i).substring(
									imageUrls.get(i).lastIndexOf("/") + 1)
									+ "=2";
						}
						picpath = picpath + picpath1;
						System.out.println(picpath);
					}

					for (String picPath : up_to_upaiyun_picname) {
						String filename = mSharedPreferenceUtil.getUserId()
								+ "/"
								+ picPath.substring(picPath.lastIndexOf("/") + 1);
						File file = new File(picPath);
						// Files that are missing are skipped; a null result from
						// Uploader.uploadGallery stops the task, which returns null and shows the
						// failure toast.
						if (file.exists()
								&& Uploader.uploadGallery(filename, picPath) == null)
							return null;
					}

				} else {
					jsonObject.put("path", "");
				}
				jsonObject.put("id", app.getJson().getString("id"));
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("title", stit);
				jsonObject.put("description", sdis);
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
				jsonObject.put("facilities", num);
				jsonObject.put("community_id", community_id);
				jsonObject.put("floor", d);
				jsonObject.put("total_floor", g);
				jsonObject.put("ptype_master_id", lxid);
				jsonObject.put("construction_master_id", jgid);
				jsonObject.put("decoration", zxid);
				jsonObject.put("pyear_master_id", flid);
				jsonObject.put("towards", cxid);
				jsonObject.put("age", cqid);
				System.out.println(jsonObject);
				String response = new JSONRPCClientTools().getResponse(path,
						jsonObject.toString(), "update");
				System.out.println(response);
				// Returns the reply's code, which onPostExecute compares with "150400".
				return new JSONObject(response).getString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			uploadDialog.dismiss();
			// Any other code, or null from an upload or exception, counts as failure and keeps the
			// screen open.
			if (!"150400".equals(result)) {
				Toast.makeText(getApplicationContext(), "修改失败",
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "修改成功，请刷新列表",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(Update_second.this, NaviActivity.class);
			// Stores 100 on MyApplication before NaviActivity opens.
			app.putparam(100);
			startActivity(intent);
			finish();
			super.onPostExecute(result);
		}
	}

}

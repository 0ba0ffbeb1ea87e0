/*
 * Holds ad data parsed from one JSON object and exposes part of it through the IAdDataVO getters.
 * The constructor fills only AL, wmHtml5AdAssetURL and RS. Every other public field keeps its
 * default (zero, null or an empty list) unless other code assigns it directly. The getters return
 * the stored fields, so values set after construction show through them.
 */
package com.zalmefen.vo;

import com.zalmefen.ad.interfaces.IAdConstants;
import com.zalmefen.ad.interfaces.IAdDataVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间层对象
 * 里面包含了所有的广告信息数据
 * 如有需要直接获取即可，不保证所有的数据都一定拥有
 */
public class AdDataVO implements IAdDataVO {

    /**
     * Ad Info 共有变量
     */
    public int AT; // 广告类型 标识

    public int CF; // 广告格式 标识

    public String CU; // 点击地址

    public ArrayList<String> SU = new ArrayList<String>(); // 广告对应的视频集合url

    public ArrayList<HashMap<String, String>> SUS = new ArrayList<HashMap<String, String>>(); // 广告开始地址

    public ArrayList<HashMap<String, String>> SUE = new ArrayList<HashMap<String, String>>(); // 广告结束地址

    public ArrayList<HashMap<String, String>> CUM = new ArrayList<HashMap<String, String>>(); // 半弹出大小对应的URL

    /**
     * Video Ad Info 独有变量
     */
    public int AL;

    /**
     * 新获取到的视频广告资源地址放置的地方
     */
    public String RS;

    /**
     * 中插广告视频类型
     */
    public int VT;

    /**
     * 中插广告SWF或者JS的宽度
     */
    public int W;

    /**
     * 中插广告SWF或者JS的高度
     */
    public int H;

    /**
     * 中插广告SWF或者JS的到PUASE显示SWF或者JS的时间
     */
    public int ST;

    /**
     * 中插广告的内容，这里包括SWF和JS的形式
     */
    public String VC;

    /**
     * Html5 Ad Info 独有变量
     */
    public String wmHtml5AdContent;

    public String wmHtml5AdAssetURL;

    /**
     * 资源类型
     * script = JavaScript code inline
     * iframe = Inline iframe content
     * html = Inline HTML content
     */
    public String RST;

    /**
     * 合作方或SDK所用代码，包装请求地址等
     */
    public String JS;

    /** 优酷正片的播放时长 */
    public int contentVideoDuration;

    /**
     * Keys are read in the order AL, BRS, RS. The caught JSONException stops the sequence, so if
     * AL is absent or not an int, BRS and RS stay null. A null object leaves every field at its
     * default.
     */
    public AdDataVO(JSONObject jsonObject) {
        if(null != jsonObject) {
            try {
                AL = jsonObject.getInt("AL");
                wmHtml5AdAssetURL = jsonObject.getString("BRS");
                RS = jsonObject.getString("RS");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getVideoAdAssetURL() {
        return RS;
    }

    @Override
    public String getHTML5AdAssetURL() {
        return wmHtml5AdAssetURL;
    }

    @Override
    public String getHTML5AdContent() {
        // The constructor never sets this field, so it returns null unless it is assigned
        // directly.
        return wmHtml5AdContent;
    }

    @Override
    public double getVideoAdDuration() {
        // The int is only widened, with no unit conversion: AL 15 returns 15.0.
        return AL;
    }

    @Override
    public IAdConstants.ApiFramework getApiFramework() {
        // Returns this same constant whatever data was parsed.
        return IAdConstants.ApiFramework.FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE;
    }
}

/*
 * Keeps the cross-promotion full-screen ads and picks which ones may be shown. The constructor
 * reads the screen orientation, parses the cached config from internal storage, then starts a
 * background download of a fresh config, which is saved and parsed again. Parsing fills
 * mAllFullHouseAdsWeightSum with image names and weights and starts a download for each image not
 * yet stored. The dialogs call GetShowHouseFullAd for candidates, report the shown ad through
 * UpdateAdHouseFullAdWeightSum, and call ClickAd or ClickMoreGame to open store pages from
 * UnityPlayer.currentActivity.
 */
package com.brivibex.library.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.brivibex.library.BriviBexActivity;
import com.brivibex.library.BriviBexPluginCallback;
import com.brivibex.library.utils.FileUtil;
import com.brivibex.library.utils.BriviBexLog;
import com.brivibex.library.utils.BriviBexUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseAdsController {

    private final String TAG = "HouseAdsController";

    private final String AdConfigUrl = "https://cdn.example/HouseAds/master/AdConfig.json";
    /**
     * Images are fetched from this base plus a type folder, the image name and ".jpg".
     */
    private final String baseAdImageUrl = "https://cdn.example/HouseAds/master/";
    private final String AdConfigFileName = "AdConfig";
    private Activity mActivity;
    /**
     * One entry picked at random from the config's moreUrl array and appended to the developer
     * page link by ClickMoreGame; it stays null until a config with moreUrl is parsed.
     */
    public String mMoreUrl;
    /**
     * Public so the dialogs can report closes through it; may be null, and the dialogs check for
     * that.
     */
    public BriviBexPluginCallback mBriviBexPluginCallback;
    /**
     * Image name to weight. Concurrent because the config download thread writes it while the UI
     * thread iterates it; entries are only added or replaced, never removed.
     */
    Map<String,Integer> mAllFullHouseAdsWeightSum = new ConcurrentHashMap<>();
    /**
     * Fixed at construction, so rotating later doesn't switch between the full1 and full2 image
     * names.
     */
    private boolean isPortrait = false;
    /**
     * Set by UpdateAdHouseFullAdWeightSum and used by GetShowHouseFullAd to avoid showing the same
     * ad twice in a row.
     */
    private String LastShowFullAd = "";
    public HouseAdsController(Activity activity,BriviBexPluginCallback briviBexPluginCallback){
        mActivity = activity;
        mBriviBexPluginCallback = briviBexPluginCallback;
        if(mActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
        }else{
            isPortrait = false;
        }
        // The cached config comes first so known ads are usable before, or without, the network;
        // the download then parses over it.
        InitAdConfig();
        GetAdConfigForServer(mActivity);
    }

    //初始化广告配置数据
    private void InitAdConfig(){
        if(FileUtil.isFileInternalExists(mActivity,AdConfigFileName)){
            BriviBexLog.Debug(TAG,"InitAdConfig");
            UpdateAdConfig(FileUtil.getFileInternal(mActivity,AdConfigFileName));
        }
    }

    //更新数据
    public void UpdateAdConfig(String data){
        BriviBexLog.Debug(TAG,"UpdateAdConfig:"+data);
        try {
            JSONObject result = new JSONObject(data);
            //全屏广告
            if(result.has("fullAds")){
                JSONArray fulls =  result.getJSONArray("fullAds");
                for(int i=0;i<fulls.length();i++ ){
                    JSONArray single = fulls.getJSONArray(i);
                    String fullimgName = "";
                    if(single.length() > 2){
                        if(isPortrait){//竖屏
                            fullimgName = single.getString(0) + "_" + "full1" + "_" + single.getString(1);
                        }else{
                            fullimgName = single.getString(0) + "_" + "full2" + "_" + single.getString(1);
                        }
                        // Re-parsing puts the config weight back, undoing any decrements made
                        // since.
                        mAllFullHouseAdsWeightSum.put(fullimgName,single.getInt(2));
                        // Downloads only when no file exists, so an image already stored under a
                        // name is never fetched again.
                        if(!FileUtil.isFileInternalExists(mActivity,fullimgName)){
                            GetImageForServer(mActivity,"FullAds/",fullimgName);
                        }
                    }

                }
            }
            //更多游戏链接更新
            if(result.has("moreUrl")){
                JSONArray morearray =  result.getJSONArray("moreUrl");
                Random rand = new Random();
                // An empty moreUrl array makes nextInt throw; the catch below then keeps the
                // fullAds already parsed.
                int randomNum = rand.nextInt(morearray.length());
                mMoreUrl = morearray.getString(randomNum);
            }
        } catch (Throwable tx) {
            BriviBexLog.Debug(TAG,"Could not parse malformed JSON: " + data);
        }
    }

    //获得要显示的全屏列表的映射关系
    public Map<String,Integer> GetShowHouseFullAd(){
        Map<String,Integer> fullHouseAdsMap = new HashMap<>();
        for (Map.Entry<String, Integer> entry : mAllFullHouseAdsWeightSum.entrySet()) {
            String key = entry.getKey();
            // The package name is the key text before the last "_full".
            String packageName = key.substring(0, key.lastIndexOf("_full"));
            // isShowAllHouseAds turns off the installed-app filter.
            if(BriviBexUtils.CheckAppInstalled(mActivity,packageName) && !BriviBexActivity.isShowAllHouseAds){//安装过不显示
                BriviBexLog.Debug(TAG,"Install:"+packageName);
                continue;
            }
            // Ads whose image has not finished downloading are skipped.
            if(FileUtil.isFileInternalExists(mActivity,key)){
                BriviBexLog.Debug(TAG,"Ad:"+key);
                fullHouseAdsMap.put(entry.getKey(), entry.getValue());
            }
        }
        // With two or more candidates, the last shown ad is dropped so it doesn't repeat; a single
        // candidate may repeat. If nothing passes the filters, every downloaded ad is returned,
        // including installed ones.
        if(fullHouseAdsMap.size() > 1){
            BriviBexLog.Debug(TAG,"Remove LastShowAd:"+LastShowFullAd);
            //当有除LastShowFullAd以外的其他文件时候，不显示LastShowFullAd
            fullHouseAdsMap.remove(LastShowFullAd);
        }else if (mAllFullHouseAdsWeightSum.size()>0 && fullHouseAdsMap.size() < 1){
            //没有可显示的文件时候，显示全部已下载的
            for (Map.Entry<String, Integer> entry : mAllFullHouseAdsWeightSum.entrySet()) {
                if(FileUtil.isFileInternalExists(mActivity,entry.getKey())) fullHouseAdsMap.put(entry.getKey(), entry.getValue());
            }
        }

        BriviBexLog.Debug(TAG,"fullHouseAdsMap:"+fullHouseAdsMap.size());

        return fullHouseAdsMap;
    }

    //更新全屏弱重汇总
    public void UpdateAdHouseFullAdWeightSum(String name){
        BriviBexLog.Debug(TAG,"UpdateAdHouseFullAdWeightSum:"+name);
        LastShowFullAd = name;
        for (Map.Entry<String, Integer> entry : mAllFullHouseAdsWeightSum.entrySet()) {
            if(entry.getKey().equals(name) && entry.getValue()>1){
                mAllFullHouseAdsWeightSum.put(name,entry.getValue()-1);
                break;
            }
        }
    }
    //使用OKhttp 网络连接
    public void GetImageForServer(Context context,String adType,String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String url = baseAdImageUrl + adType + fileName + ".jpg";
                    BriviBexLog.Debug(TAG, url);
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    BriviBexLog.Debug(TAG,"isSuccessful:" + response.isSuccessful());
                    if (response.isSuccessful()) {
                        //获取返回的数据
                        byte[] imageByte = response.body().bytes();
                        BriviBexLog.Debug(TAG,"imageByte:"+imageByte.length);
                        //将字节转换为bitmap
                        Bitmap image = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                        FileUtil.saveBitmapInternal(context,image,fileName);
                    } else {
                        BriviBexLog.Debug(TAG,"okHttp is request error");
                        // Only the failed response is closed here; on success, reading the body
                        // with bytes() closes it.
                        response.close();
                    }

                } catch (IOException e) {
                    BriviBexLog.Debug(TAG,"IOException: " + e.getMessage());
                }
            }
        }).start();
    }

    //使用OKhttp 网络连接
    public void GetAdConfigForServer(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    BriviBexLog.Debug(TAG, AdConfigUrl);
                    Request request = new Request.Builder().url(AdConfigUrl).build();
                    Response response = client.newCall(request).execute();
                    BriviBexLog.Debug(TAG,"isSuccessful:" + response.isSuccessful());
                    if (response.isSuccessful()) {
                        //获取返回的数据
                        String jsonData = response.body().string();
                        FileUtil.saveFileInternal(context,jsonData,AdConfigFileName);
                        // This runs on the download thread, so the ad map is updated off the UI
                        // thread; the map is concurrent for that.
                        UpdateAdConfig(jsonData);
                    } else {
                        BriviBexLog.Debug(TAG,"okHttp is request error");
                        response.close();
                    }

                } catch (IOException e) {
                    BriviBexLog.Debug(TAG,e.getMessage());
                }
            }
        }).start();
    }

    //点击广告跳向外部
    public void ClickAd(String name){
        try {
            Uri uri = Uri.parse("market://details?id="+name);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
            BriviBexLog.Debug(TAG,"ad: " + name);
        }catch (Exception e){
            BriviBexLog.Debug(TAG,"Exception:"+e);
        }
    }

    /**
     * The developer page id comes from mMoreUrl, picked at random when the config was parsed;
     * failures are only logged.
     */
    public void ClickMoreGame(){
       try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id="+mMoreUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
            BriviBexLog.Debug(TAG,"more Url: " + mMoreUrl);
            if(BriviBexActivity.autoUMEvent){
                Map<String,String> map=new HashMap<>();
                map.put("ad",mMoreUrl);
            }
        }catch (Exception e){
            BriviBexLog.Debug(TAG,"Exception:"+e);
        }
    }
}

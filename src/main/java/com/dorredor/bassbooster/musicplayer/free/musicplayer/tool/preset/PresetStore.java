/*
 * Holds equalizer preset state as one JSON string under a single SettingsStore key: bass boost,
 * virtualizer, scene, and an ordered map of Brand entries by tag. load fills this object from that
 * string, and save writes it back using the same field names. Brands keep insertion order, which
 * is the order getBrand indexes and save writes.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset;

import android.content.Context;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : preset 数据存储类
 */
public class PresetStore {

    /**
     * 重低音
     */
    private int bassBoost;
    /**
     * 环绕音场
     */
    private int virtualizer;
    /**
     * pre 情景
     */
    private String scene;
    /**
     * 均衡器品牌数据
     */
    private Map<String, Brand> brands = new LinkedHashMap<>();


    /**
     * Any parse failure, including a missing brand array, ends in PresetException; fields set
     * before the failure stay set. Entries are added to the existing map without clearing it, and
     * a repeated tag replaces the earlier Brand.
     */
    public void load(Context context) throws PresetException {
        String jsonStr = SettingsStore.getInstance().getString(context, "_equalizer_data_", null);
        try {
            JSONObject object = new JSONObject(jsonStr);
            setBassBoost(object.optInt("bass_boost"));
            setVirtualizer(object.optInt("virtual"));
            setScene(object.optString("scene"));

            JSONArray brands = object.optJSONArray("brand");
            for (int i = 0; i < brands.length(); i++) {
                JSONObject brand = brands.optJSONObject(i);
                Brand b = new Brand();
                String tag = brand.optString("tag");
                b.setTag(tag);
                b.setMax(brand.optInt("max"));
                b.setProgress(brand.optInt("progress"));
                b.setMinEqualizer(brand.optInt("minEqualizer"));
                b.setMaxEqualizer(brand.optInt("maxEqualizer"));

                this.brands.put(tag, b);
            }
        } catch (Exception e) {
            throw new PresetException("error to parse pre equalizer data");
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Converts the keys to an array on every call and picks the one at pos in insertion order.
     * With three brands, pos 3 or -1 throws ArrayIndexOutOfBoundsException, which is caught as
     * IndexOutOfBoundsException and yields null.
     */
    public Brand getBrand(int pos){
        try {
            Set<String> keySet = brands.keySet();
            Object[] keys = keySet.toArray();
            Brand b = brands.get(keys[pos]);
            return b;
        }catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }


        return null;
    }

    /**
     * A tag already present is replaced in place and keeps its original position.
     */
    public void addBrand(Brand brand){
        brands.put(brand.getTag(), brand);
    }

    /**
     * JSONObject.put drops a null scene, so the next load reads it as an empty string. A
     * JSONException is only printed, and then nothing is stored.
     */
    public void save(Context context){
        try {
            JSONObject root = new JSONObject();
            root.put("bass_boost", getBassBoost());
            root.put("virtual", getVirtualizer());
            root.put("scene", getScene());

            JSONArray brands = new JSONArray();
            Set<String> brandSet = this.brands.keySet();
            Object[] brandObjects = brandSet.toArray();
            for (int i = 0; i < brandObjects.length; i++) {
                JSONObject jo = new JSONObject();
                Brand brand = this.brands.get(brandObjects[i]);
                jo.put("tag", brand.getTag());
                jo.put("max", brand.getMax());
                jo.put("progress", brand.getProgress());
                jo.put("minEqualizer", brand.getMinEqualizer());
                jo.put("maxEqualizer", brand.getMaxEqualizer());
                brands.put(i, jo);
            }

            root.put("brand", brands);

            SettingsStore.getInstance().put(context, "_equalizer_data_", root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}

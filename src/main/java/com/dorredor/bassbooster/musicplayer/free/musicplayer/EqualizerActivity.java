/*
 * Lets the user tune the player's audio effects with an on/off switch, a bass-boost knob, a
 * virtualizer knob, five band seek bars and a row of device presets shown as scenes. onCreate
 * reads the switch state and creates a PresetStore. It then fills the bands from saved data when
 * "_equalizer_data_" exists in SettingsStore, or straight from PlaylistPlayer's Equalizer
 * otherwise, builds the scene buttons, and only then attaches the knob listeners. Each change is
 * sent to PlaylistPlayer at once and recorded in the PresetStore, which is written out in
 * onDestroy. Band seek bars count up from the device's lowest band level, so a level is always
 * minimum plus progress.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.Brand;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetException;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.equalizerSeekbar.OnCustomEqualizerSeekBarListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.croller.Croller;

public class EqualizerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView equalizerSwitch;
    private Croller bassBoostKnob;
    private TextView bassBoostLabel;
    private Croller virtualizerKnob;
    private TextView virtualizerLabel;
    /**
     * buildSceneButtons adds one item here per device preset, in preset order, and highlightScene
     * treats a child's index as its preset index.
     */
    private LinearLayout sceneContainer;
    private TextView firstBandTag;
    private CustomEqualizerSeekBar firstBandSeekBar;
    private TextView secondBandTag;
    private CustomEqualizerSeekBar secondBandSeekBar;
    private TextView thirdBandTag;
    private CustomEqualizerSeekBar thirdBandSeekBar;
    private TextView fourthBandTag;
    private CustomEqualizerSeekBar fourthBandSeekBar;
    private TextView fifthBandTag;
    private CustomEqualizerSeekBar fifthBandSeekBar;

    /**
     * Must run before any loading in onCreate, since every loader writes into these fields.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        this.equalizerSwitch = findViewById(R.id.equalizer_switch);
        this.bassBoostKnob = findViewById(R.id.equalizer_croller_boost);
        this.bassBoostLabel = findViewById(R.id.bassBoostPercent);
        this.virtualizerKnob = findViewById(R.id.equalizer_croller_virtual);
        this.virtualizerLabel = findViewById(R.id.virtualMachinePercent);
        this.sceneContainer = findViewById(R.id.layoutSceneContainer);
        this.firstBandTag = findViewById(R.id.equalizer_first_brand_tag);
        this.firstBandSeekBar = findViewById(R.id.equalizer_first_brand_seeekbar);
        this.secondBandTag = findViewById(R.id.equalizer_second_brand_tag);
        this.secondBandSeekBar = findViewById(R.id.equalizer_second_brand_seeekbar);
        this.thirdBandTag = findViewById(R.id.equalizer_third_brand_tag);
        this.thirdBandSeekBar = findViewById(R.id.equalizer_third_brand_seeekbar);
        this.fourthBandTag = findViewById(R.id.equalizer_fourth_brand_tag);
        this.fourthBandSeekBar = findViewById(R.id.equalizer_fourth_brand_seeekbar);
        this.fifthBandTag = findViewById(R.id.equalizer_fifth_brand_tag);
        this.fifthBandSeekBar = findViewById(R.id.equalizer_fifth_brand_seeekbar);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.bassBoostKnob.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Knob position 1 means the effect is off
                short value = 0;
                // Scales the knob onto the 0–1000 strength range: progress 7 gives 500 and 14
                // gives 1000.
                if (progress != 1) value = (short) ((progress * 1000f) / (15 - 1));
                PlaylistPlayer.getInstance().setBassBoostStrength(value);
                // The store keeps the raw knob position, not the strength, so restoring needs only
                // setProgress.
                if (store != null) {
                    store.setBassBoost(progress);
                }
                bassBoostLabel.setText(formatPercent(progress, 14));
            }
        });
        this.virtualizerKnob.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                short value = 0;
                // Same mapping as the bass-boost knob, applied to the virtualizer strength.
                if (progress != 1) value = (short) ((progress * 1000f) / (15 - 1));
                PlaylistPlayer.getInstance().setVirtualizerStrength(value);
                if (store != null) {
                    store.setVirtualizer(progress);
                }
                virtualizerLabel.setText(formatPercent(progress, 14));
            }
        });
        this.equalizerSwitch.setOnClickListener(this);
    }

    /**
     * Restores the knobs and labels from the saved PresetStore, then binds each of the five bands
     * to its stored Brand.
     */
    private void loadSavedState() {
        try {
            store.load(App.getInstance());
            this.bassBoostKnob.setProgress(store.getBassBoost());
            this.bassBoostLabel.setText(formatPercent(store.getBassBoost(), 14));
            this.virtualizerKnob.setProgress(store.getVirtualizer());
            this.virtualizerLabel.setText(formatPercent(store.getVirtualizer(), 14));
            // Maps each band index to its fixed tag and seek bar. A null Brand leaves that band as
            // the layout defines it, because bindBand returns early.
            for (int i = 0; i < 5; i++) {
                Brand brand = store.getBrand(i);
                switch (i) {
                    case 0:
                        bindBand(brand, 0, this.firstBandTag, this.firstBandSeekBar);
                        break;
                    case 1:
                        bindBand(brand, 1, this.secondBandTag, this.secondBandSeekBar);
                        break;
                    case 2:
                        bindBand(brand, 2, this.thirdBandTag, this.thirdBandSeekBar);
                        break;
                    case 3:
                        bindBand(brand, 3, this.fourthBandTag, this.fourthBandSeekBar);
                        break;
                    case 4:
                        bindBand(brand, 4, this.fifthBandTag, this.fifthBandSeekBar);
                        break;
                }
            }
        } catch (PresetException e) {
            e.printStackTrace();
            // Unreadable saved data: the bands are read from the device instead.
            loadDeviceBands();
        }
    }

    /**
     * The listener captures this Brand and changes it in place, re-adding it to the store after
     * each change so the store always holds the latest progress. Only onTouchUp sends the level to
     * the player; onProgressChanged records it without applying it.
     */
    private void bindBand(final Brand brand, final int band, TextView bandTag, CustomEqualizerSeekBar bandSeekBar) {
        if (brand == null) return;
        bandTag.setText(brand.getTag());
        bandSeekBar.setMax(brand.getMax());
        bandSeekBar.setProgress(brand.getProgress());
        bandSeekBar.setOnCustomEqualizerSeekBarListener(new OnCustomEqualizerSeekBarListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp(int progress) {
                if (store != null) {
                    brand.setProgress(progress);
                    store.addBrand(brand);
                }
                // Turns the offset back into a device level. With a minimum of −1500, progress
                // 1800 sends 300.
                PlaylistPlayer.getInstance().setBandLevel((short) band, (short) (brand.getMinEqualizer() + progress));
            }

            @Override
            public void onProgressChanged(int progress) {
                if (store != null) {
                    brand.setProgress(progress);
                    store.addBrand(brand);
                }
            }

            @Override
            public void onProgressMoving(int progress) {

            }
        });
    }

    /**
     * Position 1 counts as off and reads 0%. Otherwise the value is progress over max, truncated:
     * 7 of 14 gives 50% and 3 of 14 gives 21%.
     */
    private String formatPercent(int progress, int max) {
        if (progress == 1) {
            return "0%";
        }
        return ((int) (((progress * 1f) / max) * 100)) + "%";
    }

    /**
     * Starts from "_equalizer_switch_" and flips in onClick. It decides the switch image, the
     * checked look of all seven controls, and whether a highlighted scene is marked selected.
     */
    private boolean equalizerEnabled = false;

    private void syncCheckedStates() {
        this.bassBoostKnob.setCheckedState(equalizerEnabled);
        this.virtualizerKnob.setCheckedState(equalizerEnabled);
        this.firstBandSeekBar.setCheckedState(equalizerEnabled);
        this.secondBandSeekBar.setCheckedState(equalizerEnabled);
        this.thirdBandSeekBar.setCheckedState(equalizerEnabled);
        this.fourthBandSeekBar.setCheckedState(equalizerEnabled);
        this.fifthBandSeekBar.setCheckedState(equalizerEnabled);
    }

    /**
     * Builds bands from the live equalizer, returning silently when the player has none. Only the
     * first five bands get a control; any further bands are ignored.
     */
    private void loadDeviceBands() {
        Equalizer equalizer = PlaylistPlayer.getInstance().getEqualizer();
        if (equalizer == null)
            return;

        // Android reports the band level range as a two-element millibel array of minimum and
        // maximum.
        short minEqualizer = equalizer.getBandLevelRange()[0];
        short maxEqualizer = equalizer.getBandLevelRange()[1];
        short bands = equalizer.getNumberOfBands();

        for (int i = 0; i < bands; i++) {
            int frequency = equalizer.getCenterFreq((short) i);
            int level = equalizer.getBandLevel((short) i);
            // getCenterFreq returns millihertz, so dividing by 1000 gives hertz: 60000 becomes 60.
            int freq = frequency / 1000;
            String freqDesc = formatFrequency(freq);
            if (i == 0) {
                setupBand(i, minEqualizer, maxEqualizer, level, freqDesc, firstBandTag, firstBandSeekBar);
            } else if (i == 1) {
                setupBand(i, minEqualizer, maxEqualizer, level, freqDesc, secondBandTag, secondBandSeekBar);
            } else if (i == 2) {
                setupBand(i, minEqualizer, maxEqualizer, level, freqDesc, thirdBandTag, thirdBandSeekBar);
            } else if (i == 3) {
                setupBand(i, minEqualizer, maxEqualizer, level, freqDesc, fourthBandTag, fourthBandSeekBar);
            } else if (i == 4) {
                setupBand(i, minEqualizer, maxEqualizer, level, freqDesc, fifthBandTag, fifthBandSeekBar);
            }
        }
    }

    /**
     * Creates a fresh Brand from device values, binds it to the views and records it in the store,
     * so a device-read band is saved like a restored one.
     */
    private void setupBand(int band, short min, short max, int progress, String tag, TextView tagView, CustomEqualizerSeekBar seekBar) {
        Brand brand = new Brand();
        brand.setMinEqualizer(min);
        brand.setMaxEqualizer(max);
        // The seek bar spans the whole level range, for example −1500..1500 gives 3000 steps.
        brand.setMax(max - min);
        // Shifts the level into seek-bar units. With the range −1500..1500, level 300 gives 1800
        // and level −300 gives 1200.
        brand.setProgress(progress - min);
        brand.setTag(tag);
        bindBand(brand, band, tagView, seekBar);
        if (store != null) {
            store.addBrand(brand);
        }
    }

    /**
     * The int frequency is widened to float, so the text always carries a decimal: 60 becomes
     * "60.0Hz" and 14000 becomes "14.0KHz".
     */
    private String formatFrequency(float frequency) {
        if (frequency >= 1000f) {
            return (frequency / 1000f) + "KHz";
        }
        return frequency + "Hz";
    }

    private PresetStore store = null;

    /**
     * Holds −1 until a preset matches the stored scene or is clicked. highlightScene(−1) leaves
     * every item unselected.
     */
    private int selectedScene = -1;

    /**
     * Adds one inflated item per device preset. An item whose lower-cased name equals the stored
     * scene gets the selected background, is marked selected only while the equalizer is on, and
     * sets selectedScene. Does nothing when the player has no equalizer.
     */
    private void buildSceneButtons() {
        Equalizer equalizer = PlaylistPlayer.getInstance().getEqualizer();
        if (equalizer != null) {
            short presets = equalizer.getNumberOfPresets();
            for (int i = 0; i < presets; i++) {
                final String sceneName = equalizer.getPresetName((short) i);
                TextView sceneItem = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_equalizer_scene_item, null);
                sceneItem.setText(sceneName);
                sceneItem.setBackgroundResource(R.drawable.icon_equalizer_scene_unselected);
                sceneContainer.addView(sceneItem);
                // Names are compared in lower case because they are stored that way in the click
                // handler.
                if (store != null && sceneName.toLowerCase().equals(store.getScene())) {
                    if (equalizerEnabled) {
                        sceneItem.setSelected(true);
                    } else {
                        sceneItem.setSelected(false);
                    }
                    sceneItem.setBackgroundResource(R.drawable.icon_equalizer_scene_selected);
                    this.selectedScene = i;
                }
                final int scene = i;
                sceneItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedScene = scene;
                        highlightScene(scene);
                        PlaylistPlayer.getInstance().setPreset((short) scene);
                        if (store != null) {
                            store.setScene(sceneName.toLowerCase());
                        }
                        // Re-reads the bands after applying the preset, so the bars show the
                        // preset's levels and the store gets the matching Brands.
                        loadDeviceBands();
                    }
                });
            }
        }
    }

    /**
     * The chosen item always gets the selected background, but its selected flag follows
     * equalizerEnabled, so a disabled equalizer shows the choice without marking it active. Every
     * other item is reset.
     */
    private void highlightScene(int sceneIndex) {
        for (int i = 0; i < this.sceneContainer.getChildCount(); i++) {
            TextView item = (TextView) this.sceneContainer.getChildAt(i);
            if (i == sceneIndex) {
                if (equalizerEnabled) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                item.setBackgroundResource(R.drawable.icon_equalizer_scene_selected);
            } else {
                item.setSelected(false);
                item.setBackgroundResource(R.drawable.icon_equalizer_scene_unselected);
            }
        }
    }

    /**
     * Order matters: equalizerEnabled is read before the scene buttons use it, the store exists
     * before the loaders add Brands to it, and the knobs are restored before setupViews attaches
     * their listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        equalizerEnabled = SettingsStore.getInstance().getBoolean(this, "_equalizer_switch_", false);
        store = new PresetStore();
        bindViews();
        String data = SettingsStore.getInstance().getString(this, "_equalizer_data_", null);
        // With no saved data yet, the bands come from the device.
        if (data == null) {
            loadDeviceBands();
        } else {
            loadSavedState();
        }

        buildSceneButtons();

        this.equalizerSwitch.setSelected(equalizerEnabled);
        setupViews();
        syncCheckedStates();
    }

    @Override
    protected void onDestroy() {
        // Edits are held in the store in memory and written out only here.
        if (store != null) {
            store.save(App.getInstance());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Toggles the flag and updates the switch, the controls' look, and the player's equalizer
        // and bass-boost enabled states. It then saves the flag and redraws the scene highlight so
        // its selected state follows the switch.
        if (v.getId() == R.id.equalizer_switch) {
            equalizerEnabled = !equalizerEnabled;
            this.equalizerSwitch.setSelected(equalizerEnabled);
            syncCheckedStates();
            PlaylistPlayer.getInstance().setEqualizerEnabled(equalizerEnabled);
            PlaylistPlayer.getInstance().setBassBoostEnabled(equalizerEnabled);
            SettingsStore.getInstance().put(App.getInstance(), "_equalizer_switch_", equalizerEnabled);
            highlightScene(selectedScene);
        }
    }
}

/*
 * Checked exception that PresetStore.load throws when stored preset data cannot be parsed.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset;

/**
 * Description : preset 异常
 */
public class PresetException extends Exception {

    public PresetException(String msg){
        super(msg);
    }

}

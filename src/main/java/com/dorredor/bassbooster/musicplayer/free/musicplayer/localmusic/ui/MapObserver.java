/*
 * Adapts a raw RxJava Observer so a subclass receives each emitted value, cast to a map from group
 * name to songs, through onMapLoaded; subscription, error and completion signals are ignored.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;

public abstract class MapObserver implements Observer {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object value) {
        this.onMapLoaded((Map<String, ArrayList<Music>>) value);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    public abstract void onMapLoaded(Map<String, ArrayList<Music>> map);
}
